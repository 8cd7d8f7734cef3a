/*
 * Tests the bill-picker form. It stages the current user's bills of one associated type as
 * am_billinfolist rows, shows them in the embedded list billlistap and returns the chosen ones.
 * Staged rows live in the store: opening the picker replaces the user's earlier rows, and
 * confirming or closing removes them. A row of another user, U2, stays in every case.
 */
package kd.tmc.am.formplugin.billselect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.formplugin.HostTest;

class BillSelectTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("examples/heldgoods.json");
        run("user 1", "org 10");
    }

    /**
     * Returns every staged row in the store, whatever its user, by querying with an empty filter
     * array.
     */
    private static List<String> stored(String field) {
        return Store.get().query("am_billinfolist", new QFilter[0]).stream().map(r -> r.getString(field)).toList();
    }

    /**
     * Returns the rows the picker currently shows in its embedded list.
     */
    private List<String> shown(String field) {
        return view().getEmbeddedLists().get("billlistap").stream().map(r -> r.getString(field)).toList();
    }

    @Test
    void pickerStagesTheUsersBillsOfTheTypeAndReturnsTheChosen() {
        run("open am_billselect new associatedtype=D orgId=10 curIndex=3");
        assertEquals(List.of("U2", "D001", "D004"), stored("billno"), "the user's old rows are gone, another user's stay");
        assertEquals(List.of("D001", "D004"), shown("billno"));
        assertEquals(List.of("FA01", "FA04"), shown("propnum"));
        DynamicObject d004 = view().getEmbeddedLists().get("billlistap").get(1);
        // The result JSON echoes type and curIndex from the open parameters and lists the chosen
        // bill's id and number. Confirming also deletes this user's staged rows.
        assertEquals(List.of("form am_billselect closed, returned {\"type\":\"D\",\"curIndex\":3,\"billNoList\":[{\"billId\":\"804\",\"billNo\":\"D004\"}]}"),
                run("select " + d004.getPkValue(), "click btnok"));
        assertEquals(List.of("U2"), stored("billno"));
    }

    @Test
    void eachTypeStagesItsOwnSource() {
        // orgId 20 is passed here, yet the account from the fixture still shows.
        run("open am_billselect new associatedtype=A orgId=20");
        assertEquals(List.of("6222001"), shown("billno"), "accounts of the user's authorized bank orgs, whatever the org");
        run("close", "open am_billselect new associatedtype=B orgId=10");
        assertEquals(List.of("ICBKCNBJ"), shown("propnum"), "enabled institutions; the SWIFT code stands in for a missing union number");
        run("close", "open am_billselect new associatedtype=H orgId=10");
        // Type H shows bill H001 alone.
        assertEquals(List.of("H001"), shown("billno"));
        run("close");
        assertEquals(List.of("U2"), stored("billno"), "closing clears the staged rows");
    }
}
