/*
 * Exercises the bank-account edit form on the bank-account example data, with user 1 in org 10.
 * The tests cover these areas: fields derived from currency, bank and opening date; selector
 * filters; the bank-interface combos; toolbar state by account status; related bills and their
 * time order; confirmations for default accounts and for removed bank functions; and the
 * bank-function dialog, which writes function keys, names and dates back to the account. id reads
 * the primary key of a reference field.
 */
package kd.tmc.am.formplugin.bankacct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.tmc.am.formplugin.HostTest;
import kd.tmc.fbp.common.util.DateUtils;

class BankAccountEditTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("examples/bankaccounts.json");
        run("user 1", "org 10");
    }

    private long id(String field) {
        // Throws a NullPointerException when the field is empty, and a ClassCastException when the
        // key is not a Long.
        return (Long) ((DynamicObject) model().getValue(field)).getPkValue();
    }

    @Test
    void newAccountTakesItsCurrenciesBankAndOpeningDate() {
        run("open am_accountbank new");
        assertEquals(false, view().state("acctstatus").get("visible"));
        // Choosing currencies 1 and 2 sets both the default currency and the management currency
        // to the first one, 1, and shows the default-currency field.
        run("set currency 1,2");
        assertEquals(1L, id("defaultcurrency"));
        assertEquals(1L, id("managecurrency"));
        assertEquals(true, view().state("defaultcurrency").get("visible"));
        // Bank 602 forces isvirtual to true and locks it. Switching to bank 601 unlocks it and
        // clears the account name.
        run("set bank 602");
        assertEquals(true, model().getValue("isvirtual"));
        assertEquals(false, view().state("isvirtual").get("enabled"));
        run("set acctname 基本户", "set bank 601");
        assertEquals(true, view().state("isvirtual").get("enabled"));
        assertEquals("", model().getValue("acctname"), "another bank clears the account name");
        // A future opening date is refused and the date stays today. The dates are compared
        // through DateUtils.getDataFormat so that the time of day is ignored.
        assertEquals(List.of("tip: 开户日期不能晚于当前日期。"), run("set opendate 2099-01-01"));
        assertEquals(DateUtils.getDataFormat(new Date(), true), DateUtils.getDataFormat((Date) model().getValue("opendate"), true));
        // Company 20 requires accounts to be opened through the process, so it is rejected and
        // cleared.
        assertEquals(List.of("tip: 当前资金组织已开启“银行账户必须通过开户流程开立”参数，不能直接新增银行账户。"), run("set company 20"));
        assertNull(model().getValue("company"));
    }

    @Test
    void selectorsCarryTheirFilters() {
        run("open am_accountbank edit 100");
        assertEquals("selector of currency: 2 rows", run("f7 currency").get(0), "a disabled currency is left out");
        assertEquals("selector of defaultcurrency: 2 rows", run("f7 defaultcurrency").get(0));
        // Account 100 belongs to org 10, and its strategy, settlement type and account property
        // selectors are each narrowed to one row.
        assertEquals(List.of("selector of strategy: 1 rows", "  1 S1 人民币策略"), run("f7 strategy"));
        assertEquals(List.of("selector of settlementtype: 1 rows", "  1 JS01 电汇"), run("f7 settlementtype"));
        assertEquals(List.of("selector of acctproperty: 1 rows", "  2 P101 基本存款账户"), run("f7 acctproperty"));
        run("close", "open am_accountbank edit 200");
        assertEquals("selector of acctproperty: 2 rows", run("f7 acctproperty").get(0), "org 20 may pick any account property");
        assertEquals("selector of proxycurrency: 1 rows", run("f7 proxycurrency").get(0));
    }

    @Test
    void bankInterfaceNeedsABankAndOffersTheBankVersions() {
        run("open am_accountbank new");
        // Ticking the bank interface without a bank fails and reverts to false.
        assertEquals(List.of("error: 请先选择开户行。"), run("set issetbankinterface true"));
        assertEquals(false, model().getValue("issetbankinterface"));
        // With a bank and a finorgtype set, ticking the interface lists both interface versions,
        // preselects the bank's one and makes bebankfunc mandatory. The additional-property items
        // depend on the chosen version, and the first item is preselected.
        run("set bank 601", "set finorgtype 0", "set issetbankinterface true");
        assertEquals("ICBC_V1", model().getValue("bankinterface"), "the version of the bank's category");
        assertEquals("[CMB_V2=招商银行直联  CMB_V2, ICBC_V1=工商银行直联  ICBC_V1]", String.valueOf(view().state("bankinterface").get("comboitems")));
        assertEquals("[11=对公结算户, 12=对公一般户]", String.valueOf(view().state("additionalproperty").get("comboitems")));
        assertEquals("11", model().getValue("additionalproperty"), "the first account type is preselected");
        assertEquals(true, view().state("bebankfunc").get("mustinput"));
        run("set bankinterface CMB_V2");
        assertEquals("[01=对公户]", String.valueOf(view().state("additionalproperty").get("comboitems")));
    }

    @Test
    void toolbarFollowsTheStatusAndRelatedBillsOpen() {
        run("open am_accountbank edit 100");
        // Open account 100 offers closing, not reopening.
        assertEquals(true, view().state("barcloseacct").get("visible"));
        assertEquals(false, view().state("baruncloseacct").get("visible"));
        List<String> names = model().getEntryEntity("relationentry").stream().map(r -> r.getString("billname")).toList();
        // Related-bill names come in the order of the bills.
        assertEquals(List.of("张三提交开户申请", "张三提交变更申请", "李四提交变更申请"), names);
        // Row 2 links to change bill 21, which opens read-only.
        assertTrue(run("link billname 2").contains("form am_changeapply opened VIEW pk 21"));
        // Closed account 103 hides save and offers reopening.
        run("close", "close", "open am_accountbank view 103");
        assertEquals(false, view().state("bar_save").get("visible"));
        assertEquals(true, view().state("baruncloseacct").get("visible"));
        run("close", "org 20", "open am_accountbank view 103");
        assertEquals(true, view().state("baruncloseacct").get("visible"), "the account's company 10, not the login org, decides");
        // Account 200 belongs to company 20.
        run("close", "open am_accountbank edit 200", "do closeacct");
        assertEquals(false, view().state("baruncloseacct").get("visible"), "company 20 closes accounts through a closing bill");
    }

    @Test
    void aBillSavedForTheAccountJoinsItsRelatedBillsInTimeOrder() {
        // A close bill saved for account 100 is appended after its opening and change bills.
        run("open am_acctclosebill new", "set accountbank 100", "do save", "close", "open am_accountbank edit 100");
        List<String> types = model().getEntryEntity("relationentry").stream().map(r -> r.getString("billtype")).toList();
        assertEquals(List.of("am_accopenbill", "am_changeapply", "am_changeapply", "am_acctclosebill"), types);
    }

    @Test
    void aSecondDefaultReceiptAccountIsConfirmed() {
        run("open am_accountbank edit 101");
        // Account 6222001 is already the default receipt account of the org, so a second one needs
        // confirmation. Answering cancel reverts the tick.
        List<String> out = run("set isdefaultrec true");
        assertTrue(out.get(0).startsWith("confirm: 当前资金组织已设置银行账号“6222001”为默认收款户"), out.toString());
        run("answer cancel");
        assertEquals(false, model().getValue("isdefaultrec"));
        run("set isdefaultpay true");
        assertEquals(true, model().getValue("isdefaultpay"), "no other default payment account: nothing to confirm");
        run("set isdefaultrec true", "answer ok");
        assertEquals(true, model().getValue("isdefaultrec"));
    }

    @Test
    void droppingProxyInquiryIsConfirmedBeforeSaving() {
        // Removing proxyinquiry cancels the save for a confirmation. The store keeps the old
        // comma-wrapped value until yes is answered; then "query,pay" is saved. Keeping
        // proxyinquiry saves at once.
        run("open am_accountbank edit 100", "set bebankfunc query,pay");
        assertTrue(run("do save").contains("operation save cancelled"));
        assertEquals(",query,pay,proxyinquiry,", Store.get().loadRef("am_accountbank", 100L).getString("bebankfunc"));
        assertTrue(run("answer yes").contains("operation save done"));
        assertEquals("query,pay", Store.get().loadRef("am_accountbank", 100L).getString("bebankfunc"));
        assertEquals(List.of("operation save done"), run("set bebankfunc query,proxyinquiry", "do save"));
    }

    @Test
    void bankFunctionDialogGuardsItsDatesAndRebuildsTheFunctions() {
        // The dialog starts with five function rows. Their enable flags come from the account's
        // functions.
        run("open am_accountbank edit 100", "click bankfunction");
        assertEquals("am_bankfunclist", view().getEntity());
        assertEquals(List.of(true, true, false, false, true),
                model().getEntryEntity("entry").stream().map(r -> r.getBoolean("enable")).toList(), "upgraded from the account's functions");
        // Ticking row 2 fills in a predicted date. Clearing it, or setting a date before the
        // opening date, is refused, and the filled-in date is restored.
        run("set enable true 2");
        Date defaulted = (Date) model().getValue("predictopendate", 2);
        assertNotNull(defaulted);
        assertEquals(List.of("tip: 勾选开通银企功能后预计开通日期不能为空"), run("set predictopendate null 2"));
        assertEquals(List.of("tip: 银企开通日期不能早于账户开户日期"), run("set predictopendate 2023-01-01 2"));
        assertEquals(defaulted, model().getValue("predictopendate", 2));
        // OK returns to the account. It writes the function keys, the names joined with full-width
        // semicolons, and row 2's date into e_predictopendate.
        run("click btnok");
        assertEquals("am_accountbank", view().getEntity());
        assertEquals("query,pay,receipt,proxyinquiry", model().getValue("bebankfunc"));
        assertEquals("查询；付款；电子回单；代理查询", model().getValue("bankfunction"));
        assertEquals(defaulted, model().getValue("e_predictopendate", 2));
        run("close", "open am_accountbank edit 101", "click bankfunction");
        // Account 101 has only query and pay, so the dialog lists only those rows.
        assertEquals(List.of("query", "pay"), model().getEntryEntity("entry").stream().map(r -> r.getString("bankfunction")).toList());
        // After the opening date moves later, unticking row 0 shows the tip and leaves its date
        // empty.
        run("close", "set opendate 2024-03-01", "click bankfunction");
        assertEquals(List.of("tip: 银企开通日期不能早于账户开户日期"), run("set enable false 0"), "a row dated before the account's opening");
        assertNull(model().getValue("predictopendate", 0));
    }

    @Test
    void linkedChangeAndCloseBillsOpen() {
        run("open am_accountbank edit 100");
        // Opens the change-bill list filtered to bills 21 and 22 of account 100.
        assertTrue(run("do checkupchangebill").contains("form list of am_changeapply opened ADDNEW with {\"from\":\"am_accountbank\"} filter [id in [21, 22]]"));
        run("close");
        assertTrue(run("do checkupclosedbill").contains("tip: 没有关联数据。"));
        run("close", "open am_accountbank edit 101");
        assertTrue(run("do checkupclosedbill").contains("form am_acctclosebill opened VIEW pk 11"));
    }

    @Test
    void changeAndPreCloseOpenTheirBills() {
        run("open am_accountbank edit 101");
        // The change bill receives the account ids as a JSON array in a string.
        assertTrue(run("do change").contains("form am_changeapply opened ADDNEW with {\"accountbank\":\"[101]\"}"));
        run("close");
        // The second output line is the form-open line.
        String detail = run("do preclose").get(1);
        assertTrue(detail.startsWith("form am_acctclosedetail opened ADDNEW with {\"accountbank\":{"), detail);
        run("close", "open am_accountbank edit 102");
        assertTrue(run("do preclose").get(1).startsWith("form am_acctclosebill opened ADDNEW with {\"accountbank\":{"), "an inner account closes through a closing bill");
        run("close", "close", "open am_accountbank edit 200");
        // For account 200 the change operation still finishes, and then tips that no process is
        // needed.
        assertEquals(List.of("operation change done", "tip: 当前账户所属资金组织没有开启“银行账户必须通过变更流程变更”参数，无需走变更流程。"), run("do change"));
    }
}
