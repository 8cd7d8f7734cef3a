/*
 * Tests the in-transit check configuration form and the two dialogs it opens for an entry row: the
 * condition editor (am_applcondition) and the field picker (am_entity_field). Each dialog's result
 * comes back to the row that was current when the dialog was opened, so selecting the row before
 * the click decides which row changes. setUp loads conditions.json and opens config 1 for editing.
 */
package kd.tmc.am.formplugin.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.host.Host;
import kd.tmc.am.formplugin.HostTest;

class InBusinessCheckConfigTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("src/test/resources/conditions.json");
        run("open am_inbusiness_checkconfig edit 1");
    }

    @Test
    void conditionNeedsABillAndComesBackFromTheEditor() {
        // Row 1 has no bill entity, so the condition editor is refused with an error.
        assertEquals(List.of("error: 请选择业务单据。"), run("row entryentity 1", "click condition"));
        run("row entryentity 0", "click condition");
        assertEquals("am_applcondition", view().getEntity());
        assertEquals("cas_paybill", view().state("ffiltergrid").get("entity"));
        run("set fexpression actpayamt > 100 and org.number = 'O10'", "click btnok");
        // The expression is stored twice. condition holds a display text in which field keys are
        // replaced by their captions, and savecondition_tag holds the raw expression as JSON.
        assertEquals("实付金额 > 100 and 付款人.number = 'O10'", model().getValue("condition", 0));
        assertTrue(((String) model().getValue("savecondition_tag", 0)).contains("\"expression\":\"actpayamt > 100 and org.number = 'O10'\""));
        // Opening the editor again loads the stored expression back into fexpression.
        run("click condition");
        assertEquals("actpayamt > 100 and org.number = 'O10'", model().getValue("fexpression"));
        // After the editor is cancelled, changing the row's bill entity empties both of that row's
        // condition fields.
        run("click btncancel", "set billentity am_accountbank 0");
        assertEquals("", model().getValue("condition", 0));
        assertEquals("", model().getValue("savecondition_tag", 0));
    }

    @Test
    void fieldPickerPreselectsStoredKeysAndReturnsTheChosenOnes() {
        run("click entityfieldname");
        assertEquals("am_entity_field", view().getEntity());
        // The picker lists the bill's fields by key. The key already stored on the row preselects
        // index 3, payeracctbank.
        assertEquals(List.of("billno", "billstatus", "org", "payeracctbank", "currency", "actpayamt", "payeename"),
                model().getEntryEntity("entryentity").stream().map(r -> r.getString("key")).toList());
        assertEquals(List.of(3), view().state("entryentity").get("selected"));
        // Confirming with nothing selected only gives a tip, and the picker is still there for the
        // next selection.
        assertEquals(List.of("tip: 请至少选择一条数据。"), run("selectrows entryentity", "click btnok"));
        // Rows 2 and 3 come back as comma-joined keys and semicolon-joined names.
        run("selectrows entryentity 2 3", "click btnok");
        assertEquals("org,payeracctbank", model().getValue("entityfieldkey", 0));
        assertEquals("付款人;付款账号", model().getValue("entityfieldname", 0));
        // Clearing the name clears the stored keys as well.
        run("set entityfieldname null 0");
        assertEquals("", model().getValue("entityfieldkey", 0));
    }

    @Test
    void aSelectionOverTwoThousandCharactersIsRefused() {
        // Calls the first plugin's closedCallBack directly for the orgfieldkey action, with a
        // 2001-character key, one character over the 2000 limit.
        ClosedCallBackEvent tooLong = new ClosedCallBackEvent("orgfieldkey", Map.of("key", "k".repeat(2001), "name", "n"));
        view().plugins().get(0).closedCallBack(tooLong);
        // Host.drain returns the messages queued by the direct call. The field is left empty.
        assertEquals(List.of("error: 操作数量过多, 超过文本最大长度限制(2000), 请重新选择。"), Host.drain());
        assertEquals("", model().getValue("orgfieldkey", 0));
    }
}
