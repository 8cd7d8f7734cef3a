/*
 * Drives the strategy form am_strategy and its inner variant on the strategies fixture in org 10.
 * It checks the base-currency default and the name and code summaries of ticked strategies, as
 * well as the embedded account lists. It also checks picking preset settings into entry rows,
 * editing their check operations in a dialog, and the add-permission check. The last test covers
 * limit-way rows folded into header fields on save and rebuilt on opening.
 */
package kd.tmc.am.formplugin.strategy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.tmc.am.formplugin.HostTest;

class BankAcctStrategyEditTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("examples/strategies.json");
        run("org 10");
    }

    /**
     * Ids of the rows in the list currently shown, used after a picker or setting list opens.
     */
    private List<Object> listIds() {
        return view().getListRows().stream().map(DynamicObject::getPkValue).toList();
    }

    @Test
    void newStrategyTakesBaseCurrencyAndSummarisesTickedStrategies() {
        run("open am_strategy new");
        assertEquals(1L, model().getDataEntity().getDynamicObject("currency").getPkValue());
        assertFalse(model().getDataEntity().getBoolean("isallowover"));
        // openstrgy joins the names of the ticked strategies, and involstrgy holds their codes
        // wrapped in commas, ",1,2,". Unticking overdraft leaves ",2,".
        run("set isoverstrgy true", "set islimitstrgy true");
        assertEquals("透支,限额", model().getValue("openstrgy"));
        assertEquals(",1,2,", model().getValue("involstrgy"));
        run("set isoverstrgy false");
        assertEquals("限额", model().getValue("openstrgy"));
        assertEquals(",2,", model().getValue("involstrgy"));
    }

    @Test
    void accountListsShowTheOpenAccountsOfTheStrategyAndLockItsCurrency() {
        run("open am_strategy edit 1");
        // Strategy 1's accounts show up as bank account 100 and inner account 300, and its
        // currency is disabled. Strategy 3 leaves the currency's enabled state unset.
        assertEquals(List.of(100L), view().gridRows("bankaccbilllistap").stream().map(r -> r.getPkValue()).toList());
        assertEquals(List.of(300L), view().gridRows("inneraccbilllistap").stream().map(r -> r.getPkValue()).toList());
        assertEquals(false, view().state("currency").get("enabled"));
        assertTrue(run("link bankaccountnumber 0").contains("form bd_accountbanks opened VIEW pk 100"));
        run("close");
        assertTrue(run("link number 0").contains("form ifm_inneracct opened VIEW pk 300"));
        run("close", "close", "open am_strategy edit 3");
        assertNull(view().state("currency").get("enabled"));
    }

    @Test
    void pickedSettingsFillRowsWhoseCheckOperationsAreEditedInTheDialog() {
        // The panel opens a picker offering setting 502. Picking it fills row 1, whose modify
        // operation opens a dialog with the row's check operations as default, ",submit,pay,".
        // Choosing ",pay," writes the code and name into row 1 and leaves row 0 as it was.
        run("open am_strategy edit 1", "click overpanelapflex");
        assertEquals(List.of(502L), listIds());
        run("select 502", "click btnok", "row entry 1", "do overmodifyentry");
        assertEquals("[submit=提交, pay=付款]", String.valueOf(view().state("mulcomboxvalue").get("comboitems")));
        assertEquals(",submit,pay,", model().getValue("defaultvalue"));
        run("set mulcomboxvalue ,pay,", "click btnok");
        assertEquals(",pay,", model().getValue("e_checkop", 1));
        assertEquals("付款", model().getValue("e_checkopname", 1));
        assertEquals(",save,audit,", model().getValue("e_checkop", 0));
    }

    @Test
    void pickingNeedsTheAddPermission() {
        // User 2 lacks the add permission, so the picker is refused and the strategy form stays
        // open.
        run("user 2", "open am_strategy edit 3");
        assertTrue(run("click overpanelapflex").contains("error: 无“账户管理策略”的“新增”权限，请联系管理员。"));
        assertEquals("am_strategy", view().getEntity());
    }

    @Test
    void limitWaysAreCheckedCopiedIntoTheHeaderOnSaveAndRebuiltOnOpening() {
        // A single-limit row disables its count cell, and a second row with the same limit way is
        // refused with a tip.
        run("open am_strategy edit 3", "set ispaylimit true", "addrow limitwayentry", "set limitway single", "set limitamount 5000");
        assertEquals(false, view().state("limitcount").get("enabled[0]"));
        run("addrow limitwayentry");
        assertTrue(run("set limitway single").contains("tip: 已经存在当前限定方式，请重新选择。"));
        // limitadd opens a list holding 505 and 506.
        run("set limitway day", "set limitamount 20000", "set limitcount 10", "click limitadd");
        assertEquals(List.of(505L, 506L), listIds());
        // Saving copies the amounts and the count into singlelimitamt, daylimitamt and
        // daylimitcount and stores an empty limitwayentry. Reopening rebuilds both rows from those
        // fields, with the single row's count disabled again.
        run("close", "do save", "close");
        DynamicObject saved = Store.get().loadRef("am_strategy", 3L);
        assertEquals(5000, saved.getBigDecimal("singlelimitamt").intValue());
        assertEquals(20000, saved.getBigDecimal("daylimitamt").intValue());
        assertEquals(10, saved.getInt("daylimitcount"));
        assertTrue(saved.getDynamicObjectCollection("limitwayentry").isEmpty());
        run("open am_strategy edit 3");
        assertEquals(2, model().getEntryRowCount("limitwayentry"));
        assertEquals("day", model().getValue("limitway", 1));
        assertEquals(10, model().getValue("limitcount", 1));
        assertEquals(false, view().state("limitcount").get("enabled[0]"));
    }

    @Test
    void innerStrategyIsMarkedInnerAndARowSelectorLeavesOutTheOtherRows() {
        // A new inner strategy sets isinnerstrategy, and its picker offers 504 and 508. After both
        // are picked, row 0's bill-strategy selector offers 504 but not 508.
        run("open am_innerstrategy new");
        assertTrue(model().getDataEntity().getBoolean("isinnerstrategy"));
        run("click overpanelapflex");
        assertEquals(List.of(504L, 508L), listIds());
        run("select 504 508", "click btnok");
        List<String> offered = run("f7 e_billstrategy 0");
        assertTrue(offered.stream().anyMatch(s -> s.contains("504 SET4")));
        assertFalse(offered.stream().anyMatch(s -> s.contains("508 SET8")));
    }
}
