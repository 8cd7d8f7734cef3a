/*
 * Drives the management-transfer form of a bank account through a scripted host console. Each test
 * starts the same way: account 100 is selected in the account list and the managetransfer
 * operation is run on it, so the model and view hold a new transfer bill. The tests then read
 * three things: the bill's check entries through the model, the state of cards and controls
 * through the view, and the lines the console prints for each command. Store.get() holds the
 * shared data, so JSON loaded into it between commands changes what later refreshes, submits and
 * list queries see.
 */
package kd.tmc.am.formplugin.bankacct.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.tmc.am.formplugin.HostTest;

/** The management transfer of an account (am_management_transfer) and its list. */
class ManageTransferTest extends HostTest {
    /**
     * Commands run in order against the current view: list opens the account list, select marks
     * row 100 in it, and do managetransfer opens the transfer form that every test inspects.
     */
    @BeforeEach
    void transferOfAccount100() {
        data("examples/transfer.json");
        run("user 1", "org 10", "list am_accountbank", "select 100", "do managetransfer");
    }

    /**
     * Turns each row of an entry into one string of the given fields, joined by spaces. A basedata
     * value is shown by its primary key and anything else by String.valueOf, so an unset field
     * reads "null". For example, a useorgrentry row with org 20 and accountnewbill true gives "20
     * true".
     */
    private List<String> rows(String entry, String... fields) {
        return model().getEntryEntity(entry).stream().map(r -> Arrays.stream(fields)
                .map(f -> r.get(f) instanceof DynamicObject ? String.valueOf(((DynamicObject) r.get(f)).getPkValue()) : String.valueOf(r.get(f)))
                .collect(Collectors.joining(" "))).toList();
    }

    @Test
    void aNewTransferTakesTheAccountAndShowsItsChecks() {
        // The bill carries over the current org 10, the selected account 100 and user 1 from
        // setUp.
        DynamicObject bill = model().getDataEntity();
        assertEquals(List.of(10L, 100L, 1L), List.of(bill.getLong("originorg"), bill.getLong("accountbank"), bill.getLong("transferor")));
        assertEquals(List.of("10 true", "20 true", "30 false", "40 true"), rows("useorgrentry", "useorg", "accountnewbill"));
        // The target-org selector lists orgs 20 and 30; the origin org 10 is not among them.
        assertEquals(List.of("selector of targetorg: 2 rows", "  20 O20 华东资金组织", "  30 O30 华南资金组织"), run("f7 targetorg"));
        assertEquals(List.of("1张 false"), rows("inbusinessentry", "ib_checkresult", "ib_checkflag"));
        // Of the four balance cards, the two amounts and the count of one item fail their checks,
        // while the count of zero passes.
        assertEquals(List.of("¥300.00 false", "¥300.00 false", "1笔 false", "0笔 true"), rows("balanceentry", "be_checkresult", "be_checkflag"));
        assertEquals(List.of("有 false", "有 false"), rows("casfientry", "cf_checkresult", "cf_checkflag"));
        // A passing card and a failing card get different font colours on be_checkresult: card 3
        // passed and card 0 failed.
        assertEquals(Map.of("be_checkresult", Map.of("fc", "#701df0")), view().state("balanceentry").get("card[3]"));
        assertEquals(Map.of("be_checkresult", Map.of("fc", "#fb2323")), view().state("balanceentry").get("card[0]"));
        // the in-transit bills as configured: payments of the account in status B
        assertTrue(run("link ib_checkresult 0").contains("form list of cas_paybill opened ADDNEW with {\"isTrack\":true} filter [payeracctbank = 100, billstatus = B]"));
        // Payment 1 is the only row that matches the configured filter.
        assertEquals(List.of(1L), view().getListRows().stream().map(DynamicObject::getPkValue).toList());
        run("close");
        // Linking the second outstanding-item row opens the balance adjustment list with the
        // period id among its parameters; only the first output line is checked.
        String adjust = run("link cf_checkresult 1").get(0);
        assertTrue(adjust.startsWith("form list of cas_balanceadjust opened") && adjust.contains("\"periodId\":1"), adjust);
        run("close");
        // a refresh rebuilds its card from the data as it is now
        Store.get().loadJson("{\"bei_elecreceipt\": [{\"id\": 2, \"accountbank\": 100, \"ismatch\": false}]}");
        run("click btn_balance_refresh");
        // Once the unmatched receipt of account 100 is in the store, card 3 changes from "0笔 true"
        // to a failing count of one.
        assertEquals("1笔 false", rows("balanceentry", "be_checkresult", "be_checkflag").get(3));
    }

