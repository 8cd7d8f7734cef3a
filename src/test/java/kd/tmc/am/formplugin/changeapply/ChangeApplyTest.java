/*
 * Tests the account change application. The tests cover the change fields a new bill offers for
 * its accounts, and how a chosen field's before and after values and names are filled through the
 * default-value dialog or basedata selectors. They also cover the configuration of offered fields
 * and the list of applications. setUp loads change.json and sets user 1 and org 10; most tests
 * open a new bill with accountbank ids passed as a parameter.
 */
package kd.tmc.am.formplugin.changeapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboItem;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.formplugin.HostTest;

class ChangeApplyTest extends HostTest {
    @BeforeEach
    void setUp() {
        data("examples/change.json");
        run("user 1", "org 10");
    }

    /**
     * Returns a combo's items as value=caption strings. The unchecked cast relies on the
     * comboitems state being a list of ComboItem.
     */
    @SuppressWarnings("unchecked")
    private Set<String> items(String combo) {
        return ((List<ComboItem>) view().state(combo).get("comboitems")).stream().map(i -> i.getValue() + "=" + i.getCaption()).collect(Collectors.toSet());
    }

    /**
     * Returns only the item values, cut at the first '=', so a value must not itself contain '='.
     */
    private Set<String> keys(String combo) {
        return items(combo).stream().map(i -> i.substring(0, i.indexOf('='))).collect(Collectors.toSet());
    }

    /** The change row's before and after values with their names. */
    private List<Object> row(int row) {
        // The values come in this order: field caption, before value, before name, after value,
        // after name.
        return List.of(model().getValue("e_changefieldname", row), model().getValue("e_beforechange", row), model().getValue("e_beforechangename", row),
                model().getValue("e_afterchange", row), model().getValue("e_afterchangename", row));
    }

    /** The fields offered for an account of any kind, and these. */
    private static Set<String> offered(String... more) {
        // Starts from the fields offered for every account kind and adds the extra ones. A HashSet
        // copy is needed because Set.of cannot be added to.
        Set<String> fields = new java.util.HashSet<>(Set.of("acctname", "acctstyle", "opendate", "isdefaultpay", "acctproperty", "acctmanageamt",
                "settlementtype", "managecurrency"));
        fields.addAll(List.of(more));
        return fields;
    }

    @Test
    void newBillOffersTheConfiguredFieldsThatApplyToItsAccounts() {
        // A new bill takes its company from org 10.
        run("open am_changeapply new accountbank=[100]");
        assertEquals(10L, ((DynamicObject) model().getValue("company")).getPkValue());
        // Account 100 adds currency and bankinterface to the common fields.
        assertEquals(offered("currency", "bankinterface"), keys("e_changefield"));
        assertTrue(items("e_changefield").contains("acctmanageamt=账户管理费金额"));
        run("close", "open am_changeapply new accountbank=[102]");
        assertEquals(offered(), keys("e_changefield"), "an inner account");
        run("close", "open am_changeapply new accountbank=[104]");
        assertEquals(offered("bankinterface", "relatedsettleacct"), keys("e_changefield"), "an e-payment account");
        // Accounts 100 and 103 together get only the common set, although 100 alone gets two more
        // fields.
        run("close", "open am_changeapply new accountbank=[100,103]");
        assertEquals(offered(), keys("e_changefield"), "both kinds");
    }

    @Test
    void chosenFieldsShowTheirValuesAndNames() {
        // For a text field, the typed after-name also becomes the after value. Both the before
        // value and the before name are the account's current name.
        run("open am_changeapply new accountbank=[100]", "addrow entryentity", "set e_changefield acctname", "set e_afterchangename 新户名");
        assertEquals(List.of("账户名称", "总部基本户", "总部基本户", "新户名", "新户名"), row(0));
        // A combo field is set through the dialog: the after value stores the item key and the
        // after name its caption.
        run("addrow entryentity", "set e_changefield acctstyle", "click e_afterchange", "set comboxvalue normal", "click btnok");
        assertEquals(List.of("账户类别", "basic", "基本存款账户", "normal", "一般存款账户"), row(1));
        run("addrow entryentity", "set e_changefield opendate", "click e_afterchange", "set datevalue 2024-03-01", "click btnok");
        assertEquals(List.of("开户日期", "2024-01-10", "2024-01-10", "2024-03-01", "2024-03-01"), row(2));
        // Org 10 already has 6222002 as its default payer, so making 6222001 the default asks for
        // confirmation; cancelling leaves the after value false.
        run("addrow entryentity", "set e_changefield isdefaultpay", "click e_afterchange", "set comboxvalue true");
        assertTrue(run("click btnok").contains("confirm: 当前资金组织已设置银行账号“6222002”为默认付款户，请确认是否要变更银行账号“6222001”做为默认付款户？"));
        run("answer cancel");
        assertEquals(List.of("默认付款户", "false", "否", "false", "否"), row(3));
        // Typing a name for a non-text field is refused, and the after value is left as an empty
        // string.
        assertEquals(List.of("tip: 非文本类型不支持直接输入"), run("set e_afterchangename 是"));
        assertEquals("", model().getValue("e_afterchange", 3));
        // An apply date after today is refused.
        assertEquals(List.of("tip: 申请日期不能大于当前日期"), run("set applydate 2099-01-01"));
    }

