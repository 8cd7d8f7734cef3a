/*
 * Drives the account management strategy form. It keeps two embedded account lists scoped to the
 * strategy being edited. It lets the user pick strategy settings into the overdraft, limit and
 * keep entries through a list picker, and edit each row's check operations in a modal. Picker and
 * modal results return through closedCallBack, keyed by the entry name, or the entry name plus
 * "#update". On load, initLimitEntry expands the flat header limit fields into limitwayentry rows;
 * on save, setHeadLimitInfo clears those fields and writes the rows back into them.
 */
package kd.tmc.am.formplugin.strategy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.common.constants.AmBizConstant;
import kd.tmc.am.common.enums.BillStrategyEnum;
import kd.tmc.am.common.enums.LimitWayEnum;
import kd.tmc.am.common.helper.PermissionHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 账户管理策略面板
 */
public class BankAcctStrategyEdit extends AbstractBasePlugIn implements HyperLinkClickListener {

    /**
     * 账户使用策略
     */
    public static final String OVER_PANELAP_FLEX = "overpanelapflex";

    /**
     * 账户限额策略
     */
    public static final String LIMIT_PANELAP_FLEX = "limitpanelapflex";
    /**
     * Limit panel controls: the panel and both add controls open the limit-entry picker, and the
     * image opens the check-operation editor for the current limit row.
     */
    public static final String LIMIT_ADD = "limitadd";
    public static final String LIMIT_ADD_CONTROL = "limitaddcontrol";
    public static final String LIMIT_UPDATE_IMG = "limitupdateimg";


    /**
     * 账户留存策略
     */
    public static final String KEEP_PANELAP_FLEX = "keeppanelapflex";
    /**
     * Keep panel controls, handled the same way as the limit ones but against keepentry.
     */
    public static final String KEEP_ADD = "keepadd";
    public static final String KEEP_ADD_CONTROL = "keepaddcontrol";
    public static final String KEEP_UPDATE_IMG = "keepupdateimg";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Every key that click switches on must be registered here, or clicks on that control
        // never reach the handler.
        addClickListeners(OVER_PANELAP_FLEX, LIMIT_PANELAP_FLEX, LIMIT_ADD, LIMIT_ADD_CONTROL, LIMIT_UPDATE_IMG,
                KEEP_PANELAP_FLEX, KEEP_ADD, KEEP_ADD_CONTROL, KEEP_UPDATE_IMG);

        // Both embedded lists send hyperlink clicks to hyperLinkClick, which opens the clicked
        // account.
        BillList bankaccbilllistap = this.getControl("bankaccbilllistap");
        bankaccbilllistap.addHyperClickListener(this);
        BillList inneraccbilllistap = this.getControl("inneraccbilllistap");
        inneraccbilllistap.addHyperClickListener(this);

