/*
 * Host stand-in: turns a filter condition on an entity into its script and its readable text. A row
 * on a field the entity does not have, or with an unknown operator, is a syntax error.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

public class FilterBuilder {
    private static final Map<String, String> OPERATORS = Map.of("=", "等于", "!=", "不等于", ">", "大于", ">=", "大于等于",
            "<", "小于", "<=", "小于等于", "like", "包含");
    private final MainEntityType entityType;
    private final FilterCondition condition;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.entityType = entityType;
        this.condition = condition;
    }

    /** [0] the script, [1] the readable text. */
    public String[] buildFilterScript() {
        List<String> scripts = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (FilterRow row : condition.getFilterRow()) {
            DynamicProperty p = property(row.getFieldName());
            String op = row.getCompareType() == null ? null : OPERATORS.get(row.getCompareType().toLowerCase());
            if (p == null) {
                throw new IllegalArgumentException("字段“" + row.getFieldName() + "”不存在");
            }
            if (op == null) {
                throw new IllegalArgumentException("比较符“" + row.getCompareType() + "”不可用");
            }
            scripts.add(row.getFieldName() + " " + row.getCompareType() + " '" + row.getValue() + "'");
            texts.add(p.getDisplayNameText() + " " + op + " " + row.getValue());
        }
        return new String[]{String.join(" AND ", scripts), String.join(" 且 ", texts)};
    }

    /** A header field, or entry.field. */
    private DynamicProperty property(String name) {
        if (name == null) {
            return null;
        }
        String[] parts = name.split("\\.");
        DynamicProperty p = entityType.getProperty(parts[0]);
        if (parts.length == 2 && p != null && p.isEntry()) {
            return p.getItemType().getProperty(parts[1]);
        }
        return parts.length == 1 && p != null && !p.isEntry() ? p : null;
    }
}
