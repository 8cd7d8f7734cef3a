/* Framework replacement: business base data of an org; its base currency is the org's basecurrency (bos_org). */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.orm.query.QFilter;

public class TmcBusinessBaseHelper {
    public static DynamicObject getBaseCurrency(long orgId) {
        DynamicObject org = BusinessDataServiceHelper.loadSingle("bos_org", "basecurrency", new QFilter[]{new QFilter("id", "=", orgId)});
        return org == null ? null : org.getDynamicObject("basecurrency");
    }
}
