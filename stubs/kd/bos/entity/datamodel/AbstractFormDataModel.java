/*
 * Host stand-in: the data model of an open form. It holds the form's data entity, the focused row
 * of each entry, and tells the view of each change unless inside beginInit/endInit.
 */
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.host.Values;

public abstract class AbstractFormDataModel implements IDataModel {
    private final MainEntityType type;
    private DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initDepth;

    protected AbstractFormDataModel(MainEntityType type) {
        this.type = type;
        this.dataEntity = new DynamicObject(type);
    }

    /** Called on each change made outside beginInit/endInit. */
    protected abstract void fireChanged(PropertyChangedArgs args);

    /** Called on each row added to an entry outside beginInit/endInit. */
    protected void fireRowAdded(DynamicProperty entry, int row) {
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        currentRows.clear();
    }

    public void beginInit() {
        initDepth++;
    }

    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    public boolean isInit() {
        return initDepth > 0;
    }

    /** The entry property that holds a field, or null for a header field (a header field wins over an entry's of the same name, such as id). */
    public DynamicProperty entryOf(String field) {
        String name = field.contains(".") ? field.substring(0, field.indexOf('.')) : field;
        return type.getProperty(name) != null ? null : entryOf(type, name);
    }

    private static DynamicProperty entryOf(DynamicObjectType t, String field) {
        for (DynamicProperty p : t.getPropertyMap().values()) {
            if (p.isEntry()) {
                if (p.getItemType().getProperty(field) != null) {
                    return p;
                }
                DynamicProperty sub = entryOf(p.getItemType(), field);
                if (sub != null) {
                    return sub;
                }
            }
        }
        return null;
    }

    /** The property of a field, header or entry, or null. */
    public DynamicProperty findProperty(String field) {
        DynamicProperty entry = entryOf(field);
        return entry == null ? type.getProperty(field) : entry.getItemType().getProperty(field);
    }

    /** The rows of an entry; a sub-entry's are those of its parent entry's focused row. */
    public DynamicObjectCollection getEntryEntity(String entryName) {
        DynamicProperty parentEntry = entryOf(entryName);
        if (parentEntry == null) {
            return dataEntity.getDynamicObjectCollection(entryName);
        }
        DynamicObject parentRow = row(parentEntry.getName(), getEntryCurrentRowIndex(parentEntry.getName()));
        return parentRow == null ? new DynamicObjectCollection() : parentRow.getDynamicObjectCollection(entryName);
    }

    public int getEntryRowCount(String entryName) {
        return getEntryEntity(entryName).size();
    }

    public int getEntryCurrentRowIndex(String entryName) {
        Integer row = currentRows.get(entryName.toLowerCase());
        return row == null ? (getEntryRowCount(entryName) > 0 ? 0 : -1) : row;
    }

    public void setEntryCurrentRowIndex(String entryName, int row) {
        currentRows.put(entryName.toLowerCase(), row);
    }

    public DynamicObject getEntryRowEntity(String entryName, int row) {
        return row(entryName, row);
    }

    /** Adds a row at the end of an entry and focuses it. */
    public int createNewEntryRow(String entryName) {
        return insertEntryRow(entryName, getEntryRowCount(entryName));
    }

    /** Adds a row at that index of an entry and focuses it. */
    public int insertEntryRow(String entryName, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        DynamicObject added = new DynamicObject(rows.getDynamicObjectType());
        added.set("id", kd.bos.host.Store.get().genId());
        int at = Math.max(0, Math.min(row, rows.size()));
        rows.add(at, added);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
        setEntryCurrentRowIndex(entryName, at);
        if (!isInit()) {
            DynamicProperty parentEntry = entryOf(entryName);
            fireRowAdded((parentEntry == null ? type : parentEntry.getItemType()).getProperty(entryName), at);
        }
        return at;
    }

    /** Adds that many rows at the end of an entry; their indexes. */
    public int[] batchCreateNewEntryRow(String entryName, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryName);
        }
        return rows;
    }

    public void deleteEntryData(String entryName) {
        getEntryEntity(entryName).clear();
        currentRows.remove(entryName.toLowerCase());
    }

    public void setDataChanged(boolean changed) {
    }

    private DynamicObject row(String entryName, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    /** The object that holds a field at a row: the header, or the entry row (the focused one for row -1). */
    private DynamicObject holder(String name, int row) {
        DynamicProperty entry = entryOf(name);
        if (entry == null) {
            return dataEntity;
        }
        return row(entry.getName(), row < 0 ? getEntryCurrentRowIndex(entry.getName()) : row);
    }

    public Object getValue(String name) {
        return getValue(name, -1);
    }

    public Object getValue(String name, int row) {
        DynamicObject holder = holder(name, row);
        return holder == null ? null : holder.get(name);
    }

    public void setValue(String name, Object value) {
        setValue(name, value, -1);
    }

    public void setValue(String name, Object value, int row) {
        DynamicProperty entry = entryOf(name);
        int index = entry == null ? 0 : (row < 0 ? getEntryCurrentRowIndex(entry.getName()) : row);
        DynamicObject holder = holder(name, row);
        if (holder == null) {
            return;
        }
        Object old = holder.get(name);
        holder.set(name, value);
        Object now = holder.get(name);
        DynamicProperty p = holder.getDynamicObjectType().getProperty(name);
        if (!isInit() && p != null && !Objects.equals(key(old), key(now))) {
            fireChanged(new PropertyChangedArgs(p, new ChangeData[]{new ChangeData(index, holder, old, now)}));
        }
    }

    private static Object key(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) v).stream().map(r -> Values.toId(r.getRaw("fbasedataid"))).toList();
        }
        return v;
    }
}
