/*
 * Host stand-in: base-data services. Exchange rates are the rows of bd_exrate in the store
 * (exratetable, currency, tocurrency, excval).
 */
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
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
}
