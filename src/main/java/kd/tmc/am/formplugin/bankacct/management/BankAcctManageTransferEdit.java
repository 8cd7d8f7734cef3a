/*
 * Builds the edit form for a bill that transfers management of a bank account from its current
 * organization to a target organization, and checks whether the account is free to hand over.
 * Three card entries (in-transit bills, balances, and cashier/finance items) are filled from live
 * queries while the bill is new or in saved status. For stored bills past that status, only the
 * row colours are re-applied from the saved flags. On submit, failed blocking rows cancel the
 * operation outright, while reminder rows ask for confirmation and resubmit with a marker option.
 * The in-transit filters are kept in the page cache so a hyperlink can later open the matching
 * bill list.
 */
package kd.tmc.am.formplugin.bankacct.management;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.tmc.utils.helper.ConditionFactory;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.AbstractOperate;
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
import kd.tmc.am.common.enums.AmBalanceCheckItemEnum;
import kd.tmc.am.common.enums.AmCasFiCheckItemEnum;
import kd.tmc.am.common.helper.AccountBankHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.helper.PeriodHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CasBusinessHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;

/**
 * 银行账户管理权转让编辑插件
 */
public class BankAcctManageTransferEdit extends AbstractTmcBillEdit implements HyperLinkClickListener, ClickListener {

    /**
     * Shared logger for failures in the balance lookup and in the configured in-transit queries;
     * both are caught so the card still gets a row.
     */
    private static Log LOGGER = LogFactory.getLog(BankAcctManageTransferEdit.class);

    /**
     * Key of the base-data item inside each element of the account's multi-select "currency"
     * collection; the currency object itself is read through it.
     */
    private static final String F_BASE_DATA_ID = "fbasedataid";
    private static final String ID = "id";

    /**
     * Font colour for result cells whose check flag is false, i.e. an item that failed or needs
     * attention.
     */
    private static final String COLOR_RED = "#fb2323";
    /**
     * Font colour for result cells whose check flag is true, i.e. a passed item.
     */
    private static final String COLOR_BLUE = "#701df0";

