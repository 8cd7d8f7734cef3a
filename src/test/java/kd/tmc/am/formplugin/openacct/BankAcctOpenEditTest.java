/*
 * Exercises the account-opening bill am_accopenbill on the opening fixture. It checks defaults
 * from the user and company, bounds on dates and currencies, and selector filters. It also checks
 * how the financial org type and bank affect the bank and virtual accounts, and how the
 * bank-interface combos are built from the bank enterprise service. Layout per status and approval
 * scene and the embedded list of the company's accounts are covered as well. A test that calls run
 * directly instead of open, as the failing-service test first does, runs without the fixture, user
 * or org.
 */
package kd.tmc.am.formplugin.openacct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.tmc.am.formplugin.HostTest;

class BankAcctOpenEditTest extends HostTest {
    /**
     * Loads the fixture and sets user 1 and org 10 before running the given commands. Loading is
     * per test, since one test needs a form with no data.
     */
    private void open(String... commands) {
        data("examples/opening.json");
        run("user 1", "org 10");
        run(commands);
    }

    private Object id(String field) {
        DynamicObject value = (DynamicObject) model().getValue(field);
        return value == null ? null : value.getPkValue();
    }

    /**
     * Returns a control state property as text, and "null" when it is absent, so flags and item
     * lists compare as strings.
     */
    private String state(String key, String name) {
        return String.valueOf(view().state(key).get(name));
    }

    @Test
    void newBillTakesTheUserAndTheOpenOrgOfTheCompany() {
        open();
        // The new bill embeds the account list in acctbanklistflex with company id 10. Applier and
        // manager become user 1, company 10 and openorg 11, and name and commonseal take the
        // company's name.
        assertTrue(run("open am_accopenbill new").contains("form am_acctbanklist opened ADDNEW in acctbanklistflex with {\"companyid\":10}"));
        assertEquals(List.of(1L, 1L, 10L, 11L), List.of(id("applier"), id("manager"), id("company"), id("openorg")));
        assertEquals("总部核算组织", model().getValue("name"));
        assertEquals("总部核算组织", model().getValue("commonseal"));
        run("close", "org 30");
        // Org 30 lacks the parameter that requires accounts to be opened through this bill.
        // Opening a new bill there shows a tip as the third output line and leaves company empty.
        assertEquals("tip: 当前资金组织未开启“银行账户必须通过开户流程开立”参数，请直接新增银行账户，不能新增开户申请。", run("open am_accopenbill new").get(2));
        assertNull(model().getValue("company"));
    }

    @Test
    void datesAndCurrenciesAreKeptInBounds() {
        open("open am_accopenbill new");
        // A future opening date is refused with a tip and reset to a date not after now.
        assertEquals(List.of("tip: 开户日期不能晚于当前日期。"), run("set opendate 2099-01-01"));
        assertFalse(((Date) model().getValue("opendate")).after(new Date()));
        // Picking currencies 2 and 1 sets both default and manage currency to 2, the first picked,
        // and shows defaultcurrency.
        run("set muiticurrency 2,1");
        assertEquals(List.of(2L, 2L), List.of(id("defaultcurrency"), id("managecurrency")));
        assertEquals("true", state("defaultcurrency", "visible"));
        // Financial org type 1 trims the currency list to one entry, and a later two-currency pick
        // is refused with a tip.
        run("set finorgtype 1");
        assertEquals(1, ((DynamicObjectCollection) model().getValue("muiticurrency")).size(), "a clearing house keeps one currency");
        assertEquals(List.of("tip: 开户行为结算中心时只能选择一个币种。"), run("set muiticurrency 1,2"));
        assertEquals(1, ((DynamicObjectCollection) model().getValue("muiticurrency")).size());
    }

    @Test
    void selectorsCarryTheirFiltersAndTheBankPickerSetsTheBank() {
        open("open am_accopenbill new", "set muiticurrency 2");
        // The currency selector shows two rows, leaving out a disabled currency, and the
        // default-currency selector offers only the picked currency 2.
        assertEquals("selector of muiticurrency: 2 rows", run("f7 muiticurrency").get(0), "a disabled currency is left out");
        assertEquals(List.of("selector of defaultcurrency: 1 rows", "  2 USD 美元"), run("f7 defaultcurrency"));
        assertEquals(List.of("selector of strategy: 1 rows", "  2 S2 美元策略"), run("f7 strategy"));
        assertEquals(List.of("selector of acctproperty: 1 rows", "  2 P101 基本存款账户"), run("f7 acctproperty"));
        // Type 2 narrows the bank selector to organisation 605. After switching to type 0, picking
        // 604 sets the bank.
        run("set finorgtype 2");
        assertEquals(List.of("selector of bank: 1 rows", "  605 F605 集团财务公司"), run("f7 bank"));
        run("set finorgtype 0", "f7 bank", "pick 604");
        assertEquals(604L, id("bank"));
    }

