/* Host stand-in: the arguments of a filter panel's set-up. */
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {
    private final FilterContainerInitEvent event;

    public FilterContainerInitArgs(List<FilterColumn> columns) {
        this.event = new FilterContainerInitEvent(columns);
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return event;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return event.getCommonFilterColumns();
    }

    public FilterColumn getFilterColumn(String fieldName) {
        return event.getCommonFilterColumns().stream().filter(c -> c.getFieldName().equals(fieldName)).findFirst().orElse(null);
    }
}
