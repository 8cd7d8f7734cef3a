/* Framework replacement: the orgs a user may work in, from the host's permission service. */
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class TmcOrgDataHelper {
    /** The funds (bank) orgs in which the user holds the permission item on the entity. */
    public static List<Long> getAuthorizedBankOrgId(Long userId, String appId, String entityNum, String permItemId) {
        return PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNum, permItemId, true);
    }

    /** The org the user works in now. */
    public static long getCurrentOrgId() {
        return RequestContext.get().getOrgId();
    }
}
