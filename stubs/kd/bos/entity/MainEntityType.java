/* Host stand-in: the metadata of a form's main entity, read from metadata/<key>.json. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Meta;

public class MainEntityType extends DynamicObjectType {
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
}
