/*
 * List plugin that presets the company filter to an organisation the current user is authorised
 * for in this app.
 */
package kd.tmc.am.formplugin.accountmaintenance;

import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.tmc.am.common.helper.OrgHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcDataBaseList;

public class AccountMaintenanceList extends AbstractTmcDataBaseList {


    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        //当前组织
        Long org = RequestContext.get().getOrgId();
        String appId = this.getView().getFormShowParameter().getAppId();

        DynamicObjectCollection orgColl = OrgHelper.getAuthorizedAcctOrg(RequestContext.get().getCurrUserId(), appId, "am_accountmaintenance", "47150e89000000ac");
        FilterColumn orgFilter = args.getFilterColumn("company.number");

        if (EmptyUtil.isNoEmpty(orgColl)) {
            // The current organisation is used as the default only if it is in the authorised set;
            // otherwise the first authorised organisation is used.
            Optional<DynamicObject> optional = orgColl.stream().filter(o -> o.getLong("id") == org).findFirst();
            if (optional.isPresent()) {
                orgFilter.setDefaultValue(String.valueOf(org));
            } else {
                // With no authorised organisations, no default is set.
                orgFilter.setDefaultValue(String.valueOf(orgColl.get(0).getLong("id")));
            }
        }
        
    }

}
