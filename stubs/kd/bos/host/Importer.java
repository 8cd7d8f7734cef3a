/*
 * Host stand-in: the import of rows into a form's entity (console "import FORMID JSON"). Each row
 * goes to the validate of the import plug-ins that the metadata names ("importplugins"); a row
 * that passes is stored, its references given by number ({"number": "..."}; a multi-basedata field's
 * numbers joined with commas) resolved to ids.
 */
package kd.bos.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.opplugin.sysimport.AbstractTmcImportPlugin;

public final class Importer {
    private Importer() {
    }

    /** Imports a row or an array of rows, given inline or in a file; says for each whether it was stored or refused. */
    public static void importRows(String formId, String json, List<String> out) throws IOException {
        Object parsed = JSON.parse(json.startsWith("[") || json.startsWith("{") ? json : Files.readString(Path.of(json), StandardCharsets.UTF_8));
        JSONArray rows = parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray(List.of(parsed));
        JSONArray names = Meta.spec(formId).getJSONArray("importplugins");
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            try {
                for (int n = 0; names != null && n < names.size(); n++) {
                    ((AbstractTmcImportPlugin) Class.forName(names.getString(n)).getDeclaredConstructor().newInstance()).validate(row);
                }
            } catch (KDBizException e) {
                out.add("row " + i + " refused: " + e.getMessage());
                continue;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create import plug-in", e);
            }
            DynamicObject obj = new DynamicObject(Meta.entity(formId));
            for (Map.Entry<String, Object> e : row.entrySet()) {
                DynamicProperty p = obj.getDynamicObjectType().getProperty(e.getKey());
                Object v = e.getValue();
                if (p != null && "mulbasedata".equals(p.getKind()) && v instanceof Map && ((Map<?, ?>) v).get("number") != null) {
                    // a multi-basedata field's numbers come joined with commas
                    List<Object> ids = new ArrayList<>();
                    for (String number : String.valueOf(((Map<?, ?>) v).get("number")).split(",")) {
                        Store.get().query(p.getRefEntity(), new QFilter[]{new QFilter("number", "=", number.trim())}).forEach(r -> ids.add(r.getPkValue()));
                    }
                    v = ids;
                } else if (p != null && p.getRefEntity() != null && v instanceof Map && ((Map<?, ?>) v).get("id") == null) {
                    List<DynamicObject> refs = Store.get().query(p.getRefEntity(), new QFilter[]{new QFilter("number", "=", ((Map<?, ?>) v).get("number"))});
                    v = refs.isEmpty() ? null : refs.get(0).getPkValue();
                }
                obj.set(e.getKey(), v);
            }
            if (obj.getDynamicObjectType().getProperty("billstatus") != null && (obj.getString("billstatus") == null || obj.getString("billstatus").isEmpty())) {
                obj.set("billstatus", "A");
            }
            Store.get().saveStamped(obj);
            out.add("row " + i + " imported as " + obj.getPkValue());
        }
    }
}
