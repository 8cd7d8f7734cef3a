/*
 * Drives the ifm_strategysetting form through the console commands that HostTest runs, after
 * examples/strategies.json is loaded before each test. After each step it checks model values and
 * view state. The tests cover what choosing the business bill fills in, and which pickers and
 * field dialogs refuse to work until a bill is set. They also check that save turns the filter
 * grid into a stored condition with a readable description, or stops on an unknown field. The last
 * test checks that checkbizrule opens the business-rule list.
 */
package kd.tmc.ifm.formplugin.innerstrategyset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.am.formplugin.HostTest;

class InnerStrategySettingEditTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("examples/strategies.json");
    }

    /**
     * Reads the combo items a control keeps in its view state as text, such as "[currency=币别]";
     * used for the checkop combo and for the field dialog's field combo.
     */
    private String items(String key) {
        return String.valueOf(view().state(key).get("comboitems"));
    }

    @Test
    void choosingTheBillFillsNameOperationsAndFilterGrid() {
        run("open ifm_strategysetting new", "set bizbill ifm_transferbill");
        assertEquals("内部转账单", model().getValue("name"));
        assertEquals("ifm_transferbill", model().getValue("number"));
        assertEquals("[save=保存, submit=提交, audit=审核, pay=付款]", items("checkop"));
        assertEquals("ifm_transferbill", view().state("ffiltergrid").get("entity"));
        assertTrue(((List<?>) view().state("ffiltergrid").get("columns")).contains("entryentity.e_amount"));
        // The leading and trailing commas are the multi-combo value format; the captions come back
        // in the order given, pay before save, joined by a full-width semicolon.
        run("set checkop ,pay,save,");
        assertEquals("付款；保存", model().getValue("checkopname"));
    }

    @Test
    void pickersAndModelSelectorsNeedABillThenFillValueAndCaption() {
        run("open ifm_strategysetting new");
        // With no bill set, the model selector does not open and the field button gives a tip
        // instead of a dialog.
        assertTrue(run("f7 balancemodel").contains("selector of balancemodel not opened"));
        assertTrue(run("click checkfieldname").contains("tip: 请填写“业务单据”。"));
        run("set bizbill ifm_transferbill");
        assertTrue(run("f7 balancemodel").contains("selector of balancemodel: 2 rows"));
        run("pick 21");
        assertEquals(11L, ((DynamicObject) model().getValue("modeltype")).getPkValue());
        run("click checkfieldname");
        assertEquals("[amount=金额, entryentity.e_amount=收款金额]", items("field"));
        run("set field entryentity.e_amount", "click btnok");
        assertEquals("entryentity.e_amount", model().getValue("checkfieldval"));
        assertEquals("收款金额", model().getValue("checkfieldname"));
        run("click inneracctpropname");
        assertEquals("[org=资金组织, inneracct=付款内部账户, currency=币别, entryentity.e_inneracct=收款内部账户]", items("field"));
        // The open dialog is closed before the next one; the currency dialog offers only the
        // currency field.
        run("close", "click checkcurrencyname");
        assertEquals("[currency=币别]", items("field"));
        run("set field currency", "click btnok");
        assertEquals("currency", model().getValue("checkcurrencyprop"));
        run("set bizbill null");
        assertEquals(List.of("", ""), List.of(model().getValue("checkcurrencyprop"), model().getValue("checkcurrencyname")), "another bill clears the currency pick");
    }

    @Test
    void savingTurnsTheGridIntoAConditionOrRefusesABadExpression() {
        run("open ifm_strategysetting new", "set bizbill ifm_transferbill", "filter ffiltergrid nosuch = 1");
        // A field the bill lacks stops the save with a syntax error that names the field.
        assertTrue(run("do save").contains("error: 表达式有语法错误：字段“nosuch”不存在"));
        run("close", "open ifm_strategysetting new", "set bizbill ifm_transferbill", "filter ffiltergrid amount > 1000", "do save");
        assertEquals("金额 大于 1000", model().getValue("datafilterdesc"));
        // The pk given by the save is used to reopen the form in edit mode, where the grid shows
        // the stored condition again.
        Object id = model().getDataEntity().getPkValue();
        run("close", "open ifm_strategysetting edit " + id);
        assertEquals("[amount > 1000]", String.valueOf(view().state("ffiltergrid").get("condition")));
    }

    @Test
    void checkBizRuleListsTheRulesOfTheBillsChosenOperations() {
        // Pk 502 is a setting from the data loaded in setUp.
        run("open ifm_strategysetting edit 502", "do checkbizrule");
        assertEquals("bos_opbizruleset", view().getEntity());
        assertEquals(List.of(802L), view().getListRows().stream().map(DynamicObject::getPkValue).toList());
    }
}
