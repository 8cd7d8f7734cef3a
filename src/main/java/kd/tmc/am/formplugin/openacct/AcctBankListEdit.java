/*
 * Restricts a bill list to one company's accounts whose status is normal, freeze, closing or
 * changing. The company comes from the companyid custom parameter of the form show parameters.
 * Both initialize and registerListener attach a set-filter listener to billlistap, so on each list
 * refresh every registered listener adds the same status-and-company filter.
 */
package kd.tmc.am.formplugin.openacct;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;

public class AcctBankListEdit extends AbstractFormPlugin {
    String [] acctStatuses = {"normal", "freeze", "closing", "changing"};
    @Override
    public void initialize() {
        super.initialize();
        getView().setVisible(false,new String[]{"btnok","btncancel"});

        BillList list = (BillList) this.getView().getControl("billlistap");
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object company = customParams.get("companyid");
        // The company value is read once, before the listener is created, and captured by the
        // lambda; the listener in registerListener rereads it on every filter event instead.
        list.addSetFilterListener(l ->{
                // Without a companyid parameter the filter becomes company = 0; a non-numeric
                // value makes Long.parseLong throw when the list filters.
                Long companyId = 0L;
                if (company != null){
                    companyId = Long.parseLong(company.toString());
                }

            QFilter qFilter = new QFilter("acctstatus", "in", acctStatuses)
                    .and(new QFilter("company", "=", companyId));
                 l.getQFilters().add(qFilter);
            });
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BillList list = (BillList) this.getView().getControl("billlistap");
        list.addSetFilterListener(l ->{

            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            Object company = customParams.get("companyid");
            Long companyId = 0L;
            if (company != null){
                companyId = Long.parseLong(company.toString());
            }
            QFilter qFilter = new QFilter("acctstatus", "in", acctStatuses)
                    .and(new QFilter("company", "=", companyId));
            l.getQFilters().add(qFilter);
            });
    }

}
