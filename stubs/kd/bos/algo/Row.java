/* Host stand-in: one row of a DataSet: values under the selected names or aliases. */
package kd.bos.algo;

import java.util.Map;

import kd.bos.host.Values;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field.toLowerCase());
    }

    /** The value as a number, null when there is none. */
    public Long getLong(String field) {
        Object v = get(field);
        return v == null ? null : Values.toDecimal(v).longValue();
    }
}
