/*
 * Tests closing a bank account. The pre-close operation either opens a close-detail dialog that
 * closes the account directly or opens a closing bill; the tests check both paths and their date
 * rules. They also check the closing bill's copied data and in-transit cards, the closing bill
 * list and its operations, and the refusals when closing bills are imported. setUp loads
 * closing.json with user 1 and org 20.
 */
package kd.tmc.am.formplugin.closeacct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.formplugin.HostTest;
import kd.tmc.fbp.common.util.DateUtils;

class BankAcctCloseTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("examples/closing.json");
        run("user 1", "org 20");
    }

    /**
     * Returns the text state of a label control, such as a card's count.
     */
    private String text(String control) {
        return (String) view().state(control).get("text");
    }

    /**
     * Returns today, passed through DateUtils.getDataFormat in the same way as the compared field
     * values.
     */
    private static Date today() {
        return DateUtils.getDataFormat(new Date(), true);
    }

    @Test
    void preCloseClosesDirectlyOrOpensTheClosingBill() {
        run("open am_accountbank edit 101");
        // The second output line is the form that opened, here the close-detail dialog.
        assertTrue(run("item barcloseacct").get(1).startsWith("form am_acctclosedetail opened ADDNEW"), "org 10 closes directly");
        // Confirming the dialog runs closeacct and then refresh on account 101.
        List<String> out = run("set closedate 2024-05-01", "set closereason 业务到期", "item btnok");
        assertTrue(out.containsAll(List.of("operation closeacct done", "operation refresh done")), out.toString());
        assertEquals("closed", model().getValue("acctstatus"));
        assertEquals(1, model().getEntryEntity("relationentry").size(), "the refresh lists the related bills again");
        // The close reason is stored on the account itself.
        DynamicObject stored = Store.get().loadRef("am_accountbank", 101L);
        assertEquals("业务到期", stored.getString("closereason"));
        run("close", "list am_accountbank", "select 102");
        assertTrue(run("do preclose").get(1).startsWith("form am_acctclosebill opened ADDNEW"), "an inner account closes through a bill");
        run("close", "select 100");
        assertTrue(run("do preclose").get(1).startsWith("form am_acctclosebill opened ADDNEW"), "org 20 closes by process");
    }

    @Test
    void closeDetailRefusesBadDatesAndReturnsAGoodOne() {
        run("open am_accountbank edit 101", "do preclose");
        // Each refusal cancels btnok, and the next date is set in the same dialog.
        assertEquals(List.of("tip: 请填写销户日期。", "operation btnok cancelled"), run("item btnok"));
        run("set closedate 2099-01-01");
        assertEquals(List.of("tip: 销户日期不能晚于当前日期。", "operation btnok cancelled"), run("item btnok"));
        run("set closedate 2024-01-31");
        // 2024-01-31 is refused as being before the open date, while 2024-02-01 is accepted below.
        assertEquals(List.of("tip: 销户日期不能早于银行账户的开户日期。", "operation btnok cancelled"), run("item btnok"));
        run("set closedate 2024-02-01", "set closereason 到期");
        // The dialog returns the date as a full timestamp string together with the reason.
        assertTrue(run("item btnok").contains("form am_acctclosedetail closed, returned {\"closedate\":\"2024-02-01 00:00:00\",\"closereason\":\"到期\"}"));
    }

    @Test
    void closingBillCopiesTheAccountAndShowsItsChecks() {
        run("open am_accountbank edit 100", "do preclose");
        // The closing bill takes applier 1 and company 20, and copies account 100's authorization,
        // enter account, grant and signet.
        assertEquals(1L, ((DynamicObject) model().getValue("applier")).getPkValue());
        assertEquals(20L, ((DynamicObject) model().getValue("company")).getPkValue());
        assertEquals("财务经理双人授权", model().getValue("authorizeinfo"));
        assertEquals(103L, ((DynamicObject) model().getValue("enteraccount")).getPkValue());
        assertEquals(1, model().getEntryEntity("netbankgrantentity").size());
        assertEquals("华东财务专用章", model().getEntryEntity("entrysignetentity").get(0).getString("signetname"));
        assertEquals(true, view().state("defaultcurrency").get("visible"));
        assertEquals(false, view().state("closedate").get("visible"));
        // The in-transit cards show counts with 张, the amount is formatted as currency, and the
        // agent-pay card has no image url.
        assertEquals(List.of("2张", "1张", "0张"), List.of(text("recbill"), text("paybill"), text("agentpaybill")));
        assertEquals("¥1,000,000.00", text("casmount"));
        assertEquals("有", text("unreachmount"));
        assertEquals(null, view().state("agentpayimg").get("url"));
        // A card with bills opens the bill list filtered to their ids, while an empty card only
        // gives a tip.
        assertEquals(List.of("form list of cas_recbill opened ADDNEW filter [id in [1, 2]]"), run("click recbill"));
        run("close");
        assertEquals(List.of("tip: 暂无在途业务单据"), run("click agentpaybill"));
        // A future date is refused and the field is reset to today.
        assertEquals(List.of("tip: 销户日期不能晚于当前日期。"), run("set closedate 2099-01-01"));
        assertEquals(today(), DateUtils.getDataFormat((Date) model().getValue("closedate"), true));
        // A date before the open date is also refused, and again the field becomes today.
        assertEquals(List.of("tip: 销户日期不能早于银行账户的开户日期。"), run("set closedate 2020-01-01"));
        assertEquals(today(), DateUtils.getDataFormat((Date) model().getValue("closedate"), true));
        // Bill 12 opened in the audit workflow scene makes closedate required and editable, hides
        // save and shows unsubmit. Its casmount card reads 0.
        run("close", "close", "open am_acctclosebill edit 12 SCENE=AUDITFLOW");
        assertEquals(Map.of("mustinput", true, "enabled", true, "visible", true), view().state("closedate"));
        assertEquals(List.of(false, true), List.of(view().state("bar_save").get("visible"), view().state("bar_unsubmit").get("visible")));
        assertEquals("0", text("casmount"));
        run("close", "open am_acctclosebill edit 12");
        assertEquals(false, view().state("closedate").get("enabled"), "a bill in handling outside the workflow");
    }

    @Test
    void closingListOrdersNarrowsAndOpensTheAccount() {
        run("list am_acctclosebill");
        assertEquals(List.of(12L, 13L, 11L), view().getListRows().stream().map(DynamicObject::getPkValue).toList(),
                "org 20's bills of the last month, newest first, then by bank");
        // The company filter selector offers only org 20.
        assertEquals(List.of("selector of accountbank.company.name: 1 rows", "  20 O20 华东资金组织"), run("f7 accountbank.company.name"));
        run("select 13");
        // showacct opens the bank account master of bill 13's account 100.
        assertTrue(run("do showacct").contains("form bd_accountbanks opened VIEW pk 100"));
        // checkupclosedbill replaces the rows with bills 13 and 14, and the first filter column is
        // left without a default.
        run("do checkupclosedbill");
        assertEquals(List.of(13L, 14L), view().getListRows().stream().map(DynamicObject::getPkValue).toList());
        assertNull(view().getFilterColumns().get(0).getDefaultValue());
    }

    @Test
    void importRefusesRowsTheAccountCannotTake() {
        // Each of the five rows hits a different rule in turn, and only the last, in status A, is
        // imported.
        List<String> out = run("import am_acctclosebill [{\"accountbank\":{\"number\":\"6222101\"}},{\"accountbank\":{\"number\":\"6222104\"}},"
                + "{\"accountbank\":{\"number\":\"6222105\"}},{\"accountbank\":{\"number\":\"6222103\"},\"billstatus\":\"C\"},"
                + "{\"accountbank\":{\"number\":\"6222103\"},\"billstatus\":\"A\"}]");
        assertEquals("row 0 refused: 账户所属资金组织未开启“银行账户必须通过销户流程销户”参数，不能引入销户申请。", out.get(0));
        assertEquals("row 1 refused: 银行账户已销户或正在销户，不能再申请销户。", out.get(1));
        assertEquals("row 2 refused: 该银行账户已有暂存的销户申请单。", out.get(2));
        assertEquals("row 3 refused: 引入的单据必须为暂存状态。", out.get(3));
        assertTrue(out.get(4).startsWith("row 4 imported as "), out.get(4));
        // Account 103 now has two closing bills, the stored one plus the row just imported.
        assertEquals(2, Store.get().query("am_acctclosebill", new QFilter[]{
                new QFilter("accountbank", "=", 103L)}).size());
    }
}
