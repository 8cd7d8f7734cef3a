/*
 * Host stand-in: a query condition, evaluated in memory on the store's objects. A dotted property
 * goes through references, entries and multi-basedata fields; a condition on several values (an
 * entry, a multi-basedata field) holds when one of them passes.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Values;

public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"and", other});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** A condition from its text "property operator value"; the value is a number, or a text (quotes dropped). */
    public static QFilter of(String expression) {
        java.util.regex.Matcher m = Pattern.compile("\\s*(\\S+)\\s*(!=|<>|>=|<=|=|>|<|(?i:not like|like))\\s*(.*?)\\s*").matcher(expression);
        if (!m.matches()) {
            throw new IllegalArgumentException("QFilter.of " + expression);
        }
        String v = m.group(3);
        Object value = v.startsWith("'") ? v.substring(1, v.length() - 1) : v.matches("-?\\d+") ? Long.valueOf(v) : v;
        return new QFilter(m.group(1), m.group(2), value);
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"or", other});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** The condition and those joined to it as text (JSON), to be read back by fromSerializedString. */
    public String toSerializedString() {
        return JSON.toJSONString(plain());
    }

    private Map<String, Object> plain() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("property", property);
        m.put("cp", cp);
        m.put("value", value);
        List<Object> joined = new ArrayList<>();
        nests.forEach(n -> joined.add(List.of(n[0], ((QFilter) n[1]).plain())));
        m.put("nests", joined);
        return m;
    }

    public static QFilter fromSerializedString(String text) {
        return of(JSON.parseObject(text));
    }

    private static QFilter of(JSONObject m) {
        QFilter f = new QFilter(m.getString("property"), m.getString("cp"), m.get("value"));
        JSONArray joined = m.getJSONArray("nests");
        for (int i = 0; joined != null && i < joined.size(); i++) {
            f.nests.add(new Object[]{joined.getJSONArray(i).getString(0), of(joined.getJSONArray(i).getJSONObject(1))});
        }
        return f;
    }

    public static boolean matchesAll(QFilter[] filters, DynamicObject obj) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.matches(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether the object passes this condition and those joined to it, taken from left to right. */
    public boolean matches(DynamicObject obj) {
        boolean result = matchesSelf(obj);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).matches(obj);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean matchesSelf(DynamicObject obj) {
        if (property.matches("-?\\d+")) {
            return compare(Long.valueOf(property));
        }
        List<Object> values = new ArrayList<>();
        collect(obj, property.split("\\."), 0, values);
        if (values.isEmpty()) {
            values.add(null);
        }
        for (Object v : values) {
            if (compare(v)) {
                return true;
            }
        }
        return false;
    }

    private static void collect(Object cur, String[] parts, int i, List<Object> out) {
        if (i == parts.length) {
            out.add(cur instanceof DynamicObject ? ((DynamicObject) cur).getPkValue() : cur);
            return;
        }
        if (!(cur instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        Object raw = ((DynamicObject) cur).getRaw(parts[i]);
        Object v = ((DynamicObject) cur).get(parts[i]);
        if (v == null && i + 1 == parts.length && raw != null) {
            // as the host's column, a reference keeps its id when the row it refers to is gone
            v = raw;
        }
        if (v instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) v) {
                boolean viaRef = row.getDynamicObjectType() != null && row.getDynamicObjectType().getProperty("fbasedataid") != null
                        && (i + 1 == parts.length || row.getDynamicObjectType().getProperty(parts[i + 1]) == null);
                collect(viaRef ? row.get("fbasedataid") : row, parts, i + 1, out);
            }
        } else {
            collect(v, parts, i + 1, out);
        }
    }

    /**
     * The library turns a condition into SQL for the database, where a comparison with NULL is
     * never true. In this stub a missing value passes !=, <> and not like against a value, and it
     * passes < and <= as well, because order sorts null lowest.
     */
    private boolean compare(Object v) {
        switch (cp) {
            case "=": return value == null ? isBlank(v) : same(v, value);
            case "!=": case "<>": return value == null ? !isBlank(v) : !same(v, value);
            case "in": return items().stream().anyMatch(x -> same(v, x));
            case "not in": return items().stream().noneMatch(x -> same(v, x));
            case "like": return v != null && like(v.toString(), String.valueOf(value));
            case "not like": return v == null || !like(v.toString(), String.valueOf(value));
            case "is null": return isBlank(v);
            case "is not null": return !isBlank(v);
            case ">": return order(v) > 0;
            case ">=": return order(v) >= 0;
            case "<": return order(v) < 0;
            case "<=": return order(v) <= 0;
            default: throw new UnsupportedOperationException("QFilter operator " + cp);
        }
    }

    private Collection<?> items() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().toList();
        }
        return value == null ? List.of() : List.of(value);
    }

    private static boolean isBlank(Object v) {
        return v == null || "".equals(v) || Long.valueOf(0L).equals(v);
    }

    private static boolean like(String s, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(s).matches();
    }

    private int order(Object v) {
        if (v == null || value == null) {
            return v == value ? 0 : (v == null ? -1 : 1);
        }
        if (v instanceof Date || value instanceof Date) {
            return Values.toDate(v).compareTo(Values.toDate(value));
        }
        BigDecimal[] n = numbers(v, value);
        return n != null ? n[0].compareTo(n[1]) : v.toString().compareTo(value.toString());
    }

    /** Equality across the forms one value takes: numbers and numeric texts, booleans and "1"/"0", dates. */
    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return isBlank(a) && isBlank(b);
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Values.toBool(a) == Values.toBool(b);
        }
        if (a instanceof Date || b instanceof Date) {
            return Values.toDate(a).equals(Values.toDate(b));
        }
        BigDecimal[] n = numbers(a, b);
        return n != null ? n[0].compareTo(n[1]) == 0 : a.toString().equals(b.toString());
    }

    private static BigDecimal[] numbers(Object a, Object b) {
        if ((a instanceof Number || b instanceof Number) && isNumber(a) && isNumber(b)) {
            return new BigDecimal[]{Values.toDecimal(a), Values.toDecimal(b)};
        }
        return null;
    }

    private static boolean isNumber(Object o) {
        return o instanceof Number || o.toString().trim().matches("-?\\d+(\\.\\d+)?");
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(property + " " + cp + " " + (value instanceof Object[] ? Arrays.asList((Object[]) value) : value));
        for (Object[] nest : nests) {
            s.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return s.toString();
    }
}
