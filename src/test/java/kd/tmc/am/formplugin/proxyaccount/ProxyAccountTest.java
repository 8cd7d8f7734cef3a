/*
 * Tests the proxy-inquiry account form and list on the foundation fixture. It covers the org
 * default and its SELECT_ORG_ID override, and the currency taken from a single-currency bank
 * account. It also covers selectors that are narrowed or blocked until their parent is set, and a
 * list that refreshes after disable but not after save.
 */
package kd.tmc.am.formplugin.proxyaccount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.am.formplugin.HostTest;

class ProxyAccountTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("src/test/resources/foundation.json");
        run("user 1", "org 10");
    }

    @Test
    void newAccountTakesOrgAndSingleCurrency() {
        run("open am_proxyinquiryaccount new");
        assertEquals(10L, ((DynamicObject) model().getValue("org")).getPkValue());
        run("set bankacct 100");
        assertEquals(1L, ((DynamicObject) model().getValue("currency")).getPkValue());
        // Account 101 has two currencies, so the currency keeps the value 1 set from account 100.
        run("set bankacct 101");
        assertEquals(1L, ((DynamicObject) model().getValue("currency")).getPkValue(), "two currencies leave the currency as it is");
        run("close", "open am_proxyinquiryaccount new SELECT_ORG_ID=20");
        assertEquals(20L, ((DynamicObject) model().getValue("org")).getPkValue());
    }

    @Test
    void selectorsAreNarrowedAndNeedTheirParents() {
        run("open am_proxyinquiryaccount new");
        assertEquals(List.of("selector of org: 1 rows", "  10 O10 总部资金组织"), run("f7 org"));
        List<String> accounts = run("f7 bankacct");
        assertEquals("selector of bankacct: 2 rows", accounts.get(0), "closed accounts and accounts without proxy inquiry are left out");
        // The currency selector needs a bank account first. Once account 101 is set it offers that
        // account's two currencies, and clearing the org blocks the account selector.
        assertEquals(List.of("selector of currency not opened", "tip: 请先选择银行账户。"), run("f7 currency"));
        run("set bankacct 101");
        assertEquals("selector of currency: 2 rows", run("f7 currency").get(0));
        run("set org null");
        assertEquals(List.of("selector of bankacct not opened", "tip: 请先选择组织。"), run("f7 bankacct"));
    }

    @Test
    void listOffersAuthorizedBankOrgsAndRefreshesAfterEnable() {
        run("list am_proxyinquiryaccount");
        // the items come from a HashSet: their order is not defined
        String filter = run("show").get(1);
        // The second line of the show output is the org filter, and either order of its two items
        // is accepted.
        assertTrue(List.of("filter createorg.name default=null items=[10=总部资金组织, 20=华东资金组织]",
                "filter createorg.name default=null items=[20=华东资金组织, 10=总部资金组织]").contains(filter), filter);
        // One account is saved through the form so that the list has a row to disable.
        run("open am_proxyinquiryaccount new", "set bankacct 100", "do save", "close", "list am_proxyinquiryaccount");
        DynamicObject saved = view().getListRows().get(0);
        // Disabling refreshes the list and the reloaded row has enable "0". Saving from the list
        // produces no refresh line.
        List<String> out = run("select " + saved.getPkValue(), "do disable");
        assertTrue(out.contains("list refreshed: 1 rows"), out.toString());
        assertEquals("0", view().getListRows().get(0).getString("enable"));
        assertNull(run("do save").stream().filter(s -> s.startsWith("list refreshed")).findFirst().orElse(null));
    }
}
