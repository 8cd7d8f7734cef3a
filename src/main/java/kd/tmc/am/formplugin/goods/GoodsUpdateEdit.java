/*
 * After data is bound, rebuilds the drop-down items of the "postassociatedtype" field. The items
 * come from the comma-separated "associatedtype" codes of the record chosen in "postgoodstype".
 * Each code becomes an item whose value is the code and whose label is the name AssociatedTypeEnum
 * gives for it.
 */
package kd.tmc.am.formplugin.goods;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.tmc.am.common.enums.AssociatedTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class GoodsUpdateEdit extends AbstractBasePlugIn implements RowClickEventListener {


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        setEntryCombo();
    }

    /**
     * 设置分录下拉框
     */
    private void setEntryCombo() {
        DynamicObject objectType = (DynamicObject) this.getModel().getValue("postgoodstype");
        // With no type chosen, or a type with no codes, the method returns early and the combo
        // keeps the items it already has.
        if(EmptyUtil.isEmpty(objectType)){
            return;
        }
        String multiCombo = (String) objectType.get("associatedtype");
        if(EmptyUtil.isEmpty(multiCombo)){
            return;
        }
        // For example, "A,,C" splits into "A", "" and "C"; the empty piece is skipped below,
        // leaving two items.
        String[] comboArr = multiCombo.split(",");
        List<ComboItem> data = new ArrayList<>(comboArr.length);

        // 遍历combo items
        for (String item : comboArr) {
            if ("".equals(item)) {
                continue;
            }
            data.add(new ComboItem(new LocaleString(AssociatedTypeEnum.getName(item)), item));
        }
        // Items are replaced only when at least one code remained, so a value made only of commas
        // leaves the existing items in place.
        if(data.toArray().length>0){
            ComboEdit comboEdit = this.getControl("postassociatedtype");
            comboEdit.setComboItems(data);
        }
    }


}
