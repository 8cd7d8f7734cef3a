/* Host stand-in: the property of a basedata field (field type basedata in the metadata), with the entity it refers to. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    public BasedataProp(String name, String refEntity) {
        super(name, "basedata", refEntity);
    }

    public String getBaseEntityId() {
        return getRefEntity();
    }
}
