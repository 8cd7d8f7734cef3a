/*
 * List view for proxy accounts. It refreshes after successful syncmappedacct, disable or enable
 * operations, and it limits the createorg filter choices to the organizations the user may use.
 * filterContainerInit gets the authorized bank organizations and passes their ids to
 * getUseableOrgPks, which loads each one from bos_org and turns it into a combo item.
 */
package kd.tmc.am.formplugin.proxyaccount;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.common.helper.OrgHelper;

public class ProxyAccountList extends AbstractListPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        BillList billList = this.getControl("billlistap");
        // Other operation keys do nothing, and a failed or missing result skips the refresh.
        switch (operateKey){
            case "syncmappedacct":
            case "disable":
            case "enable":
                if(null != result && result.isSuccess()){
                    billList.refreshData();
                }
                break;
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        Iterator<FilterColumn> iterator = args.getFilterContainerInitEvent().getCommonFilterColumns().iterator();
        while (iterator.hasNext()){
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn)iterator.next();
            String fieldName = commonFilterColumn.getFieldName();

            // Every common filter column under createorg. gets the same authorized org items,
            // which replace the column's existing combo items.
            if(fieldName.startsWith("createorg.")){
                DynamicObjectCollection orgList = OrgHelper.getAuthorizedBankOrg(Long.valueOf(RequestContext.get().getUserId()), "am_proxyaccount", "47156aff000000ac");
                // Org primary keys are cast to Long before they are collected into a set.
                Set<Long> orgIds = (Set) orgList.stream().map((o) -> {
                    return (Long)o.getPkValue();
                }).collect(Collectors.toSet());
                HashSet<ComboItem> orgItems = getUseableOrgPks(orgIds);
                commonFilterColumn.setComboItems(new ArrayList<>(orgItems));
            }
        }
    }

    public static HashSet<ComboItem> getUseableOrgPks(Collection<Long> orgIds) {
        QFilter org = new QFilter("id", "in", orgIds);
        DynamicObject[] orgs = BusinessDataServiceHelper.load("bos_org", "id,name,number", new QFilter[]{org});
        List<Long> accountPks = new ArrayList<>(orgs.length);
        // A HashSet is returned, so the combo items have no guaranteed order.
        HashSet<ComboItem> orgItems = new HashSet<>(accountPks.size());

        for (DynamicObject orgObj : orgs) {
            ComboItem item = new ComboItem();
            // The caption shows the org name, and the value carries the org id as a string.
            item.setCaption(new LocaleString(orgObj.getString("name")));
            item.setValue(orgObj.getString("id"));
            orgItems.add(item);
        }

        return orgItems;
    }
}
