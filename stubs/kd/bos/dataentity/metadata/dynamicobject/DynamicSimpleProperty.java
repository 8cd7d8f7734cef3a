/* Host stand-in: a plain property added to a type at run time; the callers add String ones, kept as text. */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {
    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name, "text", null);
    }
}
