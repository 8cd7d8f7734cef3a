/* Host stand-in: stores data entities in the in-memory store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class SaveServiceHelper {
    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            Store.get().save(obj);
        }
        return dataEntities;
    }

    /** Stores them as they are, without an operation. */
    public static void update(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            Store.get().save(obj);
        }
    }
}
