/* Host stand-in: the metadata of a form's main entity, read from metadata/<key>.json. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Meta;

public class MainEntityType extends EntityType {
    public MainEntityType(String name) {
        super(name);
    }

    /** The field of the entity's main org: the metadata's "mainorg". */
    public String getMainOrg() {
        return Meta.spec(getName()).getString("mainorg");
    }

    /** The database route of the entity: its application, the key's prefix. */
    public String getDBRouteKey() {
        int cut = getName().indexOf('_');
        return cut < 0 ? getName() : getName().substring(0, cut);
    }

    /** The fields of the entity and of its entries by name; a header field wins over an entry field of the same name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (DynamicObjectType t : getAllEntities().values()) {
            ((EntityType) t).getFields().forEach(fields::putIfAbsent);
        }
        return fields;
    }

    /** The entity and its entries (at any depth) by name. */
    public Map<String, DynamicObjectType> getAllEntities() {
        Map<String, DynamicObjectType> entities = new LinkedHashMap<>();
        addEntities(this, entities);
        return entities;
    }

    private static void addEntities(DynamicObjectType t, Map<String, DynamicObjectType> entities) {
        entities.put(t.getName(), t);
        for (DynamicProperty p : t.getProperties().values()) {
            if (p.isEntry()) {
                addEntities(p.getItemType(), entities);
            }
        }
    }
}
