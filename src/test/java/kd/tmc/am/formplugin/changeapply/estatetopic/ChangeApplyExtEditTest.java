/*
 * Tests the entries a change application copies from its accounts, namely net-bank grants, signets
 * and virtual accounts, together with the virtual tab's visibility. It also checks the change
 * fields that a business matter adds. setUp loads change.json with user 1 and org 10.
 */
package kd.tmc.am.formplugin.changeapply.estatetopic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.tmc.am.formplugin.HostTest;

class ChangeApplyExtEditTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("examples/change.json");
        run("user 1", "org 10");
    }

    private List<String> column(String entry, String field) {
        return model().getEntryEntity(entry).stream().map(r -> r.getString(field)).toList();
    }

    @Test
    void grantsSignetsAndVirtualAccountsAreCopiedFromTheAccounts() {
        // The grants and the signet come from account 100, and the virtual account comes from 105.
        run("open am_changeapply new accountbank=[105,100]");
        assertEquals(List.of("查询", "支付"), column("netbankgrantentity", "netgrant"));
        assertEquals(List.of("100", "100"), column("netbankgrantentity", "netbankaccount"));
        assertEquals(List.of("总部财务专用章"), column("entrysignetentity", "signetname"));
        assertEquals(List.of("V-6222006-01"), column("virtualentity", "virtualaccount"));
        // The virtual tab is visible here and hidden further down, when account 100 is opened
        // alone.
        assertEquals(true, view().state("tab_virtual").get("visible"));
        assertTrue(run("f7 virtualbankaccount 0").contains("selector of virtualbankaccount: 1 rows"), "finance-company accounts only");
        // Choosing 105 on a new row copies none of its virtual accounts a second time, so the new
        // row's virtualaccount stays empty.
        run("addrow virtualentity", "set virtualbankaccount 105");
        assertEquals(List.of("V-6222006-01", ""), column("virtualentity", "virtualaccount"), "an account already in the entry is not copied again");
        // Switching row 0 to account 101 clears the signet name.
        run("set signetbankaccount 101 0");
        assertEquals(List.of(""), column("entrysignetentity", "signetname"), "account 101 has no signets: the row keeps none of 100's");
        run("close", "open am_changeapply new accountbank=[100]");
        assertEquals(false, view().state("tab_virtual").get("visible"));
        // The bill is saved with an empty row in entryentity2, and the following refresh reports
        // only that it is done.
        run("addrow entryentity2", "do save");
        assertEquals(List.of("operation refresh done"), run("do refresh"), "an account row left empty");
    }

    @Test
    void businessMattersAddTheirChangeFields() {
        // Business matter 1 adds an opendate row next to the acctname row already chosen.
        run("open am_changeapply new accountbank=[100]", "addrow entryentity", "set e_changefield acctname", "set businessmatters 1");
        assertEquals(List.of("acctname", "opendate"), column("entryentity", "e_changefield").stream().sorted().toList());
        // The added row's before value is the account's open date.
        assertEquals("2024-01-10", model().getValue("e_beforechange", 1));
    }
}
