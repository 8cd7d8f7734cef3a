/* Host stand-in: the grid of a list form, or a list embedded in a form: its selected rows, its filters, and refreshing its rows. */
package kd.bos.list;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterListener;
import kd.bos.host.Meta;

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
        host().refreshList();
        kd.bos.host.Host.show("list refreshed: " + host().getListRows().size() + " rows");
    }
}
