/*
 * Host stand-in: the in-memory database. Rows are kept per stored entity as plain maps (ids for
 * references, id lists for multi-basedata, row lists for entries), loaded from JSON data files,
 * and handed out as typed DynamicObjects.
 */
package kd.bos.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Store STORE = new Store();
    private final Map<String, Map<Object, Map<String, Object>>> tables = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(1_000_000L);

    public static Store get() {
        return STORE;
    }

    /** Empties the store. */
    public void clear() {
        tables.clear();
        ids.set(1_000_000L);
    }

    public long genId() {
        return ids.incrementAndGet();
    }

    /** The rows kept under a stored entity's name. */
    public Map<Object, Map<String, Object>> table(String storeName) {
        return tables.computeIfAbsent(storeName, k -> new LinkedHashMap<>());
    }

    /** A copy of every table, to go back to when a transaction rolls back; rows are replaced on save, never changed in place. */
    public Map<String, Map<Object, Map<String, Object>>> snapshot() {
        Map<String, Map<Object, Map<String, Object>>> copy = new LinkedHashMap<>();
        tables.forEach((name, rows) -> copy.put(name, new LinkedHashMap<>(rows)));
        return copy;
    }

    /** Puts every table back as the snapshot had it. */
    public void restore(Map<String, Map<Object, Map<String, Object>>> snapshot) {
        tables.clear();
        tables.putAll(snapshot);
    }

    public void loadFile(String file) throws IOException {
        loadJson(Files.readString(Path.of(file), StandardCharsets.UTF_8));
    }

    /** Loads {"entity": [rows...], ...}; each row is stored as the entity's typed object would be saved. */
    public void loadJson(String json) {
        JSONObject data = JSON.parseObject(json);
        for (String entity : data.keySet()) {
            JSONArray rows = data.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject obj = new DynamicObject(Meta.entity(entity));
                fill(obj, rows.getJSONObject(i));
                Object id = obj.getRaw("id");
                if (id instanceof Long && (Long) id > ids.get()) {
                    ids.set((Long) id);
                }
                save(obj);
            }
        }
    }

    /** Sets each value of the map on the object, converted to its field's type. */
    public void fill(DynamicObject obj, Map<?, ?> raw) {
        for (Map.Entry<?, ?> e : raw.entrySet()) {
            obj.set(String.valueOf(e.getKey()), e.getValue());
        }
    }

    /** Stores the object under its entity's store, less the fields its metadata lists as "virtual"; a new object gets an id. */
    public void save(DynamicObject obj) {
        Object id = obj.getPkValue();
        if (id == null || Long.valueOf(0L).equals(id)) {
            id = genId();
            obj.set("id", id);
        }
        Map<String, Object> raw = toRaw(obj);
        JSONArray virtual = Meta.spec(obj.getDynamicObjectType().getName()).getJSONArray("virtual");
        if (virtual != null) {
            virtual.forEach(raw::remove);
        }
        table(Meta.store(obj.getDynamicObjectType().getName())).put(id, raw);
        obj.getDataEntityState().setFromDatabase(true);
    }

    /** Stores the object as the host's save does: a row stored for the first time gets its create time now. */
    public void saveStamped(DynamicObject obj) {
        if (obj.getDynamicObjectType().getProperty("createtime") != null && obj.get("createtime") == null
                && !exists(obj.getDynamicObjectType().getName(), obj.getPkValue())) {
            obj.set("createtime", new java.util.Date());
        }
        save(obj);
    }

    public void delete(String entity, Object id) {
        table(Meta.store(entity)).remove(Values.toId(id));
    }

    public boolean exists(String entity, Object id) {
        return table(Meta.store(entity)).containsKey(Values.toId(id));
    }

    /** The stored row of that id as an object of the entity, or null. */
    public DynamicObject loadRef(String entity, Object id) {
        Map<String, Object> raw = table(Meta.store(entity)).get(Values.toId(id));
        return raw == null ? null : toObject(entity, raw);
    }

    /** The entity's stored rows that pass all the filters, in stored order. */
    public List<DynamicObject> query(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (Map<String, Object> raw : new ArrayList<>(table(Meta.store(entity)).values())) {
            DynamicObject obj = toObject(entity, raw);
            if (QFilter.matchesAll(filters, obj)) {
                out.add(obj);
            }
        }
        return out;
    }

    public DynamicObject toObject(String entity, Map<String, Object> raw) {
        DynamicObject obj = new DynamicObject(Meta.entity(entity));
        fill(obj, raw);
        obj.getDataEntityState().setFromDatabase(true);
        return obj;
    }

    /** The plain form of an object: references as ids, multi-basedata as id lists, entries as row lists. */
    public static Map<String, Object> toRaw(DynamicObject obj) {
        Map<String, Object> raw = new LinkedHashMap<>();
        DynamicObjectType type = obj.getDynamicObjectType();
        for (DynamicProperty p : type.getPropertyMap().values()) {
            Object v = obj.getRaw(p.getName());
            if (v == null) {
                continue;
            }
            if ("basedata".equals(p.getKind()) || "itemclass".equals(p.getKind())) {
                v = Values.toId(v);
            } else if ("mulbasedata".equals(p.getKind())) {
                List<Object> refs = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    refs.add(Values.toId(row.getRaw("fbasedataid")));
                }
                v = refs;
            } else if (p.isEntry()) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject row : (Collection<DynamicObject>) v) {
                    rows.add(toRaw(row));
                }
                v = rows;
            }
            raw.put(p.getName(), v);
        }
        return raw;
    }
}