    @Override
    public void registerListener(EventObject e) {
        // The parent registration runs first, then the target-org F7 filter, the hyperlinks on the
        // three card entries and the three refresh buttons handled in click.
        super.registerListener(e);
        addOrgF7SelectListener();
        addCardEntryHyperClickListener();
        addClickListeners("btn_inbusiness_refresh", "btn_balance_refresh", "btn_casfi_refresh");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Only a new bill is pre-filled, and only when the caller passed an account id in the
        // custom params.
        processBaseInfo();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Visibility is set before the checks load, so refresh buttons reflect the bill status
        // even if a later step returns early for a missing account.
        processControlVisible();
        processAccountCheckInfo();
        // Runs after the check cards so the use-organization entry is rebuilt in the same
        // saved/new condition as the checks.
        processUseOrgEntry();
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        // The switch key is the control key, so it must match the keys registered in
        // registerListener.
        String operateKey = source.getKey();
        switch (operateKey) {
            case "btn_inbusiness_refresh":
                // Each button reloads only its own card; the other two cards and their cached
                // filters stay untouched.
                loadInBusinessCard();
                break;
            case "btn_balance_refresh":
                loadBalanceBusinessCard();
                break;
            case "btn_casfi_refresh":
                loadCasFiCheckCard();
                break;
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String key = event.getFieldName();
        int rowIndex = event.getRowIndex();
        // Only card-entry hyperlinks are handled; the row entity is read from the model by the
        // card's key and the clicked row index.
        if (event.getSource() instanceof CardEntry) {
            CardEntry cardEntry = (CardEntry) event.getSource();
            DynamicObject currentRowEntry = this.getModel().getEntryRowEntity(cardEntry.getKey(), rowIndex);
            switch (key) {
                case "ib_checkresult":
                    // For in-transit rows the check type holds the business entity number written
                    // by loadInBusinessCard, so it names the list to open.
                    String itemType = currentRowEntry.getString("ib_checktype");
                    showRelaBillForm(itemType);
                    break;
                case "be_checkresult":
                    itemType = currentRowEntry.getString("be_checktype");
                    // Each balance check type maps to one report or list; an unknown type opens
                    // nothing.
                    if (StringUtils.equals(itemType, AmBalanceCheckItemEnum.DAILY_JOURNAL_BALANCE.getValue())) {
                        showListForm("cas_bankjournalformrpt");
                    } else if (StringUtils.equals(itemType, AmBalanceCheckItemEnum.BEI_BALANCE.getValue())) {
                        showListForm("bei_bankbalance");
                    } else if (StringUtils.equals(itemType, AmBalanceCheckItemEnum.BEI_TRANS_DETAIL.getValue())) {
                        showListForm("bei_transdetail");
                    } else if (StringUtils.equals(itemType, AmBalanceCheckItemEnum.BEI_ELECT_RECEIPT.getValue())) {
                        showListForm("bei_elecreceipt");
                    }
                    break;
                case "cf_checkresult":
                    itemType = currentRowEntry.getString("cf_checktype");
                    // Only the two known cashier/finance check types open a list; any other value
                    // is ignored.
                    if (StringUtils.equals(itemType, AmCasFiCheckItemEnum.OUT_STANDING.getValue())) {
                        showListForm("cas_bankvccheck");
                    } else if (StringUtils.equals(itemType, AmCasFiCheckItemEnum.MISS_BALANCE_ADJUST.getValue())) {
                        showListForm("cas_balanceadjust");
                    }
                    break;
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate op = (AbstractOperate) args.getSource();
        String opKey = op.getOperateKey();
        IFormView view = this.getView();
        switch (opKey) {
            case "submit":
                // Re-runs the checks right before submitting, so the decision uses current data
                // when the bill is still new or saved, and the stored flags otherwise.
                processAccountCheckInfo();
                // A non-empty text means at least one blocking row is unflagged; it becomes the
                // detail text of a plain OK dialog.
                String tipsCheckInfo = verifyErrorCheckInfo();
                OperateOption option = op.getOption();
                // 在途业务、未达账项
                if (EmptyUtil.isNoEmpty(tipsCheckInfo)) {
                    String msg = ResManager.loadKDString("很抱歉！账户使用情况检查不通过，暂时无法提交。", "BankAcctManageTransferEdit_10", "tmc-am-formplugin", new Object[0]);
                    view.showConfirm(msg, tipsCheckInfo, MessageBoxOptions.OK, ConfirmTypes.Save, null);

                    // Cancelling here stops the submit regardless of any confirm marker, so
                    // blocking items can never be confirmed away.
                    args.setCancel(true);
                    return;
                }
                // 日记账余额、余额调节表缺失
                tipsCheckInfo = verifyTipsCheckInfo();
                // The marker variable is set only by confirmCallBack; its presence on the resubmit
                // skips this prompt and lets the submit go through.
                if (EmptyUtil.isNoEmpty(tipsCheckInfo) && !option.containsVariable("confirmVerify")) {
                    String msg = ResManager.loadKDString("温馨提醒", "BankAcctManageTransferEdit_11", "tmc-am-formplugin", new Object[0]);
                    // Supplies the captions "continue" and "cancel" for the yes/no dialog under
                    // the platform's button codes.
                    Map<Integer, String> btnNameMaps = new HashMap(8);
                    btnNameMaps.put(6, ResManager.loadKDString("继续", "BankAcctManageTransferEdit_6", "tmc-am-formplugin", new Object[0]));
                    btnNameMaps.put(7, ResManager.loadKDString("取消", "BankAcctManageTransferEdit_7", "tmc-am-formplugin", new Object[0]));
                    view.showConfirm(msg, tipsCheckInfo, MessageBoxOptions.YesNo, ConfirmTypes.Default,
                            new ConfirmCallBackListener("tipsConfirmCallBack", this), btnNameMaps);
                    // The first submit is always cancelled when reminders exist; the real submit
                    // happens only from the confirm callback.
                    args.setCancel(true);
                }
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        AbstractOperate op = (AbstractOperate) eventArgs.getSource();
        String opKey = op.getOperateKey();
        switch (opKey) {
            case "submit":
            case "unsubmit":
                // Refresh buttons are tied to saved status, and a successful submit or unsubmit
                // changes the status, so visibility is recomputed; a failed result leaves it as
                // is.
                OperationResult result = eventArgs.getOperationResult();
                if (result.isSuccess()) {
                    // 根据单据状态控制刷新按钮可见性
                    processControlVisible();
                }
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // The parent handler runs first so its own callbacks keep working; this class only reacts
        // to its reminder dialog id.
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        MessageBoxResult res = event.getResult();
        IFormView view = this.getView();
        switch (callBackId) {
            case "tipsConfirmCallBack":
                // Any answer other than Yes just leaves the cancelled submit cancelled.
                if (MessageBoxResult.Yes.equals(res)) {
                    // A fresh option carries the marker; beforeDoOperation sees it and skips the
                    // reminder prompt on this second submit.
                    OperateOption option = OperateOption.create();
                    option.setVariableValue("confirmVerify", "1");
                    view.invokeOperation("submit", option);
                }
                break;
        }
    }

    /**
     * 提醒类型的检查项
     */
    private String verifyTipsCheckInfo() {
        // Collects reminder texts, one per line: an unflagged daily-journal-balance row and an
        // unflagged missing-balance-adjustment row each add one sentence.
        StringBuilder tips = new StringBuilder();
        DynamicObjectCollection cardEntities = this.getModel().getEntryEntity("balanceentry");
        if (EmptyUtil.isNoEmpty(cardEntities)) {
            // True when any daily-journal-balance row failed; with one row per non-zero currency,
            // two currencies holding money give two failed rows but a single sentence.
            boolean dailyBalanceCheck = cardEntities.stream().filter(e -> StringUtils.equals(e.getString("be_checktype"), AmBalanceCheckItemEnum.DAILY_JOURNAL_BALANCE.getValue())).anyMatch(e -> !e.getBoolean("be_checkflag"));
            if (dailyBalanceCheck) {
                tips.append(ResManager.loadKDString("日记账余额不为0，管理权转让完成后将自动结转余额到目标组织。", "BankAcctManageTransferEdit_4", "tmc-am-formplugin", new Object[0]));
            }
        }

        cardEntities = this.getModel().getEntryEntity("casfientry");
        if (EmptyUtil.isNoEmpty(cardEntities)) {
            boolean balanceAdjustCheck = cardEntities.stream().filter(e -> StringUtils.equals(e.getString("cf_checktype"), AmCasFiCheckItemEnum.MISS_BALANCE_ADJUST.getValue()))
                    .anyMatch(e -> !e.getBoolean("cf_checkflag"));
            if (balanceAdjustCheck) {
                // The CRLF separator is only inserted when a previous sentence exists, so the text
                // never starts with a blank line.
                if (tips.length() > 0) {
                    tips.append("\r\n");
                }
                tips.append(ResManager.loadKDString("余额调节表存在缺失，管理权转让完成后原组织无法继续处理该账户的相关业务。", "BankAcctManageTransferEdit_5", "tmc-am-formplugin", new Object[0]));
            }
        }
        // The closing question is appended only when there is at least one reminder, so an empty
        // result still means no prompt.
        if (tips.length() > 0) {
            tips.append("\r\n").append(ResManager.loadKDString("请确认是否继续？", "BankAcctManageTransferEdit_13", "tmc-am-formplugin", new Object[0]));
        }

        return tips.toString();
    }

    /**
     * 不能提交的错误类型的检查项
     */
    private String verifyErrorCheckInfo() {
        // Same joining scheme as the reminder check, but these items block submission: any
        // unflagged in-transit row, or an unflagged outstanding-items row.
        StringBuilder tips = new StringBuilder();
        DynamicObjectCollection cardEntities = this.getModel().getEntryEntity("inbusinessentry");
        if (EmptyUtil.isNoEmpty(cardEntities)) {
            // Every in-transit row counts here, regardless of its entity, including rows marked
            // failed because their configured query threw.
            boolean inBusinessCheck = cardEntities.stream().anyMatch(e -> !e.getBoolean("ib_checkflag"));
            if (inBusinessCheck) {
                tips.append(ResManager.loadKDString("存在在途业务", "BankAcctManageTransferEdit_8", "tmc-am-formplugin", new Object[0]));
            }
        }

        cardEntities = this.getModel().getEntryEntity("casfientry");
        if (EmptyUtil.isNoEmpty(cardEntities)) {
            boolean outStandingCheck = cardEntities.stream().filter(e -> StringUtils.equals(e.getString("cf_checktype"), AmCasFiCheckItemEnum.OUT_STANDING.getValue()))
                    .anyMatch(e -> !e.getBoolean("cf_checkflag"));
            if (outStandingCheck) {
                if (tips.length() > 0) {
                    tips.append("\r\n");
                }
                tips.append(ResManager.loadKDString("存在未达账项", "BankAcctManageTransferEdit_9", "tmc-am-formplugin", new Object[0]));
            }
        }
        return tips.toString();
    }

    /**
     * 加载账户使用情况数据
     */
    private void processAccountCheckInfo() {
        // A new bill or one still in saved status gets all three cards rebuilt from live data;
        // after submit the stored rows are kept as a snapshot.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        if (!dataEntity.getDataEntityState().getFromDatabase() || StringUtils.equals(dataEntity.getString("billstatus"), BillStatusEnum.SAVE.getValue())) {
            loadInBusinessCard();
            loadBalanceBusinessCard();
            loadCasFiCheckCard();
        } else {
            // Stored rows keep their flags, but the per-row font colours set on the card control
            // are not kept with them, so they are re-applied from the flags.
            processControlCssStyle();
        }
        // The three card icons are set on every load, whichever branch ran.
        processAccountCheckInfoImg();
    }

    /**
     * 加载管理权转让的使用、查看组织
     */
    private void processUseOrgEntry() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // Rebuilt only in the same new/saved condition as the checks; otherwise the saved rows are
        // shown unchanged.
        if (!dataEntity.getDataEntityState().getFromDatabase() || StringUtils.equals(dataEntity.getString("billstatus"), BillStatusEnum.SAVE.getValue())) {
            DynamicObject bankAccount = dataEntity.getDynamicObject("accountbank");
            // Without a selected account, or when the account can no longer be loaded from cache,
            // the entry is left as it was.
            if (bankAccount == null) {
                return;
            }
            long bankAccountId = bankAccount.getLong("id");
            DynamicObject bdAccount = TmcDataServiceHelper.loadSingleFromCache(bankAccountId, "bd_accountbanks");
            if (EmptyUtil.isEmpty(bdAccount)) {
                return;
            }
            // The organizations that currently hold use authority over the account; each one
            // becomes a row.
            Set<Long> useOrgIds = AccountBankHelper.getUserAuthorityOrgs(bankAccountId);

            String entryKey = "useorgrentry";
            DynamicObjectCollection useOrgEntries = dataEntity.getDynamicObjectCollection(entryKey);
            // Cleared before filling, so repeated loads do not stack duplicate rows.
            useOrgEntries.clear();

            if (!CollectionUtils.isEmpty(useOrgIds)) {
                DynamicObjectCollection onlyViewOrgEntries = bdAccount.getDynamicObjectCollection("transfervieworgentry");
                useOrgIds.forEach(orgId -> {
                    DynamicObject entry = useOrgEntries.addNew();
                    // The row is added first and then its org is set through the model at the last
                    // index, i.e. the row just added, so the base-data value is resolved by the
                    // model.
                    this.getModel().setValue("useorg", orgId, useOrgEntries.size() - 1);
                    // Every listed organization keeps view rights on the account after the
                    // transfer.
                    entry.set("accountview", true);
                    // 仅查看权限中没有这个组织时，新增
                    entry.set("accountnewbill", EmptyUtil.isEmpty(onlyViewOrgEntries)
                            || onlyViewOrgEntries.stream().noneMatch(e -> e.getDynamicObject("transfervieworg").getLong("id") == orgId));
                });
            }
            // 刷新模型数据
            this.getView().updateView(entryKey);
        }
    }

    /**
     * 设置账户使用情况图标
     */
    private void processAccountCheckInfoImg() {
        // Only the in-transit image is null-checked, since that panel may be hidden by
        // loadInBusinessCard; the other two are cast directly.
        Control inBusinessImg = this.getView().getControl("inbusinessimg");
        if (inBusinessImg != null) {
            ((Image) inBusinessImg).setUrl("/kingdee/tmc/images/pc/icon/lable/zjy_risk1_40_40.png");
        }
        ((Image) this.getView().getControl("balanceimg")).setUrl("/kingdee/tmc/images/pc/icon/lable/zjy_risk1_40_40.png");
        ((Image) this.getView().getControl("casfiimg")).setUrl("/kingdee/tmc/images/pc/icon/lable/zjy_risk1_40_40.png");
    }

    /**
     * 加载未达账项、余额调节表检查数据
     */
    private void loadCasFiCheckCard() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);

        DynamicObject bankAccount = dataEntity.getDynamicObject("accountbank");
        final String ENTRY_KEY = "casfientry";
        DynamicObjectCollection cardEntries = dataEntity.getDynamicObjectCollection(ENTRY_KEY);

        // Returns before clearing, so with no account any existing rows are kept and no view
        // refresh happens.
        if (EmptyUtil.isEmpty(bankAccount)) {
            return;
        }

        String haveText = ResManager.loadKDString("有", "BankAcctManageTransferEdit_1", "tmc-am-formplugin", new Object[0]);
        String noneText = ResManager.loadKDString("无", "BankAcctManageTransferEdit_2", "tmc-am-formplugin", new Object[0]);

        // One row per enum constant handled below, in enum order; unknown constants add nothing.
        cardEntries.clear();
        for (AmCasFiCheckItemEnum item : AmCasFiCheckItemEnum.values()) {
            String itemName = item.getName();
            String itemType = item.getValue();
            switch (item) {
                case OUT_STANDING:
                    // 检查未达状态
                    boolean journalIsCheck = CasBusinessHelper.journalIsCheck(bankAccount);
                    addCardEntry(ENTRY_KEY, itemType, itemName, journalIsCheck ? noneText : haveText, journalIsCheck);
                    break;
                case MISS_BALANCE_ADJUST:
                    //缺失余额调节表
                    Date bizDate = DateUtils.getLastMonth(dataEntity.getDate("transferdate"), 1);
                    Date transferDate = dataEntity.getDate("transferdate");
                    boolean haveBalanceAdjust = BankAcctHelper.checkMissBalanceAdjust(bankAccount, bizDate, transferDate);
                    // True from the helper means no adjustment is missing, giving a passed row
                    // with "none"; false gives a failed "have" row that only triggers a reminder.
                    addCardEntry(ENTRY_KEY, itemType, itemName, haveBalanceAdjust ? noneText : haveText, haveBalanceAdjust);
                    break;
                default:
                    break;
            }
        }

        // 刷新卡片分录
        this.getView().updateView("casfientry");
    }

    /**
     * 加载余额类数据
     */
    private void loadBalanceBusinessCard() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);

