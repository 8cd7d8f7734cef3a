/*
 * Framework replacement: the cash-management facts of an account, from its bank journal
 * (cas_bankjournal: org, accountbank, currency, bizdate, debitamount, creditamount, ischeck) and bank
 * statement (cas_bankstatement: org, accountbank, currency, bizdate, ischeck); a row not checked
 * against its counterpart is an outstanding item.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    /** The journal balances of the accounts in the orgs and currencies, per "orgId-accountId-currencyId" that has journal rows. */
    public static Map<String, BigDecimal> getJournalBalanceBatch(Set<Long> orgIds, List<Long> accountIds, List<Long> currencyIds) {
        Map<String, BigDecimal> balances = new LinkedHashMap<>();
        QFilter filter = new QFilter("org", "in", orgIds).and("accountbank", "in", accountIds).and("currency", "in", currencyIds);
        for (DynamicObject r : BusinessDataServiceHelper.load("cas_bankjournal", "org,accountbank,currency,debitamount,creditamount", new QFilter[]{filter})) {
            String key = r.getLong("org") + "-" + r.getLong("accountbank") + "-" + r.getLong("currency");
            balances.merge(key, r.getBigDecimal("debitamount").subtract(r.getBigDecimal("creditamount")), BigDecimal::add);
        }
        return balances;
    }

    /** True when the account has journal rows in the orgs that are not checked. */
    public static boolean bankJournalIsCheck(Set<Long> orgIds, Object accountId) {
        return hasUnchecked("cas_bankjournal", orgIds, accountId);
    }

    /** True when the account has bank statement rows in the orgs that are not checked. */
    public static boolean bankStatementIsCheck(Set<Long> orgIds, Object accountId) {
        return hasUnchecked("cas_bankstatement", orgIds, accountId);
    }

    private static boolean hasUnchecked(String entity, Set<Long> orgIds, Object accountId) {
        QFilter filter = new QFilter("org", "in", orgIds).and("accountbank", "=", accountId).and("ischeck", "!=", true);
        return BusinessDataServiceHelper.load(entity, "id", new QFilter[]{filter}).length > 0;
    }
}
