/*
 * Each test starts from the transfer example data, with user 1 in org 10 and account 100 selected
 * in the account list. useOrgs and rows read the open page and the store, so the assertions can
 * compare plain ids.
 */
package kd.tmc.am.formplugin.bankacct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.formplugin.HostTest;

/** Cancelling an account's assignment (am_assign_cancel), the assignment query buttons of the list and the assign page (am_assign_new). */
class BankAccountAssignTest extends HostTest {
    @BeforeEach
    void accountList() {
        data("examples/transfer.json");
        run("user 1", "org 10", "list am_accountbank", "select 100");
    }

    private List<Long> useOrgs() {
        // Returns the use-org ids of the cancel page's entry in row order, so a row index passed
        // to selectrows maps to these positions.
        return model().getEntryEntity("useorgentry").stream().map(r -> r.getLong("useorg")).toList();
    }

    /**
     * Returns every row of the entity, because an empty QFilter array means no filter. Each row is
     * written as its listed Long fields joined by "-". For example, dataid 100 and useorg 20 give
     * "100-20".
     */
    private List<String> rows(String entity, String... fields) {
        return Store.get().query(entity, new QFilter[0]).stream()
                .map(r -> String.join("-", java.util.Arrays.stream(fields).map(f -> String.valueOf(r.getLong(f))).toList())).toList();
    }

    @Test
    void cancellingIsRefusedWhileTheOrgHasBusinessWithTheAccount() {
        run("do assigncancel");
        assertEquals(List.of("selector of accountbank: 1 rows", "  100 A100 总部基本户 总部基本户"), run("f7 accountbank"));
        assertEquals(List.of(20L, 30L, 40L), useOrgs());
        // Row 0 is org 20. Selecting it fills the in-business entry, whose check result "1张"
        // counts the open items.
        run("selectrows useorgentry 0");
        assertEquals("1张", model().getEntryEntity("inbusinessentry").get(0).getString("ib_checkresult"));
        // Both refusal reasons are joined with \r\n into one error.
        assertEquals(List.of("error: 存在在途业务不允许取消分配。\r\n日记账存在未勾对的数据不允许取消分配。", "click btn_assingcancel cancelled"),
                run("click btn_assingcancel"));
        // selectrows with no index clears the selection, so the button asks for a use org.
        assertEquals(List.of("tip: 请勾选使用组织。", "click btn_assingcancel cancelled"), run("selectrows useorgentry", "click btn_assingcancel"));
        // Adds a checked journal row for org 40 with a debit of 10. Row 2 (org 40) then fails only
        // because of its non-zero balance.
        Store.get().loadJson("{\"cas_bankjournal\": [{\"id\": 9, \"org\": 40, \"accountbank\": 100, \"currency\": 2, \"debitamount\": 10, \"ischeck\": true}]}");
        run("selectrows useorgentry 2");
        assertEquals(List.of("error: 日记账余额不为0不允许取消分配。", "click btn_assingcancel cancelled"), run("click btn_assingcancel"));
        // Nothing is cancelled, so all three assignments of account 100 remain.
        assertEquals(List.of("100-20", "100-30", "100-40"), rows("bd_assigndata", "dataid", "useorg"));
    }

    @Test
    void cancellingRecordsTheOrgsThatHadUsedTheAccount() {
        // Rows 1 and 2 are orgs 30 and 40.
        run("do assigncancel", "selectrows useorgentry 1 2");
        assertEquals(List.of("success: 取消分配成功。"), run("click btn_assingcancel"));
        assertEquals(List.of(20L), useOrgs());
        assertEquals(List.of("100-20"), rows("bd_assigndata", "dataid", "useorg"));
        // org 40 never used the account: only org 30 is recorded
        assertEquals(List.of("100-30"), rows("am_unassign_org_u", "account", "useorg"));
        // assigned again and cancelled again, org 30 is not recorded twice
        Store.get().loadJson("{\"bd_assigndata\": [{\"id\": 2, \"entity\": \"am_accountbank\", \"dataid\": 100, \"useorg\": 30}]}");
        // Reopening the page lists orgs 20 and 30 again, so row 1 is org 30 once more.
        run("close", "do assigncancel", "selectrows useorgentry 1", "click btn_assingcancel");
        assertEquals(List.of("100-30"), rows("am_unassign_org_u", "account", "useorg"));
    }

    @Test
    void assignmentQueryButtonsCheckTheSelectionAndThePermission() {
        String query = run("item amtblassign_search").get(0);
        // The query page receives the selected ids and the login org 10 as useOrgId.
        assertTrue(query.startsWith("form am_assign_query opened") && query.contains("\"ids\":[100]") && query.contains("\"useOrgId\":10"), query);
        assertTrue(run("item amtblassign_searchorg").get(0).startsWith("form am_assign_query_inh opened"));
        run("select 100 101");
        assertEquals(List.of("error: 创建组织相同的数据才能批量分配查询。", "item amtblassign_searchorg cancelled"), run("item amtblassign_searchorg"));
        Store.get().loadJson("{\"am_accountbank\": [{\"id\": 103, \"number\": \"A103\", \"createorg\": 10, \"status\": \"C\", \"enable\": \"1\", \"ctrlstrategy\": \"5\"}],"
                + " \"bos_org_structure\": [{\"id\": 1, \"name\": \"总部资金组织\", \"org\": 10, \"view\": 1, \"isctrlunit\": false}]}");
        run("select 103");
        assertEquals("error: “控制策略”为“分配”类型的数据才能分配查询。", run("item amtblassign_searchorg").get(0));
        run("select 100");
        assertEquals("error: 使用组织【总部资金组织】不是管控单元，不能分配“控制策略”为【按管控单元自由分配】的基础数据。", run("item amtblassign_searchorg").get(0));
        run("user 2");
        // User 2 lacks both permissions. The two buttons check different permission items: account
        // query and bank account.
        assertEquals(List.of("tip: 您没有账户查询的分配查询操作的功能权限。", "item amtblassign_search cancelled"), run("item amtblassign_search"));
        assertEquals("tip: 您没有银行账户的分配查询操作的功能权限。", run("item amtblassign_searchorg").get(0));
    }

    @Test
    void assigningWritesAnAllocationLogPerOrgAccountAndCurrency() {
        // Picks the form-open line from the output. orElse("") lets the next assertion fail with
        // the output instead of an exception.
        String page = run("do assign").stream().filter(s -> s.startsWith("form am_assign_new opened")).findFirst().orElse("");
        assertTrue(page.contains("\"ids\":[100]"), page);
        run("nodes treeviewap 20 30", "select 100", "click btn_assign");
        // Writes one log row per org, account and currency: 2 orgs × 2 currencies of account 100
        // give 4 rows.
        assertEquals(List.of("20-100-1", "20-100-2", "30-100-1", "30-100-2"), rows("am_acctbanklog", "org", "accountbank", "currency"));
        assertEquals("allocation", Store.get().query("am_acctbanklog", null).get(0).getString("logtype"));
        assertTrue(run("click btn_amassign_query").get(0).startsWith("form am_assign_query opened"));
    }
}
