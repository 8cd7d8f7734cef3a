/* Host stand-in: the grid of a list form, or a list embedded in a form: its selected and current rows, filters, package-data listeners, and refreshing its rows. */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataListener;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;

public class BillList extends Control {
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : host().getSelectedIds()) {
            rows.add(new ListSelectedRow(pk));
        }
        return rows;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        host().addListener(getKey(), listener);
    }

    public void refreshData() {
        host().refreshList();
        kd.bos.host.Host.show("list refreshed: " + host().getListRows().size() + " rows");
    }

    public FilterParameter getFilterParameter() {
        return host().gridFilter(getKey());
    }

    public void addPackageDataListener(PackageDataListener listener) {
        host().addListener(getKey(), listener);
    }

    /** The row last clicked, or null. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        Object pk = host().currentRow(getKey());
        return pk == null ? null : new ListSelectedRow(pk);
    }
}
