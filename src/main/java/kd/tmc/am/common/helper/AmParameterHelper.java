/*
 * Reads an organization's application parameter value from bos_appparam by org and parameter name,
 * as a string or as a switch.
 */
package kd.tmc.am.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 账户管理应用参数：组织的参数值取自应用参数表 bos_appparam（org, param, value）
 */
public class AmParameterHelper {

    /**
     * 组织的应用参数（开关），未设置时为 false
     */
    public static boolean getAppBoolParameter(long orgId, String param) {
        String value = getAppStringParameter(orgId, param);
        // Example: "1" or "TRUE" give true; "0", any other text or an unset parameter (null) give
        // false.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * 组织的应用参数值，未设置时为 null
     */
    public static String getAppStringParameter(long orgId, String param) {
        QFilter filter = new QFilter("org", "=", orgId).and(new QFilter("param", "=", param));
        DynamicObjectCollection rows = QueryServiceHelper.query("bos_appparam", "value", new QFilter[]{filter});
        // If several rows match, the first one's value is used.
        return rows.isEmpty() ? null : ((DynamicObject) rows.get(0)).getString("value");
    }
}
