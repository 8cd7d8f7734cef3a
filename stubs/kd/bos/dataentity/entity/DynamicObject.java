/*
 * Host stand-in: a data entity, a property bag typed by its entity's metadata. Names resolve without
 * regard to case; dotted paths go through references; a reference is read from the store when first
 * asked for; unset fields give their type's default.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Store;
import kd.bos.host.Values;

public class DynamicObject extends DataEntityBase {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    @Override
    public Object getPkValue() {
        Object id = get("id");
        return id == null ? 0L : id;
    }

    /** True when the property is declared by the type or was set on this object. */
    public boolean containsProperty(String name) {
        return type.getProperty(name) != null || values.containsKey(name.toLowerCase());
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0 && !values.containsKey(name.toLowerCase())) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        String key = name.toLowerCase();
        DynamicProperty p = type.getProperty(key);
        if (p == null) {
            if (key.endsWith("_id") && type.getProperty(key.substring(0, key.length() - 3)) != null) {
                Object ref = values.get(key.substring(0, key.length() - 3));
                return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : (ref == null ? 0L : ref);
            }
            return values.get(key);
        }
        Object v = values.get(key);
        if (v == null) {
            v = p.defaultValue(this);
            if (v instanceof DynamicObjectCollection) {
                values.put(key, v);
            }
            return v;
        }
        if ("basedata".equals(p.getKind()) && !(v instanceof DynamicObject)) {
            v = Store.get().loadRef(p.getRefEntity(), v);
            values.put(key, v);
        } else if ("itemclass".equals(p.getKind()) && !(v instanceof DynamicObject)) {
            // an itemclass field refers to the entity that another field of its row names
            String entity = getString(p.getRefEntity());
            v = entity == null || entity.isEmpty() ? null : Store.get().loadRef(entity, v);
            values.put(key, v);
        }
        return v;
    }

    public void set(String name, Object value) {
        int dot = name.lastIndexOf('.');
        if (dot > 0 && type.getProperty(name.substring(0, name.indexOf('.'))) != null) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                ((DynamicObject) head).set(name.substring(dot + 1), value);
            }
            return;
        }
        String key = name.toLowerCase();
        DynamicProperty p = type.getProperty(key);
        values.put(key, p == null ? value : p.convert(value, this));
    }

    /** The raw value as stored, references not resolved. */
    public Object getRaw(String name) {
        return values.get(name.toLowerCase());
    }

    public String getString(String name) {
        Object v = get(name);
        if (v instanceof Date) {
            return Values.formatDate((Date) v);
        }
        return v == null ? null : (v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : v.toString());
    }

    public long getLong(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? Values.toDecimal(((DynamicObject) v).getPkValue()).longValue()
                : (v == null || "".equals(v) ? 0L : Values.toDecimal(v).longValue());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        return Values.toBool(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null || "".equals(v) ? BigDecimal.ZERO : Values.toDecimal(v);
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        return v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v : new DynamicObjectCollection(null, this);
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** Marks the object unchanged; this host keeps no change state, so there is nothing to reset. */
    public void refreshDataEntityState() {
    }

    @Override
    public String toString() {
        return type.getName() + "#" + getPkValue();
    }
}