    @Test
    void anotherFinancialOrgTypeClearsTheBankAndTheVirtualAccounts() {
        open("open am_accopenbill edit 1002");
        // Changing the type on bill 1002 clears the bank and the virtual rows and deletes their
        // attachment. That leaves only attachment 2 in the store, with u1 recorded as removed on
        // the attachment panel.
        assertEquals(List.of("attachment 虚拟户说明.pdf deleted"), run("set finorgtype 0"));
        assertNull(model().getValue("bank"));
        assertEquals(0, model().getEntryRowCount("virtualentity"));
        assertEquals(List.of(2L), Store.get().query("bos_attachment", null).stream().map(DynamicObject::getPkValue).toList());
        assertEquals("[u1]", state("virtual_attachmentap", "removed"));
    }

    @Test
    void bankInterfaceComesFromTheBankEnterpriseService() {
        open("open am_accopenbill new", "set finorgtype 0", "set bank 601", "set issetbankinterface true");
        // The interface defaults to the version for the bank's category. The additional-property
        // and function combos follow the chosen version, so switching version changes the property
        // items.
        assertEquals("ICBC_V1", model().getValue("bankinterface"), "the version of the bank's category");
        assertEquals("[CMB_V2=招商银行直联  CMB_V2, ICBC_V1=工商银行直联  ICBC_V1]", state("bankinterface", "comboitems"));
        assertEquals("[11=对公结算户, 12=对公一般户]", state("additionalproperty", "comboitems"));
        assertEquals("[query=查询, pay=付款, ecd=电子票据, proxyinquiry=代理查询, receipt=电子回单]", state("bebankfunc", "comboitems"));
        run("set bankinterface CMB_V2");
        assertEquals("[01=对公户]", state("additionalproperty", "comboitems"));
        // With e-payment on, bank 604 gets an e-CNY version, and the function combo shrinks to
        // query and pay.
        run("set iselecpayment true", "set bank 604");
        assertEquals("ICBC_ECNY", model().getValue("bankinterface"), "e-payment accounts use e-CNY versions only");
        assertEquals("[query=查询, pay=付款]", state("bebankfunc", "comboitems"));
    }

    @Test
    void failingServiceOrVirtualBankSwitchesTheInterfaceOff() {
        run("open am_accopenbill new");
        // Without the fixture no bank-enterprise version exists. The resulting index error is
        // shown, the interface switch turns back off and bankinterface stops being required.
        assertEquals(List.of("error: Index 0 out of bounds for length 0"), run("set issetbankinterface true"), "no bank-enterprise version set up");
        assertEquals(false, model().getValue("issetbankinterface"));
        assertEquals("false", state("bankinterface", "mustinput"));
        run("close");
        // Bank 602 is virtual: it sets isvirtual, clears the interface and open-bank flags, and
        // disables the interface switch until bank 601 is chosen.
        open("open am_accopenbill new", "set bank 602");
        assertEquals(List.of(true, false, false), List.of(model().getValue("isvirtual"), model().getValue("issetbankinterface"), model().getValue("isopenbank")));
        assertEquals("false", state("issetbankinterface", "enabled"));
        run("set bank 601");
        assertEquals("true", state("issetbankinterface", "enabled"));
    }

    @Test
    void layoutFollowsTheStatusAndTheApprovalScene() {
        open("open am_accopenbill new");
        // A new bill hides the account number and view-flow button and keeps company editable and
        // save visible. Bill 1003 in edit hides acctname but keeps it required and leaves manager
        // empty. In the approval scene the same bill shows acctname as editable, locks company and
        // sets manager to user 1.
        assertEquals(List.of("false", "true", "true", "false"), List.of(state("bankaccountnumber", "visible"), state("company", "enabled"), state("bar_save", "visible"), state("bar_viewflow", "visible")));
        run("close", "open am_accopenbill edit 1003");
        assertEquals(List.of("false", "true", "[query=查询, pay=付款]"), List.of(state("acctname", "visible"), state("acctname", "mustinput"), state("bebankfunc", "comboitems")));
        assertNull(model().getValue("manager"));
        run("close", "open am_accopenbill edit 1003 SCENE=AUDITFLOW");
        assertEquals(List.of("true", "true", "false"), List.of(state("acctname", "visible"), state("acctname", "enabled"), state("company", "enabled")));
        assertEquals(1L, id("manager"));
        run("close", "open am_accopenbill view 1000");
        // Viewing bill 1000 shows unsubmit instead of submit, and bill 1004 shows the bank info
        // panel with its property items.
        assertEquals(List.of("true", "false", "true"), List.of(state("acctname", "visible"), state("bar_submit", "visible"), state("bar_unsubmit", "visible")));
        run("close", "open am_accopenbill edit 1004");
        assertEquals(List.of("true", "[11=对公结算户, 12=对公一般户]"), List.of(state("fs_bankinfo", "visible"), state("additionalproperty", "comboitems")));
    }

    @Test
    void embeddedListShowsTheCompanysLiveAccounts() {
        open("open am_accopenbill new");
        List<String> accounts = view().containerForms().get("acctbanklistflex").packageGrid("billlistap").stream().map(r -> (String) r.get("bankaccountnumber")).toList();
        // Closed accounts and other companies' accounts are left out, and the embedded list's OK
        // button is hidden.
        assertEquals(List.of("6222001", "6222003", "6222004"), accounts, "closed accounts and other companies' are left out");
        assertEquals("false", String.valueOf(view().containerForms().get("acctbanklistflex").state("btnok").get("visible")));
    }
}
