/*
 * Framework replacement: facts of the cash application, from its rows in the store. The bank journal
 * is cas_bankjournal (org, accountbank, currency, bizdate, debitamount, creditamount, ischeck), the
 * bank statement cas_bankstatement (org, accountbank, currency, bizdate, ischeck); a row that is not
 * checked (reconciled with its counterpart) is an outstanding item. A balance is debit less credit.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class CasBusinessHelper {
    /** The journal balance of the account in one currency in the org. */
    public static BigDecimal getBalanceFormCas(long orgId, long accountId, long currencyId) {
        QFilter filter = new QFilter("org", "=", orgId).and("accountbank", "=", accountId).and("currency", "=", currencyId);
        return Store.get().query("cas_bankjournal", new QFilter[]{filter}).stream()
                .map(r -> r.getBigDecimal("debitamount").subtract(r.getBigDecimal("creditamount"))).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /** The journal balances of the accounts in the orgs and currencies, per "orgId-accountId-currencyId" that has journal rows. */
    public static Map<String, BigDecimal> getJournalBalanceBatch(Set<Long> orgIds, List<Long> accountIds, List<Long> currencyIds) {
        Map<String, BigDecimal> balances = new LinkedHashMap<>();
        QFilter filter = new QFilter("org", "in", orgIds).and("accountbank", "in", accountIds).and("currency", "in", currencyIds);
        for (DynamicObject r : Store.get().query("cas_bankjournal", new QFilter[]{filter})) {
            String key = r.getLong("org") + "-" + r.getLong("accountbank") + "-" + r.getLong("currency");
            balances.merge(key, r.getBigDecimal("debitamount").subtract(r.getBigDecimal("creditamount")), BigDecimal::add);
        }
        return balances;
    }

    /** True when every journal and statement row of the account is checked: it has no outstanding items. */
    public static boolean journalIsCheck(DynamicObject bankAccount) {
        QFilter filter = new QFilter("accountbank", "=", bankAccount.getPkValue()).and("ischeck", "=", false);
        return Store.get().query("cas_bankjournal", new QFilter[]{filter}).isEmpty()
                && Store.get().query("cas_bankstatement", new QFilter[]{filter}).isEmpty();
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
        QFilter filter = new QFilter("org", "in", orgIds).and("accountbank", "=", accountId).and("ischeck", "=", false);
        return !Store.get().query(entity, new QFilter[]{filter}).isEmpty();
    }
}
