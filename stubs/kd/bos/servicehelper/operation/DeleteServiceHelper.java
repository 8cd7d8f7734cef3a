/* Host stand-in: deletes the rows of an entity that pass the filters from the in-memory store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    /** The number of rows deleted. */
    public static int delete(String entityName, QFilter[] filters) {
        int n = 0;
        for (DynamicObject obj : Store.get().query(entityName, filters)) {
            Store.get().delete(entityName, obj.getPkValue());
            n++;
        }
        return n;
    }
}
