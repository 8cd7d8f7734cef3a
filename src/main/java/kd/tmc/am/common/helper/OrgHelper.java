/*
 * Organization lookups for account management permissions. Two methods return bos_org rows (id,
 * name, number) for the organizations where a user holds a permission item, and one returns only
 * the fund organization ids from TmcOrgDataHelper.
 */
package kd.tmc.am.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;

/**
 * 账户管理的组织权限
 */
public class OrgHelper {

    /**
     * 用户有该权限项的资金组织（bos_org 行）
     */
    public static DynamicObjectCollection getAuthorizedBankOrg(Long userId, String entity, String permItem) {
        // The app id is fixed to "am" here, unlike the other two methods, which take it from the
        // caller.
        QFilter orgs = new QFilter("id", "in", TmcOrgDataHelper.getAuthorizedBankOrgId(userId, "am", entity, permItem));
        return QueryServiceHelper.query("bos_org", "id,name,number", new QFilter[]{orgs});
    }

    /**
     * 用户有该权限项的资金组织 id
     */
    public static List<Long> getAuthorizedBankOrgId(long userId, String appId, String entity, String permItem) {
        return TmcOrgDataHelper.getAuthorizedBankOrgId(userId, appId, entity, permItem);
    }

    /**
     * 用户有该权限项的组织（含 id 的行）
     */
    public static DynamicObjectCollection getAuthorizedAcctOrg(long userId, String appId, String entity, String permItem) {
        // Uses every organization where the user holds the permission item, not only fund
        // organizations as the two methods above do.
        QFilter orgs = new QFilter("id", "in", PermissionServiceHelper.getAllPermOrgs(userId, appId, entity, permItem, false));
        return QueryServiceHelper.query("bos_org", "id,name,number", new QFilter[]{orgs});
    }
}