        DynamicObject bankAccount = dataEntity.getDynamicObject("accountbank");
        final String ENTRY_KEY = "balanceentry";
        DynamicObjectCollection cardEntries = dataEntity.getDynamicObjectCollection(ENTRY_KEY);

        // As in the other loaders, a missing account returns before clearing and leaves the
        // previous rows visible.
        if (EmptyUtil.isEmpty(bankAccount)) {
            return;
        }

        long bankAccountId = bankAccount.getLong("id");
        DynamicObjectCollection currencies = bankAccount.getDynamicObjectCollection("currency");
        QFilter accountFilter = new QFilter("accountbank", "=", bankAccountId);
        Date date = dataEntity.getDate("transferdate");
        // Pattern for a count of records; the count is passed as a string so MessageFormat does
        // not apply number grouping, e.g. 1234 shows as 1234 rather than 1,234.
        String showText = ResManager.loadKDString("{0}笔", "BankAcctManageTransferEdit_3", "tmc-am-formplugin", new Object[0]);

        // All balance rows are rebuilt in enum order; the daily-journal branch below relies on the
        // entry contents at its own turn.
        cardEntries.clear();
        for (AmBalanceCheckItemEnum item : AmBalanceCheckItemEnum.values()) {
            String itemName = item.getName();
            String itemType = item.getValue();
            switch (item) {
                case DAILY_JOURNAL_BALANCE:
                    // 查询日记账余额不为0的数据
                    if (EmptyUtil.isNoEmpty(currencies)) {
                        currencies.forEach(dy -> {
                            DynamicObject currency = dy.getDynamicObject(F_BASE_DATA_ID);
                            // Starts at zero so a failed lookup, which is only logged, counts as a
                            // zero balance and adds no row.
                            BigDecimal balance = Constants.ZERO;
                            try {
                                // 查询日记账余额
                                balance = CasBusinessHelper.getBalanceFormCas(
                                        bankAccount.getDynamicObject("company").getLong(ID), bankAccountId, currency.getLong(ID));
                            } catch (Exception e) {
                                LOGGER.error("检查银行账户使用情况-查询日记账余额失败。", e);
                                LOGGER.info("检查银行账户使用情况-查询日记账余额失败，组织：{}，账户：{}，币别：{}",
                                        bankAccount.getDynamicObject("company").getLong(ID), bankAccountId, currency.getLong(ID));
                            }
                            // Only non-zero balances become failed rows, shown as the currency
                            // sign plus the amount rounded to the currency's amount precision,
                            // e.g. a sign of ¥ with precision 2 and 1500 gives ¥1,500.00 or
                            // similar per the helper.
                            if (balance.compareTo(Constants.ZERO) != 0) {
                                addCardEntry(ENTRY_KEY, itemType, itemName, currency.getString("sign") + TmcBusinessBaseHelper.formatDecimal(balance, currency.getInt("amtprecision")), false);
                            }
                        });
                    }
                    DynamicObjectCollection cardEntities = this.getModel().getEntryEntity(ENTRY_KEY);
                    // A single passed row of "0" is added only when the entry is still empty here,
                    // meaning no balance row was added and no earlier enum item added rows.
                    if (EmptyUtil.isEmpty(cardEntities)) {
                        addCardEntry(ENTRY_KEY, itemType, itemName, "0", true);
                    }
                    break;
                case BEI_BALANCE:
                    // Atomic so the lambda over the result map can record that at least one
                    // currency row was added.
                    AtomicBoolean beiBalanceEmpty = new AtomicBoolean(true);
                    if (EmptyUtil.isNoEmpty(currencies)) {
                        // One batch call for this account at the transfer date; the result is
                        // keyed by account id and currency id joined with a hyphen.
                        Map<String, BigDecimal> balanceResultMap = (Map<String, BigDecimal>) DispatchServiceHelper.invokeBizService("tmc", "bei", "bankService", "queryBalanceBatch",
                                new Object[]{Collections.singletonList(bankAccountId), date});
                        // 账户ID+"-"+银行币别ID
                        Map<Long, DynamicObject> idAndCurrencyMap = currencies.stream()
                                .collect(Collectors.toMap(dy -> dy.getDynamicObject(F_BASE_DATA_ID).getLong(ID), o -> o, (o1, o2) -> o1, HashMap::new));
                        // Maps currency id to the currency collection element; the merge function
                        // keeps the first element if the same currency appears twice.
                        if (!CollectionUtils.isEmpty(balanceResultMap)) {
                            balanceResultMap.forEach((key, val) -> {
                                String[] keys = key.split("-");
                                // Keys that lack a hyphen or have an empty part are skipped, e.g.
                                // "100-7" is used with currency 7 while "100" alone is ignored.
                                if (keys.length > 1 && StringUtils.isNotEmpty(keys[0]) && StringUtils.isNotEmpty(keys[1])) {
                                    DynamicObject dy = idAndCurrencyMap.get(Long.parseLong(keys[1]));
                                    // Currencies not on the account and null amounts are dropped;
                                    // note that any non-null value, including zero, produces a
                                    // failed row here.
                                    if (EmptyUtil.isNoEmpty(dy) && EmptyUtil.isNoEmpty(val)) {
                                        DynamicObject currency = dy.getDynamicObject(F_BASE_DATA_ID);
                                        addCardEntry(ENTRY_KEY, itemType, itemName, currency.getString("sign") + TmcBusinessBaseHelper.formatDecimal(val, currency.getInt("amtprecision")), false);
                                        beiBalanceEmpty.set(false);
                                    }
                                }
                            });
                        }
                    }
                    // With no currencies, an empty result or no matching keys, one passed "0" row
                    // is added instead.
                    if (beiBalanceEmpty.get()) {
                        addCardEntry(ENTRY_KEY, itemType, itemName, "0", true);
                    }
                    break;
                case BEI_TRANS_DETAIL:
                    // 未匹配、未解析、未下发
                    QFilter transDetailsNotMatchFilter = new QFilter("receredtype", "=", "0");
                    transDetailsNotMatchFilter.or(new QFilter("ismatchereceipt", "=", "0"));
                    transDetailsNotMatchFilter.or(new QFilter("isdowntobankstate", "=", "0"));
                    DynamicObject[] details = BusinessDataServiceHelper.load("bei_transdetail_cas", ID,
                            new QFilter[]{accountFilter, transDetailsNotMatchFilter});
                    // The row passes only when no matching detail exists; its text is the count,
                    // e.g. 3 details give "3笔" and a failed row.
                    addCardEntry(ENTRY_KEY, itemType, itemName, MessageFormat.format(showText, details.length + ""), EmptyUtil.isEmpty(details));
                    break;
                case BEI_ELECT_RECEIPT:
                    // 未匹配
                    DynamicObject[] electReceipts = BusinessDataServiceHelper.load("bei_elecreceipt", ID,
                            new QFilter[]{accountFilter, new QFilter("ismatch", "=", "0")});
                    // Same counting as the transaction details, with receipts whose match flag is
                    // "0".
                    addCardEntry(ENTRY_KEY, itemType, itemName, MessageFormat.format(showText, electReceipts.length + ""), EmptyUtil.isEmpty(electReceipts));
                    break;
                default:
                    break;
            }
        }
        // 刷新卡片分录
        this.getView().updateView("balanceentry");
    }

    /**
     * 加载在途业务数据
     */
    private void loadInBusinessCard() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);

        DynamicObject bankAccount = dataEntity.getDynamicObject("accountbank");

        // Returns before any change, so with no account neither the rows nor the cached filters
        // change.
        if (EmptyUtil.isEmpty(bankAccount)) {
            return;
        }

        String showText = ResManager.loadKDString("{0}张", "BankAcctManageTransferEdit_0", "tmc-am-formplugin", new Object[0]);

        IPageCache pageCache = getPageCache();
        Object bankAccountId = bankAccount.getPkValue();
        final String ENTRY_KEY = "inbusinessentry";
        DynamicObjectCollection cardEntries = dataEntity.getDynamicObjectCollection(ENTRY_KEY);

        // Rows are cleared before the config is read, so a missing config leaves the entry empty
        // with its panel hidden.
        cardEntries.clear();
        // The single configuration record is loaded with no filter; each line of its entry names a
        // bill entity and the account fields to check.
        DynamicObject inBusinessConfig = BusinessDataServiceHelper.loadSingle("am_inbusiness_checkconfig", new QFilter[0]);
        // Without a config or without lines the panel is hidden, no rows are added and the page
        // cache entry is not rewritten.
        if (EmptyUtil.isEmpty(inBusinessConfig) || EmptyUtil.isEmpty(inBusinessConfig.getDynamicObjectCollection("entryentity"))) {
            // 未配置则隐藏在途业务面板
            this.getView().setVisible(false, new String[]{"inbusinessflexpanelap"});
        } else {
            DynamicObjectCollection checkList = inBusinessConfig.getDynamicObjectCollection("entryentity");
            // Entity number to serialized filters; stored in the page cache so a later hyperlink
            // can open the same set of bills.
            Map<String, List<String>> cacheMap = new HashMap<>(8);
            for (DynamicObject checkInfo : checkList) {
                String accountKeys = checkInfo.getString("entityfieldkey");
                String entityName = checkInfo.getDynamicObject("billentity").getString("number");
                try {
                    List<String> cacheFilterStringList = new ArrayList<>(10);
                    // The field list is comma-separated and every field is ORed on the account id,
                    // e.g. "a,b" gives a = id OR b = id.
                    String[] accountKeyArray = accountKeys.split(",");
                    QFilter accountQFilter = new QFilter(accountKeyArray[0], "=", bankAccountId);
                    if (accountKeyArray.length > 1) {
                        for (int i = 1; i < accountKeyArray.length; i++) {
                            accountQFilter.or(accountKeyArray[i], "=", bankAccountId);
                        }
                    }
                    List<QFilter> qFilterList = new ArrayList<>(10);
                    qFilterList.add(accountQFilter);

                    // An optional saved condition is turned into extra filters by building a
                    // one-rule conversion context around the source entity and compiling its run
                    // condition.
                    String condition = checkInfo.getString("savecondition_tag");
                    if (EmptyUtil.isNoEmpty(condition)) {
                        CRCondition targetCondition = SerializationUtils.fromJsonString(condition, CRCondition.class);
                        ConditionFactory conditionFactory = new ConditionFactory();
                        ConvertContext context = new ConvertContext();
                        // The cast assumes the configured entity is a bill type; a failure here,
                        // like any other in this block, falls to the catch below.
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
                        final CRConditionCompiler runCondCompiler = ruleContext.getRuleCompiler().compileRunCondition();
                        // The compiled filters are added as separate array elements, so they are
                        // ANDed with the account filter.
                        qFilterList.addAll(runCondCompiler.getGridQFilters());
                    }

                    qFilterList.forEach(f -> cacheFilterStringList.add(f.toSerializedString()));
                    // Put before the load, so a failing load still leaves filters cached for this
                    // entity; a duplicate entity number in the config overwrites the earlier
                    // entry.
                    cacheMap.put(entityName, cacheFilterStringList);

                    DynamicObject[] businessBills = TmcDataServiceHelper.load(entityName, ID,
                            qFilterList.toArray(new QFilter[0]));
                    // The check type is the entity number, which hyperLinkClick passes on to open
                    // the list; the row passes only when no bill matches.
                    addCardEntry(ENTRY_KEY, entityName, checkInfo.getString("checkname"), MessageFormat.format(showText, businessBills.length + ""), EmptyUtil.isEmpty(businessBills));
                } catch (Exception e) {
                    LOGGER.error("检查银行账户使用情况-根据在途数据清单列表的配置查询业务单据失败。", e);
                    // Shows which bill entity and field list failed, so the config can be
                    // corrected, and the loop carries on with the next line.
                    this.getView().showErrorNotification(ResManager.loadKDString("根据在途数据清单列表的配置查询业务单据失败，请检查配置。业务单据：{0}，账户字段名：{1}。", "BankAcctManageTransferEdit_12", "tmc-am-formplugin",
                            new Object[]{checkInfo.getDynamicObject("billentity").getString("name"), accountKeys}));
                    // A failed query still adds a row with a zero count but a false flag, so
                    // submit stays blocked until the config works.
                    addCardEntry(ENTRY_KEY, entityName, checkInfo.getString("checkname"), MessageFormat.format(showText, "0"), false);
                }
            }
            // Overwrites the whole cache entry, so only filters from the latest load are available
            // to the hyperlinks.
            pageCache.put("checkInfoResult", JSON.toJSONString(cacheMap));
            this.getView().updateView("inbusinessentry");
        }
    }

    /**
     * 控制控件的可见性
     */
    private void processControlVisible() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The three refresh buttons show only while the bill is in saved status; any other status
        // hides them.
        this.getView().setVisible(
                StringUtils.equals(dataEntity.getString("billstatus"), BillStatusEnum.SAVE.getValue()),
                new String[]{"btn_balance_refresh", "btn_casfi_refresh", "btn_inbusiness_refresh"});
    }

    /**
     * 初始化管理权转让信息单基础信息
     */
    private void processBaseInfo() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The account id is expected in the "id" custom parameter; when it is absent the new bill
        // stays blank.
        Object pkValue = customParams.get("id");
        if (EmptyUtil.isEmpty(pkValue)) {
            return;
        }
        DynamicObject bankAcct = TmcDataServiceHelper.loadSingle(pkValue, "bd_accountbanks");
        // The account's company becomes the origin organization, the account itself is set, and
        // the current user becomes the transferor.
        DynamicObject company = bankAcct.getDynamicObject("company");
        IDataModel model = this.getModel();
        model.setValue("originorg", company.getPkValue());
        model.setValue("accountbank", bankAcct.getPkValue());
        model.setValue("transferor", RequestContext.get().getCurrUserId());
    }

    /**
     * 增加目标组织F7的过滤
     */
    private void addOrgF7SelectListener() {
        BasedataEdit org = (BasedataEdit) this.getControl("targetorg");
        if (EmptyUtil.isNoEmpty(org)) {
            // Computed on each F7 open, so the range follows the current origin org and the user's
            // current permissions.
            org.addBeforeF7SelectListener(beforeF7SelectEvent -> {
                DynamicObject dataEntity = this.getModel().getDataEntity();
                ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                String appId = this.getView().getFormShowParameter().getAppId();
                String entityName = this.getModel().getDataEntityType().getName();
                // Organizations the current user is authorized for in this app and entity; the
                // result is narrowed and passed as the selectable range.
                List<Long> orgIdSet = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, entityName, "47150e89000000ac");
                DynamicObject originOrg = dataEntity.getDynamicObject("originorg");
                if (EmptyUtil.isNoEmpty(originOrg)) {
                    // The origin organization is removed so management cannot be transferred to
                    // the org that already holds it.
                    orgIdSet.remove(Long.valueOf(originOrg.getLong(ID)));
                }
                showParameter.setCustomParam("range", orgIdSet);
            });
        }
    }

    /**
     * 增加CardEntry字段监听
     */
    private void addCardEntryHyperClickListener() {
        // All three card entries get this form as hyperlink listener; hyperLinkClick tells them
        // apart by field name.
        CardEntry cardEntry = (CardEntry) this.getControl("balanceentry");
        cardEntry.addHyperClickListener(this);

        CardEntry casFiCardEntry = (CardEntry) this.getControl("casfientry");
        casFiCardEntry.addHyperClickListener(this);

        CardEntry inBusinessCardEntry = (CardEntry) this.getControl("inbusinessentry");
        inBusinessCardEntry.addHyperClickListener(this);
    }

    /**
     * 显示在途数据清单关联的业务单据列表
     */
    private void showRelaBillForm(String entityName) {
        // Depends on loadInBusinessCard having cached the filters in this page session; without
        // them, or for an entity not cached, nothing opens.
        String checkInfoResult = this.getPageCache().get("checkInfoResult");
        if (EmptyUtil.isNoEmpty(checkInfoResult)) {
            Map<String, List<String>> checkInfoResultMap = JSON.parseObject(checkInfoResult, new TypeReference<Map<String, List<String>>>() {
            });
            List<String> qFilterStringList = checkInfoResultMap.get(entityName);
            if (EmptyUtil.isNoEmpty(qFilterStringList)) {
                // Deserializes the same filters used to count the bills, so the list shows exactly
                // the counted bills.
                List<QFilter> qFilters = qFilterStringList.stream().map(QFilter::fromSerializedString).collect(Collectors.toList());
                IFormView view = this.getView();
                FormShowParameter currentViewForm = view.getFormShowParameter();
                ListShowParameter sp = new ListShowParameter();
                sp.setFormId("bos_list");
                sp.setBillFormId(entityName);
                List<QFilter> filters = sp.getListFilterParameter().getQFilters();
                filters.addAll(qFilters);
                // Opens in a new main tab under the current app and form, with a tracking flag in
                // the custom params.
                sp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                sp.setAppId(currentViewForm.getAppId());
                sp.setParentFormId(currentViewForm.getFormId());
                sp.setCustomParam("isTrack", true);
                view.showForm(sp);
            }
        }
    }

    /**
     * 显示BOS动态列表
     */
    private void showListForm(String entityName) {
        IFormView view = this.getView();
        FormShowParameter currentViewForm = view.getFormShowParameter();
        // The daily-journal item gets a report form and the others a list form with extra filters;
        // both share the open style and custom params below.
        FormShowParameter formShowParameter = createFormShowParameter(entityName);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setAppId(currentViewForm.getAppId());
        formShowParameter.setParentFormId(currentViewForm.getFormId());
        formShowParameter.setCustomParams(createCustomParams(entityName));
        view.showForm(formShowParameter);
    }

    /**
     * 配置列表的 自定义参数
     */
    private Map<String, Object> createCustomParams(String entityName) {
        Map<String, Object> customParamMap = new HashMap<>(16);
        // Every branch reads the current account, transfer date and origin org from the bill; the
        // account is used after the switch for every entity.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObject bankAccount = dataEntity.getDynamicObject("accountbank");
        Date date = dataEntity.getDate("transferdate");
        DynamicObject org = dataEntity.getDynamicObject("originorg");
        switch (entityName) {
            case "cas_bankjournalformrpt":
                customParamMap.put("queryorgtype", "org");
                customParamMap.put("org", org.getPkValue());
                // The journal report is opened for the origin org, in the period that contains the
                // transfer date and that org's period type.
                customParamMap.put("periodId", PeriodHelper.getPeriodId(org.getLong(ID), date));
                customParamMap.put("periodtype", PeriodHelper.getPeriodTypeId(org.getLong(ID)));
                break;
            case "bei_bankbalance":
                // Company and date range are passed as empty strings; the bank balance list
                // filters its dates through the bizdate filter added in setListFormShowQFilters
                // instead.
                customParamMap.put("company", "");
                customParamMap.put("bizDateRange", "");
                break;
            case "bei_transdetail":
            case "bei_elecreceipt":
                customParamMap.put("company", bankAccount.getDynamicObject("company").getPkValue());
                break;
            case "cas_bankvccheck":
                // Outstanding items are shown for the account's company and the current month.
                customParamMap.put("org", bankAccount.getDynamicObject("company").getPkValue());
                customParamMap.put("bizdate", CompareTypeEnum.THISMONTH.getId());
                break;
            case "cas_balanceadjust":
                // Uses the same earlier-month date as the missing-adjustment check; the period is
                // set only when one is found.
                Date bizDate = DateUtils.getLastMonth(dataEntity.getDate("transferdate"), 1);
                Long periodId = PeriodHelper.getPeriodId(org.getLong(ID), bizDate);
                customParamMap.put("org", org.getPkValue());
                if (EmptyUtil.isNoEmpty(periodId)) {
                    customParamMap.put("periodId", periodId);
                }
                break;
            default:
                break;
        }
        // The account and the fromAccountTrade marker are added for every entity, after the
        // switch.
        customParamMap.put("accountbank", bankAccount.getPkValue());
        customParamMap.put("fromAccountTrade", "1");
        return customParamMap;
    }

    /**
     * 根据实体标识，生成不同的实体页面参数对象
     */
    private FormShowParameter createFormShowParameter(String entityName) {
        // Only the daily-journal entity is a report, opened directly by form id; any other entity
        // is shown through the generic list form.
        if (StringUtils.equals(entityName, "cas_bankjournalformrpt")) {
            ReportShowParameter formShowParameter = new ReportShowParameter();
            formShowParameter.setFormId(entityName);
            return formShowParameter;
        } else {
            ListShowParameter formShowParameter = new ListShowParameter();
            formShowParameter.setFormId("bos_list");
            formShowParameter.setBillFormId(entityName);
            setListFormShowQFilters(entityName, formShowParameter);
            return formShowParameter;
        }
    }

    /**
     * 列表追加过滤条件
     */
    private void setListFormShowQFilters(String entityName, ListShowParameter formShowParameter) {
        // Filters are added to the list parameter's own filter list, so they apply to the list
        // when it opens.
        List<QFilter> filters = formShowParameter.getListFilterParameter().getQFilters();
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        Date transferDate = dataEntity.getDate("transferdate");
        switch (entityName) {
            case "bei_transdetail":
                // 未匹配、未解析、未下发
                QFilter transDetailsNotMatchFilter = new QFilter("receredtype", "=", "0");
                transDetailsNotMatchFilter.or(new QFilter("ismatchereceipt", "=", "0"));
                transDetailsNotMatchFilter.or(new QFilter("isdowntobankstate", "=", "0"));
                filters.add(transDetailsNotMatchFilter);
                break;
            case "bei_elecreceipt":
                filters.add(new QFilter("ismatch", "=", "0"));
                break;
            case "bei_bankbalance":
                // Limits bank balances to business dates up to the transfer date, formatted by the
                // date helper without time.
                filters.add(new QFilter("bizdate", "<=", DateUtils.getDataFormat(transferDate, false)));
                break;
        }
    }

    /**
     * 增加CardEntry行
     */
    private void addCardEntry(String entryKey, String itemType, String itemName, String checkResult, boolean checkFlag) {
        // Rows are added to the model's entry collection, and the field prefix for the row depends
        // on which card it belongs to.
        DynamicObjectCollection cardEntities = this.getModel().getEntryEntity(entryKey);
        DynamicObject dynamicObject = cardEntities.addNew();
        // Stays empty for an unknown entry key, in which case no card fields are set.
        String fieldKey = "";
        switch (entryKey) {
            case "inbusinessentry":
                dynamicObject.set("ib_checktype", itemType);
                dynamicObject.set("ib_checkname", itemName);
                dynamicObject.set("ib_checkresult", checkResult);
                dynamicObject.set("ib_checkflag", checkFlag);
                fieldKey = "ib_checkresult";
                break;
            case "balanceentry":
                dynamicObject.set("be_checktype", itemType);
                dynamicObject.set("be_checkname", itemName);
                dynamicObject.set("be_checkresult", checkResult);
                dynamicObject.set("be_checkflag", checkFlag);
                fieldKey = "be_checkresult";
                break;
            case "casfientry":
                dynamicObject.set("cf_checktype", itemType);
                dynamicObject.set("cf_checkname", itemName);
                dynamicObject.set("cf_checkresult", checkResult);
                dynamicObject.set("cf_checkflag", checkFlag);
                fieldKey = "cf_checkresult";
                break;
        }
        // The new row is the last one, so its index is size minus one; its result cell is coloured
        // blue when passed and red when failed.
        setControlCssStyle(entryKey, fieldKey, cardEntities.size() - 1, checkFlag);
    }

    /**
     * 修改CardEntry中指定字段下所有行的前景色
     */
    private void processControlCssStyle() {
        // Re-applies colours to all three cards; used when stored rows are shown without
        // reloading.
        processControlCssStyle("inbusinessentry");
        processControlCssStyle("balanceentry");
        processControlCssStyle("casfientry");
    }

    private void processControlCssStyle(String entryKey) {
        DynamicObjectCollection cardEntities = this.getModel().getEntryEntity(entryKey);
        // An empty entry has nothing to colour, and the view is not refreshed.
        if (EmptyUtil.isEmpty(cardEntities)) {
            return;
        }
        String fieldKey = "";
        String flagKey = "";
        switch (entryKey) {
            case "inbusinessentry":
                fieldKey = "ib_checkresult";
                flagKey = "ib_checkflag";
                break;
            case "balanceentry":
                fieldKey = "be_checkresult";
                flagKey = "be_checkflag";
                break;
            case "casfientry":
                fieldKey = "cf_checkresult";
                flagKey = "cf_checkflag";
                break;
        }

        // Walks every row in order and colours its result cell from the stored flag, then
        // refreshes the entry once.
        for (int i = 0; i < cardEntities.size(); i++) {
            setControlCssStyle(entryKey, fieldKey, i, cardEntities.get(i).getBoolean(flagKey));
        }
        this.getView().updateView(entryKey);
    }

    /**
     * 设置控件下行指定行的前景色
     */
    private void setControlCssStyle(String entryKey, String fieldKey, int index, boolean checkFlag) {
        // The control is looked up by the entry key, so the card control and its entity must share
        // that key.
        CardEntry cardEntry = this.getControl(entryKey);
        Map<String, Object> customProMap = new HashMap<>(8);
        Map<String, Object> controlProMap = new HashMap<>(8);
        // Only the font colour property is set: blue for a passed check, red for a failed one.
        controlProMap.put("fc", checkFlag ? COLOR_BLUE : COLOR_RED);
        customProMap.put(fieldKey, controlProMap);
        // Properties are applied to a single row index of the card; other rows keep their styles.
        cardEntry.setCustomProperties(entryKey, index, customProMap);
    }

}
