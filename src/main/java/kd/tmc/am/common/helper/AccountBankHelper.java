package kd.tmc.am.common.helper;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 银行账户
 */
public class AccountBankHelper {

    /**
     * 银行账户的币种 pk
     */
    public static Set<Long> getCurrencyPks(long bankAcctId) {
        Set<Long> currencyIds = new LinkedHashSet<>();
        QFilter filter = new QFilter("id", "=", bankAcctId);
        for (DynamicObject row : QueryServiceHelper.query("am_accountbank", "currency.fbasedataid.id as currencyid", new QFilter[]{filter})) {
            if (row.getLong("currencyid") != 0L) {
                currencyIds.add(row.getLong("currencyid"));
            }
        }
        return currencyIds;
    }

    /**
     * 这些组织的银行账户
     */
    public static QFilter getAccountBankFilterByOrg(Collection<Long> orgIds) {
        return new QFilter("company", "in", orgIds);
    }

    /**
     * 已被其他电子支付账户关联为结算账户的银行账户 pk
     */
    public static Set<Long> getElecPaymentRelatedAcctIds(long elecPaymentAcctId) {
        Set<Long> acctIds = new LinkedHashSet<>();
        QFilter filter = new QFilter("iselecpayment", "=", Boolean.TRUE).and(new QFilter("id", "!=", elecPaymentAcctId));
        for (DynamicObject row : QueryServiceHelper.query("am_accountbank", "relatedsettleacct.fbasedataid.id as acctid", new QFilter[]{filter})) {
            if (row.getLong("acctid") != 0L) {
                acctIds.add(row.getLong("acctid"));
            }
        }
        return acctIds;
    }
}
