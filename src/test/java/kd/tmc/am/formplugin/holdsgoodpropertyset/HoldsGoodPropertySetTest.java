/*
 * Drives the am_holdsgoodpropertyset dialog, which is opened with a propertyType and a curIndex.
 * On OK it closes and returns a JSON map holding the edited value, the row index and a display
 * text under afterchange. Bill picking needs a chosen type and an orgId parameter, and changing
 * the type clears bills already picked.
 */
package kd.tmc.am.formplugin.holdsgoodpropertyset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.am.formplugin.HostTest;

class HoldsGoodPropertySetTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("examples/heldgoods.json");
        run("user 1", "org 10");
    }

    @Test
    void okReturnsTheValueAndItsText() {
        // The multi-select permission value is comma-wrapped, as in ",view,dispose,". afterchange
        // carries the items' display names joined by one comma, without the wrapping commas.
        run("open am_holdsgoodpropertyset new propertyType=permission curIndex=2", "set permission ,view,dispose,");
        assertEquals(List.of("form am_holdsgoodpropertyset closed, returned {\"permission\":\",view,dispose,\",\"curIndex\":2,\"afterchange\":\"查看,处置\"}"),
                run("click btnok"));
        run("open am_holdsgoodpropertyset new propertyType=enddate curIndex=0", "set enddate 2025-06-30");
        assertEquals(List.of("form am_holdsgoodpropertyset closed, returned {\"enddate\":\"2025-06-30\",\"curIndex\":0,\"afterchange\":\"2025-06-30\"}"),
                run("click btnok"));
    }

    @Test
    void associatedBillsArePickedForTypeAndOrg() {
        run("open am_holdsgoodpropertyset new propertyType=associatedtype curIndex=1");
        assertEquals(List.of("error: 变更属性不能为空。"), run("click billinfo"));
        assertEquals(List.of("error: 资金组织不能为空。"), run("set associatedtype D", "click billinfo"));
        // This dialog gets orgId as a parameter, while the one above was opened without it, which
        // is why the org check failed there.
        run("close", "open am_holdsgoodpropertyset new propertyType=associatedtype curIndex=1 orgId=10", "set associatedtype D", "click billinfo");
        List<DynamicObject> staged = view().getEmbeddedLists().get("billlistap");
        // Selecting the first two staged bills writes their numbers and ids into billinfo and
        // billid, each joined by commas.
        run("select " + staged.get(0).getPkValue() + " " + staged.get(1).getPkValue(), "click btnok");
        assertEquals("D001,D004", model().getValue("billinfo"));
        assertEquals("801,804", model().getValue("billid"));
        run("set associatedtype G");
        assertEquals("", model().getValue("billinfo"), "a new type clears the bills");
        run("set associatedtype D", "set billinfo D001", "set billid 801");
        assertEquals(List.of("form am_holdsgoodpropertyset closed, returned {\"billinfo\":\"D001\",\"billId\":\"801\",\"associatedtype\":\"D\",\"curIndex\":1,\"afterchange\":\"D001\"}"),
                run("click btnok"));
    }
}
