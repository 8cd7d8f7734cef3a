/*
 * Loads the foundation fixture before each test, then checks the post-associated-type combo items
 * on two goods records and the row count of the held-goods list.
 */
package kd.tmc.am.formplugin.goods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.tmc.am.formplugin.HostTest;

class GoodsTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("src/test/resources/foundation.json");
    }

    @Test
    void postAssociatedTypeOffersTheTypesCodes() {
        run("open am_goodsupdate edit 1");
        assertEquals("[A=银行账户管理, C=票据备查簿]", String.valueOf(view().state("postassociatedtype").get("comboitems")));
        run("close", "open am_goodsupdate edit 2");
        // Record 2 leaves no comboitems entry in the control's state at all, so the check is for
        // null rather than an empty list.
        assertNull(view().state("postassociatedtype").get("comboitems"));
    }

    @Test
    void heldGoodsListShowsItsRows() {
        run("list am_holdgoodsinfos");
        assertEquals(1, view().getListRows().size());
    }
}
