/* Framework replacement: an org's accounting facts, from its bos_org row (basecurrency, exratetable). */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcBusinessBaseHelper {
    /** The exchange-rate table the org uses, or null. */
    public static Long getExchageTableId(long orgId) {
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
        DynamicObject table = org == null ? null : org.getDynamicObject("exratetable");
        return table == null ? null : (Long) table.getPkValue();
    }

    /** The org's base currency, or null. */
    public static DynamicObject getBaseCurrency(Long orgId) {
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
        return org == null ? null : org.getDynamicObject("basecurrency");
    }

    /** An amount as shown: grouped by thousands, with the precision's decimals. */
    public static String formatDecimal(BigDecimal value, int precision) {
        return String.format(java.util.Locale.ROOT, "%,." + precision + "f", value);
    }
}
