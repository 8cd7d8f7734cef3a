/* Host stand-in: the property of an amount field (field type amount in the metadata); also the kind a field-tree option names. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AmountProp extends DynamicProperty {
    public AmountProp(String name) {
        super(name, "amount", null);
    }
}
