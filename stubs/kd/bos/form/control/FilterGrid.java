/* Host stand-in: a filter grid: the fields it offers, its entity, and the condition the user builds (console: filter). */
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control {
    public void setFilterColumns(List<Map<String, Object>> columns) {
        // Only each column map's fieldName is kept here, while the platform's filter grid also
        // uses the other entries of each map.
        host().state(getKey()).put("columns", columns.stream().map(c -> c.get("fieldName")).toList());
    }

    public void setEntityNumber(String entityNumber) {
        host().state(getKey()).put("entity", entityNumber);
    }

    public void SetValue(FilterCondition condition) {
        host().state(getKey()).put("condition", condition);
    }

    public FilterGridState getFilterGridState() {
        Object condition = host().state(getKey()).computeIfAbsent("condition", k -> new FilterCondition());
        return new FilterGridState((FilterCondition) condition);
    }

    public static class FilterGridState {
        private final FilterCondition filterCondition;

        public FilterGridState(FilterCondition filterCondition) {
            this.filterCondition = filterCondition;
        }

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
