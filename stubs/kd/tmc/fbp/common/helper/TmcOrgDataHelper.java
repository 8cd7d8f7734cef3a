/* Framework replacement: the orgs a user may work in, from the host's permission service. */
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class TmcOrgDataHelper {
    /** The funds (bank) orgs in which the user holds the permission item on the entity. */
    public static List<Long> getAuthorizedBankOrgId(Long userId, String appId, String entityNum, String permItemId) {
        return PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNum, permItemId, true);
    }

    /** The orgs (bos_org rows: id, name, number) in which the user holds the permission item on the entity; only funds orgs when bankOnly. */
    public static DynamicObjectCollection getAuthorizedBankOrg(Long userId, String appId, String entityNum, String permItemId, boolean bankOnly) {
        QFilter orgs = new QFilter("id", "in", PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNum, permItemId, bankOnly));
        return QueryServiceHelper.query("bos_org", "id,name,number", new QFilter[]{orgs});
    }

    /** The accounting org whose funds the funds org manages: the first bos_org row whose fundsorg it is, or null. */
    public static DynamicObject getAccountOrgByFundsOrg(DynamicObject fundsOrg) {
        return BusinessDataServiceHelper.loadSingle("bos_org", "id,name", new QFilter[]{new QFilter("fundsorg", "=", fundsOrg.getPkValue())});
    }

    /** The org the user works in now. */
    public static long getCurrentOrgId() {
        return RequestContext.get().getOrgId();
    }
}
