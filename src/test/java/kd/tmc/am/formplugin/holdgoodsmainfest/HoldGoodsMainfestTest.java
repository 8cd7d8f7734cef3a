/*
 * Exercises the held-goods manifest form am_holdgoods_use on the heldgoods fixture, signed in as
 * user 1 in org 10. Tests open a new manifest with selected goods ids and a business type. They
 * then check the header defaults, the goods rows with their bill subentries, the selectors, the
 * change-property dialog round trip and the list's org filtering. Each step is a command string
 * given to run, and the output lines it returns are asserted wherever a step must report
 * something.
 */
package kd.tmc.am.formplugin.holdgoodsmainfest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.am.formplugin.HostTest;

class HoldGoodsMainfestTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("examples/heldgoods.json");
        run("user 1", "org 10");
    }

    /**
     * Flattens a goods row's subentryentity into "type:number:id" strings so a whole bill list
     * compares as one string. A bill with an empty id ends in a bare colon, as in "G:G001:".
     */
    private static String bills(DynamicObject goodsRow) {
        return goodsRow.getDynamicObjectCollection("subentryentity").stream()
                .map(r -> r.getString("associatedtype") + ":" + r.getString("billinfo") + ":" + r.getString("billid")).toList().toString();
    }

    @Test
    void newManifestTakesTheGoodsAndTheirBills() {
        run("open am_holdgoods_use new selectedIdList=[300,301] businessType=return");
        assertEquals("return", model().getValue("businesstype"));
        assertEquals(10L, ((DynamicObject) model().getValue("org")).getPkValue());
        DynamicObject second = model().getEntryEntity("entryentity").get(1);
        assertEquals(2L, second.getDynamicObject("adopter").getPkValue());
        assertEquals("[D:D001:801, G:G001:]", bills(model().getEntryEntity("entryentity").get(0)));
        // Setting row 0's goods to 304 replaces the row's bills with those of 304, which has none,
        // so the list becomes "[]".
        run("set inventorygood 304 0");
        assertEquals("[]", bills(model().getEntryEntity("entryentity").get(0)), "the new goods' bills replace the old");
        run("set inventorygood 301 0");
        assertEquals("[I:GC001:]", bills(model().getEntryEntity("entryentity").get(0)));
        // The I-type bill GC001 has an empty id, so following its link resolves the record by its
        // number and opens pk 820.
        assertEquals(List.of("form gm_guaranteecontract opened VIEW pk 820"), run("row entryentity 0", "link billinfo 0"),
                "a bill without its id is found by its number");
    }

    @Test
    void selectorsOfferAuthorizedAvailableGoodsByBusinessType() {
        run("open am_holdgoods_use new selectedIdList=[300] businessType=logout");
        assertEquals(List.of("selector of inventorygood: 1 rows", "  304 G005 车辆登记证"), run("f7 inventorygood"));
        assertEquals(List.of("selector of org: 1 rows", "  10 O10 总部资金组织"), run("f7 org"));
        // A transfer manifest offers goods 301 where the logout manifest offered 304, so the
        // business type decides which goods the selector lists.
        run("close", "open am_holdgoods_use new selectedIdList=[304] businessType=transfer");
        assertEquals(List.of("selector of inventorygood: 1 rows", "  301 G002 土地证"), run("f7 inventorygood"));
    }

    @Test
    void changeRowsTakeTheDialogsValueAndGoWithTheOrg() {
        run("open am_holdgoods_use new selectedIdList=[300] businessType=change", "addrow changeentryentity");
        assertEquals(List.of(), run("click afterchange"), "a row with no property opens no dialog");
        run("set propertytype keeper");
        run("click afterchange");
        assertEquals("am_holdsgoodpropertyset", view().getEntity());
        run("set keeper 2", "click btnok");
        assertEquals("李四", model().getValue("afterchange"));
        assertEquals(2L, ((DynamicObject) model().getValue("ckeeper")).getPkValue());
        // Clearing the org empties the change entry. A new row then fails the org-required check
        // before any dialog opens.
        run("set org null");
        assertEquals(0, model().getEntryRowCount("changeentryentity"));
        run("addrow changeentryentity", "set propertytype keeper");
        assertEquals(List.of("error: 资金组织不能为空。"), run("click afterchange"));
    }

    @Test
    void listShowsAuthorizedOrgsOnly() {
        run("list am_holdgoods_use");
        assertEquals(List.of(700L, 701L, 702L, 703L), view().getListRows().stream().map(DynamicObject::getPkValue).toList());
        assertEquals(List.of("selector of org.name: 2 rows", "  10 O10 总部资金组织", "  20 O20 华东资金组织"), run("f7 org.name"));
    }
}