    @Test
    void defaultValueDialogOffersTheFieldsValuesAndReturnsTheChosenOne() {
        run("open am_changeapply new accountbank=[100]", "addrow entryentity", "set e_changefield bankinterface");
        // The before name joins the interface name and its version key with two spaces.
        assertEquals("工商银行直联  ICBC_V1", model().getValue("e_beforechangename"));
        run("click e_afterchange");
        assertEquals("am_changeapply_cdv", view().getEntity());
        // The dialog offers the interface versions as its combo items, and datevalue is hidden for
        // this field.
        assertEquals(Set.of("CMB_V2=招商银行直联  CMB_V2", "ICBC_V1=工商银行直联  ICBC_V1"), items("comboxvalue"), "no e-CNY version for a normal account");
        assertEquals(false, view().state("datevalue").get("visible"));
        run("set comboxvalue null");
        // An empty choice is refused. A chosen value closes the dialog returning its key, and the
        // bill then shows its caption as the after name.
        assertEquals(List.of("tip: 请选择默认值"), run("click btnok"));
        assertTrue(run("set comboxvalue CMB_V2", "click btnok").contains("form am_changeapply_cdv closed, returned \"CMB_V2\""));
        assertEquals("招商银行直联  CMB_V2", model().getValue("e_afterchangename"));
        run("addrow entryentity", "set e_changefield additionalproperty", "click e_afterchange");
        // additionalproperty offers the account types of the interface chosen just before, CMB_V2.
        assertEquals(Set.of("01=对公户"), items("comboxvalue"), "the account types of the new bank interface");
    }

    @Test
    void basedataValuesAreChosenInTheirSelectors() {
        run("open am_changeapply new accountbank=[100]", "addrow entryentity", "set e_changefield acctproperty");
        assertTrue(run("click e_afterchange").contains("selector of e_basedata: 1 rows"), "leaf account properties only");
        run("pick 2");
        // The chosen property fills both the after value and the after name.
        assertEquals(List.of("账户用途", "结算账户", "结算账户", "基本存款账户", "基本存款账户"), row(0));
        run("addrow entryentity", "set e_changefield managecurrency");
        assertEquals("selector of e_basedata: 2 rows", run("click e_afterchange").get(0), "the leaf filter served the earlier click only");
        run("set e_changefield currency", "click e_afterchange");
        // Picking currency 2 alone is refused. Picking currencies 1 and 2 is accepted, and their
        // names are joined with the full-width semicolon.
        assertTrue(run("pick 2").contains("tip: 只能增加币种，不能减少币种。"));
        run("click e_afterchange", "pick 1 2");
        assertEquals("人民币；美元", model().getValue("e_afterchange", 1));
        // Account 104 is reopened on its own, because relatedsettleacct is offered only for its
        // kind.
        run("close", "open am_changeapply new accountbank=[104]", "addrow entryentity", "set e_changefield relatedsettleacct");
        List<String> shown = run("click e_afterchange");
        assertEquals(List.of("selector of e_relatedsettleacct: 3 rows", "  100 6222001 总部基本户", "  105 6222006 财务公司户", "  200 6228001 华东基本户"), shown,
                "no inner, closed or e-payment account, nor one related to another e-payment account");
    }

    @Test
    void settlementTypesAreChosenTogetherAndTheirNamesJoined() {
        run("open am_changeapply new accountbank=[100]", "addrow entryentity", "set e_changefield settlementtype");
        // The settlement-type selector takes several rows at once.
        assertEquals("selector of e_settlementtype: 2 rows", run("click e_afterchange").get(0));
        run("pick 1 2");
        // The before value keeps the current 电汇, and the after value and name join both chosen
        // types.
        assertEquals(List.of("结算方式", "电汇", "电汇", "电汇；票汇", "电汇；票汇"), row(0));
    }

    @Test
    void configurationStoresTheChosenFieldsWithTheirNames() {
        // A new configuration takes company 10.
        run("open am_changeapply_config new");
        assertEquals(10L, ((DynamicObject) model().getValue("company")).getPkValue());
        assertTrue(items("showfields").containsAll(Set.of("acctname=账户名称", "currency=币别", "managecurrency=账户管理费币种")));
        // createorg, closedate and entry are not among the offered fields.
        assertTrue(!keys("showfields").contains("createorg") && !keys("showfields").contains("closedate") && !keys("showfields").contains("entry"));
        run("set showfields acctname,opendate,currency", "do save");
        // The saved configuration is the stored row whose id is not 1. Its description joins the
        // captions in the chosen order with the full-width semicolon.
        DynamicObject saved = Store.get().query("am_changeapply_config", new QFilter[]{new QFilter("id", "!=", 1L)}).get(0);
        assertEquals("账户名称；开户日期；币别", saved.getString("showfieldsdesc"));
    }

    @Test
    void listViewsTheAccountOfOneApplicationAndKeepsItsDefaultsUnlessOpenedFromAnAccount() {
        run("list am_changeapply");
        // The default filters keep only application 21.
        assertEquals(List.of(21L), view().getListRows().stream().map(DynamicObject::getPkValue).toList(), "this org, this month");
        run("select 21 22");
        // viewbankacct needs exactly one selected row; with two selected it gives a tip.
        assertTrue(run("do viewbankacct").contains("tip: 请选择单条数据执行。"));
        run("select 22");
        assertTrue(run("do viewbankacct").contains("form am_accountbank opened VIEW pk 101"));
        // Opened with from=am_accountbank, the list shows all three applications.
        run("close", "close", "list am_changeapply from=am_accountbank");
        assertEquals(3, view().getListRows().size());
    }
}
