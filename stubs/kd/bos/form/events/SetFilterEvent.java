/* Host stand-in: the filters a list plug-in adds before the list (or a filter column's selector) loads its rows. */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {
    private final List<QFilter> qFilters = new ArrayList<>();
    private final Object source;
    private String orderBy;

    public SetFilterEvent() {
        this(null);
    }

    public SetFilterEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        qFilters.add(filter);
    }

    /** The list's order: "field [desc], ..." (paths through references allowed). */
    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
