/*
 * Drives a form where a user picks one bank account and cancels its assignment to some of its
 * using organizations. When the form opens, the account is taken from the form's custom
 * parameters. Binding then fills the use-organization grid and three check card entries:
 * in-transit bills, balances, and outstanding reconciliation records. The cards are rebuilt
 * whenever the account changes, an organization cell is clicked, a refresh button is pressed, or
 * cancellation is attempted. The cancel button is first validated in beforeClick, which reloads
 * the cards and blocks the click if any blocking card row has its flag false. click then runs
 * cancelAssign in a transaction, records the cancelled organizations and reloads the form. The
 * page cache is shared between steps: "accountbank" holds the allowed account keys for the F7
 * filter, and "checkInfoResult" holds serialized filters per bill entity for opening the
 * in-transit bills.
 */
package kd.tmc.am.formplugin.bankacct;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.basedata.CancelAssignResult;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.exception.KDBizException;
import kd.bos.ext.tmc.utils.helper.ConditionFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportShowParameter;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.compiler.CRConditionCompiler;
import kd.bos.service.botp.convert.compiler.ConvertRuleCompiler;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.am.common.enums.AmBalanceCheckItemEnum;
import kd.tmc.am.common.enums.AmOutStandingCheckItemEnum;
import kd.tmc.am.common.helper.AccountBankHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.helper.PeriodHelper;
import kd.tmc.fbp.common.helper.CasBusinessHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 银行账户取消分配编辑界面
 */
public class BankAccountAssignCancelEdit extends AbstractTmcBillEdit implements HyperLinkClickListener, ClickListener, CellClickListener{

    /**
     * Logs failures of the configured in-transit queries in loadInBusinessCard and of the
     * cancellation call in cancelAssign.
     */
    private static Log LOGGER = LogFactory.getLog(BankAccountAssignCancelEdit.class);
    // 业务项辅助项id
    private static final String F_BASE_DATA_ID = "fbasedataid";
    private static final String ID = "id";
    /**
     * Custom parameter key that createCustomParams sends to the bank transaction detail, receipt
     * and balance lists.
     */
    private static final String COMPANY = "company";
    // 组织
    private static final String ORG = "org";
    /*
     * 警示色: #fb2323 (红色)
     * 参考警示色: #701df0 (紫色)
     * */
    private static final String COLOR_RED = "#fb2323";
    /**
     * setControlCssStyle paints a card's result text with COLOR_BLUE when its check flag is true
     * and with COLOR_RED when the flag is false.
     */
    private static final String COLOR_BLUE = "#701df0";

