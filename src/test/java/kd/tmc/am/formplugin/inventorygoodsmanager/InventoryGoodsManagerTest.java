/*
 * Tests the inventory goods manager form on the heldgoods fixture. It checks the goods' usage
 * history rows and picks bills for a goods entry through the am_billselect picker. It also opens a
 * picked bill and starts a manifest with a business-type operation, either from the form or from
 * the list with several goods selected.
 */
package kd.tmc.am.formplugin.inventorygoodsmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.am.formplugin.HostTest;

class InventoryGoodsManagerTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("examples/heldgoods.json");
        run("user 1", "org 10");
    }

    /**
     * Reads one field across every row of an entry, turning reference values into their primary
     * keys so the rows compare as plain ids or strings.
     */
    private List<Object> rows(String entry, String field) {
        return model().getEntryEntity(entry).stream().map(r -> r.get(field) instanceof DynamicObject
                ? ((DynamicObject) r.get(field)).getPkValue() : r.get(field)).toList();
    }

    @Test
    void goodsShowHistoryPickBillsOpenThemAndStartAManifest() {
        run("open am_inventorygoodmanager edit 300");
        assertEquals(List.of(701L, 700L), rows("useentryentity", "usebill"), "audited manifests of these goods, oldest first");
        // The picker receives the row's type, the row index as curIndex and the current org as
        // orgId, as the parameter check below shows.
        run("row entryentity 1", "set associatedtype D", "click billinfo");
        assertEquals("am_billselect", view().getEntity());
        assertEquals("{\"associatedtype\":\"D\",\"curIndex\":1,\"orgId\":10}", com.alibaba.fastjson.JSON.toJSONString(view().getFormShowParameter().getCustomParams()));
        List<DynamicObject> staged = view().getEmbeddedLists().get("billlistap");
        run("select " + staged.get(0).getPkValue() + " " + staged.get(1).getPkValue(), "click btnok");
        assertEquals(List.of("D001", "D001", "D004"), rows("entryentity", "billinfo"));
        assertEquals(List.of("801", "801", "804"), rows("entryentity", "billid"));
        assertEquals(List.of("form cim_deposit opened VIEW pk 804"), run("link billinfo 2"));
        run("close", "addrow entryentity");
        assertEquals(List.of(), run("click billinfo"), "a row with no type opens no picker");
        // The adoption operation replaces the view with a new am_holdgoods_use manifest whose only
        // entry row is goods 300.
        run("do adoption");
        assertEquals("am_holdgoods_use", view().getEntity());
        assertEquals("adoption", model().getValue("businesstype"));
        assertEquals(List.of(300L), rows("entryentity", "inventorygood"));
    }

    @Test
    void listOpensOneManifestForTheSelectedGoods() {
        // Selecting two goods in the list and running return opens a single manifest holding both
        // as entry rows.
        run("list am_inventorygoodmanager", "select 300 301", "do return");
        assertEquals("am_holdgoods_use", view().getEntity());
        assertEquals("return", model().getValue("businesstype"));
        assertEquals(List.of(300L, 301L), rows("entryentity", "inventorygood"));
    }
}
