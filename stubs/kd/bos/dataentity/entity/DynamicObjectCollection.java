/* Host stand-in: the rows of an entry, of a multi-basedata field, or of a query. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final transient DynamicObjectType type;

    public DynamicObjectCollection() {
        this(null, null);
    }

    /** The rows of that type; the owner (a data entity, or none) is not kept here. */
    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    @Override
    public boolean add(DynamicObject row) {
        if (type != null && type.getProperty("seq") != null) {
            row.set("seq", size() + 1);
        }
        return super.add(row);
    }

    /** Adds a new row of this collection's type, with a new id. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        row.set("id", Store.get().genId());
        add(row);
        return row;
    }
}
