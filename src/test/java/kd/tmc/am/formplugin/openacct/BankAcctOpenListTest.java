/*
 * Checks the opening-bill list on the opening fixture as user 1 in org 10. It covers row order and
 * the authorized-org check on new. It also covers jumping from a bill to the account created from
 * it, the bank-category filter narrowed by chosen companies and authorized orgs, and import
 * validation.
 */
package kd.tmc.am.formplugin.openacct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.formplugin.HostTest;

class BankAcctOpenListTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("examples/opening.json");
        run("user 1", "org 10", "list am_accopenbill");
    }

    @Test
    void billsComeByApplyTimeCompanyAndBank() {
        assertEquals(List.of(1002L, 1001L, 1004L, 1003L, 1000L), view().getListRows().stream().map(DynamicObject::getPkValue).toList());
    }

    @Test
    void newNeedsAnAuthorizedOrg() {
        assertEquals(List.of("operation new done"), run("do new"));
        run("user 2");
        // User 2 has no authorized org, so new reports an error and is cancelled.
        assertEquals(List.of("error: 您没有有权限的组织", "operation new cancelled"), run("do new"));
    }

    @Test
    void showAccountOpensTheAccountCreatedFromTheBill() {
        run("select 1000");
        assertTrue(run("do showacct").contains("form am_accountbank opened VIEW pk 100"));
        run("close", "select 1001");
        // No account exists for bill 1001's account number, so the operation completes but reports
        // the number as missing.
        assertEquals(List.of("operation showacct done", "error: 银行账号【6229999】不存在。"), run("do showacct"));
    }

    @Test
    void bankCategoriesAreThoseOfTheChosenCompaniesBanks() {
        assertEquals(List.of("selector of bank.bank_cate.name: 2 rows", "  1 ICBC 工商银行", "  3 CMB 招商银行"), run("f7 bank.bank_cate.name"));
        // Filtering the company column to 20 leaves one row and narrows the bank categories to
        // that company's. Clearing the filter as user 2 offers none.
        assertEquals(List.of("rows: 1"), run("column company.name 20"));
        assertEquals(List.of("selector of bank.bank_cate.name: 1 rows", "  3 CMB 招商银行"), run("f7 bank.bank_cate.name"));
        run("user 2", "column company.name");
        assertEquals(List.of("selector of bank.bank_cate.name: 0 rows"), run("f7 bank.bank_cate.name"), "no authorized org");
    }

    @Test
    void importRefusesRowsThatBreakTheOpeningRules() {
        // Each import row fills this JSON template with a company number, bill status, currencies
        // and default currency. Row 0 fails on org 30's parameter, row 1 on a non-draft status and
        // row 2 on a default currency outside its currencies. Row 3 is stored with status A and
        // two currencies.
        String row = "{\"company\": {\"number\": \"%s\"}, \"billstatus\": \"%s\", \"muiticurrency\": {\"number\": \"%s\"}, \"defaultcurrency\": {\"number\": \"%s\"}}";
        List<String> out = run("import am_accopenbill [" + String.join(",", String.format(row, "O30", "A", "CNY", "CNY"),
                String.format(row, "O10", "C", "CNY", "CNY"), String.format(row, "O10", "A", "CNY", "USD"), String.format(row, "O20", "", "CNY,USD", "USD")) + "]");
        assertEquals(List.of("row 0 refused: 当前资金组织未开启“银行账户必须通过开户流程开立”参数，请直接新增银行账户，不能新增开户申请。",
                "row 1 refused: 引入的单据必须为暂存状态。", "row 2 refused: 默认币种必须是币种之一。"), out.subList(0, 3));
        assertTrue(out.get(3).startsWith("row 3 imported as "));
        DynamicObject stored = Store.get().query("am_accopenbill", new QFilter[]{new QFilter("company", "=", 20L), new QFilter("defaultcurrency.number", "=", "USD")}).get(0);
        assertEquals(List.of("A", 2), List.of(stored.getString("billstatus"), stored.getDynamicObjectCollection("muiticurrency").size()));
    }
}
