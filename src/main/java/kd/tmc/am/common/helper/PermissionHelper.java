/*
 * Tests whether the current user holds a permission item for an entity, either in the current
 * request's organization or in a given one, by checking membership in all organizations where the
 * user holds it.
 */
package kd.tmc.am.common.helper;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 账户管理的功能权限
 */
public class PermissionHelper {

    /**
     * 当前用户在当前组织是否有该实体的权限项
     */
    public static boolean checkCurUserPermission(String appId, String entityId, String permItem) {
        RequestContext ctx = RequestContext.get();
        // The user and organization both come from the current RequestContext, so this only makes
        // sense inside a request.
        return PermissionServiceHelper.getAllPermOrgs(ctx.getCurrUserId(), appId, entityId, permItem, false).contains(ctx.getOrgId());
    }

    /**
     * 当前用户在该组织是否有该实体的权限项
     */
    public static boolean checkCurUserPermission(long orgId, String appId, String entityId, String permItem) {
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId, entityId, permItem, false).contains(orgId);
    }
}
