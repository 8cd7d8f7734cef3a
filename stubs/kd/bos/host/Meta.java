/*
 * Host stand-in: reads the form and entity metadata from metadata/<key>.json on the class path
 * (format in README) and builds the entity types.
 */
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.EntryProp;

public final class Meta {
    private static final Map<String, JSONObject> SPECS = new HashMap<>();
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    private Meta() {
    }

    public static boolean exists(String key) {
        return key != null && (SPECS.containsKey(key) || Meta.class.getClassLoader().getResource("metadata/" + key + ".json") != null);
    }

    /** The metadata file of a form or entity; for an "alias", that of the entity it names. */
    public static synchronized JSONObject spec(String key) {
        JSONObject spec = SPECS.computeIfAbsent(key, k -> {
            try (InputStream in = Meta.class.getClassLoader().getResourceAsStream("metadata/" + k + ".json")) {
                if (in == null) {
                    throw new IllegalArgumentException("no metadata for " + k);
                }
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        return spec.containsKey("alias") ? spec(spec.getString("alias")) : spec;
    }

    /** The entity whose rows a form keeps: its "store", else itself. */
    public static String store(String key) {
        String store = spec(key).getString("store");
        return store == null ? key : store;
    }

    public static synchronized MainEntityType entity(String key) {
        MainEntityType t = TYPES.get(key);
        if (t == null) {
            JSONObject spec = spec(key);
            t = "bill".equals(spec.getString("kind")) ? new kd.bos.entity.BillEntityType(key) : new MainEntityType(key);
            TYPES.put(key, t);
            t.addProperty(new DynamicProperty("id", "long", null));
            String kind = spec.getString("kind");
            if ("bill".equals(kind)) {
                t.addProperty(property("billno", "text"));
                t.addProperty(property("billstatus", "combo:A,B,C"));
            } else if ("base".equals(kind)) {
                t.addProperty(property("number", "text"));
                t.addProperty(property("name", "text"));
                t.addProperty(property("status", "combo:A,B,C"));
                t.addProperty(property("enable", "combo:0,1"));
            }
            addFields(t, spec);
        }
        return t;
    }

    private static void addFields(DynamicObjectType t, JSONObject spec) {
        JSONObject fields = spec.getJSONObject("fields");
        if (fields != null) {
            for (String name : fields.keySet()) {
                Object f = fields.get(name);
                DynamicProperty p = f instanceof JSONObject
                        ? property(name, ((JSONObject) f).getString("type")) : property(name, (String) f);
                if (f instanceof JSONObject) {
                    p.setDisplayNameText(((JSONObject) f).getString("name"));
                }
                t.addProperty(p);
            }
        }
        JSONObject entries = spec.getJSONObject("entries");
        if (entries != null) {
            for (String name : entries.keySet()) {
                DynamicProperty p = new EntryProp(name);
                DynamicObjectType rowType = new EntityType(name);
                rowType.addProperty(new DynamicProperty("id", "long", null));
                rowType.addProperty(new DynamicProperty("seq", "integer", null));
                JSONObject entrySpec = entries.getJSONObject(name);
                JSONObject sub = new JSONObject();
                sub.put("fields", entrySpec.clone());
                ((JSONObject) sub.get("fields")).remove("entries");
                sub.put("entries", entrySpec.getJSONObject("entries"));
                addFields(rowType, sub);
                p.setItemType(rowType);
                t.addProperty(p);
            }
        }
    }

    /** The property of a field of that kind: the host's property class of the kind, else a plain one. */
    private static DynamicProperty typed(String name, String kind, String ref) {
        switch (kind) {
            case "text": return new TextProp(name);
            case "combo": return new ComboProp(name, kind);
            case "mulcombo": return new MulComboProp(name);
            case "boolean": return new BooleanProp(name);
            case "date": return new DateProp(name);
            case "amount": return new AmountProp(name);
            case "decimal": return new DecimalProp(name);
            case "integer": return new IntegerProp(name);
            case "basedata": return "bd_currency".equals(ref) ? new CurrencyProp(name) : new BasedataProp(name, ref);
            case "mulbasedata": return new MulBasedataProp(name, ref);
            default: return new DynamicProperty(name, kind, ref);
        }
    }

    /** A field from its type text: kind, then after ':' the referenced entity or the combo items (value or value=name, comma separated). */
    static DynamicProperty property(String name, String typeText) {
        int colon = typeText.indexOf(':');
        String kind = colon < 0 ? typeText : typeText.substring(0, colon);
        String arg = colon < 0 ? null : typeText.substring(colon + 1);
        boolean ref = kind.endsWith("basedata") || "itemclass".equals(kind);
        DynamicProperty p = typed(name, kind, ref ? arg : null);
        if (!ref && arg != null) {
            for (String item : arg.split(",")) {
                int eq = item.indexOf('=');
                p.getItems().put(eq < 0 ? item : item.substring(0, eq), eq < 0 ? item : item.substring(eq + 1));
            }
        }
        if ("mulbasedata".equals(kind)) {
            DynamicObjectType rowType = new DynamicObjectType(name);
            rowType.addProperty(new DynamicProperty("id", "long", null));
            rowType.addProperty(new DynamicProperty("fbasedataid", "basedata", arg));
            p.setItemType(rowType);
        }
        return p;
    }
}
