/* Framework replacement: the base of the suite's bill and base-data list plug-ins. */
package kd.tmc.fbp.formplugin.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.host.HostView;
import kd.bos.orm.query.QFilter;

public abstract class AbstractTmcBillBaseList extends AbstractTmcDataBaseList {
    /** A filter column's selector narrowed by the filters the plug-in adds for that field (null: none). */
    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        List<QFilter> custom = addCustomFilterForFilterCol(((FilterColumn) args.getSource()).getFieldName());
        if (custom != null) {
            args.getQFilters().addAll(custom);
        }
    }

    /** The filters of a filter column's selector for a field; none here. */
    protected List<QFilter> addCustomFilterForFilterCol(String fieldName) {
        return new ArrayList<>();
    }

    /** The entity the list shows. */
    public String getDataEntityName() {
        return getView().getEntityId();
    }

    /** The permission item the list's orgs are authorized by: view. */
    public String getPermissionItem() {
        return "47150e89000000ac";
    }

    /** The values chosen in a filter column of the list's filter panel on this page. */
    protected List<Object> getPageFilterColumnCache(String fieldName) {
        return new ArrayList<>(((HostView) getView()).filterValues(fieldName));
    }
}
