/*
 * Shows bank strategies when the list's bill form is am_strategy, and inner-account strategies for
 * any other form, by filtering on isinnerstrategy.
 */
package kd.tmc.am.formplugin.strategy;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.formplugin.list.AbstractTmcDataBaseList;

/**
 * @Description
 * 银行账户管理策略/内部账户管理策略 列表界面
 */
public class BankAcctStrategyList extends AbstractTmcDataBaseList {

    @Override
    public void setFilter(SetFilterEvent e) {
        String formId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
        // 表单为“am_strategy”时展示“银行账户管理策略”数据，反之展示“内部账户管理策略”
        e.getQFilters().add(new QFilter("isinnerstrategy", "=", !"am_strategy".equals(formId)));
    }
}
