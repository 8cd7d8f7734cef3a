/*
 * Host stand-in: runs the given SQL on the in-memory store. A table is the entity whose metadata
 * names it ("table"), else t_<entity>; column f<name> or f<name>id is field <name>. It understands
 * the statement forms the code contains: delete from TABLE [where COLUMN = ? [and ...]],
 * select COLUMN, ... from TABLE [where ...], insert into TABLE(COLUMN, ...) values(?, ...).
 */
package kd.bos.db;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class DB {
    private static final Pattern DELETE = Pattern.compile("(?i)delete\\s+from\\s+(\\w+)(?:\\s+where\\s+(.+))?");
    private static final Pattern SELECT = Pattern.compile("(?i)select\\s+(.+?)\\s+from\\s+(\\w+)(?:\\s+where\\s+(.+))?");
    private static final Pattern INSERT = Pattern.compile("(?i)insert\\s+into\\s+(\\w+)\\s*\\(([^)]*)\\)\\s*values\\s*\\(([^)]*)\\)\\s*;?");
    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*=\\s*\\?");

    public static void execute(DBRoute route, String sql, Object[] params) {
        Matcher m = DELETE.matcher(sql.trim());
        if (!m.matches()) {
            throw new UnsupportedOperationException("this host does not run: " + sql);
        }
        String entity = entityOf(m.group(1));
        for (DynamicObject row : Store.get().query(entity, where(entity, m.group(2), params, sql))) {
            Store.get().delete(entity, row.getPkValue());
        }
    }

    /** The rows of a select, each column under its name: a reference as its id. */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        Matcher m = SELECT.matcher(sql.trim());
        if (!m.matches()) {
            throw new UnsupportedOperationException("this host does not run: " + sql);
        }
        String entity = entityOf(m.group(2));
        List<Row> rows = new ArrayList<>();
        for (DynamicObject obj : Store.get().query(entity, where(entity, m.group(3), params, sql))) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String column : m.group(1).split(",")) {
                Object v = obj.get(fieldOf(Meta.entity(entity), column.trim()));
                values.put(column.trim().toLowerCase(), v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }

    /** Runs an insert once for each row of parameters. */
    public static void executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        Matcher m = INSERT.matcher(sql.trim());
        if (!m.matches()) {
            throw new UnsupportedOperationException("this host does not run: " + sql);
        }
        String entity = entityOf(m.group(1));
        String[] columns = m.group(2).split(",");
        for (Object[] params : paramsList) {
            DynamicObject row = new DynamicObject(Meta.entity(entity));
            for (int i = 0; i < columns.length; i++) {
                row.set(fieldOf(Meta.entity(entity), columns[i].trim()), params[i]);
            }
            Store.get().save(row);
        }
    }

    /** A new id, unique in the store. */
    public static long genGlobalLongId() {
        return Store.get().genId();
    }

    /** The conditions of a where clause (COLUMN = ? [and ...]) with their parameters. */
    private static QFilter[] where(String entity, String where, Object[] params, String sql) {
        List<QFilter> filters = new ArrayList<>();
        String[] conditions = where == null ? new String[0] : where.trim().split("(?i)\\s+and\\s+");
        for (int i = 0; i < conditions.length; i++) {
            Matcher c = CONDITION.matcher(conditions[i].trim());
            if (!c.matches()) {
                throw new UnsupportedOperationException("this host does not run: " + sql);
            }
            filters.add(new QFilter(fieldOf(Meta.entity(entity), c.group(1)), "=", params[i]));
        }
        return filters.toArray(new QFilter[0]);
    }

    /** The field a column stands for: f<name>, or f<name>id for a reference. */
    private static String fieldOf(DynamicObjectType type, String column) {
        String name = column.toLowerCase().substring(1);
        return type.getProperty(name) == null && name.endsWith("id") ? name.substring(0, name.length() - 2) : name;
    }

    /** The entity kept in a table: the one whose metadata names the table, else t_<entity>. */
    private static String entityOf(String table) {
        try {
            for (URL dir : Collections.list(DB.class.getClassLoader().getResources("metadata"))) {
                File[] files = "file".equals(dir.getProtocol()) ? new File(dir.toURI()).listFiles() : null;
                for (File f : files == null ? new File[0] : files) {
                    String key = f.getName().replace(".json", "");
                    if (table.equalsIgnoreCase(Meta.spec(key).getString("table"))) {
                        return key;
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        String key = table.toLowerCase().replaceFirst("^t_", "");
        if (!Meta.exists(key)) {
            throw new IllegalArgumentException("no entity keeps table " + table);
        }
        return key;
    }
}
