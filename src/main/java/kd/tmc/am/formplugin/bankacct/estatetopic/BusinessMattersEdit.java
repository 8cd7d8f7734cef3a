/*
 * Fills the changefield drop-down once form data is bound, offering only those am_accountbank
 * fields that the first am_changeapply_config record lists in its comma-separated showfields.
 * afterBindData calls initChangefield, which gets a key-to-caption map from getFields and turns
 * each entry into a combo item. Along the way it drops closedate and createorg, and gives
 * managecurrency and acctmanageamt fixed localized captions. When no config record exists, the map
 * is empty and the drop-down ends up with no items.
 */
package kd.tmc.am.formplugin.bankacct.estatetopic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.tmc.fbp.common.helper.ExpressionFromHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class BusinessMattersEdit extends AbstractBasePlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initChangefield();
    }

    private void initChangefield() {
        ComboEdit changeFieldComboEdit = this.getControl("changefield");
        Map<String, LocaleString> fieldColumn = getFields();
        List<ComboItem> businessBillComboItemList = new ArrayList<>(fieldColumn.size());
        for (Entry<String, LocaleString> entry : fieldColumn.entrySet()) {
            LocaleString displayName = entry.getValue();
            String key = entry.getKey();
            ComboItem comboItem = new ComboItem();
            // Keys skipped here never reach the drop-down, even when the config lists them.
            if ("closedate".equals(key) || "createorg".equals(key)) {
                continue;
            }
            //这两个字段使用指定的标题
            if ("managecurrency".equals(key)) {
                comboItem.setCaption(new LocaleString(ResManager.loadKDString("账户管理费币种", "ChangeApplyEdit_0", "tmc-am-formplugin")));
                comboItem.setValue(key);
            } else if ("acctmanageamt".equals(key)) {
                comboItem.setCaption(new LocaleString(ResManager.loadKDString("账户管理费金额", "ChangeApplyEdit_1", "tmc-am-formplugin")));
                comboItem.setValue(key);
            } else {
                comboItem.setCaption(displayName);
                comboItem.setValue(key);
            }
            businessBillComboItemList.add(comboItem);
        }
        // This replaces any existing items. Collectors.toMap gives no ordering guarantee, so the
        // item order need not match the order in showfields.
        changeFieldComboEdit.setComboItems(businessBillComboItemList);
    }

    private Map<String, LocaleString> getFields() {
        String businessBill = "am_accountbank";
        String selectProperties = "id,billno,showfields,company";
        // All am_changeapply_config records are loaded with no filter, and only the first one
        // returned is used.
        DynamicObject[] showFieldDys = TmcDataServiceHelper.load("am_changeapply_config", selectProperties, null);
        if (showFieldDys.length > 0) { //只保留配置中的显示字段
            DynamicObject showFieldDy = showFieldDys[0];
            String showFieldStr = showFieldDy.getString("showfields");
            // Splitting on commas and dropping empty pieces tolerates stray commas, and the set
            // collapses duplicates. For example, "a,,b,a," gives {a, b}.
            Set<String> keySet = Arrays.stream(showFieldStr.split(",")).filter(StringUtils::isNotEmpty).collect(Collectors.toSet());
            Map<String, LocaleString> fieldColumn = ExpressionFromHelper.getFieldColumn(businessBill, false, true);
            // Only entity fields whose key is in the configured set are kept. A configured key
            // that is not a field of am_accountbank yields no item.
            return fieldColumn.entrySet().stream().filter(entry -> keySet.contains(entry.getKey())).collect(Collectors.toMap(Entry::getKey, Entry::getValue));
        }
        // Without a config record there are no selectable fields.
        return new HashMap<>(1);
    }


}
