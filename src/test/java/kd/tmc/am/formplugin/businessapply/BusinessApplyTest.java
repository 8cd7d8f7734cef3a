/*
 * Tests the object rows of business application 1000: the associated types each goods type offers,
 * the bill picker opened from an entry row, and the link back to a chosen bill. It also checks the
 * rules on the row's dates and type. setUp loads heldgoods.json with user 1 and org 10.
 */
package kd.tmc.am.formplugin.businessapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.am.formplugin.HostTest;

class BusinessApplyTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("examples/heldgoods.json");
        run("user 1", "org 10");
    }

    @Test
    void objectRowsOfferTheirTypesCodesAndPickBills() {
        run("open am_businessapply edit 1000");
        // The combo items follow the selected object row: row 0 offers D and G, and row 1 offers
        // only I.
        assertEquals("[D=定期存款, G=银行借款合同]", String.valueOf(view().state("associatedtype").get("comboitems")));
        run("row objectdetail 1");
        assertEquals("[I=担保合同]", String.valueOf(view().state("associatedtype").get("comboitems")));
        run("row objectdetail 0", "row entryentity 0", "click billinfo");
        // The picker receives the row's associated type, the entry index and the org as custom
        // params.
        assertEquals("{\"associatedtype\":\"D\",\"curIndex\":0,\"orgId\":10}", com.alibaba.fastjson.JSON.toJSONString(view().getFormShowParameter().getCustomParams()));
        List<DynamicObject> staged = view().getEmbeddedLists().get("billlistap");
        // Bill 804 is selected before 801, and the entry rows come back in that order, D004 first,
        // each with its bill id.
        run("select " + staged.get(1).getPkValue() + " " + staged.get(0).getPkValue(), "click btnok");
        assertEquals(List.of("D004:804", "D001:801"), model().getEntryEntity("entryentity").stream()
                .map(r -> r.getString("billinfo") + ":" + r.getString("billid")).toList());
        // The link opens the deposit bill of entry row 1 in view mode by its id, 801.
        assertEquals(List.of("form cim_deposit opened VIEW pk 801"), run("link billinfo 1"));
    }

    @Test
    void anEndBeforeTheStartIsClearedAndATypeWithoutAssociationsOffersNone() {
        // Goods type 3 is imported with only an id, a number and a name.
        run("import am_goodstype {\"id\": 3, \"number\": \"T3\", \"name\": \"其他\"}", "open am_businessapply edit 1000", "set startdate 2021-01-01 0");
        // An end date before the start date is refused, and the end date is cleared.
        assertEquals(List.of("error: 到期日期不能早于生效日期。"), run("set enddate 2020-01-01 0"));
        assertNull(model().getValue("enddate", 0));
        run("set objecttype 3 0");
        assertNull(view().state("associatedtype").get("comboitems"));
    }
}
