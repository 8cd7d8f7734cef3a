/*
 * Fills combo boxes with a bill entity's operations and later turns the chosen operation keys back
 * into names. setOperateComboItem reads the entity's key-to-name map, removes the excluded keys,
 * sets the same items on each listed combo, and stores the map as JSON in the page cache under
 * "billoperations_" plus the combo key. getOpNameBykey reads that cache entry, so it must run on
 * the same page after the combo was filled. Otherwise every key comes back unchanged.
 */
package kd.tmc.ifm.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;

/**
 * 单据操作：把单据的操作作为下拉项，并由操作标识取操作名称
 */
public class BillOperationHelper {

    private static final String CACHE_PREFIX = "billoperations_";

    /**
     * 用单据（元数据）的操作填充下拉框，excludeOps 中的操作除外；操作标识与名称记入页面缓存
     */
    public static void setOperateComboItem(IFormView view, String billNumber, List<String> excludeOps, String[] comboKeys) {
        Map<String, String> ops = EntityMetadataCache.getDataEntityOperations(billNumber);
        excludeOps.forEach(ops::remove);
        List<ComboItem> items = new ArrayList<>(ops.size());
        ops.forEach((key, name) -> items.add(new ComboItem(new LocaleString(name), key)));
        for (String comboKey : comboKeys) {
            ComboEdit combo = view.getControl(comboKey);
            combo.setComboItems(items);
            view.getPageCache().put(CACHE_PREFIX + comboKey, JSON.toJSONString(ops));
        }
    }

    /**
     * 下拉框中各操作标识的名称，按标识的顺序以“；”连接
     */
    public static String getOpNameBykey(IFormView view, List<String> opKeys, String comboKey) {
        String cached = view.getPageCache().get(CACHE_PREFIX + comboKey);
        JSONObject ops = cached == null ? new JSONObject() : JSON.parseObject(cached);
        // A key that is not in the map stays as it is. For example, keys [save, submit] with
        // cached {"save":"保存"} give "保存；submit", joined with a full-width semicolon.
        return opKeys.stream().map(key -> ops.containsKey(key) ? ops.getString(key) : key).collect(Collectors.joining("；"));
    }
}
