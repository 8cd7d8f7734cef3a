/* Framework replacement: an org's accounting facts, from its bos_org row (basecurrency, exratetable); amounts as text. */
package kd.tmc.fbp.common.helper;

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

    /** The amount with that many decimals. */
    public static String formatDecimal(java.math.BigDecimal amount, int precision) {
        return amount.setScale(precision, java.math.RoundingMode.HALF_UP).toPlainString();
    }
}
