/*
 * Host stand-in: base-data services. Exchange rates are the rows of bd_exrate in the store
 * (exratetable, currency, tocurrency, excval). A base-data row's assignment to use orgs is the rows of
 * bd_assigndata (entity, dataid, useorg); an entity's control view is that of its bd_ctrlstrategy row.
 */
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.basedata.CancelAssignResult;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    /** The rate of the table from one currency to another, or null when the table has none. */
    public static BigDecimal getExchangeRate(Long exRateTableId, Long srcCurrencyId, Long tarCurrencyId, Date date) {
        QFilter filter = new QFilter("exratetable", "=", exRateTableId).and("currency", "=", srcCurrencyId)
                .and("tocurrency", "=", tarCurrencyId);
        List<DynamicObject> rates = Store.get().query("bd_exrate", new QFilter[]{filter});
        return rates.isEmpty() ? null : rates.get(0).getBigDecimal("excval");
    }

    /**
     * Cancels the assignment of each row to the orgs: one result per row; a row not assigned to one of
     * the orgs fails and keeps its assignment.
     */
    public static List<CancelAssignResult> cancelAssign(String entityNumber, Set<Long> dataIds, Set<Long> orgIds) {
        List<CancelAssignResult> results = new ArrayList<>();
        for (Long dataId : dataIds) {
            QFilter filter = new QFilter("entity", "=", entityNumber).and("dataid", "=", dataId).and("useorg", "in", orgIds);
            List<DynamicObject> assigned = Store.get().query("bd_assigndata", new QFilter[]{filter});
            Collection<Long> missing = new ArrayList<>(orgIds);
            assigned.forEach(a -> missing.remove(a.getLong("useorg")));
            if (!missing.isEmpty()) {
                results.add(new CancelAssignResult(false, "数据未分配给组织 " + missing));
                continue;
            }
            assigned.forEach(a -> Store.get().delete("bd_assigndata", a.getPkValue()));
            results.add(new CancelAssignResult(true, null));
        }
        return results;
    }

    /** The control view of the entity's base-data control strategy, or null when it has none. */
    public static DynamicObject getCtrlview(String entityNumber) {
        List<DynamicObject> strategies = Store.get().query("bd_ctrlstrategy", new QFilter[]{new QFilter("entity", "=", entityNumber)});
        return strategies.isEmpty() ? null : strategies.get(0).getDynamicObject("ctrlview");
    }
}
