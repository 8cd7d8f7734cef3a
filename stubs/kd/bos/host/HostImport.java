/*
 * Host stand-in: the import service. The rows to import (a JSON array of rows, inline or in a file)
 * go one by one to the validate of the form's import plug-ins (metadata "importplugins"); a row
 * that one of them refuses is reported with its message, the others are stored as new data of the
 * form. A basedata field is given by number, {"number": "O10"}, a multi-basedata field by its
 * numbers joined with commas, {"number": "CNY,USD"}.
 */
package kd.bos.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.opplugin.sysimport.AbstractTmcImportPlugin;

public final class HostImport {
    private HostImport() {
    }

    /** Imports the rows into the form's entity and reports each row. */
    public static void run(String formId, String rowsOrFile, List<String> out) throws IOException {
        String text = rowsOrFile.startsWith("[") ? rowsOrFile : Files.readString(Path.of(rowsOrFile), StandardCharsets.UTF_8);
        JSONArray rows = JSON.parseArray(text);
        List<AbstractTmcImportPlugin> plugins = new ArrayList<>();
        JSONArray names = Meta.spec(formId).getJSONArray("importplugins");
        for (int i = 0; names != null && i < names.size(); i++) {
            try {
                plugins.add((AbstractTmcImportPlugin) Class.forName(names.getString(i)).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + names.getString(i), e);
            }
        }
        int stored = 0;
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            try {
                plugins.forEach(p -> p.validate(row));
                DynamicObject obj = toObject(formId, row);
                Store.get().save(obj);
                out.add("row " + (i + 1) + " stored as " + obj.getPkValue());
                stored++;
            } catch (RuntimeException e) {
                out.add("row " + (i + 1) + " refused: " + e.getMessage());
            }
        }
        out.add("imported " + stored + " of " + rows.size() + " rows");
    }

    /** A new object of the entity from an imported row: references found by number, a bill saved. */
    private static DynamicObject toObject(String formId, JSONObject row) {
        DynamicObject obj = new DynamicObject(Meta.entity(formId));
        if (obj.getDynamicObjectType().getProperty("billstatus") != null) {
            obj.set("billstatus", "A");
        }
        for (String key : row.keySet()) {
            DynamicProperty p = obj.getDynamicObjectType().getProperty(key);
            Object v = row.get(key);
            if (p != null && p.getRefEntity() != null && v instanceof JSONObject) {
                List<Object> ids = new ArrayList<>();
                for (String number : ((JSONObject) v).getString("number").split(",")) {
                    List<DynamicObject> found = Store.get().query(p.getRefEntity(), new QFilter[]{new QFilter("number", "=", number.trim())});
                    if (found.isEmpty()) {
                        throw new IllegalArgumentException(p.getRefEntity() + " numbered " + number.trim() + " not found");
                    }
                    ids.add(found.get(0).getPkValue());
                }
                v = "mulbasedata".equals(p.getKind()) ? ids : ids.get(0);
            }
            if (p != null && !(v instanceof String && ((String) v).isEmpty())) {
                obj.set(key, v);
            }
        }
        return obj;
    }
}
