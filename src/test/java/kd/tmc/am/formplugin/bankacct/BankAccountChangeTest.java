/*
 * Checks where the change operation goes, from a single account and from the list. With a single
 * account, it opens a change bill only when the account's funds org requires the change process.
 * Otherwise the test expects the account to reopen for editing with a change tip. changedAccounts
 * reads the account ids that the change bill's entry carries.
 */
package kd.tmc.am.formplugin.bankacct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.tmc.am.formplugin.HostTest;

class BankAccountChangeTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("examples/change.json");
        run("user 1", "org 10");
    }

    private List<Object> changedAccounts() {
        // Fails with a NullPointerException if an entry row has no account.
        return model().getEntryEntity("entryentity2").stream().map(r -> r.getDynamicObject("e_accountbank").getPkValue()).toList();
    }

    @Test
    void changeOpensAChangeBillOnlyWhereTheOrgAsksForOne() {
        run("open am_accountbank edit 200");
        assertTrue(run("do change").contains("tip: 当前账户所属资金组织没有开启“银行账户必须通过变更流程变更”参数，无需走变更流程。"));
        run("close", "open am_accountbank edit 100", "do change");
        assertEquals("am_changeapply", view().getEntity());
        assertEquals(List.of(100L), changedAccounts());
        run("close", "close", "list am_accountbank", "select 200");
        // From the list, account 200 (org without the process) opens in edit mode with extra
        // parameters instead of a change bill.
        assertTrue(run("do change").stream().anyMatch(s -> s.startsWith("form am_accountbank opened EDIT pk 200 with {")));
        assertEquals(true, view().state("changetipsap").get("visible"), "the account opens for editing with the change tip");
        run("close", "select 100 104", "do change");
        assertEquals("am_changeapply", view().getEntity());
        // Two selected accounts give one change bill with one entry row each, in selection order.
        assertEquals(List.of(100L, 104L), changedAccounts());
    }
}
