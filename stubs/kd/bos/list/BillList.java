/*
 * Host stand-in: the grid of a list form: its selected rows, and refreshing its rows. A list inside
 * a form (metadata control "billlist:ENTITY") shows the entity's rows that pass its set-filter
 * listeners, its filter parameter and its filter; its state (rows, focused row) is kept by the view.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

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
        if (embedded() != null) {
            refresh();
            return;
        }
        host().refreshList();
        kd.bos.host.Host.show("list refreshed: " + host().getListRows().size() + " rows");
    }

    /** The state of a list inside a form, or null for a list form's own grid. */
    private Map<String, Object> embedded() {
        Map<String, Object> state = host().state(getKey());
        return state.containsKey("entity") ? state : null;
    }

    public void addSetFilterListener(SetFilterListener listener) {
        host().addListener(getKey(), listener);
    }

    public ListFilterParameter getFilterParameter() {
        return (ListFilterParameter) embedded().computeIfAbsent("parameter", k -> new ListFilterParameter());
    }

    public void setFilter(QFilter filter) {
        embedded().put("filter", filter);
    }

    /** Reloads the rows of a list inside a form. */
    public void refresh() {
        SetFilterEvent e = new SetFilterEvent();
        host().listeners(getKey()).stream().filter(l -> l instanceof SetFilterListener).forEach(l -> ((SetFilterListener) l).setFilter(e));
        List<QFilter> filters = new ArrayList<>(e.getQFilters());
        filters.addAll(getFilterParameter().all());
        filters.add((QFilter) embedded().get("filter"));
        List<Object> rows = new ArrayList<>();
        for (DynamicObject row : Store.get().query((String) embedded().get("entity"), filters.toArray(new QFilter[0]))) {
            rows.add(row.getPkValue());
        }
        embedded().put("rows", rows);
        Host.show("list " + getKey() + " refreshed: " + rows.size() + " rows");
    }

    /** The user focuses row N (from 0) of a list inside a form. */
    public void focus(int row) {
        embedded().put("focus", ((List<?>) embedded().get("rows")).get(row));
    }

    public Object getFocusRowPkId() {
        return embedded().get("focus");
    }
}
