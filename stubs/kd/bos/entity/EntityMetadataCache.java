/* Host stand-in: hands out entity metadata read from the metadata files. */
package kd.bos.entity;

import kd.bos.host.Meta;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return Meta.entity(entityNumber);
    }
}
