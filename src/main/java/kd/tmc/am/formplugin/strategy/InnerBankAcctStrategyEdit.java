/*
 * Marks every new strategy record as an inner strategy. It also limits the bill-strategy F7 picker
 * in the "entry" grid so a strategy already chosen in another row cannot be chosen again.
 * registerListener attaches the F7 listener only when the e_billstrategy control exists.
 * beforeF7Select then adds a "not in" filter built from the other rows' selections.
 */
package kd.tmc.am.formplugin.strategy;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InnerBankAcctStrategyEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit strategy = this.getView().getControl("e_billstrategy");
        if (EmptyUtil.isNoEmpty(strategy)) {
            strategy.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Every newly created record gets isinnerstrategy set to true.
        this.getModel().setValue("isinnerstrategy", true);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        switch (key){
            case "e_billstrategy":{
                DynamicObjectCollection uEntryDOC = this.getModel().getEntryEntity("entry");
                // The exclusion filter is added only when the entry grid has rows.
                if (EmptyUtil.isNoEmpty(uEntryDOC)){ // 单据策略不能重复
                    ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
                    int row = evt.getRow();
                    List<Long> yetChooseIdList = new ArrayList<>(10);
                    for (int i = 0; i < uEntryDOC.size(); i++) {
                        // The row being edited is skipped so its own current strategy stays
                        // selectable. Empty rows and rows without a strategy are ignored. For
                        // example, if row 0 holds id 10, row 1 is being edited and row 2 is empty,
                        // the list is [10].
                        if (i != row && (EmptyUtil.isNoEmpty(uEntryDOC.get(i)) && EmptyUtil.isNoEmpty(uEntryDOC.get(i).getDynamicObject("e_billstrategy")))){
                            yetChooseIdList.add((Long) uEntryDOC.get(i).getDynamicObject("e_billstrategy").getPkValue());
                        }
                    }
                    // The filter is appended to the picker's existing list filters, so earlier
                    // filters still apply.
                    showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "not in", yetChooseIdList));
                }
                break;
            }
        }
    }


}