        // Only an existing strategy gets these listeners; each filter is built once here, so it
        // carries the id held by the model at registration time.
        if (OperationStatus.ADDNEW != getView().getFormShowParameter().getStatus()) {
            QFilter strategyFilter = getQueryFilter("strategy");
            bankaccbilllistap.addSetFilterListener(setFilterEvent -> setFilterEvent.getQFilters().add(strategyFilter));
            QFilter mgrstratgFilter = getQueryFilter("mgrstratg");
            inneraccbilllistap.addSetFilterListener(setFilterEvent -> setFilterEvent.getQFilters().add(mgrstratgFilter));
        }

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initBillListData();
    }

    /**
     * Before binding, both lists get the scoped filter in their filter parameter and are reloaded,
     * so they never show unscoped rows; for a new strategy the filter matches nothing and the
     * lists stay empty.
     */
    private void initBillListData() {
        BillList bankaccbilllistap = this.getControl("bankaccbilllistap");
        QFilter strategyFilter = getQueryFilter("strategy");
        bankaccbilllistap.getFilterParameter().getQFilters().add(strategyFilter);
        bankaccbilllistap.refreshData();
        BillList inneraccbilllistap = this.getControl("inneraccbilllistap");
        QFilter mgrstratgFilter = getQueryFilter("mgrstratg");
        inneraccbilllistap.getFilterParameter().getQFilters().add(mgrstratgFilter);
        inneraccbilllistap.refreshData();
    }

    /**
     * For a new form this returns the always-false "1 = 2", since there is no id to scope by;
     * otherwise it matches accounts whose idProp equals this strategy's id and whose status is not
     * closed, e.g. id 100 gives strategy = 100 and acctstatus != closed.
     */
    private QFilter getQueryFilter(String idProp) {
        if (OperationStatus.ADDNEW.equals(getView().getFormShowParameter().getStatus())) {
            return QFilter.of("1 = 2");
        } else {
            Long pkId = (Long) getModel().getValue("id");
            QFilter qFilter = new QFilter(idProp, "=", pkId);
            qFilter.and("acctstatus", "!=", BankAcctStatusEnum.CLOSED.getValue());
            return qFilter;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The currency default is set only when the model has a currency property; when the
        // current org has no base currency, the field is set to null.
        IBillModel model = (IBillModel) getModel();
        long orgId = TmcOrgDataHelper.getCurrentOrgId();
        if (model.getProperty("currency") != null) {
            DynamicObject currency = TmcBusinessBaseHelper.getBaseCurrency(orgId);
            model.setValue("currency", EmptyUtil.isEmpty(currency) ? null : currency.getPkValue());
        }
        model.setValue("isallowover", "0");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The status is compared by its string name, so only ADDNEW, EDIT and VIEW take a branch.
        String status = String.valueOf(getView().getFormShowParameter().getStatus());
        if ("ADDNEW".equals(status)) {
            getView().setVisible(false, "barlog");
            getView().setVisible(false, "applist");
            Container fs_baseinfo = this.getView().getControl("fs_baseinfo");
            fs_baseinfo.setCollapse(false);
        } else if ("EDIT".equals(status) || "VIEW".equals(status)) {
            Container fs_baseinfo = this.getView().getControl("fs_baseinfo");
            this.getView().setEnable(false, "number");
            fs_baseinfo.setCollapse(true);
            Object pkValue = getModel().getDataEntity().getPkValue();
            BillList bankaccbilllistap = this.getControl("bankaccbilllistap");
            BillList inneraccbilllistap = this.getControl("inneraccbilllistap");

            // A primary key of 0 means the record has not been saved; that case falls to the
            // null-id filters in the else branch.
            if ((long) pkValue != 0) {
                QFilter strategyFilter = new QFilter("strategy", "=", pkValue);
                // Existence is checked before the closed-status condition is added, so accounts
                // that are closed still lock the currency.
                boolean acctexists = TmcDataServiceHelper.exists("bd_accountbanks", new QFilter[]{strategyFilter});
                strategyFilter.and(new QFilter("acctstatus", "!=", BankAcctStatusEnum.CLOSED.getValue()));

                QFilter mgrstratgFilter = new QFilter("mgrstratg", "=", pkValue);
                boolean innerexists = TmcDataServiceHelper.exists("ifm_inneracct", new QFilter[]{mgrstratgFilter});
                mgrstratgFilter.and(new QFilter("acctstatus", "!=", BankAcctStatusEnum.CLOSED.getValue()));

                // Once any bank or inner account uses this strategy, the currency can no longer be
                // changed.
                if (acctexists || innerexists) {
                    this.getView().setEnable(false, "currency");
                }

                // 绑定银行账户
                bankaccbilllistap.setFilter(strategyFilter);
                // 绑定内部账户
                inneraccbilllistap.setFilter(mgrstratgFilter);
            } else {
                bankaccbilllistap.setFilter(new QFilter("strategy", "=", null));
                inneraccbilllistap.setFilter(new QFilter("mgrstratg", "=", null));
            }
            bankaccbilllistap.refresh();
            inneraccbilllistap.refresh();
        }
        // 初始化面板下的分录信息
        initLimitEntry();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        boolean bisoverdraftstrategy = (boolean) getModel().getValue("isoverstrgy");
        boolean bislimitstrategy = (boolean) getModel().getValue("islimitstrgy");

        switch (key) {
            case "isoverstrgy":
            case "islimitstrgy":
                // Rebuilds the display text and the code list from both flags together. Example:
                // both on gives involstrgy ",1,2,"; only the limit flag on gives ",2,"; neither
                // gives "".
                String openStrgy = "";
                String involStrgy = "";
                if (bisoverdraftstrategy) {
                    openStrgy += new AmBizConstant().getOverdrafts();
                    involStrgy += "1,";
                }
                if (bislimitstrategy) {
                    if (EmptyUtil.isNoEmpty(openStrgy)) {
                        openStrgy += "," + new AmBizConstant().getLimit();
                    } else {
                        openStrgy += new AmBizConstant().getLimit();
                    }
                    involStrgy += "2,";
                }
                getModel().setValue("openstrgy", openStrgy);
                // The leading comma wraps every code in commas, so each code can be matched as
                // ",1," without hitting partial numbers.
                getModel().setValue("involstrgy", !"".equals(involStrgy) ? "," + involStrgy : "");
                break;
            case "limitway":
                limitWayChange();
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if ("save".equals(operateKey)) {
            // The header limit fields must be filled from the entry rows before the save runs,
            // because the save persists those fields and not the rows' meaning.
            setHeadLimitInfo();
        } else if ("overmodifyentry".equals(operateKey)) {
            updateCheckOp("entry");
        } else if ("overnewentry".equals(operateKey)) {
            openCardEntry("entry");
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case OVER_PANELAP_FLEX:
                // 判断当前用户是否有新增的权限
                String appId = this.getView().getFormShowParameter().getAppId();
                boolean hasAddNewRight = PermissionHelper.checkCurUserPermission(appId, this.getView().getEntityId(),
                        "47156aff000000ac");
                if (!hasAddNewRight) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无“账户管理策略”的“新增”权限，请联系管理员。", "BankAcctStrategyEdit_1", "tmc-am-formplugin", new Object[0]));
                    return;
                }
                openCardEntry("entry");
                break;
            case LIMIT_PANELAP_FLEX:
            case LIMIT_ADD:
            case LIMIT_ADD_CONTROL:
                openCardEntry("limitentry");
                break;
            case KEEP_PANELAP_FLEX:
            case KEEP_ADD:
            case KEEP_ADD_CONTROL:
                openCardEntry("keepentry");
                break;
            case LIMIT_UPDATE_IMG:
                updateCheckOp("limitentry");
                break;
            case KEEP_UPDATE_IMG:
                updateCheckOp("keepentry");
                break;
        }
    }

    /**
     * Opens the strategy-setting list in lookup mode, with the entry name as the callback id so
     * closedCallBack knows which entry to fill. The list shows only enabled settings of the
     * matching range and model type, minus those already chosen.
     */
    private void openCardEntry(String entryProp) {
        ListShowParameter billStrategyForm = ShowFormHelper.createShowListForm("ifm_strategysetting", Boolean.TRUE);
        billStrategyForm.setCloseCallBack(new CloseCallBack(this, entryProp));
        // 查看当前系统分录已有数据
        DynamicObjectCollection entitys = getModel().getEntryEntity(entryProp);
        QFilter qFilter = new QFilter("enable", "=", BaseEnableEnum.ENABLE.getValue());
        // Inner strategies may pick only inner-range settings, and bank strategies only bank-range
        // ones.
        if ((boolean) getModel().getValue("isinnerstrategy")) {
            qFilter.and("strategyrange", "=", "inner");
        } else {
            qFilter.and("strategyrange", "=", "bank");
        }
        // 如果是限额信息，添加限额面板上录入的信息
        if ("limitentry".equals(entryProp)) {
            // Limit settings are limited to the limit ways already entered in limitwayentry, e.g.
            // rows for two ways allow only settings whose detail is one of those two.
            DynamicObjectCollection limitEntrys = getModel().getEntryEntity("limitwayentry");
            if (EmptyUtil.isNoEmpty(limitEntrys)) {
                Set<String> limitWay = limitEntrys.stream().map(s -> s.getString("limitway")).collect(Collectors.toSet());
                qFilter.and("modeltype.detail", "in", limitWay);
            } else {
                // With no limit-way rows the picker gets an always-false condition and shows no
                // settings.
                qFilter.and("1", "=", 2);
            }
        }
        qFilter.and("modeltype.type", "=", BillStrategyEnum.getModelType(entryProp));
        if (entitys.size() > 0) {
            // Settings already present in the entry are excluded, so the same setting cannot be
            // added twice.
            List<Long> yetChooseIdList = entitys.stream().map(s -> s.getDynamicObject(BillStrategyEnum.getBillStrategyProp(entryProp)).getLong("id")).collect(Collectors.toList());
            qFilter.and(new QFilter("id", "not in", yetChooseIdList));
        }
        billStrategyForm.getListFilterParameter().getQFilters().add(qFilter);
        getView().showForm(billStrategyForm);
    }

    /**
     * Opens a modal that receives both the current row's chosen check operations and the full set
     * allowed by that row's strategy setting, so the user can choose only from that setting's
     * operations. The row used is the entry's current row.
     */
    private void updateCheckOp(String entryProp) {
        int row = getModel().getEntryCurrentRowIndex(entryProp);
        String strategyProp = BillStrategyEnum.getBillStrategyProp(entryProp);
        DynamicObject strategyValue = (DynamicObject) getModel().getValue(strategyProp, row);

        String checkOpProp = BillStrategyEnum.getCheckOpProp(entryProp);
        String checkOpValue = (String) getModel().getValue(checkOpProp, row);
        String checkOpNameProp = BillStrategyEnum.getCheckOpNameProp(entryProp);
        String checkOpNameValue = (String) getModel().getValue(checkOpNameProp, row);

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("am_strategy_updateop");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("initCheckOpPropValue", checkOpValue);
        parameter.setCustomParam("initCheckOpNamePropValue", checkOpNameValue);
        parameter.setCustomParam("allCheckOpPropValue", strategyValue.getString("checkop"));
        parameter.setCustomParam("allCheckOpNamePropValue", strategyValue.getString("checkopname"));
        // The "#update" suffix separates this callback from the picker callback for the same
        // entry.
        parameter.setCloseCallBack(new CloseCallBack(this, entryProp + "#update"));
        getView().showForm(parameter);

    }


    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        // Closing either form without returning data leaves the entry unchanged.
        switch (actionId) {
            case "entry":
            case "limitentry":
            case "keepentry":
                callBackSetEntryInfo(e, actionId);
                break;
            case "entry#update":
            case "limitentry#update":
            case "keepentry#update":
                // Splitting off "#update" recovers the entry name, e.g. "limitentry#update" gives
                // "limitentry".
                callBackUpdateOpInfo(e, actionId.split("#")[0]);
                break;
        }
    }

    /**
     * Loads the selected settings' check operations in one query and appends one row per setting
     * to the entry. Each row holds the setting id and its full check-operation codes and names as
     * defaults.
     */
    private void callBackSetEntryInfo(ClosedCallBackEvent e, String entryProp) {
        Object returnData = e.getReturnData();
        if (returnData != null) {
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
            List<Object> ids = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
            QFilter filter = new QFilter("id", "in", ids);
            Map<Object, DynamicObject> setMap = TmcDataServiceHelper.loadFromCache("ifm_strategysetting", "id, checkop, checkopname", filter.toArray());
            List<Map<String, Object>> dataMap = new ArrayList<>(10);
            for (DynamicObject setting : setMap.values()) {
                Map<String, Object> map = new HashMap<>();
                map.put(BillStrategyEnum.getBillStrategyProp(entryProp), setting.getPkValue());
                map.put(BillStrategyEnum.getCheckOpNameProp(entryProp), setting.getString("checkopname"));
                map.put(BillStrategyEnum.getCheckOpProp(entryProp), setting.getString("checkop"));
                dataMap.add(map);
            }
            // The rows are added in the map's iteration order, not in the order they were
            // selected.
            TmcViewInputHelper.batchFillEntity(entryProp, (AbstractFormDataModel) getModel(), dataMap, false);
        }
    }

    private void callBackUpdateOpInfo(ClosedCallBackEvent e, String entryProp) {
        // The modal returns the chosen names and codes under defaultname and defaultvalue.
        Map<String, String> returnData = (Map<String, String>) e.getReturnData();
        if (returnData != null) {
            int rowIndex = getModel().getEntryCurrentRowIndex(entryProp);
            String defaultName = returnData.get("defaultname");
            String defaultValue = returnData.get("defaultvalue");
            // Writing without property-change events keeps propertyChanged from running for these
            // fields.
            TmcViewInputHelper
                    .setValWithoutPropChgEvt(getView(), getModel(), BillStrategyEnum.getCheckOpNameProp(entryProp), defaultName, rowIndex);
            TmcViewInputHelper
                    .setValWithoutPropChgEvt(getView(), getModel(), BillStrategyEnum.getCheckOpProp(entryProp), defaultValue, rowIndex);
        }
    }

    /**
     * The SINGLE way has no count, so its count is cleared and locked on that row; every other way
     * unlocks the count.
     */
    private void limitWayChange() {
        int row = getModel().getEntryCurrentRowIndex("limitwayentry");
        String limitWay = (String) getModel().getValue("limitway", row);
        if (LimitWayEnum.SINGLE.getValue().equals(limitWay)) {
            getModel().setValue("limitcount", null, row);
            this.getView().setEnable(false, row, "limitcount");
        } else {
            this.getView().setEnable(true, row, "limitcount");
        }
    }

    /**
     * Does nothing when ispaylimit is off, leaving any earlier header limit values as they are.
     */
    private void setHeadLimitInfo() {
        boolean isPayLimit = (boolean) getModel().getValue("ispaylimit");
        if (isPayLimit) {
            // Clearing first ensures that a way whose row was deleted does not keep its old header
            // amount or count.
            clearLimitInfo();
            DynamicObjectCollection limitEntrys = getModel().getEntryEntity("limitwayentry");
            for (DynamicObject limitEntry : limitEntrys) {
                // 限额方式
                String limitWay = limitEntry.getString("limitway");
                // Rows with no limit way chosen are skipped.
                if (EmptyUtil.isNoEmpty(limitWay)) {
                    // 金额
                    BigDecimal limitAmount = limitEntry.getBigDecimal("limitamount");
                    String limitAmtProp = LimitWayEnum.getLimitAmtProp(limitWay);
                    TmcViewInputHelper.setValWithoutDataChanged(getModel(), limitAmtProp, limitAmount);

                    // 次数
                    if (!LimitWayEnum.SINGLE.getValue().equals(limitWay)) {
                        int limitCount = limitEntry.getInt("limitcount");
                        String limitCountProp = LimitWayEnum.getLimitCountProp(limitWay);
                        TmcViewInputHelper.setValWithoutDataChanged(getModel(), limitCountProp, limitCount);
                    }
                }
            }
        }
    }


    /**
     * Rebuilds limitwayentry from the header fields, in the order of LimitWayEnum. A row is added
     * for each way that has an amount or a count stored.
     */
    private void initLimitEntry() {
        boolean isPayLimit = (boolean) getModel().getValue("ispaylimit");
        if (isPayLimit) {
            // Each way is packed as "value#amountProp#countProp", e.g. a way "A" with props "amtA"
            // and "cntA" gives "A#amtA#cntA", and is split back apart below.
            List<String> props = Arrays.stream(LimitWayEnum.values())
                    .map(s -> s.getValue() + "#" + s.getLimitAmtProp() + "#" + s.getLimitCountProp())
                    .collect(Collectors.toList());
            int index = 0;
            DynamicObjectCollection limitEntrys = getModel().getEntryEntity("limitwayentry");
            for (String prop : props) {
                String[] split = prop.split("#");
                String value = split[0];
                String amtProp = split[1];
                Object amtValue = getModel().getValue(amtProp);
                Object countValue = null;
                if (!LimitWayEnum.SINGLE.getValue().equals(value)) {
                    String countProp = split[2];
                    countValue = getModel().getValue(countProp);
                }

                // A way with neither amount nor count stored gets no row.
                if (EmptyUtil.isNoEmpty(amtValue) || EmptyUtil.isNoEmpty(countValue)) {
                    DynamicObject addNew = limitEntrys.addNew();
                    addNew.set("limitway", value);
                    addNew.set("limitamount", amtValue);
                    addNew.set("limitcount", countValue);

                    // index counts only the rows added here, so it is the row position of the new
                    // row when the entry starts empty; the SINGLE row gets its count locked to
                    // match limitWayChange.
                    if (LimitWayEnum.SINGLE.getValue().equals(value)) {
                        this.getView().setEnable(false, index, "limitcount");
                    }
                    index++;
                }
            }
            getView().updateView("limitwayentry");
            // 设置数据未修改状态
            getModel().setDataChanged(false);
        }
    }

    /**
     * Nulls every header limit amount, and every count except the one for SINGLE, without flagging
     * the form as changed.
     */
    private void clearLimitInfo() {
        // 限额金额
        List<String> allAmountProps = Arrays.stream(LimitWayEnum.values()).map(LimitWayEnum::getLimitAmtProp).collect(Collectors.toList());
        allAmountProps.forEach(s -> TmcViewInputHelper.setValWithoutDataChanged(getModel(), s, null));

        // 限额次数
        List<String> allCountProps = Arrays.stream(LimitWayEnum.values())
                .filter(s -> !LimitWayEnum.SINGLE.getValue().equals(s.getValue()))
                .map(LimitWayEnum::getLimitCountProp).collect(Collectors.toList());
        allCountProps.forEach(s -> TmcViewInputHelper.setValWithoutDataChanged(getModel(), s, null));
    }


    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        super.beforeFieldPostBack(e);
        Control source = (Control) e.getSource();
        String key = source.getKey();
        Object value = e.getValue();
        verifyInput(key, value, e);
    }

    /**
     * Only the limitway field is validated before postback.
     */
    private void verifyInput(String key, Object value, BeforeFieldPostBackEvent e) {
        if ("limitway".equals(key)) {
            checkLimitWay(value, e);
        }
    }

    /**
     * Refuses a limit way that any row of limitwayentry already holds, so each way appears in at
     * most one row; setHeadLimitInfo relies on this, since a second row for the same way would
     * overwrite the first.
     */
    private void checkLimitWay(Object value, BeforeFieldPostBackEvent e) {
        int index = e.getRowIndex();
        if (value != null) {
            DynamicObjectCollection limitWayEntry = getModel().getEntryEntity("limitwayentry");
            // The value is compared as a string against each row's stored limit way.
            boolean exists = limitWayEntry.stream().anyMatch(s -> String.valueOf(value).equals(s.getString("limitway")));
            if (exists) {
                getView().showTipNotification(ResManager.loadKDString("已经存在当前限定方式，请重新选择。", "BankAcctStrategyEdit_0", "tmc-am-formplugin", new Object[0]));
                e.setCancel(true);
            }
        }
        // Redraws the row's limitway cell, so a cancelled value is replaced by the one still held
        // in the model.
        getView().updateView("limitway", index);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // bankaccountnumber links come from the bank account list and number links from the inner
        // account list; each opens the focused row read-only in a new main tab.
        String fieldName = event.getFieldName();
        if (StringUtils.equals(fieldName, "bankaccountnumber")) {
            BillList list = (BillList) event.getSource();
            Object focusRowPkId = list.getFocusRowPkId();
            // 跳转新页面
            BaseShowParameter showParameter = new BaseShowParameter();
            showParameter.setFormId("bd_accountbanks");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setPkId(focusRowPkId);
            showParameter.setStatus(OperationStatus.VIEW);
            getView().showForm(showParameter);
        } else if (StringUtils.equals(fieldName, "number")) {
            BillList list = (BillList) event.getSource();
            Object focusRowPkId = list.getFocusRowPkId();
            // 跳转新页面
            BaseShowParameter showParameter = new BaseShowParameter();
            showParameter.setFormId("ifm_inneracct");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setPkId(focusRowPkId);
            showParameter.setStatus(OperationStatus.VIEW);
            getView().showForm(showParameter);
        }
    }
}
