/*
 * Host stand-in: the grid of a list form, or a list embedded in a form (metadata "billlists"): its
 * selected and focused rows, its filters and set-filter listeners, package-data listeners, and
 * refreshing its rows.
 */
package kd.bos.list;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataListener;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterListener;
import kd.bos.host.Host;
import kd.bos.host.Meta;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
    /** The selected rows, with number and name as the list showed them (the metadata's numberfield and namefield). */
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : host().getSelectedIds()) {
            DynamicObject shown = host().shownRows(getKey()).stream().filter(r -> pk.equals(r.getPkValue())).findFirst().orElse(null);
            if (shown == null) {
                rows.add(new ListSelectedRow(pk));
                continue;
            }
            String entity = shown.getDynamicObjectType().getName();
            String number = Meta.spec(entity).getString("numberfield");
            String name = Meta.spec(entity).getString("namefield");
            rows.add(new ListSelectedRow(pk, shown.getString(number == null ? "number" : number), shown.getString(name == null ? "name" : name)));
        }
        return rows;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        host().addListener(getKey(), listener);
    }

    public void addSetFilterListener(SetFilterListener listener) {
        host().addListener(getKey(), listener);
    }

    public void refreshData() {
        if (host().isEmbeddedGrid(getKey())) {
            refresh();
            return;
        }
        host().refreshList();
        Host.show("list refreshed: " + host().getListRows().size() + " rows");
    }

    public FilterParameter getFilterParameter() {
        return host().gridFilter(getKey());
    }

    public void addPackageDataListener(PackageDataListener listener) {
        host().addListener(getKey(), listener);
    }

    /** The one condition set on an embedded list as a whole. */
    public void setFilter(QFilter filter) {
        host().state(getKey()).put("filter", filter);
    }

    /** Reloads the rows of a list inside a form. */
    public void refresh() {
        host().getEmbeddedLists().put(getKey(), host().gridRows(getKey()));
        Host.show("list " + getKey() + " refreshed: " + host().shownRows(getKey()).size() + " rows");
    }

    /** The row last clicked, or null. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        Object pk = host().currentRow(getKey());
        return pk == null ? null : new ListSelectedRow(pk);
    }

    public Object getFocusRowPkId() {
        return host().currentRow(getKey());
    }
}
