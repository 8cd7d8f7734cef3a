/*
 * Drives the bank-account list on the bank-account example data, with user 1 in org 10. The tests
 * cover these areas: opening and copying accounts, the blocks on control changes, which use the
 * BankAcctBizResource texts, transfer and assignment-cancel forms, linked bills, delete, print and
 * the per-org management change. Selections persist between commands until the next select.
 */
package kd.tmc.am.formplugin.bankacct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.formplugin.HostTest;

class BankAccountListTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("examples/bankaccounts.json");
        run("user 1", "org 10", "list am_accountbank");
    }

    @Test
    void accountNumberOpensTheAccountAndCopiesAreGuarded() {
        // The account-number link opens the account for editing with its create org and the app id
        // used for the permission check.
        assertTrue(run("link bankaccountnumber 0").contains("form am_accountbank opened EDIT pk 100 with {\"createorg\":\"10\",\"checkRightAppId\":\"am\"}"));
        run("close", "select 102");
        // Account 102 is an inner settlement-center account and may not be copied.
        assertEquals(List.of("tip: 结算中心内部账户不允许复制。", "item bar_copy cancelled"), run("item bar_copy"));
        run("select 100");
        // The copy opens as a new account with the selected filter orgs. Account 100 has no bank
        // interface, so its function summary is empty, while the copy of 101 shows "查询".
        assertTrue(run("item bar_copy").contains("form am_accountbank opened ADDNEW as a copy of 100 with {\"selectedFilterOrgs\":\"[10]\"}"));
        assertEquals("am_accountbank", view().getEntity());
        assertEquals("", model().getValue("bankfunction"), "without the bank interface a copy has no function summary");
        run("close", "select 101", "item bar_copy");
        assertEquals("查询", model().getValue("bankfunction"));
    }

    @Test
    void controlChangeIsRefusedWhileBillsAreOpenOrEPaymentIsOn() {
        run("select 101");
        // Account 101 has an unaudited close bill, 102 an unaudited change bill and 104 an enabled
        // e-payment agreement. Only the e-payment case is a tip instead of an error. Only 100
        // passes.
        assertEquals(List.of("error: 银行账号“6222002”存在未审核的销户申请单，不能变更管理控制权。", "item bdctrlchange cancelled"), run("item bdctrlchange"));
        run("select 102");
        assertEquals("error: 银行账号“6222003”存在未审核的变更申请单，不能变更管理控制权。", run("item bdctrlchange").get(0));
        run("select 104");
        assertEquals("tip: 银行账号“6222005”存在启用的电子缴费协议，不能变更管理控制权。", run("item bdctrlchange").get(0));
        run("select 100");
        assertTrue(run("item bdctrlchange").contains("operation bdctrlchange done"));
        // The orgpermchange item is refused and points to the management transfer function.
        assertEquals(List.of("tip: 请使用银行账户的【管理权转让】功能。", "item orgpermchange cancelled"), run("item orgpermchange"));
    }

    @Test
    void transferAndAssignmentCancelOpenTheirForms() {
        run("select 100");
        assertTrue(run("do managetransfer").contains("form am_management_transfer opened ADDNEW with {\"id\":100}"));
        run("close");
        assertTrue(run("do managetransferlist").contains("form list of am_management_transfer opened ADDNEW filter [accountbank = 100]"));
        run("close");
        run("select 100 101");
        // The transfer list takes only one account.
        assertEquals(List.of("tip: 该操作不支持批量处理，请选择一条数据。", "operation managetransferlist cancelled"), run("do managetransferlist"));
        // Assignment cancel and change both accept several accounts and pass the ids in selection
        // order.
        assertTrue(run("do assigncancel").contains("form am_assign_cancel opened ADDNEW with {\"accountbank\":[100,101]}"));
        run("close");
        assertTrue(run("do change").contains("form am_changeapply opened ADDNEW with {\"accountbank\":\"[100,101]\"}"));
    }

    @Test
    void linkedBillsOpenFromTheSelectedAccounts() {
        run("select 100 101");
        assertTrue(run("do checkupchangebill").contains("form list of am_changeapply opened ADDNEW with {\"from\":\"am_accountbank\"} filter [id in [21, 22]]"));
        assertEquals(List.of(21L, 22L), view().getListRows().stream().map(r -> r.getPkValue()).toList());
        run("close");
        assertTrue(run("do checkupclosedbill").contains("form am_acctclosebill opened VIEW pk 11"));
        run("close", "select 200");
        assertTrue(run("do checkupclosedbill").contains("tip: 没有关联数据。"));
    }

    @Test
    void deleteRemovesTheAccountsReconciliationRows() {
        // Deleting account 103 also removes its reconciliation rows, so only row 2 remains.
        run("select 103", "do delete");
        assertNull(Store.get().loadRef("am_accountbank", 103L));
        assertEquals(List.of(2L), Store.get().query("cas_bankvccheck", new QFilter[0]).stream().map(r -> r.getPkValue()).toList());
    }

    @Test
    void printShowsYesNoAndNames() {
        List<String> out = run("print am_accountbank 100");
        // Each printed field line is indented by two spaces and shows yes/no flags and names
        // instead of codes.
        for (String line : List.of("isdefaultrec = 是", "isdefaultpay = 否", "acctstyle = 基本存款账户", "accttype = 收支户", "acctstatus = 正常")) {
            assertTrue(out.contains("  " + line), line + " in " + out);
        }
    }

    @Test
    void managementChangeIsCheckedPerTargetOrg() {
        run("select 100");
        // Org 30 is not a funds org, so the whole operation fails for targets 30 and 20, and the
        // list refreshes with 6 rows.
        assertEquals(List.of("error: 组织“行政组织”不是资金组织，不能管理银行账户。", "operation orgpermchange failed", "list refreshed: 6 rows"),
                run("do orgpermchange org=30,20"));
        run("select 101");
        // The open close bill blocks account 101, and its create org stays 10. Account 100 then
        // moves to org 20.
        assertEquals("error: 银行账号“6222002”存在未审核的销户申请单，不能变更管理控制权。", run("do orgpermchange org=20").get(0));
        assertEquals(10L, Store.get().loadRef("am_accountbank", 101L).getDynamicObject("createorg").getPkValue());
        run("select 100");
        assertTrue(run("do orgpermchange org=20").contains("operation orgpermchange done"));
        assertEquals(20L, Store.get().loadRef("am_accountbank", 100L).getDynamicObject("createorg").getPkValue());
    }
}
