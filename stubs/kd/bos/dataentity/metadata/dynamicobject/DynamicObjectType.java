/* Host stand-in: the type of a data entity or of an entry row: its name and typed properties. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType {
    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();
    private DynamicObjectType parent;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    public Map<String, DynamicProperty> getPropertyMap() {
        return properties;
    }

    /** The properties by name (lower case). */
    public Map<String, DynamicProperty> getProperties() {
        return properties;
    }

    public void addProperty(DynamicProperty p) {
        p.setParent(this);
        properties.put(p.getName().toLowerCase(), p);
    }

    /** The property of this name, without regard to case, or null. */
    public DynamicProperty getProperty(String name) {
        return name == null ? null : properties.get(name.toLowerCase());
    }
}
