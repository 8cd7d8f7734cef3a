/* Host stand-in: the type of a data entity or of an entry row: its name and typed properties. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType implements Cloneable {
    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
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

    /** A copy of this type with the same properties, which may then be widened without touching this one. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicObjectType copy = new DynamicObjectType(name);
        copy.properties.putAll(properties);
        return copy;
    }

    public void registerSimpleProperty(DynamicSimpleProperty p) {
        addProperty(p);
    }

    /** The property of this name, without regard to case, or null. */
    public DynamicProperty getProperty(String name) {
        return name == null ? null : properties.get(name.toLowerCase());
    }
}
