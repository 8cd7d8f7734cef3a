/* Host stand-in: conversions of values between data files, callers and typed fields. */
package kd.bos.host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public final class Values {
    private Values() {
    }

    public static boolean toBool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public static BigDecimal toDecimal(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof DynamicObject) {
            return toDecimal(((DynamicObject) v).getPkValue());
        }
        return v == null || v.toString().isEmpty() ? BigDecimal.ZERO : new BigDecimal(v.toString().trim());
    }

    /** A date from a date, a time in ms, yyyy-MM-dd [HH:mm:ss], or today, today-2M, today+10d (months or days from today). */
    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        java.util.regex.Matcher today = java.util.regex.Pattern.compile("today(?:([+-]\\d+)([dM]))?").matcher(s);
        if (today.matches()) {
            java.time.LocalDate d = java.time.LocalDate.now();
            if (today.group(1) != null) {
                d = "M".equals(today.group(2)) ? d.plusMonths(Long.parseLong(today.group(1))) : d.plusDays(Long.parseLong(today.group(1)));
            }
            return Date.from(d.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
        }
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + s);
        }
    }

    /** yyyy-MM-dd for a date at midnight, else yyyy-MM-dd HH:mm:ss. */
    public static String formatDate(Date d) {
        String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
        return s.endsWith(" 00:00:00") ? s.substring(0, 10) : s;
    }

    /** The id that a reference value stands for: a number, a numeric text, an object or a map with an id. */
    public static Object toId(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Map) {
            return toId(((Map<?, ?>) v).get("id"));
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v == null || v.toString().trim().isEmpty()) {
            return null;
        }
        String s = v.toString().trim();
        return s.matches("-?\\d+") ? Long.valueOf(s) : s;
    }

    /** Rows of an entry or multi-basedata field from a list of rows, maps, ids or objects. */
    public static DynamicObjectCollection toCollection(DynamicProperty p, Object v, DynamicObject owner) {
        boolean mul = "mulbasedata".equals(p.getKind());
        DynamicObjectCollection rows = mul ? new MulBasedataDynamicObjectCollection(p.getItemType(), owner)
                : new DynamicObjectCollection(p.getItemType(), owner);
        Collection<?> items = v instanceof Collection ? (Collection<?>) v
                : v instanceof Object[] ? java.util.Arrays.asList((Object[]) v) : java.util.List.of(v);
        for (Object item : items) {
            if (item instanceof DynamicObject && ((DynamicObject) item).getDynamicObjectType() == p.getItemType()) {
                rows.add((DynamicObject) item);
                continue;
            }
            DynamicObject row = new DynamicObject(p.getItemType());
            if (mul) {
                Object ref = item instanceof DynamicObject ? item : toId(item);
                row.set("id", Store.get().genId());
                row.set("fbasedataid", ref);
            } else if (item instanceof Map) {
                Store.get().fill(row, (Map<?, ?>) item);
                if (row.getRaw("id") == null) {
                    row.set("id", Store.get().genId());
                }
            }
            rows.add(row);
        }
        return rows;
    }
}