    /**
     * Registers the F7 filter, the card hyperlinks, the four buttons and the grid cell listener.
     * The cell listener is how picking use-organization rows re-runs the checks.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addAccountF7SelectListener();// 银行账户过滤
        addCardEntryHyperClickListener();// 在途业务清单、余额、未达记录等链接单据事件监听
        // All four buttons are handled in click. btn_assingcancel is also intercepted in
        // beforeClick, which can cancel it before click runs.
        addClickListeners("btn_inbusiness_refresh", "btn_balance_refresh", "btn_casfi_refresh", "btn_assingcancel");
        EntryGrid entryGrid = getControl("useorgentry");
        entryGrid.addCellClickListener(this);//点击组织加载下面的信息
    }

    /**
     * Seeds the account from the custom parameters so that afterBindData has an account to build
     * organization rows and cards for.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // process base info
        processBaseInfo();
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The use-organization grid is rebuilt first because every check loader reads the selected
        // rows of that grid through getEntrySelectOrgId.
        processUseOrgEntry();
        processAccountCheckInfo();
    }

    /**
     * Only the cancel button is validated here. Setting cancel stops the click event, so
     * cancelAssign never runs when beforeCancelAssign reports a problem.
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        Control source = (Control)evt.getSource();
        String operateKey = source.getKey();
        boolean result = true;
        switch (operateKey) {
            case "btn_assingcancel":// 取消分配
                // 取消分配前组织勾选、账户校验
                result = this.beforeCancelAssign();
                if (!result) {
                    evt.setCancel(true);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Refresh buttons reload a single card group each. The cancel button runs the full
     * cancellation and then reloads the whole form.
     */
    @Override
    public void click(EventObject evt) {
        Control source = (Control)evt.getSource();
        String operateKey = source.getKey();
        IFormView view = this.getView();
        boolean result;
        switch (operateKey) {
            case "btn_inbusiness_refresh":// 在途业务清单刷新
                // 加载在途业务单据数量
                this.loadInBusinessCard();
                break;
            case "btn_balance_refresh":// 日记账余额-银企对账单数据 刷新
                this.loadBalanceBusinessCard();
                break;
            case "btn_casfi_refresh":// 未达记录的刷新
                this.loadCasFiCheckCard();
                break;
            case "btn_assingcancel":// 取消分配
                // cancelAssign either returns true or throws KDBizException. The reload and the
                // success notice therefore run only after a successful cancellation.
                result = cancelAssign();
                if (result) {
                    // 重新加载使用组织
                    this.processUseOrgEntry();
                    // 数据加载
                    this.processAccountCheckInfo();
                    // 取消分配成功
                    view.showSuccessNotification(ResManager.loadKDString("取消分配成功。","BankAccountAssignCancelEdit_4",
                            "tmc-am-formplugin", new Object[0]));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only a change of accountbank reacts. It discards the organization rows and rebuilds every
     * card for the new account.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        switch (key) {
            case "accountbank":
                // 加载使用组织
                this.processUseOrgEntry();
                // 初始加载,分配状态校验数据
                this.processAccountCheckInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Acts only when the source is a card entry and at least one organization row is selected.
     * Clicks with no selected organization do nothing. The field name identifies which card group
     * was clicked, and the row's check type picks the form to open.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String key = event.getFieldName();
        int rowIndex = event.getRowIndex();
        if (event.getSource() instanceof CardEntry && EmptyUtil.isNoEmpty(this.getEntrySelectOrgId())) {
            CardEntry cardEntry = (CardEntry)event.getSource();

            DynamicObject currentRowEntry = getModel().getEntryRowEntity(cardEntry.getKey(), rowIndex);
            switch (key) {
                // In-transit rows store the bill entity number as their check type, so it doubles
                // as the key into the filters cached by loadInBusinessCard.
                case "ib_checkresult":// 在途业务清单链接
                    String itemType = currentRowEntry.getString("ib_checktype");
                    // 按缓存的查询条件打开业务单据列表
                    showRelaBillForm(itemType);
                        break;
                case "be_checkresult":// 日记账余额-银企账单余额，银企账单明细，银企交易单
                    itemType = currentRowEntry.getString("be_checktype");
                    // Each of the four balance types opens its own report or list. A type that
                    // matches none of them opens nothing.
                    if (StringUtils.equals(itemType, AmBalanceCheckItemEnum.DAILY_JOURNAL_BALANCE.getValue())) {
                        showListForm("cas_bankjournalformrpt");
                        break;
                    }
                    if (StringUtils.equals(itemType, AmBalanceCheckItemEnum.BEI_BALANCE.getValue())) {
                        showListForm("bei_bankbalance");
                        break;
                    }
                    if (StringUtils.equals(itemType, AmBalanceCheckItemEnum.BEI_TRANS_DETAIL.getValue())) {
                        showListForm("bei_transdetail");
                        break;
                    }
                    if (StringUtils.equals(itemType, AmBalanceCheckItemEnum.BEI_ELECT_RECEIPT.getValue())) {
                        showListForm("bei_elecreceipt");
                        break;
                    }
                    break;
                case "cf_checkresult":// 未达记录
                    // 获取当前行的业务项（日记账和需要核对的单据）
                    itemType = currentRowEntry.getString("cf_checktype");
                    // 日记账
                    if (StringUtils.equals(itemType, AmOutStandingCheckItemEnum.BANK_JOURNAL.getValue())) {
                        // Both the journal and the statement rows open the same form.
                        // createCustomParams gives it the selected organizations and a this-month
                        // date filter.
                        showListForm("cas_bankvccheck");
                        break;
                    }
                    if (StringUtils.equals(itemType, AmOutStandingCheckItemEnum.BANK_STATEMENT.getValue())) {
                        showListForm("cas_bankvccheck");
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The checkbox column "0", useorg and seq all reload every card for the current selection.
     * Clicks on other columns are ignored.
     */
    @Override
    public void cellClick(CellClickEvent cellClickEvent) {
        String fieldKey = cellClickEvent.getFieldKey();
        switch (fieldKey) {
            case "0":// 第一个checkbox
            case "useorg":
            case "seq":
                // 使用组织选择后校验账户分配状态等数据
                this.processAccountCheckInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Left empty; it is required by CellClickListener.
     */
    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }

    /**
     * 银行账户取消分配前校验数据
     * @return 返回存在的异常数据
     */
    private String verifyErrorCheckInfo(){
        // Reads only the card rows already in the model and runs no queries, so it depends on
        // beforeCancelAssign having just reloaded them. It returns an empty string when nothing
        // blocks cancellation, and otherwise one message per failing group joined by CRLF. For
        // example, a pending in-transit bill plus a journal balance yields two lines.
        StringBuilder tips = new StringBuilder();
        // 查询在途业务卡片数量
        DynamicObjectCollection cardEntities =  getModel().getEntryEntity("inbusinessentry");
        if (EmptyUtil.isNoEmpty(cardEntities)) {
            // 查询是否存在在途业务
            boolean inBusinessCheck = cardEntities.stream().anyMatch(e -> {
                // A row's flag is false when its configured bill count is above zero, and also
                // when its query failed. A broken configuration row therefore blocks cancellation
                // as well.
                return !e.getBoolean("ib_checkflag");
            });
            if(inBusinessCheck){
                tips.append(ResManager.loadKDString("存在在途业务不允许取消分配。", "BankAccountAssignCancelEdit_0",
                        "tmc-am-formplugin", new Object[0]));
            }
        }
        // 查询日记账余额是否为0
        cardEntities =  getModel().getEntryEntity("balanceentry");
        if (EmptyUtil.isNoEmpty(cardEntities)) {
            // 查询日记账余额是否为0
            boolean dailyJournalBalanceCheck = cardEntities.stream().filter(e ->
                    StringUtils.equals(e.getString("be_checktype"),  AmBalanceCheckItemEnum.DAILY_JOURNAL_BALANCE.getValue()))
                    .anyMatch(e -> !e.getBoolean("be_checkflag"));
            if(dailyJournalBalanceCheck){
                if (tips.length() > 0) {
                    tips.append("\r\n");
                }
                tips.append(ResManager.loadKDString("日记账余额不为0不允许取消分配。", "BankAccountAssignCancelEdit_1",
                        "tmc-am-formplugin", new Object[0]));
            }
        }
        // 查询未达记录是否存在未达数据
        cardEntities =  getModel().getEntryEntity("casfientry");
        if (EmptyUtil.isNoEmpty(cardEntities)) {
            // 查询未达记录是否存在日记账未达数据
            boolean bankJournalCheck = cardEntities.stream().filter(e ->
                    StringUtils.equals(e.getString("cf_checktype"), AmOutStandingCheckItemEnum.BANK_JOURNAL.getValue()))
                    .anyMatch(e -> !e.getBoolean("cf_checkflag"));
            if(bankJournalCheck){
                if (tips.length() > 0) {
                    tips.append("\r\n");
                }
                tips.append(ResManager.loadKDString("日记账存在未勾对的数据不允许取消分配。", "BankAccountAssignCancelEdit_2",
                        "tmc-am-formplugin", new Object[0]));
            }
        }
        return tips.toString();
    }


    /**
     * 处理账户对应检查数据
     */
    private void processAccountCheckInfo() {
        // 在途业务检查
        this.loadInBusinessCard();
        // 日记账、银企对账单数据
        this.loadBalanceBusinessCard();
        // 未达记录
        this.loadCasFiCheckCard();
        // 处理检查卡片图片
        processAccountCheckInfoImg();
    }

    /**
     * Rebuilds the use-organization grid from scratch. Rows the user had ticked before are
     * dropped.
     */
    private void processUseOrgEntry() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        String entryKey = "useorgentry";
        DynamicObjectCollection useOrgEntries = dataEntity.getDynamicObjectCollection(entryKey);
        // Clearing happens before the account check so that an empty account leaves an empty grid.
        useOrgEntries.clear();

        // 查询选中的账户可用组织信息
        DynamicObject bankAccount = dataEntity.getDynamicObject("accountbank");
        if (EmptyUtil.isEmpty(bankAccount)) {
            // 刷新数据
            getView().updateView(entryKey);
            return;
        }
        long bankAccountId = bankAccount.getLong(ID);
        // The candidate organizations come from AccountBankHelper.getUserAuthorityOrgs. The
        // account's createorg is filtered out so the owning organization is never offered for
        // cancellation, which requires createorg to be set on the account.
        Set<Long> useOrgIds = AccountBankHelper.getUserAuthorityOrgs(bankAccountId);
        // 加载组织
        if (!CollectionUtils.isEmpty(useOrgIds)) {
            // 过滤排除银行账户主组织的数据。
            useOrgIds.stream().filter(orgId -> orgId != bankAccount.getDynamicObject("createorg").getLong(ID))
                    .forEach(orgId ->{
                        // 添加使用组织行
                        useOrgEntries.addNew();
                        // 设置组织
                        getModel().setValue("useorg", orgId, useOrgEntries.size() - 1);
                    });
        }
        // The grid is refreshed on both paths, empty account or filled rows.
        getView().updateView(entryKey);
    }

    // 加载校验提示图标
    private void processAccountCheckInfoImg() {
        // 在途业务判断卡片是否存在
        Control inBusinessImg = this.getView().getControl("inbusinessimg");
        // Only this image is null-checked; balanceimg and casfiimg are expected to exist on the
        // form. All three images get the same icon, whatever the check results are.
        if (inBusinessImg != null) {
            ((Image) inBusinessImg).setUrl("/kingdee/tmc/images/pc/icon/lable/zjy_risk1_40_40.png");
        }
        // 日记账余额-银企对账单余额
        Image balanceImg = this.getView().getControl("balanceimg");
        balanceImg.setUrl("/kingdee/tmc/images/pc/icon/lable/zjy_risk1_40_40.png");
        // 未达记录，日记账的未达清单
        Image casfiImg = this.getView().getControl("casfiimg");
        casfiImg.setUrl("/kingdee/tmc/images/pc/icon/lable/zjy_risk1_40_40.png");
    }


    /**
     * 加载日记账、银行对账单的未达记录数据
     */
    private void loadCasFiCheckCard() {
        // Builds one card per outstanding-check item for the selected organizations. Without an
        // account it just empties the entry.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObject bankAccount = dataEntity.getDynamicObject("accountbank");
        String entryKey = "casfientry";
        DynamicObjectCollection cardEntries = dataEntity.getDynamicObjectCollection(entryKey);
        if(EmptyUtil.isEmpty(bankAccount)) {
            cardEntries.clear();
            this.getView().updateView(entryKey);
            return;
        }
        // 有/无 展示
        String haveText = ResManager.loadKDString("有", "BankAcctManageTransferEdit_1", "tmc-am-formplugin", new Object[0]);
        String noneText = ResManager.loadKDString("无", "BankAcctManageTransferEdit_2", "tmc-am-formplugin", new Object[0]);
        // 组织信息
        Set<Long> orgIds = getEntrySelectOrgId();
        // Clearing before adding keeps repeated refreshes from stacking duplicate cards.
        cardEntries.clear();
        // 加载业务项
        for (AmOutStandingCheckItemEnum item : AmOutStandingCheckItemEnum.values()) {
            String itemName = item.getName();// 业务项名称
            String itemType = item.getValue();// 业务项标识
            switch (item){
                case BANK_JOURNAL:// 日记账
                    boolean bankJournalIsCheck =  EmptyUtil.isNoEmpty(orgIds) &&
                            CasBusinessHelper.bankJournalIsCheck(orgIds, bankAccount.getPkValue());
                    // 是否已勾兑
                    addCardEntry(entryKey,itemType,itemName,bankJournalIsCheck ? haveText : noneText, !bankJournalIsCheck);
                    break;
                case BANK_STATEMENT: // 银行对账单
                    // Same rule as the journal row. A statement row's flag does not block
                    // cancellation in verifyErrorCheckInfo, but it is still colored.
                    boolean bankStatementIsCheck =  EmptyUtil.isNoEmpty(orgIds) &&
                            CasBusinessHelper.bankStatementIsCheck(orgIds, bankAccount.getPkValue());
                    addCardEntry(entryKey,itemType,itemName,bankStatementIsCheck ? haveText : noneText, !bankStatementIsCheck);
                    break;
                default:
                    break;
            }
        }
        this.getView().updateView("casfientry");
    }

    /**
     * 加载日记账余额、银企对账单的未达项数据
     */
    private void loadBalanceBusinessCard() {

        // Builds one card per balance item. Journal and bank-side balances can produce one row per
        // currency, and the counts produce one row each. Without an account it just empties the
        // entry.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObject bankAccount = dataEntity.getDynamicObject("accountbank");
        String entryKey = "balanceentry";
        DynamicObjectCollection cardEntries = dataEntity.getDynamicObjectCollection(entryKey);
        if(EmptyUtil.isEmpty(bankAccount)) {
            cardEntries.clear();
            this.getView().updateView(entryKey);
            return;
        }

        long bankAccountId = bankAccount.getLong(ID);
        DynamicObjectCollection currencies = bankAccount.getDynamicObjectCollection("currency");
        // Restricts the detail and receipt counts to this account. Those counts are not limited by
        // the selected organizations.
        QFilter accountFilter = new QFilter("accountbank", "=", bankAccountId);

        // The bank-side balance service is queried as of today.
        Date date = DateUtils.getCurrentDate();
        // The "{0}笔" pattern shows counts; for example, 3 unmatched details become "3笔".
        String showText = ResManager.loadKDString("{0}笔", "BankAcctManageTransferEdit_3", "tmc-am-formplugin", new Object[0]);

        // 组织信息
        Set<Long> orgIds = getEntrySelectOrgId();
        cardEntries.clear();
        // 加载业务项
        for (AmBalanceCheckItemEnum item : AmBalanceCheckItemEnum.values()) {
            // Item name and value become the card's display name and its type code. The type code
            // is what hyperLinkClick and verifyErrorCheckInfo compare against.
            String itemName = item.getName();// 业务项名称
            String itemType = item.getValue();// 业务项标识
            switch (item){
                case DAILY_JOURNAL_BALANCE:// 日记账余额
                    // The AtomicBoolean lets processBalanceCardEntry report back from inside its
                    // lambda whether it added any currency row. If it stays true, a single "0" row
                    // with flag true is added instead.
                    AtomicBoolean journalBalanceEmpty = new AtomicBoolean(true);
                    // The journal is queried only when organizations are selected and the account
                    // has currencies. Otherwise the fallback "0" row appears.
                    if(EmptyUtil.isNoEmpty(orgIds) && EmptyUtil.isNoEmpty(currencies)){
                        // Currency rows with an empty base data link are skipped, so only real
                        // currency ids reach the journal query.
                        List<Long> currencyIdList = currencies.stream().filter(c -> EmptyUtil.isNoEmpty(c.getDynamicObject(F_BASE_DATA_ID)))
                                .map(c -> c.getDynamicObject(F_BASE_DATA_ID).getLong("id")).collect(Collectors.toList());
                        // 日记账
                        Map<String, BigDecimal> balanceMap = CasBusinessHelper.getJournalBalanceBatch(orgIds,
                                Collections.singletonList(bankAccountId), currencyIdList);
                        // 日记账余额
                        processBalanceCardEntry(balanceMap, currencies, entryKey, item, journalBalanceEmpty);
                    }
                    if(journalBalanceEmpty.get()){
                        // 无余额时显示0
                        addCardEntry(entryKey,itemType,itemName, "0", true);
                    }
                    break;
                case BEI_BALANCE:// 银企对账单余额
                    AtomicBoolean beiBalanceEmpty = new AtomicBoolean(true);
                    // The bank-side balance is queried for the account alone, whatever
                    // organizations are selected. It is skipped only when the account has no
                    // currencies.
                    if(EmptyUtil.isNoEmpty(currencies)){
                        // 银企对账单余额，key为账户-币种，成功查询才有数据
                        Map<String, BigDecimal> balanceResultMap = (Map<String, BigDecimal>) DispatchServiceHelper.
                                invokeBizService("tmc", "bei",
                                "bankService", "queryBalanceBatch",
                                new Object[] {Collections.singletonList(bankAccountId), date});
                        // The returned map is keyed "account-currency"; processBalanceCardEntry
                        // keeps only keys for this account and its currencies.
                        processBalanceCardEntry(balanceResultMap, currencies, entryKey, item, beiBalanceEmpty);
                    }
                    if(beiBalanceEmpty.get()){
                        // 无余额时显示0
                        addCardEntry(entryKey,itemType,itemName, "0", true);
                    }
                    break;
                case BEI_TRANS_DETAIL:// 银企交易明细
                    // A detail counts as unmatched if any one of the three flags is "0". It is
                    // combined with accountFilter by AND through the filter array.
                    QFilter transDetailsNotMatchFilter = new QFilter("receredtype", "=", "0");
                    transDetailsNotMatchFilter.or(new QFilter("ismatchereceipt", "=", "0"));
                    transDetailsNotMatchFilter.or(new QFilter("isdowntobankstate", "=", "0"));
                    // Only ids are loaded; the array length is the count shown on the card.
                    DynamicObject[] details = BusinessDataServiceHelper.load("bei_transdetail_cas", "id",
                            new QFilter[]{accountFilter,transDetailsNotMatchFilter});
                    int transDetailCount = details.length;
                    // The flag is true only for a zero count. For example, 3 details give "3笔" in
                    // red.
                    addCardEntry(entryKey,itemType,itemName, MessageFormat.format(showText, transDetailCount + ""), transDetailCount == 0);
                    break;
                case BEI_ELECT_RECEIPT:// 电子回单
                    // Receipts count as unmatched when ismatch is "0", restricted to the same
                    // account.
                    DynamicObject[] electReceipts = BusinessDataServiceHelper.load("bei_elecreceipt", "id",
                            new QFilter[]{accountFilter, new QFilter("ismatch", "=", "0")});
                    int electReceiptCount = electReceipts.length;
                    addCardEntry(entryKey,itemType,itemName, MessageFormat.format(showText, electReceiptCount + ""), electReceiptCount == 0);
                    break;
                default:
                    break;
            }
        }
        // Pushes the rebuilt balance cards to the client.
        this.getView().updateView("balanceentry");
    }

    /**
     * Turns a balance map into one card per currency held by the account, with flag false. For
     * journal keys "org-account-currency" it sums amounts across organizations. For bank keys
     * "account-currency" it keeps one amount per currency. For example, with account 5, the keys
     * "101-5-1"=100 and "102-5-1"=50 give a single currency-1 card showing 150. It sets isEmpty to
     * false once any card is added.
     */
    private void processBalanceCardEntry(Map<String, BigDecimal> balanceMap,
                                         DynamicObjectCollection currencies,
                                         String entryKey,
                                         AmBalanceCheckItemEnum item,
                                         AtomicBoolean isEmpty) {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObject bankAccount = dataEntity.getDynamicObject("accountbank");
        long bankAccountId = bankAccount.getLong(ID);
        String itemType = item.getValue();// 业务项标识
        String itemName = item.getName();// 业务项名称
        // 币种与金额对象
        Map<Long, DynamicObject> idAndCurrencyMap = currencies.stream()
                .filter(c -> EmptyUtil.isNoEmpty(c.getDynamicObject(F_BASE_DATA_ID)))
                .collect(Collectors.toMap(dy -> dy.getDynamicObject(F_BASE_DATA_ID).getLong(ID), o -> o, (o1, o2) -> o1, HashMap::new));

        Map<Long, Pair<BigDecimal, DynamicObject>> currencyIdAndBalanceMap = new HashMap<>(16);
        // 存在添加余额
        if(!CollectionUtils.isEmpty(balanceMap)){
            // Any returned entry that passes the checks below produces a card, a zero amount
            // included.
            balanceMap.forEach((key, val) -> {
                // 日记账key:组织id-银行账户id-币种id，银企对账单key:银行账户id-币种id
                String[] keys = key.split("-");
                switch (item){
                    case DAILY_JOURNAL_BALANCE:// 日记账余额
                        // Journal keys need at least three parts. Entries for another account, for
                        // a currency not on this account, or with an empty value are skipped.
                        if(keys.length > 2 && StringUtils.isNotEmpty(keys[2])
                                && StringUtils.isNotEmpty(keys[1])){
                            DynamicObject dy = idAndCurrencyMap.get(Long.parseLong(keys[2]));
                            if(EmptyUtil.isNoEmpty(dy) && EmptyUtil.isNoEmpty(val)
                                    && Long.parseLong(keys[1]) == bankAccountId){
                                DynamicObject currency = dy.getDynamicObject(F_BASE_DATA_ID);
                                Pair<BigDecimal, DynamicObject> pair = currencyIdAndBalanceMap.get(currency.getLong(ID));
                                if(pair == null){
                                    pair = Pair.of(val, currency);
                                }else{
                                    // Balances of the same currency from different organizations
                                    // are added together.
                                    pair = Pair.of(pair.getKey().add(val), currency);
                                }
                                currencyIdAndBalanceMap.put(currency.getLong(ID), pair);
                            }
                        }
                        break;
                    case BEI_BALANCE:// 银企对账单余额
                        // Bank keys need two parts: account, then currency.
                        if(keys.length > 1 && StringUtils.isNotEmpty(keys[0])
                                && StringUtils.isNotEmpty(keys[1])){
                            DynamicObject dy = idAndCurrencyMap.get(Long.parseLong(keys[1]));
                            if(EmptyUtil.isNoEmpty(dy) && EmptyUtil.isNoEmpty(val)
                                    && Long.parseLong(keys[0]) == bankAccountId){
                                DynamicObject currency = dy.getDynamicObject(F_BASE_DATA_ID);
                                // Here put replaces the entry, so a later key for the same
                                // currency overwrites an earlier one instead of adding to it.
                                currencyIdAndBalanceMap.put(currency.getLong(ID), Pair.of(val, currency));
                            }
                        }
                        break;
                    default:
                        break;
                }
            });
        }
        if(!CollectionUtils.isEmpty(currencyIdAndBalanceMap)) {
            isEmpty.set(false);
            // Cards are added in HashMap iteration order. Each shows the currency sign followed by
            // the amount formatted to that currency's amtprecision.
            currencyIdAndBalanceMap.forEach((currencyId, pair) -> {
                // 币种
                DynamicObject currency = pair.getValue();
                // 查询结果
                addCardEntry(entryKey, itemType, itemName, currency.getString("sign") +
                        TmcBusinessBaseHelper.formatDecimal(pair.getKey(), currency.getInt("amtprecision")), false);
            });
        }
    }

    /**
     * Maps the grid's selected row indexes to useorg ids. It returns an empty set when nothing is
     * selected, skips rows without an organization, and merges duplicate ids. The indexes are used
     * directly against the model's entry rows.
     */
    private Set<Long> getEntrySelectOrgId(){
        Set<Long> orgIds = new HashSet<>(16);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection useOrgEntries = dataEntity.getDynamicObjectCollection("useorgentry");
        // 获取选中行
        EntryGrid entryGrid = this.getControl("useorgentry");
        int[] selectRows = entryGrid.getSelectRows();
        if(selectRows != null && selectRows.length > 0){
            for (int selectRow : selectRows){
                DynamicObject entry = useOrgEntries.get(selectRow);
                DynamicObject org = entry.getDynamicObject("useorg");
                if(EmptyUtil.isNoEmpty(org)){
                    orgIds.add(org.getLong("id"));
                }
            }
        }
        return orgIds;
    }

    /**
     * 加载在途业务数据
     */
    private void loadInBusinessCard() {
        // Builds one card per in-transit check configuration row. Without an account it just
        // empties the entry.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObject bankAccount = dataEntity.getDynamicObject("accountbank");
        if(EmptyUtil.isEmpty(bankAccount)) {
            dataEntity.getDynamicObjectCollection("inbusinessentry").clear();
            this.getView().updateView("inbusinessentry");
            return;
        }

        // 单据数量展示的字符串
        String showText = ResManager.loadKDString("{0}张", "BankAcctManageTransferEdit_0", "tmc-am-formplugin", new Object[0]);
        // Filled below with the filters per bill entity that showRelaBillForm reads when a card is
        // clicked.
        IPageCache pageCache = this.getPageCache();
        // 银行账户ID
        Object bankAccountId = bankAccount.getPkValue();

        // 查询选中得组织信息
        Set<Long> orgIds = getEntrySelectOrgId();

        String entryKey = "inbusinessentry";
        DynamicObjectCollection cardEntries = dataEntity.getDynamicObjectCollection(entryKey);
        // The old cards are cleared before the configuration is read. If the configuration is
        // missing, the entry is left empty.
        cardEntries.clear();
        // 获取在途业务检查配置
        DynamicObject inBusinessConfig = BusinessDataServiceHelper.loadSingle("am_inbusiness_checkconfig",
                new QFilter[0]);
        if(EmptyUtil.isEmpty(inBusinessConfig) ||
                EmptyUtil.isEmpty(inBusinessConfig.getDynamicObjectCollection("entryentity"))){
            this.getView().setVisible(false, "inbusinessflexpanelap");
            return;
        }

        // Each configuration row names a bill entity, its account field keys, its organization
        // field keys and an optional saved condition.
        DynamicObjectCollection checkList = inBusinessConfig.getDynamicObjectCollection("entryentity");
        // 缓存在途业务清单查询条件
        Map<String, List<String>> cacheMap = new HashMap<>(8);

        for (DynamicObject checkInfo : checkList){
            // 单据账户字段key
            String accountKeys = checkInfo.getString("entityfieldkey");
            // 单据组织字段key
            String orgKeys = checkInfo.getString("orgfieldkey");
            // 单据类别
            String entityName = checkInfo.getDynamicObject("billentity").getString("number");
            // Failures are caught per row, so one bad configuration row still lets the other rows
            // produce cards.
            try {
                List<QFilter> qFilterList = new ArrayList<>(10);
                List<String> cacheFilterStringList = new ArrayList<>(10);
                // 多个字段的情况
                String[] accountKeyArray = accountKeys.split(",");
                QFilter accountQFilter = new QFilter(accountKeyArray[0], "=", bankAccountId);
                if(accountKeyArray.length > 1){
                    for (int i = 1; i < accountKeyArray.length; i++){
                        accountQFilter.or(accountKeyArray[i], "=", bankAccountId);
                    }
                }
                qFilterList.add(accountQFilter);
                // 单据组织字段数据过滤
                if(EmptyUtil.isNoEmpty(orgIds) && EmptyUtil.isNoEmpty(orgKeys)){
                    // 多个字段的情况
                    String[] orgKeyArray = orgKeys.split(",");
                    // Organization fields are OR'ed the same way with "in" against the selected
                    // ids. They are added only when organizations are selected and the row has
                    // organization keys.
                    QFilter orgQFilter = new QFilter(orgKeyArray[0], "in", orgIds);
                    if(orgKeyArray.length > 1){
                        for (int i = 1; i < orgKeyArray.length; i++){
                            orgQFilter.or(orgKeyArray[i], "in", orgIds);
                        }
                    }
                    qFilterList.add(orgQFilter);
                }
                // 过滤条件
                String condition = checkInfo.getString("savecondition_tag");
                // The saved condition is JSON for a CRCondition. It is compiled through a
                // conversion-rule context against the bill's entity type to obtain list filters,
                // so entityName must resolve to a BillEntityType or the cast fails into the catch.
                if(EmptyUtil.isNoEmpty(condition)){
                    CRCondition targetCondition = SerializationUtils.fromJsonString(condition, CRCondition.class);
                    ConditionFactory conditionFactory = new ConditionFactory();
                    ConvertContext context = new ConvertContext();

                    BillEntityType srcMainType = (BillEntityType) EntityMetadataCache.getDataEntityType(entityName);
                    context.setSourceMainType(srcMainType);
                    ConvertRuleElement rule = new ConvertRuleElement();
                    rule.setRunCondition(targetCondition);
                    SingleRuleContext ruleContext = new SingleRuleContext();
                    ruleContext.setContext(context);
                    ruleContext.setRule(rule);
                    ConvertRuleCompiler ruleCompiler = new ConvertRuleCompiler(ruleContext);
                    ruleContext.setRuleCompiler(ruleCompiler);
                    conditionFactory.init(context, ruleContext);

                    CRConditionCompiler runCondCompiler = ruleContext.getRuleCompiler().compileRunCondition();
                    qFilterList.addAll(runCondCompiler.getGridQFilters());
                }

                //在途业务数据清单列表 查询条件保存到缓存中 便于在途业务清单查询
                qFilterList.forEach(f->cacheFilterStringList.add(f.toSerializedString()));
                cacheMap.put(entityName, cacheFilterStringList);

                int inBusinessBillCount = 0;
                // 勾选了使用组织时才查询业务单据
                if(EmptyUtil.isNoEmpty(orgIds)) {
                    DynamicObject[] businessBills = TmcDataServiceHelper.load(entityName, "id",
                            qFilterList.toArray(new QFilter[0]));
                    inBusinessBillCount = businessBills.length;
                }
                // The bill entity number is stored as the check type so the hyperlink can find the
                // cached filters.
                addCardEntry(entryKey,entityName,checkInfo.getString("checkname"),MessageFormat.format(showText, inBusinessBillCount + ""), inBusinessBillCount == 0);
            }catch (Exception e){
                LOGGER.error("检查银行账户使用情况-根据在途数据清单列表的配置查询业务单据失败。", e);
                getView().showErrorNotification(ResManager.loadKDString("根据在途数据清单列表的配置查询业务单据失败，请检查配置。业务单据：{0}，账户字段名：{1}。"
                                , "BankAcctManageTransferEdit_12", "tmc-am-formplugin",
                        new Object[] {checkInfo.getDynamicObject("billentity").getString("name"), accountKeys}));
                // 加载账户在途单据
                addCardEntry(entryKey,entityName,checkInfo.getString("checkname"),MessageFormat.format(showText, "0"), false);
            }
        }
        // A JSON map from bill entity number to serialized QFilter strings. It is overwritten on
        // every successful pass through the configuration.
        pageCache.put("checkInfoResult", JSON.toJSONString(cacheMap));
        this.getView().updateView("inbusinessentry");
    }

    /**
     * 处理基础信息
     */
    private void processBaseInfo() {
        // Expects customParams "accountbank" to be a List of account primary keys; a non-List
        // value throws ClassCastException at the cast. An absent or empty value leaves the account
        // blank.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object accountBanks = customParams.get("accountbank");
        if (EmptyUtil.isEmpty(accountBanks)) {
            return;
        }
        List<Object> pkValues = (List<Object>) accountBanks;
        // 设置银行账户
        IDataModel model = getModel();
        // The first key becomes the account. With exactly one key the field is locked so the user
        // cannot switch accounts.
        model.setValue("accountbank", pkValues.get(0));
        if (pkValues.size() == 1) {
            getView().setEnable(false, "accountbank");
        }
        // 缓存数据
        this.getPageCache().put("accountbank", SerializationUtils.toJsonString(pkValues));
    }

    // 添加银行账户过滤事件
    private void addAccountF7SelectListener() {
        // Restricts the account F7 to the key list cached by processBaseInfo.
        BasedataEdit accountBank = getControl("accountbank");
        if (EmptyUtil.isNoEmpty(accountBank)) {
            // 银行账户过滤事件
            accountBank.addBeforeF7SelectListener(beforeF7SelectEvent -> {
                IPageCache pageCache = this.getPageCache();
                // The list is read from the page cache each time the F7 opens, so it always
                // reflects what processBaseInfo stored for this page.
                List<Object> pkValues = SerializationUtils.fromJsonStringToList(pageCache.get("accountbank"),
                        Object.class);
                ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
                showParameter.getListFilterParameter()
                        .setQFilters(Collections.singletonList(new QFilter(ID, "in", pkValues)));
            });
        }
    }

    // 设置分录单据链接事件
    private void addCardEntryHyperClickListener() {
        // 余额卡片单据链接相关事件
        CardEntry cardEntry = this.getControl("balanceentry");
        // All three card entries share this plugin's hyperLinkClick, which tells them apart by
        // field name.
        cardEntry.addHyperClickListener(this);

        // 未达记录分录
        CardEntry casFiCardEntry = this.getControl("casfientry");
        casFiCardEntry.addHyperClickListener(this);

        // 在途业务清单
        CardEntry inBusinessCardEntry = this.getControl("inbusinessentry");
        inBusinessCardEntry.addHyperClickListener(this);
    }

    /**
     * 显示在途业务单据
     * @param entityName 单据标识
     */
    private void showRelaBillForm(String entityName) {
        // Opens a list of the in-transit bills counted on the card. It reuses the filters cached
        // by loadInBusinessCard. Nothing opens if the cache or this entity's entry is absent.
        String checkInfoResult = this.getPageCache().get("checkInfoResult");
        if(EmptyUtil.isNoEmpty(checkInfoResult)){
            Map<String, List<String>> checkInfoResultMap = JSON.parseObject(checkInfoResult, new TypeReference<Map<String, List<String>>>() {
            });
            List<String> qFilterStringList = checkInfoResultMap.get(entityName);
            if(EmptyUtil.isNoEmpty(qFilterStringList)){
                // The serialized strings are turned back into QFilters so the list shows the same
                // rows the count used.
                List<QFilter> qFilters = qFilterStringList.stream().map(QFilter::fromSerializedString).collect(Collectors.toList());
                IFormView view = this.getView();
                FormShowParameter currentViewForm = view.getFormShowParameter();
                ListShowParameter sp = new ListShowParameter();
                sp.setFormId("bos_list");
                sp.setBillFormId(entityName);
                List<QFilter> filters = sp.getListFilterParameter().getQFilters();
                filters.addAll(qFilters);
                sp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                sp.setAppId(currentViewForm.getAppId());
                sp.setParentFormId(currentViewForm.getFormId());
                // Marks the opened list with isTrack=true as a custom parameter.
                sp.setCustomParam("isTrack", true);
                view.showForm(sp);
            }
        }
    }

    /**
     * 显示列表页面
     * @param entityName 单据标识
     */
    private void showListForm(String entityName) {
        // Opens a balance or reconciliation form in a new main tab. The form type and filters come
        // from createFormShowParameter, and the parameters come from createCustomParams.
        IFormView view = this.getView();
        FormShowParameter currentViewForm = view.getFormShowParameter();
        FormShowParameter formShowParameter = createFormShowParameter(entityName);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setAppId(currentViewForm.getAppId());
        formShowParameter.setParentFormId(currentViewForm.getFormId());
        formShowParameter.setCustomParams(createCustomParams(entityName));
        view.showForm(formShowParameter);
    }

    /**
     * 创建列表页面自定义参数
     * @return 自定义参数Map
     */
    private Map<String, Object> createCustomParams(String entityName) {
        // Builds the parameters for the target form from the current account and the selected
        // organizations.
        Map<String, Object> customParamMap = new HashMap<>(16);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObject bankAccount = dataEntity.getDynamicObject("accountbank");
        Date date = DateUtils.getCurrentDate();
        Set<Long> orgIds = getEntrySelectOrgId();
        switch (entityName){
            case "cas_bankjournalformrpt":// 日记账余额准备传组织账户期间
                customParamMap.put("queryorgtype", "org");
                // Organizations go as a JSON set, or an empty JSON set when none are selected.
                customParamMap.put(ORG, EmptyUtil.isNoEmpty(orgIds) ? SerializationUtils.toJsonString(orgIds) : SerializationUtils.toJsonString(new HashSet<>(0)));
                // Period and period type come from the first id in the HashSet's iteration order.
                // With several organizations selected, it can be any of them.
                customParamMap.put("periodId", EmptyUtil.isNoEmpty(orgIds) ? PeriodHelper.getPeriodId(orgIds.iterator().next(), date) : null);
                customParamMap.put("periodtype", EmptyUtil.isNoEmpty(orgIds) ? PeriodHelper.getPeriodTypeId( orgIds.iterator().next()) : null);
                break;
            case "bei_bankbalance":// 银企对账单余额准备传公司账户日期
                customParamMap.put(COMPANY, "");
                customParamMap.put("bizDateRange", "");
                break;
            case "bei_transdetail":// 银企交易明细准备传公司账户
            case "bei_elecreceipt":// 电子回单准备传公司账户
                customParamMap.put(COMPANY, 0L);
                break;
            case "cas_bankvccheck":// 未达记录，日记账的未达清单
                // Here organization ids are sent as strings, unlike the numeric set for the
                // journal report.
                customParamMap.put(ORG, EmptyUtil.isNoEmpty(orgIds) ? SerializationUtils.toJsonString(orgIds.stream().map(orgId -> orgId +"").collect(Collectors.toSet())) : SerializationUtils.toJsonString(new HashSet<>(0)));
                customParamMap.put("bizdate", CompareTypeEnum.THISMONTH.getId());
                break;
            default:
                break;
        }
        // Reads the account's key without a null check. hyperLinkClick only gets here with
        // selected organizations, and those rows exist only once an account is set.
        customParamMap.put("accountbank", bankAccount.getPkValue());
        // 来源于账户交易界面标识传值
        customParamMap.put("fromAccountTrade", "1");
        // 来源于账户取消分配界面标识
        customParamMap.put("fromAccountAssignCancel", "1");
        return customParamMap;
    }

    // 创建FormShowParameter对象
    private FormShowParameter createFormShowParameter(String entityName) {
        // The journal balance opens as a report. Every other entity opens in the standard list
        // with filters.
        if (StringUtils.equals(entityName, "cas_bankjournalformrpt")) {
            ReportShowParameter formShowParameter = new ReportShowParameter();
            formShowParameter.setFormId(entityName);
            return formShowParameter;
        }
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setFormId("bos_list");
        formShowParameter.setBillFormId(entityName);
        setListFormShowQFilters(entityName, formShowParameter);
        return formShowParameter;
    }

    /**
     * 设置列表过滤条件
     * @param entityName 单据标识
     * @param formShowParameter 列表页面对象
     */
    private void setListFormShowQFilters(String entityName, ListShowParameter formShowParameter) {
        // Adds the same "unmatched" conditions that loadBalanceBusinessCard counts with. Here the
        // account itself is passed only as a custom parameter, not as a list filter.
        List<QFilter> filters = formShowParameter.getListFilterParameter().getQFilters();
        Date date = DateUtils.getCurrentDate();
        switch (entityName){
            case "bei_transdetail":// 银企交易明细
                QFilter transDetailsNotMatchFilter = new QFilter("receredtype", "=", "0");
                transDetailsNotMatchFilter.or(new QFilter("ismatchereceipt", "=", "0"));
                transDetailsNotMatchFilter.or(new QFilter("isdowntobankstate", "=", "0"));
                filters.add(transDetailsNotMatchFilter);
                break;
            case "bei_elecreceipt":// 电子回单
                filters.add(new QFilter("ismatch", "=", "0"));
                break;
            case "bei_bankbalance":// 银企对账单余额
                // Bank balance rows are limited to business dates up to today, formatted by
                // DateUtils.getDataFormat.
                filters.add(new QFilter("bizdate", "<=",  DateUtils.getDataFormat(date, false)));
                break;
            default:
                break;
        }
    }

    /**
     * 添加卡片
     * @param entryKey 分录卡片key
     * @param itemType 业务项
     * @param itemName 业务项名称
     * @param checkResult 业务检查结果
     * @param checkFlag 检查结果是否通过标识
     */
    private void addCardEntry(String entryKey, String itemType, String itemName, String checkResult, boolean checkFlag){
        // Appends a card row to the model entry and colors its result field. Each card type writes
        // its own prefixed fields. An unknown entryKey leaves the row's fields unset and passes an
        // empty field key to the styling.
        DynamicObjectCollection cardEntities = getModel().getEntryEntity(entryKey);
        DynamicObject dynamicObject = cardEntities.addNew();
        // 添加卡片
        String fieldKey = "";
        switch (entryKey){
            case "inbusinessentry":// 在途业务清单
                dynamicObject.set("ib_checktype", itemType);
                dynamicObject.set("ib_checkname", itemName);
                dynamicObject.set("ib_checkresult", checkResult);
                dynamicObject.set("ib_checkflag", checkFlag);
                fieldKey = "ib_checkresult";
                break;
            case "balanceentry":// 余额entry
                dynamicObject.set("be_checktype", itemType);
                dynamicObject.set("be_checkname", itemName);
                dynamicObject.set("be_checkresult", checkResult);
                dynamicObject.set("be_checkflag", checkFlag);
                fieldKey = "be_checkresult";
                break;
            case "casfientry":// 未达记录entry
                dynamicObject.set("cf_checktype", itemType);
                dynamicObject.set("cf_checkname", itemName);
                dynamicObject.set("cf_checkresult", checkResult);
                dynamicObject.set("cf_checkflag", checkFlag);
                fieldKey = "cf_checkresult";
                break;
            default:
                break;
        }
        // size()-1 is the index of the row just added, so the style lands on that row.
        setControlCssStyle(entryKey, fieldKey, cardEntities.size() - 1, checkFlag);
    }

    // 设置卡片样式
    private void setControlCssStyle(String entryKey, String fieldKey, int index, boolean checkFlag) {
        // Sends a per-row custom property mapping fieldKey to {fc: color}. The result text turns
        // COLOR_BLUE when the check passed and COLOR_RED when it did not.
        CardEntry cardEntry = getControl(entryKey);
        Map<String, Object> customProMap = new HashMap<>(8);
        Map<String, Object> controlProMap = new HashMap<>(8);
        controlProMap.put("fc", checkFlag ? COLOR_BLUE : COLOR_RED);
        customProMap.put(fieldKey, controlProMap);
        cardEntry.setCustomProperties(entryKey, index, customProMap);
    }


    /**
     * 取消分配前选中组织、账户等校验校验
     * @return true 校验通过
     */
    private boolean beforeCancelAssign(){
        // Validation runs in this order: the account is present, the cards are reloaded, at least
        // one organization is selected, then the checks pass. The reload must come before
        // verifyErrorCheckInfo, which only reads card rows. The reload runs even when no
        // organization is selected.
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObject bankAccount = dataEntity.getDynamicObject("accountbank");
        if(EmptyUtil.isEmpty(bankAccount)){
            // 请选择银行账户。
            this.getView().showTipNotification(ResManager.loadKDString("请选择银行账户。",
                    "BankAccountAssignCancelEdit_7", "tmc-am-formplugin", new Object[0]));
            return false;
        }
        // 加载账户检查数据
        this.processAccountCheckInfo();
        // 选择的组织信息
        Set<Long> selectOrgIds = this.getEntrySelectOrgId();
        if(EmptyUtil.isEmpty(selectOrgIds)){
            // 请勾选使用组织。
            this.getView().showTipNotification(ResManager.loadKDString("请勾选使用组织。",
                    "BankAccountAssignCancelEdit_3", "tmc-am-formplugin", new Object[0]));
            return false;
        }
        // 校验数据
        String tipsCheckInfo = this.verifyErrorCheckInfo();
        // Any non-empty message blocks cancellation and is shown as an error.
        if(EmptyUtil.isNoEmpty(tipsCheckInfo)){
            this.getView().showErrorNotification(tipsCheckInfo);
            return false;
        }
        return true;
    }

    /**
     * 取消分配
     * @return true 取消分配成功、false 取消分配失败
     */
    private boolean cancelAssign() {
        // Runs only after beforeCancelAssign passed. It cancels the assignment through the
        // platform and then records the organizations in t_am_unassign_org_u. Both steps run in
        // one transaction that any exception rolls back.
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObject bankAccount = dataEntity.getDynamicObject("accountbank");
        long accountId = bankAccount.getLong(ID);
        // 选择的组织信息
        Set<Long> selectOrgIds = this.getEntrySelectOrgId();
        // 未分配组织的账户put未分配组织表中
        Set<Long> dataIdSet = new HashSet<>(8);
        dataIdSet.add(accountId);
        List<CancelAssignResult> cancelAssignResultList = new ArrayList<>(10);
        // TX.required provides the transaction scope; markRollback in the catch discards its work
        // when any step fails.
        try(TXHandle tx = TX.required()){
            try{
                // A single account id is passed with the selected organizations. An empty result
                // list counts as failure.
                cancelAssignResultList = BaseDataServiceHelper.cancelAssign("am_accountbank", dataIdSet, selectOrgIds);
                if(CollectionUtils.isEmpty(cancelAssignResultList)){
                    throw new KDBizException(ResManager.loadKDString("取消分配失败。",
                            "BankAccountAssignCancelEdit_5", "tmc-am-formplugin", new Object[0]));
                }
                // 接口返回一个分配结果
                CancelAssignResult cancelAssignResult = cancelAssignResultList.get(0);
                // Only the first result is checked, since exactly one account id was submitted.
                if(!cancelAssignResult.isSuccess()){
                    throw new KDBizException(ResManager.loadKDString("取消分配失败，失败原因：{0}",
                            "BankAccountAssignCancelEdit_6", "tmc-am-formplugin",
                            new Object[] {cancelAssignResult.getErrorMsg()}));
                }
                // 未分配组织id集合
                Set<Long> unAssignOrgIds = new HashSet<>(8);
                // 获取已经取消分配但未分配组织表
                DBRoute dbRoute = new DBRoute("sys");
                // Reads the organizations already recorded as unassigned for this account.
                String selectSql = "select fuseorgid from t_am_unassign_org_u where faccountid = ?";
                Object[] params = { accountId };
                try (DataSet resultDataSet = DB.queryDataSet("AccountUnAssignQueryUseOrgIds", dbRoute, selectSql, params)) {
                    resultDataSet.forEach(row -> unAssignOrgIds.add(row.getLong("fuseorgid")));
                }
                // 过滤掉已记录在未分配组织表中的组织
                selectOrgIds.removeIf(unAssignOrgIds::contains);
                // 剔除账户未被使用的组织
                selectOrgIds.removeIf(orgId -> !BankAcctHelper.isUse(accountId,orgId));
                if(EmptyUtil.isNoEmpty(selectOrgIds)){
                    // 存储未分配组织
                    List<Object[]> paramsList = new ArrayList<>(10);
                    String unAssignUseOrgSql = "insert into t_am_unassign_org_u(fid, faccountid, fuseorgid) values(?,?,?);";
                    // One row per remaining organization, each with a fresh global id.
                    selectOrgIds.forEach(orgId -> paramsList.add(new Object[] {DB.genGlobalLongId(), accountId, orgId}));
                    DB.executeBatch(dbRoute, unAssignUseOrgSql, paramsList);
                }
            }catch (Exception e){
                // Business exceptions keep their message and every other exception is replaced by
                // a generic failure message, so the method signals failure only by throwing.
                tx.markRollback();
                LOGGER.error("取消分配失败。", e);
                // Logs the account ids, the remaining organization ids and the raw results to
                // trace the failure.
                LOGGER.info("取消分配失败，账户id：{}，使用组织id集合：{}，接口调用结果：{}",dataIdSet, selectOrgIds, cancelAssignResultList);
                if((e instanceof KDBizException)){
                    throw new KDBizException(e.getMessage());
                }
                throw new KDBizException(ResManager.loadKDString("取消分配失败。",
                        "BankAccountAssignCancelEdit_5", "tmc-am-formplugin", new Object[0]));
            }

        }
        // Reached only when cancellation and recording completed without an exception.
        return true;
    }

}
