/* Host stand-in: copies a data entity into an object of another (e.g. a cloned, widened) type, property by property. */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class CloneUtils {
    private final boolean clearPrimaryKeyValue;

    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    /** A new object of the type holding the source's values of the properties both types have. */
    public Object clone(DynamicObjectType type, DynamicObject source) {
        DynamicObject copy = new DynamicObject(type);
        for (DynamicProperty p : source.getDynamicObjectType().getPropertyMap().values()) {
            Object v = source.getRaw(p.getName());
            if (v != null && type.getProperty(p.getName()) != null && !(clearPrimaryKeyValue && "id".equals(p.getName()))) {
                copy.set(p.getName(), v);
            }
        }
        return copy;
    }
}
