/* Host stand-in: the property of a multi-basedata field (field type mulbasedata in the metadata): rows of fbasedataid. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {
    public MulBasedataProp(String name, String refEntity) {
        super(name, "mulbasedata", refEntity);
    }
}
