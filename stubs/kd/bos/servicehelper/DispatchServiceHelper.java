/*
 * Host stand-in: calls a service of another application. The one service here is the bank-enterprise
 * balance query (tmc/bei bankService.queryBalanceBatch), answered from the bank balances in the store
 * (bei_bankbalance: accountbank, currency, bizdate, amount).
 */
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        if ("bei".equals(appId) && "bankService".equals(serviceName) && "queryBalanceBatch".equals(methodName)) {
            return queryBalanceBatch((Collection<?>) params[0], (Date) params[1]);
        }
        throw new UnsupportedOperationException("no service " + cloudId + "/" + appId + "/" + serviceName + "." + methodName + " on this host");
    }

    /** Per "accountId-currencyId": the balance of the latest day on or before the date. */
    private static Map<String, BigDecimal> queryBalanceBatch(Collection<?> accountIds, Date date) {
        Map<String, BigDecimal> balances = new LinkedHashMap<>();
        Map<String, Date> days = new LinkedHashMap<>();
        QFilter filter = new QFilter("accountbank", "in", accountIds).and("bizdate", "<=", date);
        for (DynamicObject row : Store.get().query("bei_bankbalance", new QFilter[]{filter})) {
            String key = row.getLong("accountbank") + "-" + row.getLong("currency");
            if (!days.containsKey(key) || !row.getDate("bizdate").before(days.get(key))) {
                days.put(key, row.getDate("bizdate"));
                balances.put(key, row.getBigDecimal("amount"));
            }
        }
        return balances;
    }
}
