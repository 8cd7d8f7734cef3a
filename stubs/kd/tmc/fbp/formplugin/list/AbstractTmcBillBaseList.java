/* Framework replacement: the base of the suite's bill and base-data list plug-ins. */
package kd.tmc.fbp.formplugin.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;

public abstract class AbstractTmcBillBaseList extends AbstractTmcDataBaseList {
    /** A filter column's selector narrowed by the filters the plug-in adds for that field. */
    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        args.getQFilters().addAll(addCustomFilterForFilterCol(((FilterColumn) args.getSource()).getFieldName()));
    }

    /** The filters of a filter column's selector for a field; none here. */
    protected List<QFilter> addCustomFilterForFilterCol(String fieldName) {
        return new ArrayList<>();
    }
}
