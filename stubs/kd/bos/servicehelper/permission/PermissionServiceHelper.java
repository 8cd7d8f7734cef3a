/*
 * Host stand-in: the permission service. Its facts are the rows of perm_userperm in the store
 * (user, org, entity, permitem; a blank entity or permitem grants every one).
 */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class PermissionServiceHelper {
    /** The orgs in which the user holds the permission item on the entity; only funds orgs when bankOnly. */
    public static List<Long> getAllPermOrgs(long userId, String appId, String entityNum, String permItemId, boolean bankOnly) {
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject perm : Store.get().query("perm_userperm", new QFilter[]{new QFilter("user", "=", userId)})) {
            DynamicObject org = perm.getDynamicObject("org");
            boolean entityOk = perm.getString("entity").isEmpty() || perm.getString("entity").equals(entityNum);
            boolean itemOk = perm.getString("permitem").isEmpty() || perm.getString("permitem").equals(permItemId);
            if (org != null && entityOk && itemOk && (!bankOnly || org.getBoolean("fisbankroll"))
                    && !orgs.contains((Long) org.getPkValue())) {
                orgs.add((Long) org.getPkValue());
            }
        }
        return orgs;
    }

    /** 1 when the user holds the permission item on the entity in the org, else 0. */
    public static int checkPermission(Long userId, Long orgId, String appId, String entityNum, String permItemId) {
        return getAllPermOrgs(userId, appId, entityNum, permItemId, false).contains(orgId) ? 1 : 0;
    }
}