    @Test
    void inTransitBillsAndOutstandingItemsRefuseTheSubmit() {
        // Both failing checks are named in one message, and the submit is cancelled, so billstatus
        // stays A.
        assertEquals(List.of("message: 很抱歉！账户使用情况检查不通过，暂时无法提交。 存在在途业务 存在未达账项", "operation submit cancelled"), run("do submit"));
        assertEquals("A", model().getValue("billstatus"));
    }

    @Test
    void aJournalBalanceOrAMissingBalanceAdjustmentAsksFirstAndYesSubmits() {
        // Closes the bill from setUp and opens a new transfer for account 102. The checks of this
        // account do not block the submit; they only ask for a confirmation.
        run("close", "open am_management_transfer new id=102", "set targetorg 20");
        assertEquals(List.of("confirm: 温馨提醒 日记账余额不为0，管理权转让完成后将自动结转余额到目标组织。 "
                + "余额调节表存在缺失，管理权转让完成后原组织无法继续处理该账户的相关业务。 请确认是否继续？", "operation submit cancelled"), run("do submit"));
        // Answering no leaves the bill unsubmitted.
        run("answer no");
        assertEquals("A", model().getValue("billstatus"));
        // last month's balance adjustment is there now: only the journal balance is left to confirm
        Store.get().loadJson("{\"cas_balanceadjust\": [{\"id\": 1, \"org\": 10, \"accountbank\": 102, \"period\": 1}]}");
        // With the period-1 adjustment stored for org 10 and account 102, the confirmation no
        // longer has its missing-adjustment sentence.
        assertEquals("confirm: 温馨提醒 日记账余额不为0，管理权转让完成后将自动结转余额到目标组织。 请确认是否继续？", run("do submit").get(0));
        assertEquals(List.of("operation submit done"), run("answer yes"));
        // Reads the bill back as the first stored am_management_transfer row: it was submitted (B)
        // to org 20 for account 102.
        DynamicObject stored = Store.get().query("am_management_transfer", null).get(0);
        assertEquals(List.of("B", 20L, 102L), List.of(stored.getString("billstatus"), stored.getLong("targetorg"), stored.getLong("accountbank")));
        // After the submit, the balance refresh button is hidden.
        assertEquals(false, view().state("btn_balance_refresh").get("visible"));
    }

    @Test
    void theTransferListHasNoOriginOrgDefault() {
        // Bill 900 belongs to origin org 10, while the list is opened under org 20. It still shows
        // because the first filter column has an empty default.
        Store.get().loadJson("{\"am_management_transfer\": [{\"id\": 900, \"billno\": \"ZR1\", \"originorg\": 10, \"accountbank\": 100}]}");
        run("org 20", "list am_management_transfer");
        assertEquals("", view().getFilterColumns().get(0).getDefaultValue());
        assertEquals(List.of(900L), view().getListRows().stream().map(DynamicObject::getPkValue).toList());
    }

    @Test
    void aBadCheckConfigurationShowsAnErrorAndFailsItsCard() {
        // The saved condition names a field that the payment bill does not have, so the in-transit
        // query on refresh fails.
        Store.get().loadJson("{\"am_inbusiness_checkconfig\": [{\"id\": 1, \"entryentity\": [{\"billentity\": \"cas_paybill\", \"checkname\": \"在途付款单\","
                + " \"entityfieldkey\": \"payeracctbank\", \"savecondition_tag\": \"{\\\"expression\\\":\\\"nosuchfield = 1\\\"}\"}]}]}");
        assertEquals(List.of("error: 根据在途数据清单列表的配置查询业务单据失败，请检查配置。业务单据：付款单，账户字段名：payeracctbank。"),
                run("click btn_inbusiness_refresh"));
        // After the error, the in-transit card is reset to zero bills and still reads as failed.
        assertEquals(List.of("0张 false"), rows("inbusinessentry", "ib_checkresult", "ib_checkflag"));
    }
}
