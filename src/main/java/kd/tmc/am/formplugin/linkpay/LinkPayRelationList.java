/*
 * List plugin that sets the default of the list's organization filter: the login org if the user
 * is authorized for it on this bill, otherwise the first authorized org, and no default when the
 * user has no authorized org.
 */
package kd.tmc.am.formplugin.linkpay;

import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.tmc.am.common.helper.OrgHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

public class LinkPayRelationList extends AbstractTmcBillBaseList {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args){
        super.filterContainerInit(args);
        Long org = RequestContext.get().getOrgId();
        String appId = getView().getFormShowParameter().getAppId();
        DynamicObjectCollection orgColl = OrgHelper.getAuthorizedAcctOrg(RequestContext.get().getCurrUserId(), appId, "am_linkpayrelation", "47150e89000000ac");
        FilterColumn orgFilter = args.getFilterColumn("org.number");
        if(EmptyUtil.isNoEmpty(orgColl)){
            // getLong returns a primitive, so == unboxes org and compares values rather than
            // references.
            final Optional<DynamicObject> optional = orgColl.stream().filter(o -> o.getLong("id") == org).findFirst();
            if(optional.isPresent()){
                orgFilter.setDefaultValue(String.valueOf(org));
            }else{
                orgFilter.setDefaultValue(String.valueOf(orgColl.get(0).getLong("id")));
            }
        }
    }
}
