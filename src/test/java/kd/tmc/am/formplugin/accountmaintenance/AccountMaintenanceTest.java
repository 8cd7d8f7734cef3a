/*
 * Drives the account-maintenance bill and its list through console commands. Each test starts from
 * the foundation data, with user 1 logged in to org 10. The tests check these behaviours: the
 * account selector depends on the company, choosing an account fills in its bank and name, the
 * bill bank may not repeat the account's bank, a change of company clears the dependent fields, a
 * duplicate account is refused on save, and the list has a default company filter.
 */
package kd.tmc.am.formplugin.accountmaintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.tmc.am.formplugin.HostTest;

class AccountMaintenanceTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("src/test/resources/foundation.json");
        run("user 1", "org 10");
    }

    @Test
    void accountFillsItsBankAndBillBankIsChecked() {
        run("open am_accountmaintenance new");
        // The account selector refuses to open and asks for a funds org until a company is set.
        assertEquals(List.of("selector of account not opened", "tip: 请先选择资金组织！"), run("f7 account"));
        assertEquals(List.of("selector of company: 2 rows", "  10 O10 总部资金组织", "  30 O30 行政组织"), run("f7 company"));
        run("pick 10", "set account 101");
        assertEquals(601L, ((DynamicObject) model().getValue("bank")).getPkValue());
        assertEquals("总部外币户", model().getValue("bankname"));
        assertEquals(List.of("selector of billbank: 2 rows", "  601 F601 工商银行北京分行", "  602 F602 工商银行上海分行"), run("f7 billbank"));
        assertEquals(List.of("tip: 不需要维护与银行账号开户行一致的票据账号的开户行。"), run("set billbank 601"));
        assertNull(model().getValue("billbank"));
        run("set billbank 603");
        assertEquals("105100", model().getValue("billbankname"));
        // Changing the company clears the account and every field derived from it.
        run("set company 30");
        assertNull(model().getValue("account"));
        assertNull(model().getValue("bank"));
        assertNull(model().getValue("billbank"));
    }

    @Test
    void duplicateAccountIsRefusedButARecordSavesAgain() {
        run("open am_accountmaintenance new", "set company 20", "set account 200");
        // The save is cancelled because account 200 already has a maintenance record.
        assertEquals(List.of("tip: 不能维护重复的银行账号数据。", "operation save cancelled"), run("do save"));
        // Saving the existing record 900 again is not treated as a duplicate.
        run("close", "open am_accountmaintenance edit 900", "set billbank 603");
        assertEquals(List.of("operation save done"), run("do save"));
        assertEquals(603L, Store.get().loadRef("am_accountmaintenance", 900L).getDynamicObject("billbank").getPkValue());
    }

    @Test
    void listDefaultsCompanyToCurrentOrFirstAuthorizedOrg() {
        run("list am_accountmaintenance");
        assertEquals("10", view().getFilterColumns().get(0).getDefaultValue());
        run("close", "org 20", "list am_accountmaintenance");
        assertEquals("10", view().getFilterColumns().get(0).getDefaultValue(), "org 20 is not authorized for maintenance");
        assertTrue(view().getListRows().isEmpty());
    }
}
