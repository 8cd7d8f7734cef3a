/*
 * Loads foundation.json, then checks that the am_strategy list and the am_innerstrategy list each
 * show exactly one row, S1 and S2 respectively, so bank and inner strategies are listed apart.
 */
package kd.tmc.am.formplugin.strategy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.tmc.am.formplugin.HostTest;

class BankAcctStrategyListTest extends HostTest {
    @Test
    void bankAndInnerStrategiesListApart() {
        data("src/test/resources/foundation.json");
        run("list am_strategy");
        assertEquals("S1", view().getListRows().get(0).getString("number"));
        assertEquals(1, view().getListRows().size());
        run("list am_innerstrategy");
        assertEquals("S2", view().getListRows().get(0).getString("number"));
        assertEquals(1, view().getListRows().size());
    }
}
