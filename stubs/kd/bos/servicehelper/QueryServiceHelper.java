/*
 * Host stand-in: flat queries on the store. Each row carries the selected fields under their names
 * or aliases ("a.b as c"); a field inside an entry gives one row per entry row.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    /** As below; the rows come in stored order (the callers here name no order). */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        // orderBys is dropped here, while the platform's QueryServiceHelper sorts the returned
        // rows by it.
        return query(entityName, selectFields, filters);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Store.get().query(entityName, filters).isEmpty();
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        DynamicObjectCollection out = new DynamicObjectCollection(rowType, null);
        String entry = null;
        List<String[]> fields = new ArrayList<>();
        for (String f : selectFields.split(",")) {
            String[] parts = f.trim().split("\\s+(?i)as\\s+");
            fields.add(new String[]{parts[0].trim(), parts.length > 1 ? parts[1].trim() : parts[0].trim()});
            DynamicProperty head = Meta.entity(entityName).getProperty(parts[0].trim().split("\\.")[0]);
            if (head != null && head.isCollection()) {
                entry = head.getName();
            }
        }
        for (DynamicObject obj : Store.get().query(entityName, filters)) {
            List<DynamicObject> rows = entry == null ? List.of(obj) : obj.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : rows) {
                DynamicObject row = new DynamicObject(rowType);
                for (String[] f : fields) {
                    String path = f[0];
                    Object v = entry != null && path.startsWith(entry + ".") ? entryRow.get(path.substring(entry.length() + 1)) : obj.get(path);
                    row.set(f[1], v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
                }
                out.add(row);
            }
        }
        return out;
    }

    private static final Pattern SELECTED = Pattern.compile("(.+?)(?:\\s+(?:(?i)as\\s+)?(\\w+))?");

    /**
     * The same rows as a DataSet. A selected item is "field", "field alias", "field as alias" or a
     * text constant "'text' alias". The rows come in stored order.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        // orderBys is not applied here, while the platform's queryDataSet orders the rows by it.
        List<String> fields = new ArrayList<>();
        List<String> aliases = new ArrayList<>();
        Map<String, Object> constants = new LinkedHashMap<>();
        for (String item : selectFields.split(",")) {
            Matcher m = SELECTED.matcher(item.trim());
            m.matches();
            String expr = m.group(1).trim();
            String alias = (m.group(2) == null ? expr : m.group(2)).toLowerCase();
            if (expr.startsWith("'")) {
                constants.put(alias, expr.substring(1, expr.length() - 1));
            } else {
                fields.add(expr + " as " + alias);
                aliases.add(alias);
            }
        }
        List<Row> rows = new ArrayList<>();
        for (DynamicObject r : query(entityName, String.join(",", fields), filters)) {
            Map<String, Object> values = new LinkedHashMap<>();
            aliases.forEach(a -> values.put(a, r.get(a)));
            values.putAll(constants);
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }

    /** The first row of the query, or null. */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, Object pk) {
        return Store.get().exists(entityName, pk);
    }
}
