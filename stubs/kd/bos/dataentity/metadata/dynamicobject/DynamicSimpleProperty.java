/* Host stand-in: a plain property added to a type at run time (a text property for String values). */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {
    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name, String.class.equals(propertyType) ? "text" : "object", null);
    }
}
