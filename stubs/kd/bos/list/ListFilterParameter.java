/* Host stand-in: the filters of a list or selector: a list of conditions, and one condition set as a whole. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.orm.query.QFilter;

public class ListFilterParameter extends FilterParameter {
    private QFilter filter;

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    /** All its conditions. */
    public List<QFilter> all() {
        List<QFilter> all = new ArrayList<>(getQFilters());
        if (filter != null) {
            all.add(filter);
        }
        return all;
    }

    @Override
    public String toString() {
        return all().toString();
    }
}
