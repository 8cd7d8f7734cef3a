/*
 * Framework replacement: the cash-management facts of an account, from its bank journal
 * (cas_bankjournal: org, accountbank, currency, debitamount, creditamount, ischeck).
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CasBusinessHelper {
    /** The journal balance of the account in the currency in the org: debits less credits. */
    public static BigDecimal getBalanceFormCas(long orgId, Long acctId, long currencyId) {
        QFilter filter = new QFilter("org", "=", orgId).and(new QFilter("accountbank", "=", acctId))
                .and(new QFilter("currency", "=", currencyId));
        BigDecimal balance = BigDecimal.ZERO;
        for (DynamicObject row : BusinessDataServiceHelper.load("cas_bankjournal", "debitamount,creditamount", new QFilter[]{filter})) {
            balance = balance.add(row.getBigDecimal("debitamount")).subtract(row.getBigDecimal("creditamount"));
        }
        return balance;
    }

    /** Whether every journal row of the account is checked against the bank's statement. */
    public static boolean journalIsCheck(DynamicObject acct) {
        QFilter filter = new QFilter("accountbank", "=", acct.getPkValue()).and(new QFilter("ischeck", "!=", true));
        return BusinessDataServiceHelper.load("cas_bankjournal", "id", new QFilter[]{filter}).length == 0;
    }
}
