/*
 * Covers the pay-relation form am_linkpayrelation on the conditions fixture. It checks the org and
 * currency defaults and the selectors that refuse to open until their parent field is set. It also
 * checks account details filled into entry rows and the questions asked before changing org or
 * currency. Further tests cover the payment-condition editor, which shows field keys as their
 * names, and the list's default org filter. Questions are answered with "answer yes", "no" or
 * "cancel", after which the model shows which branch ran.
 */
package kd.tmc.am.formplugin.linkpay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.am.formplugin.HostTest;

class LinkPayRelationTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("src/test/resources/conditions.json");
        run("user 1", "org 10");
    }

    /**
     * Returns the primary key of a reference field at a row, or null when the field is empty. Row
     * -1 is passed for header fields such as org and currency.
     */
    private Object id(String field, int row) {
        DynamicObject value = (DynamicObject) model().getValue(field, row);
        return value == null ? null : value.getPkValue();
    }

    @Test
    void newRelationDefaultsAndSelectorsAskForWhatTheyNeed() {
        // Opening a new relation raises a question that has to be answered yes before the entry
        // row is added.
        run("open am_linkpayrelation new", "answer yes", "addrow entryentity");
        assertEquals(10L, id("org", -1));
        assertEquals(1L, id("currency", -1));
        assertEquals(List.of("selector of e_account: 2 rows", "  100 A100 基本户", "  101 A101 外币户"), run("f7 e_account"));
        assertEquals(List.of("selector of e_internalacct: 1 rows", "  110 NB1 内部户"), run("f7 e_internalacct"));
        // The parent-account selector depends on the row's account and reports an error instead of
        // opening without one. With settlecentermodel on, it asks for the inner account instead.
        assertEquals(List.of("selector of e_parentacct not opened", "error: 请先填写账户！"), run("f7 e_parentacct"));
        run("set e_account 100");
        assertEquals(List.of("selector of e_parentacct: 1 rows", "  200 A200 华东户"), run("f7 e_parentacct"));
        run("set settlecentermodel true", "addrow entryentity");
        assertEquals(List.of("selector of e_parentacct not opened", "error: 请先填写内部账户！"), run("f7 e_parentacct"));
        // Clearing the currency also needs a confirmation. Afterwards the account selector shows
        // only a tip asking for a currency.
        run("set currency null", "answer yes");
        assertEquals(List.of("selector of e_account not opened", "tip: 请先选择币种！"), run("f7 e_account"));
    }

    @Test
    void accountFillsItsNameBankAndInnerAccountAndStaysTheOnlyDefault() {
        run("open am_linkpayrelation edit 1", "set settlecentermodel true", "addrow entryentity", "set e_account 100");
        assertEquals("基本户", model().getValue("e_acctname", 2));
        assertEquals("工行", model().getValue("e_bank", 2));
        assertEquals(110L, id("e_internalacct", 2));
        assertEquals(List.of("selector of e_parentacct: 2 rows", "  100 A100 基本户", "  101 A101 外币户"), run("f7 e_parentacct"));
        // Ticking e_default on row 2 unticks row 0, so only one row stays the default.
        run("set e_default true 2");
        assertEquals(false, model().getValue("e_default", 0));
        // Clearing the account also clears the inner account it had filled and drops the row's
        // default flag.
        run("set e_account null 2");
        assertNull(model().getValue("e_internalacct", 2));
        assertEquals(false, model().getValue("e_default", 2));
    }

    @Test
    void changingOrgOrCurrencyAsksFirst() {
        run("open am_linkpayrelation edit 1");
        // Answering no restores org 10 and keeps both rows. Answering yes to the currency change
        // below clears every row.
        assertEquals(List.of("confirm: 修改资金组织将清空支付关系信息列表内所有数据，是否继续？"), run("set org 20"));
        run("answer no");
        assertEquals(10L, id("org", -1));
        assertEquals(2, model().getEntryRowCount("entryentity"));
        run("set currency 2", "answer yes");
        assertEquals(0, model().getEntryRowCount("entryentity"));
        // On a new relation, cancelling the first currency question leaves the currency empty
        // rather than restoring the default.
        run("close", "open am_linkpayrelation new", "answer cancel");
        assertNull(id("currency", -1), "cancel after the first currency restores none");
    }

    @Test
    void paymentConditionUsesOnlyBusinessFieldsAndReportsErrors() {
        run("open am_linkpayrelation edit 1", "row entryentity 1", "click e_applcondition");
        assertEquals("cas_paybill", view().state("ffiltergrid").get("entity"));
        // Expanding the payeracctbank node and then choosing its number child writes the dotted
        // path into fexpression.
        run("node tv_fields payeracctbank", "node tv_fields payeracctbank.number");
        assertEquals("payeracctbank.number", model().getValue("fexpression"));
        // An unknown field stops OK with a syntax error. A valid expression is stored in
        // e_applcondition with field keys replaced by display names, and e_datafilter_TAG keeps
        // both forms as JSON. Clearing the expression blanks both fields.
        assertEquals(List.of("error: 表达式有语法错误：未知字段 amount"), run("set fexpression amount > 5", "click btnok"));
        run("set fexpression payeracctbank.number = 'A101'", "click btnok");
        assertEquals("付款账号.number = 'A101'", model().getValue("e_applcondition", 1));
        assertEquals("{\"exprTran\":\"付款账号.number = 'A101'\",\"expression\":\"payeracctbank.number = 'A101'\"}",
                model().getValue("e_datafilter_TAG", 1));
        run("click e_applcondition", "set fexpression null", "click btnok");
        assertEquals(List.of("", ""), List.of(model().getValue("e_applcondition", 1), model().getValue("e_datafilter_TAG", 1)), "a cleared condition");
    }

    @Test
    void paymentConditionTakesGroupsAndListsAfterKeywords() {
        run("open am_linkpayrelation edit 1", "row entryentity 1", "click e_applcondition",
                "set fexpression ABS(actpayamt) > 100 and (payeename = 'ACME' or payeename = 'Globex')", "click btnok");
        // Functions, parentheses, and/or and in-lists are kept as written. Only field keys such as
        // actpayamt, payeename and currency are replaced by their names.
        assertEquals("ABS(实付金额) > 100 and (收款人 = 'ACME' or 收款人 = 'Globex')", model().getValue("e_applcondition", 1));
        run("click e_applcondition", "set fexpression currency.number in ('USD','EUR')", "click btnok");
        assertEquals("币种.number in ('USD','EUR')", model().getValue("e_applcondition", 1));
    }

    @Test
    void listDefaultsOrgToTheCurrentOrFirstAuthorizedOrg() {
        run("list am_linkpayrelation");
        // The list's first filter column defaults to org 10 for user 1 and to org 20 for user 2.
        assertEquals("10", view().getFilterColumns().get(0).getDefaultValue());
        assertEquals(1, view().getListRows().size());
        run("close", "user 2", "list am_linkpayrelation");
        assertEquals("20", view().getFilterColumns().get(0).getDefaultValue());
    }
}
