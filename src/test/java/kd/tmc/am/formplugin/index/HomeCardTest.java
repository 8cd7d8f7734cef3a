package kd.tmc.am.formplugin.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.tmc.am.formplugin.HostTest;

class HomeCardTest extends HostTest {
    private static final String IMG = "http://localhost:8080/ierp/images/pc/cardbackgroundv2/bankcard_international_0%s_390_202.png";

    @Test
    void newAccountsCardListsRecentAccountsOfBankOrgsWithTheirCards() {
        data("src/test/resources/homecards.json");
        run("user 1", "open am_accountbankcount");
        List<Map<String, Object>> rows = view().packageGrid("billlistap");
        // default 3 months: A101 (5 months) is too old, A105 not yet open, orgs 20 and 30 not granted or no funds org
        assertEquals(List.of("A100", "A102"), rows.stream().map(r -> r.get("bankaccountnumber")).toList());
        assertEquals(String.format(IMG, 3), rows.get(0).get("bank.logo"));
        // no bank category: finorgtype 9 is out of 1..7, giving |9-7| = 2
        assertEquals(String.format(IMG, 2), rows.get(1).get("bank.logo"));
        run("set paymode 6");
        rows = view().packageGrid("billlistap");
        assertEquals(3, rows.size());
        // CCB's mapping is not of type finorgimg: it takes the first rotating image
        assertEquals(String.format(IMG, 1), rows.get(1).get("bank.logo"));
        assertTrue(run("link bankaccountnumber 1").contains("form am_accountbank opened VIEW pk 101"));
    }

    @Test
    void dormantCardShowsItsLabel() {
        run("open am_accountbankdormant");
        assertEquals("10", view().state("labelap").get("text"));
    }
}
