/*
 * Backs a popup for editing a multi-select list of check operations and hands the selection back
 * to the page that opened it. On creation it reads the initial and full value/name lists from
 * custom parameters, builds the combo items, and caches a value-to-name map in the page cache.
 * propertyChanged uses that cached map to keep the default value and display name in step with the
 * combo. Clicking the OK button returns both to the parent and closes the view.
 */
package kd.tmc.am.formplugin.strategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * desc: 修改检查方案（复选下拉框） 插件
 */
public class BankAcctStrategyUpdatePlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the OK button is listened to; click() returns data solely for this key.
        this.addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter fp = this.getView().getFormShowParameter();
        // 给下拉框赋初值
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "mulcomboxvalue", fp.getCustomParam("initCheckOpPropValue"));
        // The default value and name are seeded with the initial selection so that pressing OK
        // without touching the combo returns the values passed in.
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "defaultvalue", fp.getCustomParam("initCheckOpPropValue"));
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "defaultname", fp.getCustomParam("initCheckOpNamePropValue"));
        // 设置下拉框内容
        String allCheckOpPropValue = (String) fp.getCustomParam("allCheckOpPropValue");
        // The value list is expected to start with one leading separator character, which
        // substring(1) drops before splitting. For example ",a,b" becomes ["a","b"].
        String[] splitValue = allCheckOpPropValue.substring(1).split(",");
        String allCheckOpNamePropValue = (String) fp.getCustomParam("allCheckOpNamePropValue");
        // Names are separated by a full-width semicolon and matched to values by position, so
        // there must be at least as many names as values.
        String[] splitName = allCheckOpNamePropValue.split("；");
        // Pairs are joined as "value:name,value:name" and split again below. Values and names must
        // therefore contain no ',' or ':'. With ",a,b" and "A；B" the result is "a:A,b:B".
        StringBuilder comBoxValue = new StringBuilder();
        for (int i = 0; i < splitValue.length; i++) {
            comBoxValue.append(splitValue[i]);
            comBoxValue.append(":").append(splitName[i]);
            if (i < splitValue.length - 1) {
                comBoxValue.append(",");
            }
        }
        // 构造一个下拉框值集合
        List<ComboItem> items = new ArrayList<>(4);
        String[] values = comBoxValue.toString().split(",");
        Map<String, String> recordMap = new HashMap<>(values.length);
        for (String value : values) {
            String[] kv = value.split(":");
            // The caption is the name and the stored value is the key, so each pair gives one
            // combo item plus one recordMap entry, e.g. a→A.
            ComboItem item = new ComboItem(new LocaleString(kv[1]), kv[0]);
            items.add(item);
            recordMap.put(kv[0], kv[1]);
        }
        ComboEdit comBo = this.getControl("mulcomboxvalue");
        comBo.setComboItems(items);
        // The map is kept as JSON in the page cache so later property changes can turn selected
        // values back into names.
        getPageCache().put("recordMap", SerializationUtils.toJsonString(recordMap));
        getView().updateView();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        Object newValue = e.getChangeSet()[0].getNewValue();
        if ("mulcomboxvalue".equals(key)) {
            // defaultvalue mirrors the raw multi-select string.
            this.getModel().setValue("defaultvalue", newValue);
            String recordMapStr = getPageCache().get("recordMap");
            Map<String, String> recordMap = SerializationUtils.fromJsonString(recordMapStr, Map.class);
            // Splitting ",a,b" gives ["", "a", "b"]. The empty entry is filtered out, the rest map
            // through the cached map, and the names are joined with the full-width semicolon,
            // giving "A；B".
            String defaultName = Arrays.stream(String.valueOf(newValue).split(","))
                    .filter(EmptyUtil::isNoEmpty)
                    .map(recordMap::get)
                    .collect(Collectors.joining("；"));
            this.getModel().setValue("defaultname", defaultName);
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (key.equalsIgnoreCase("btnok")) {
            returnDefValue();
        }
    }

    /**
     * 关闭弹框, 返回数据
     */
    private void returnDefValue() {
        String defaultValue = (String) this.getModel().getValue("defaultvalue");
        // The cached map is no longer needed once the dialog returns, so it is removed before
        // closing.
        getPageCache().remove("recordMap");
        // 传递给父页面
        Map<String, String> returnData = new HashMap<>(4);
        returnData.put("defaultvalue",defaultValue);
        returnData.put("defaultname", (String) this.getModel().getValue("defaultname"));
        // The parent receives a map with exactly the keys defaultvalue and defaultname.
        this.getView().returnDataToParent(returnData);
        this.getView().close();
    }

}
