/* Host stand-in: the type of an entity or of an entry of it, read from the metadata files: its fields. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityType extends DynamicObjectType {
    public EntityType(String name) {
        super(name);
    }

    /** Its own fields by name, its entries left out. */
    public Map<String, DynamicProperty> getFields() {
        Map<String, DynamicProperty> fields = new LinkedHashMap<>();
        getProperties().forEach((name, p) -> {
            if (!p.isEntry()) {
                fields.put(name, p);
            }
        });
        return fields;
    }
}
