/* Framework replacement: data services of the suite, on the host's services. */
package kd.tmc.fbp.common.helper;

import kd.bos.servicehelper.QueryServiceHelper;

public class TmcDataServiceHelper {
    public static boolean exists(Object pk, String entityName) {
        return QueryServiceHelper.exists(entityName, pk);
    }
}
