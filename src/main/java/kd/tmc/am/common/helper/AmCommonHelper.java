package kd.tmc.am.common.helper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 账户管理公共方法
 */
public class AmCommonHelper {

    /**
     * 按单据编号取单据 id：单据取 billno，基础资料取 number；找不到时为 0
     */
    public static long getBillIdByBillNo(String entityName, String billNo) {
        String noField = EntityMetadataCache.getDataEntityType(entityName).getProperty("billno") != null ? "billno" : "number";
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, "id", new QFilter[]{new QFilter(noField, "=", billNo)});
        return rows.isEmpty() ? 0L : rows.get(0).getLong("id");
    }
}
