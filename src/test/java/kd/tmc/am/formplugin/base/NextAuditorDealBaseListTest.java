/*
 * Checks the next-auditor column of the account maintenance list and its link to the workflow
 * chart, using homecards.json and user 1.
 */
package kd.tmc.am.formplugin.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.tmc.am.formplugin.HostTest;

class NextAuditorDealBaseListTest extends HostTest {
    @Test
    void nextAuditorColumnShowsPendingAssigneesAndOpensTheChart() {
        data("src/test/resources/homecards.json");
        run("user 1", "list am_accountmaintenance");
        List<Map<String, Object>> rows = view().packageGrid("billlistap");
        // Row 0 joins its pending assignees with commas; row 1 has none and shows null.
        assertEquals("李四,王五", rows.get(0).get("nextauditor"));
        assertEquals(null, rows.get(1).get("nextauditor"));
        List<String> out = run("link nextauditor 0");
        // The chart line names bill 900 and the list's page id, then lists each node with its
        // handler and state.
        assertTrue(out.get(0).startsWith("flowchart of bill 900 in page " + view().getPageId()), out.toString());
        assertTrue(out.get(0).endsWith(": 提交 张三 handled; 审核 李四 pending; 审核 王五 pending"), out.toString());
    }
}
