/*
 * Checks the fee-detail entry of business application 1000. The tests cover which columns are
 * editable in each row, how a fee scheme fills and clears a row, and how the opposite unit and the
 * default currency feed the rows. setUp loads the held-goods fixture and sets user 1 and org 10
 * before each test opens the bill.
 */
package kd.tmc.am.formplugin.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.tmc.am.formplugin.HostTest;

class FeeTabTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("examples/heldgoods.json");
        run("user 1", "org 10");
    }

    /**
     * Returns the view state of a control as text, with one enabled flag per row index, e.g.
     * {enabled[0]=true, enabled[1]=false}.
     */
    private String state(String key) {
        return String.valueOf(view().state(key));
    }

    /**
     * Returns the values of one fee-detail field, one per row, printed as the host console shows
     * them, such as "1 CNY 人民币" for a currency.
     */
    private List<String> column(String field) {
        return model().getEntryEntity("feedetail").stream().map(r -> kd.bos.host.HostConsole.text(r.get(field))).toList();
    }

    @Test
    void feeRowsReloadAndFollowTheirScheme() {
        run("open am_businessapply edit 1000");
        assertEquals(List.of("1 CNY 人民币", "2 USD 美元", "3 EUR 欧元"), column("feecurrency"));
        assertEquals("{comboitems=[hand=手工录入, batchinput=批量录入, linkgen=关联生成, bizpatch=业务补录]}", state("feesource"));
        assertEquals("{enabled[0]=true, enabled[1]=false, enabled[2]=false}", state("feetype"));
        assertEquals("{enabled[0]=true, enabled[1]=true, enabled[2]=false}", state("feeamt"), "a ratio scheme leaves the amount open");
        assertEquals("{enabled[0]=false, enabled[1]=false, enabled[2]=true}", state("excrate"), "open only where no rate to the currency is found");
        // Setting scheme 1 on row 0 fills the fee type, the rate 0.5 and the settle flag, and
        // makes the rate uneditable in that row.
        run("set feescheme 1 0");
        assertEquals(List.of("1 FT1 手续费", "0.5", "true"), List.of(column("feetype").get(0), column("feerate").get(0), column("feeissettle").get(0)));
        assertEquals(false, view().state("feerate").get("enabled[0]"));
        // Clearing the scheme clears the fee type and sets the settle flag back to false.
        run("set feescheme null 0");
        assertEquals(List.of("null", "false"), List.of(column("feetype").get(0), column("feeissettle").get(0)));
    }

    @Test
    void oppositeUnitAndDefaultCurrencyFillTheRows() {
        // Bank 601 is set before the unit. Setting unit 20 afterwards fills the unit's name and
        // leaves the bank null.
        run("open am_businessapply edit 1000", "set feeoppbebank 601 0", "set feeoppunit 20 0");
        assertEquals(List.of("华东资金组织", "null"), List.of(column("feeoppunittext").get(0), column("feeoppbebank").get(0)));
        // Switching the unit type to bos_org empties the unit text of the row.
        run("set feeoppunittype bos_org 0");
        assertEquals("", column("feeoppunittext").get(0));
        // The new default currency is written to every row, both old and added: there are four
        // rows after addrow.
        run("set defaultcurrency 2", "addrow feedetail");
        assertEquals(List.of("2 USD 美元", "2 USD 美元", "2 USD 美元", "2 USD 美元"), column("feecurrency"));
    }
}
