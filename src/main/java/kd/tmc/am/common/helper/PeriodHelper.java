/*
 * Finds an organization's accounting period for a date. The period type comes from the
 * organization's cashier initialization, and getPeriodId then looks in bd_period for the period of
 * that type whose dates contain the date.
 */
package kd.tmc.am.common.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 组织的会计期间：期间类型取组织出纳初始化（cas_cashmgtinit）的期间类型，期间取该类型下包含日期的期间（bd_period）
 */
public class PeriodHelper {

    /**
     * 组织的期间类型，未初始化时为 null
     */
    public static Long getPeriodTypeId(long orgId) {
        // Returns null when the org has no cashier initialization or the initialization has no
        // period type set.
        DynamicObject init = BusinessDataServiceHelper.loadSingle("cas_cashmgtinit", "periodtype", new QFilter[]{new QFilter("org", "=", orgId)});
        DynamicObject periodType = init == null ? null : init.getDynamicObject("periodtype");
        return periodType == null ? null : (Long) periodType.getPkValue();
    }

    /**
     * 组织在该日期所在的期间，没有时为 null
     */
    public static Long getPeriodId(long orgId, Date date) {
        Long periodTypeId = getPeriodTypeId(orgId);
        if (periodTypeId == null || date == null) {
            return null;
        }
        // Start date is compared with the date as given and end date with the
        // DateUtils.getDataFormat form of the date.
        DynamicObject period = BusinessDataServiceHelper.loadSingle("bd_period", "id", new QFilter[]{
                new QFilter("periodtype", "=", periodTypeId), new QFilter("begindate", "<=", date), new QFilter("enddate", ">=", DateUtils.getDataFormat(date, true))});
        // With no matching period the result is null, as it is with no period type or a null date.
        return period == null ? null : (Long) period.getPkValue();
    }
}
