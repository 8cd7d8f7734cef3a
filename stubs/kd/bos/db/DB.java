/*
 * Host stand-in: runs the given SQL on the in-memory store. A table is the entity whose metadata
 * names it ("table"), else t_<entity>; column f<name> or f<name>id is field <name>. It understands
 * the statement forms the code contains: delete from TABLE [where COLUMN = ? [and ...]].
 */
package kd.bos.db;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class DB {
    private static final Pattern DELETE = Pattern.compile("(?i)delete\\s+from\\s+(\\w+)(?:\\s+where\\s+(.+))?");
    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*=\\s*\\?");

    public static void execute(DBRoute route, String sql, Object[] params) {
        Matcher m = DELETE.matcher(sql.trim());
        if (!m.matches()) {
            throw new UnsupportedOperationException("this host does not run: " + sql);
        }
        String entity = entityOf(m.group(1));
        List<QFilter> filters = new ArrayList<>();
        String[] conditions = m.group(2) == null ? new String[0] : m.group(2).trim().split("(?i)\\s+and\\s+");
        for (int i = 0; i < conditions.length; i++) {
            Matcher c = CONDITION.matcher(conditions[i].trim());
            if (!c.matches()) {
                throw new UnsupportedOperationException("this host does not run: " + sql);
            }
            filters.add(new QFilter(fieldOf(Meta.entity(entity), c.group(1)), "=", params[i]));
        }
        for (DynamicObject row : Store.get().query(entity, filters.toArray(new QFilter[0]))) {
            Store.get().delete(entity, row.getPkValue());
        }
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
