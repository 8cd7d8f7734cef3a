/*
 * Drives the bank account edit form. It sets field visibility, required flags and toolbar buttons
 * from the account's status and organisation parameters, and restricts basedata pickers. It also
 * keeps derived fields (managing currency, bank-function summary, bank interface and account-type
 * combos) in step with edits. Load hooks share loadFields and handleBtnShow, propertyChanged
 * reacts to single-field edits, and operations chain through beforeDoOperation, afterDoOperation,
 * confirmCallBack and closedCallBack. The two interface combos share the page-cache entry
 * EBGetLoginListResult, so initBankVersionBox must run before initBankAcctTypes can fill anything.
 */
package kd.tmc.am.formplugin.bankacct;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.service.pa.util.StringUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.enums.RelBillEnum;
import kd.tmc.am.common.helper.AmCommonHelper;
import kd.tmc.am.common.helper.AmHelper;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BankFuncEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.helper.VisibleVirtualAcctHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.data.EBGetLoginListResult;
import kd.tmc.service.servicehlper.BankServiceHelper;

/**
 * 银行账户表单插件
 */
public class BankAccountEdit extends AbstractBasePlugIn implements HyperLinkClickListener {

    /**
     * Traces the cached interface-list JSON and records failures while the bank interface combo is
     * built.
     */
    private static final Log logger = LogFactory.getLog(BankAccountEdit.class);
    /**
     * Used both as the operation key of save and as the confirm callback id. This lets
     * confirmCallBack recognise the proxy-inquiry warning raised in beforeDoOperation and
     * re-invoke the same operation.
     */
    private String CALLBACKKEY_SAVE = "save";


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        IDataModel model = this.getModel();

        // When a new record arrives with currencies already filled, the same derivation as a user
        // edit runs, so the managing currency and its visibility are set before display.
        DynamicObjectCollection currencys = model.getDataEntity()
            .getDynamicObjectCollection("currency");
        if (null != currencys && currencys.size() > 0) {
            currencyChange(currencys);
        }
        // The form is expected to be opened as a bill, so the show parameter is cast to
        // BillShowParameter to read its operation status.
        BillShowParameter billShowParameter = (BillShowParameter)this.getView()
            .getFormShowParameter();
        OperationStatus status = billShowParameter.getStatus();
        // 新增状态隐藏状态字段
        if (status.equals(OperationStatus.ADDNEW)) {
            this.getView().setVisible(false, "acctstatus");
        } else {
            this.getView().setVisible(true, "acctstatus");
        }
    }

    /**
     * 加载字段界面赋值
     */
    protected void loadFields() {
        // 流程参数校验
        verifyProcParam();

        // Called from afterBindData and again after save. It re-checks the process parameter
        // first, so a new record under an organisation whose AM001 parameter is 1 has company
        // cleared before the steps below read it.
        IDataModel model = this.getModel();
        DynamicObject bankAcct = model.getDataEntity();
        BillShowParameter billShowParameter = (BillShowParameter)this.getView()
            .getFormShowParameter();
        OperationStatus status = billShowParameter.getStatus();
        // 资金组织类型=清分中心，隐藏银企接口
        String finorgtype = bankAcct.getString("finorgtype");
        // Only the clearing-house type hides the bank-enterprise section. Other types leave its
        // visibility as it was rather than forcing it visible.
        if (finorgtype != null && !finorgtype.trim().isEmpty()
            && finorgtype.equals(FinOrgTypeEnum.CLEARINGHOUSE.getValue())) {
            getView().setVisible(false, "fs_bebankinfo");
        }

        // 审批流
        Object scene = this.getView().getFormShowParameter().getCustomParam("SCENE");

        // 加载相关业务单据列表
        getRelations(bankAcct);

        // 新增或审批流场景隐藏右侧关联单据面板
        if (status == OperationStatus.ADDNEW || (scene != null && scene.equals("AUDITFLOW"))) {
            // Relations are still loaded into relationentry above. Only the right-hand panel that
            // holds them is hidden for new records and for the AUDITFLOW scene.
            SplitContainer control = (SplitContainer)this.getControl("splitcontainerap");
            control.hidePanel(SplitDirection.right, true);
        }
        // 无内部账户且开通银企接口时初始化银行接口下拉列表
        if (model.getValue("inneracct") == null && model.getDataEntity().getBoolean("issetbankinterface")) {
            // Passing false fills the combo without choosing a default, and failures are shown as
            // a notification instead of being thrown.
            initBankVersionBox(false);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // The change button is shown only when the form runs in the app with id am. handleBtnShow,
        // called next, may hide it again, so the order of these steps matters.
        String appId = getView().getFormShowParameter().getAppId();
        getView().setVisible("am".equals(appId), "bar_change");

        // handleBtnShow ends by hiding changetipsap, so the EDIT branch below, which may show it,
        // has to run after it.
        handleBtnShow();
        loadFields();
        // 非新增状态虚拟账户复选框不可编辑
        BillShowParameter billShowParameter = (BillShowParameter)this.getView().getFormShowParameter();
        OperationStatus status = billShowParameter.getStatus();
        if (!(OperationStatus.ADDNEW.equals(status))) {
            getView().setEnable(Boolean.FALSE, "isvirtual");
        }
        if (OperationStatus.EDIT.equals(status)) {
            Map<String, Object> map=billShowParameter.getCustomParams();
            // A missing changeOp custom parameter counts as false. The tip appears only when the
            // caller flagged a change operation and the organisation's AM003 parameter is off.
            boolean isChangeOp=map.get("changeOp")==null?false:(Boolean)map.get("changeOp");
            boolean isChangeApply = AmParameterHelper.getAppBoolParameter(((DynamicObject)this.getModel()
                .getValue("company")).getLong("id"), TmcParamEnum.AM003.getValue());
            this.getView().setVisible(!isChangeApply&&isChangeOp, "changetipsap");
        }
        //必录项 
        boolean isBank = (Boolean)getModel().getValue("issetbankinterface");
        // The value is unboxed directly, so issetbankinterface must hold a Boolean here. When it
        // is on, both interface combos become mandatory, as they do in propertyChanged when the
        // box is ticked.
        if (isBank) {
            ((ComboEdit)getControl("bebankfunc")).setMustInput(true);
            ((ComboEdit)getControl("bankinterface")).setMustInput(true);
        }
        // Clears the dirty flag raised by the setValue calls made during loading (currency
        // derivation, combo defaults), so opening the record alone does not count as a user
        // change.
        getModel().setDataChanged(false);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Picker filters are registered once per form. Their lambdas read model values when a
        // picker opens, not at registration.
        initControlEvi();
        initAcctPurpose();//账户性质只能选末级

        // Hyperlink clicks in the relationentry cards are routed to hyperLinkClick, and clicks on
        // the bankfunction field to click.
        CardEntry cardEntry = this.getView().getControl("relationentry");
        cardEntry.addHyperClickListener(this);
        this.addItemClickListeners("tbmain");
        this.addClickListeners("bankfunction");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        // Only the bankfunction field is handled. It opens am_bankfunclist modally and hands it
        // the account id, open date, electronic-payment flag and current function rows, so the
        // user edits them in that dialog.
        if (StringUtils.equals("bankfunction", control.getKey())) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setFormId("am_bankfunclist");

            formShowParameter.setCustomParam("pkid", getModel().getDataEntity().getPkValue().toString());
            formShowParameter.setCustomParam("opendate", getModel().getValue("opendate"));
            // Each entry row is flattened into a map under the entry's own field names (e_
            // prefixed, plus id and seq). closedCallBack reads the dialog's returned rows under
            // unprefixed names and writes them back into this same entry.
            DynamicObjectCollection entries = getModel().getEntryEntity("entry");
            if (entries != null && !entries.isEmpty()) {
                List<Map<String, Object>> listMap = new ArrayList<>();
                for (DynamicObject row : entries) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("e_enable", row.get("e_enable"));
                    map.put("id", row.getPkValue());
                    map.put("e_bankfunction", row.get("e_bankfunction"));
                    map.put("e_predictopendate", row.get("e_predictopendate"));
                    map.put("e_actualopendate", row.get("e_actualopendate"));
                    map.put("e_billinfo", row.get("e_billinfo"));
                    map.put("seq", row.get("seq"));
                    listMap.add(map);
                }
                formShowParameter.setCustomParam("entries", listMap);
            }
            formShowParameter.setCustomParam("iselecpayment", getModel().getValue("iselecpayment"));
            // The callback id am_bankfunclist routes the dialog's result to the second branch of
            // closedCallBack.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "am_bankfunclist"));
            this.getView().showForm(formShowParameter);
        }
    }


    /**
     * 银行账户性质只能选择末级
     */
    private void initAcctPurpose() {
        // Company is read once, at registration. When it is empty, or the isselectend parameter is
        // false, no filter is attached, and changing company later neither adds nor removes this
        // restriction.
        DynamicObject bankAcct = this.getModel().getDataEntity();
        DynamicObject company = bankAcct.getDynamicObject("company");
        BasedataEdit accProp = (BasedataEdit)this.getControl("acctproperty");
        // 资金组织为空，不走此逻辑
        if (EmptyUtil.isEmpty(company)) {
            return;
        }
        boolean isShowEnd = AmParameterHelper.getAppBoolParameter(company.getLong("id"), "isselectend");
        
        if (!isShowEnd) {
            return;
        }
        accProp.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            // Limits the account-purpose picker to leaf rows, where isleaf equals 1.
            QFilter qFilter = new QFilter("isleaf", "=", "1");
            showParameter.getListFilterParameter().setFilter(qFilter);
        });
    }

    protected void initControlEvi() {
        // The lambdas below capture this data entity and read its currency fields only when a
        // picker opens, so they see the selections made up to that moment.
        DynamicObject bankAcct = this.getModel().getDataEntity();

        // 币别控件点击事件
        BasedataEdit currencyF7 = (BasedataEdit)this.getControl("currency");
        currencyF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            // Only enabled currencies in status C are offered for the multi-select currency field.
            QFilter qFilter = new QFilter("enable", "=", "1").and(new QFilter("status", "=", "C"));
            showParameter.getListFilterParameter().setFilter(qFilter);
        });

        // 管理币别控件点击事件
        BasedataEdit defaultCurrencyF7 = (BasedataEdit)this.getControl("defaultcurrency");
        defaultCurrencyF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            // The managing currency may only be one of the currencies already chosen in the
            // currency field; getCurrencyQFilter builds that id list.
            QFilter currencyQFilter = getCurrencyQFilter(bankAcct);
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(currencyQFilter);
        });


        // 账户策略-》当前币别下的策略
        BasedataEdit strategyF7 = (BasedataEdit)this.getControl("strategy");
        strategyF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            // Strategies are limited to the current managing currency. This is why
            // defCurrencyChange clears strategy whenever that currency changes.
            QFilter qFilter = new QFilter("currency.id", "in", bankAcct.getLong("defaultcurrency.id"));
            showParameter.getListFilterParameter().setFilter(qFilter);
        });

        // 默认结算方式
        BasedataEdit settlementtypeF7 = (BasedataEdit)this.getControl("settlementtype");
        settlementtypeF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            // Besides the enable and status conditions, settlement types whose settlementtype
            // value is 0 are excluded.
            QFilter qFilter = new QFilter("enable", "=", "1").and(new QFilter("status", "=", "C"))
                .and(new QFilter("settlementtype", "!=", "0"));
            showParameter.getListFilterParameter().setFilter(qFilter);
        });

        // 记账币别代理币别
        BasedataEdit proxyCurrency = (BasedataEdit)this.getControl("proxycurrency");
        proxyCurrency.addBeforeF7SelectListener(evt -> {
            // The proxy currency is restricted exactly like the managing currency, to the
            // currencies chosen on the account.
            QFilter currencyQFilter = getCurrencyQFilter(bankAcct);
            ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(currencyQFilter);
        });

    }

    /**
     * 过滤控制币别
     */
    public QFilter getCurrencyQFilter(DynamicObject bankAcct) {
        // Each row of the multi-select currency collection holds the chosen currency under
        // fbasedataid. Its primary key goes into a set, so duplicates collapse. With no currency
        // chosen, the set and thus the in-list are empty.
        DynamicObjectCollection currencyCol = bankAcct.getDynamicObjectCollection("currency");
        Set<Long> currencyIDs = new HashSet<>();
        for (DynamicObject prop : currencyCol) {
            currencyIDs.add((Long)((DataEntityBase)prop.get("fbasedataid")).getPkValue());
        }
        QFilter qFilter = new QFilter("id", "in", currencyIDs);
        return qFilter;
    }

    /**
     * 复制后重新计算银行功能汇总说明
     */
    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // 如果复制的时候没有开通银企接口就清空汇总字段功能
        boolean isSetBankInterface = getModel().getDataEntity().getBoolean("issetbankinterface");
        String bebankfunc = (String)this.getModel().getValue("bebankfunc");
        // getBankFunction returns an empty string when the interface flag is off, so a copied
        // record without the interface gets a blank summary. When the flag is on, the call also
        // refills the bank interface combo.
        String funcStr = getBankFunction(isSetBankInterface, bebankfunc);
        this.getModel().setValue("bankfunction", funcStr);
    }

    /**
     * Builds the readable summary of the comma-separated codes in bebankfunc. Each non-blank code
     * is named through BankFuncEnum.getName and followed by a full-width semicolon, and the last
     * semicolon is dropped. For example, ",a,,b" loses its leading comma, splits into a, empty and
     * b, skips the empty item, and yields name(a)；name(b).
     */
    public String getBankFunction(boolean isSetBankInterface, String bebankfunc) {
        StringBuilder names = new StringBuilder();
        if (isSetBankInterface) {
            // Every call with the flag on refills the bank interface combo without selecting a
            // default. afterLoadData repeats the parsing below but skips this step.
            initBankVersionBox(false);
            if (StringUtils.isNotBlank(bebankfunc)) {
                if (bebankfunc.startsWith(",")) { // 去掉开头的逗号
                    bebankfunc = bebankfunc.substring(1);
                }
                String[] values = bebankfunc.split(",");
                for (int i = 0; i < values.length; i++) {// 处理每个功能
                    if (StringUtils.isNotBlank(values[i])) {
                        String value = BankFuncEnum.getName(values[i]);
                        names.append(value);
                        names.append("；");
                    }
                }
            }
            // 去掉最后一个分号
            if (StringUtils.isNotBlank(names)) {
                // Runs only when at least one name was appended, so an empty builder is never
                // shortened.
                names.deleteCharAt(names.length() - 1);
            }
        }
        return names.toString();
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String key = evt.getFieldName();
        // Only the billname column of the relation cards acts as a link; other columns are
        // ignored.
        if ("billname".equals(key)) {
            dealRelation(evt);
        }
    }

    private void dealRelation(HyperLinkClickEvent evt) {
        int rowIndex = evt.getRowIndex();
        // Negative row indexes are ignored, so nothing opens for them.
        if (rowIndex > -1) {
            DynamicObject entryRowEntity =
                this.getModel().getEntryRowEntity("relationentry", rowIndex);
            Map<String, Object> paramMap = new HashMap<String, Object>();
            // The relationbillid and billtype written by getRelationBill identify the bill, which
            // opens in a new main tab through AmCommonHelper.showWebBill.
            paramMap.put("pkValue", entryRowEntity.get("relationbillid"));
            paramMap.put("formId", entryRowEntity.get("billtype"));
            paramMap.put("showType", ShowType.MainNewTabPage);
            AmCommonHelper.showWebBill(paramMap, this);
        }

    }

    /**
     * 获取单据信息包含开户单、销户单与变更单
     */
    private void getRelations(DynamicObject bankAcct) {
        // getInfoObject's maps use the relationentry field names (billname, billtype, createdate,
        // relationbillid), so batchFillEntity can write them straight in as card rows.
        List<Map<String, Object>> billMap = getInfoObject(bankAcct);
        TmcViewInputHelper.batchFillEntity("relationentry", (AbstractFormDataModel)this.getModel(),
            billMap);
    }

    private List<Map<String, Object>> getInfoObject(DynamicObject bankAcct) {
        // 根据银行账号和账户id关联开户单、销户单和变更单
        String bankNum = bankAcct.getString("bankaccountnumber");
        // Without an account number, nothing is queried and the list stays empty, even for a saved
        // account that already has close or change bills.
        if (EmptyUtil.isEmpty(bankNum)) {
            return new ArrayList<>();
        }
        Object bankAcctId = bankAcct.getPkValue();

        // Opening bills are matched by account number, while close and change bills below are
        // matched by this account's primary key.
        QFilter numFilter = new QFilter("bankaccountnumber", "in", bankNum);
        Map<String, Object> bill = new HashMap<>();

        DynamicObject[] openBills = TmcDataServiceHelper.load("am_accopenbill", "id,createtime,applier", new QFilter[] {numFilter});

        QFilter bankFilter = new QFilter("accountbank", "in", bankAcctId);
        DynamicObject[] closeBills = TmcDataServiceHelper.load("am_acctclosebill", "id,createtime,applier", new QFilter[] {bankFilter});
        
        QFilter changeFilter = new QFilter("entryentity2.e_accountbank", "in", bankAcctId);
        // Change bills are found through entry rows that reference this account, and are loaded
        // ordered by createtime. The combined list is re-sorted below anyway.
        DynamicObject[] changeBills = TmcDataServiceHelper.load("am_changeapply", "id,createtime,applyuser", new QFilter[] {changeFilter}, "createtime");
        List<Map<String, Object>> billList = new ArrayList<>(openBills.length + closeBills.length);
        // 构造成一个集合
        for (DynamicObject openBill : openBills) {
            // The title pattern gets the submitter's name as its first argument and the bill
            // type's name as its second. Close and change bills below use the same pattern.
            bill = getRelationBill(String.format(ResManager.loadKDString("%1$s提交%2$s", "BankAccountEdit_0", "tmc-am-formplugin", new Object[0]),
                openBill.get("applier.name"), RelBillEnum.OPENBILL.getName()),
                RelBillEnum.OPENBILL.getValue(), openBill.getDate("createtime"),
                openBill.getPkValue());
            billList.add(bill);
        }
        for (DynamicObject closeBill : closeBills) {
            bill = getRelationBill(String.format(ResManager.loadKDString("%1$s提交%2$s", "BankAccountEdit_0", "tmc-am-formplugin", new Object[0]),
                closeBill.get("applier.name"), RelBillEnum.CLOSEBILL.getName()),
                RelBillEnum.CLOSEBILL.getValue(), closeBill.getDate("createtime"),
                closeBill.getPkValue());
            billList.add(bill);
        }
        
        for (DynamicObject changeBill : changeBills) {
            bill = getRelationBill(String.format(ResManager.loadKDString("%1$s提交%2$s", "BankAccountEdit_0", "tmc-am-formplugin", new Object[0]),
                changeBill.get("applyuser.name"), RelBillEnum.CHANGEBILL.getName()),
                RelBillEnum.CHANGEBILL.getValue(), changeBill.getDate("createtime"),
                changeBill.getPkValue());
            billList.add(bill);
        }

        // 按时间排序
        billList.sort((bill1, bill2) -> {
            Date date1 = (Date)bill1.get("createdate");
            Date date2 = (Date)bill2.get("createdate");
            return date1.compareTo(date2);
        });

        // peek changes each map in place, so the returned list holds the same maps with createdate
        // now formatted as yyyy-MM-dd HH:mm:ss.
        return billList.stream().peek(map -> {
            Date date = (Date)map.get("createdate");
            map.put("createdate", DateUtils.formatString(date, "yyyy-MM-dd HH:mm:ss"));
        }).collect(Collectors.toList());
    }

    public Map<String, Object> getRelationBill(String billName, String billType, Date createDate,
        Object pkValue) {
        // createdate stays a Date here and is formatted only after sorting in getInfoObject; the
        // other keys match the relationentry fields.
        Map<String, Object> bill = new HashMap<>();
        bill.put("billname", billName);
        bill.put("billtype", billType);
        bill.put("createdate", createDate);
        bill.put("relationbillid", pkValue);
        return bill;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);

        String propName = args.getProperty().getName();
        ChangeData[] valueSet = args.getChangeSet();
        // Only the first entry of the change set is read. For a field changed on several rows at
        // once, only the first row's new value is used.
        Object propValue = valueSet[0].getNewValue();
        IDataModel model = this.getModel();
        switch (propName) {
            case "company":
                // Re-checking the process parameter on a company change may clear company and
                // openorg again at once for a new record.
                verifyProcParam();
                break;
            case "bank": // 银行：改变银行时取消银企接口并清空账户名称
            	// A new bank switches the interface flag off and clears the account name, so any
            	// interface setup must be redone for the new bank.
            	getModel().setValue("issetbankinterface", "0");
            	getModel().setValue("acctname", null);

                DynamicObject bankObj = null != propValue ? (DynamicObject)propValue : null;
                if (bankObj != null) {
                    // 虚拟账户逻辑
                    DynamicObject bankCate = bankObj.getDynamicObject("bank_cate");
                    if (AmHelper.isNotEmpty(bankCate)) {
                        Long id = (Long)bankCate.getPkValue();
                        // If the bank's category passes checkVirtualAcct, the account is forced to
                        // virtual and the box is locked; otherwise the box is re-enabled. A bank
                        // without a category leaves the box as it was.
                        if (AmHelper.isNotEmpty(id) && Boolean.TRUE.equals(VisibleVirtualAcctHelper.checkVirtualAcct(id))) {
                            this.getModel().setValue("isvirtual", "1");
                            this.getView().setEnable(Boolean.FALSE, "isvirtual");
                        } else {
                            this.getView().setEnable(Boolean.TRUE, "isvirtual");
                        }
                    }

                }
                break;
            case "currency": // 币别
                // The new value of the multi-select currency is the whole collection.
                // currencyChange derives the managing currency from its first row.
                DynamicObjectCollection props =  null != propValue ? (DynamicObjectCollection)propValue : null;
                if (props != null) {
                    currencyChange(props);
                }

                break;
            case "defaultcurrency": // 管理币别
                defCurrencyChange(propValue);
                break;
            case "accttype":
                // Any account type change resets both the default payment and the default receipt
                // flags.
                model.setValue("isdefaultpay", "0");
                model.setValue("isdefaultrec", "0");
                break;
            case "opendate": // 开户日期
                Date openDate = (Date)model.getValue("opendate");
                if (EmptyUtil.isEmpty(openDate)) {
                    break;
                }
                // Both dates go through DateUtils.getDataFormat before being compared. An open
                // date later than today is replaced by the current time, and a tip is shown.
                Date openDateFormat = DateUtils.getDataFormat(openDate, true);
                Date newDate = DateUtils.getDataFormat(new Date(), true);
                if (openDateFormat.compareTo(newDate) > 0) {
                    model.setValue("opendate", new Date());
                    this.getView().showTipNotification(new AmBizResource().getOpendateError());
                }
                break;
            case "issetbankinterface": // 是否开通银行接口标识
                // Ticking the box requires a bank. Without one, the error is shown and the flag is
                // reset.
                if (model.getDataEntity().getBoolean("issetbankinterface")) {
                    DynamicObject bank = model.getDataEntity().getDynamicObject("bank");
                    if (EmptyUtil.isEmpty(bank)) {
                        this.getView().showErrorNotification(new AmBizResource().getErrorMissfinorg());
                        model.setValue("issetbankinterface", "0");
                        break;
                    }
    
                    int BankVersionSize = 0;
                    ComboEdit bankInterfaceControl = (ComboEdit)this.getControl("bankinterface");
                    try {
                    	// initBankVersionBox(true) rethrows its failures, so this catch turns the
                    	// flag off and clears both required marks. The return leaves the whole
                    	// handler, not just the switch.
                    	BankVersionSize = initBankVersionBox(true);
                    } catch (Exception e) {
                    	model.setValue("issetbankinterface", "0");
                    	bankInterfaceControl.setMustInput(false);
                    	this.getView().showErrorNotification(e.getMessage());
                    	((ComboEdit)this.getControl("bebankfunc")).setMustInput(false);
                        return;
                    }
                    // A count of zero, including when the service returned no interface map,
                    // empties the combo. The two fields still become required below.
                    if (BankVersionSize < 1) {
                    	this.getView().showTipNotification(ResManager.loadKDString("银企接口异常，请前往“资金云>银企互联>银企服务配置”检查相关配置。", "BankAccountEdit_5", "tmc-am-formplugin", new Object[0]));
                    	bankInterfaceControl.setComboItems(null);
                    } 
                    ((ComboEdit)this.getControl("bebankfunc")).setMustInput(true);
                    bankInterfaceControl.setMustInput(true);
                } else {
                    ((ComboEdit)this.getControl("bebankfunc")).setMustInput(false);
                }
                break;
            // 已存在其他默认收款户时需确认是否变更
            case "isdefaultrec": // 是默认收款户
                // Checks only when the flag is turned on. It looks for another account of the same
                // company, not closed, already flagged as default receipt. If one exists, the user
                // is asked to confirm, and confirmCallBack clears this flag unless the result is
                // Yes.
                if (model.getDataEntity().getBoolean("isdefaultrec")) {
                    DynamicObject[] bankAcctRecs = BusinessDataServiceHelper.load("bd_accountbanks",
                        "company,isdefaultpay,isdefaultrec,bankaccountnumber",
                        new QFilter[] {
                            new QFilter("id", "!=", this.getModel().getDataEntity().getPkValue()),
                            new QFilter("company", "=", ((DynamicObject)this.getModel().getValue("company")).getPkValue()),
                            new QFilter("isdefaultrec", "=", Boolean.TRUE),
                            new QFilter("acctstatus", "!=", "closed")});
                    if (!(ArrayUtils.isEmpty(bankAcctRecs))) {
                        // The message shows the number of the first matching account and this
                        // account's number.
                        this.getView().showConfirm(String.format(ResManager.loadKDString("当前资金组织已设置银行账号“%1$s”为默认收款户，请确认是否要变更银行账号“%2$s”做为默认收款户？","BankAccountEdit_3", "tmc-am-formplugin", new Object[0]),
                            bankAcctRecs[0].getString("bankaccountnumber"), this.getModel().getValue("bankaccountnumber")), MessageBoxOptions.OKCancel,
                            new ConfirmCallBackListener("defaultrec", this));
                    }
                }
                break;
            case "isdefaultpay": // 是默认付款户
                // Same rule as the receipt case, applied to the default payment flag with callback
                // id defaultpay.
                if (model.getDataEntity().getBoolean("isdefaultpay")) {
                    DynamicObject[] bankAcctPays = BusinessDataServiceHelper.load("bd_accountbanks",
                        "company,isdefaultpay,isdefaultrec,bankaccountnumber",
                        new QFilter[] {
                            new QFilter("id", "!=", this.getModel().getDataEntity().getPkValue()),
                            new QFilter("company", "=", ((DynamicObject)this.getModel().getValue("company")).getPkValue()),
                            new QFilter("isdefaultpay", "=", Boolean.TRUE),
                            new QFilter("acctstatus", "!=", "closed")});
                    if (!(ArrayUtils.isEmpty(bankAcctPays))) {
                        this.getView().showConfirm(String.format(ResManager.loadKDString("当前资金组织已设置银行账号“%1$s”为默认付款户，请确认是否要变更银行账号“%2$s”做为默认付款户？","BankAccountEdit_4", "tmc-am-formplugin", new Object[0]),
                            bankAcctPays[0].getString("bankaccountnumber"), this.getModel().getValue("bankaccountnumber")), MessageBoxOptions.OKCancel,
                            new ConfirmCallBackListener("defaultpay", this));
                    }
                }
                break;
            case "bankinterface": // 银行接入
                // A different interface choice refreshes the account-type combo from the cached
                // list result for that interface.
                initBankAcctTypes();
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String id = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult res = messageBoxClosedEvent.getResult();
        // For defaultrec and defaultpay, any result other than Yes clears the flag just set; Yes
        // keeps it.
        if (StringUtils.equals(id, "defaultrec") && !MessageBoxResult.Yes.equals(res)) {
            getModel().setValue("isdefaultrec", Boolean.FALSE);
        } else if (StringUtils.equals(id, "defaultpay") && !MessageBoxResult.Yes.equals(res)) {
            getModel().setValue("isdefaultpay", Boolean.FALSE);
        } else if(StringUtils.equals(id, CALLBACKKEY_SAVE) && MessageBoxResult.Yes.equals(res)) {
            //标记已确认，重新执行保存时跳过提示
            this.getView().getPageCache().put("saveConfirmCallBack", "1");
            // Re-invoking save re-enters beforeDoOperation. It sees the cached 1, resets it to 0
            // and lets the save through without asking again.
            this.getView().invokeOperation(CALLBACKKEY_SAVE);
        }
    }

    /**
	 * 初始化版本号下拉列表
	 * @param isSelectFirst 是否默认选中关键字匹配项
	 */
    private int initBankVersionBox(boolean isSelectFirst) {
    	// Returns the number of entries put into the bankinterface combo. It stays 0 when the
    	// service returns no interface map or fails before the combo is filled.
    	int BankVersionSize = 0;
        // 初始化银行接口下拉列表
        try {
            // The result is cached as JSON under EBGetLoginListResult before any filtering.
            // initBankAcctTypes takes its account-type map from that cache, not from this call.
            EBGetLoginListResult loginListResult = BankServiceHelper.getLoginListResult(this.getModel().getDataEntity());
            Map<String, String> bankVersionMap = loginListResult.getLoginMap();

            // 缓存银行版本号对应的账户类型接口返回的结果
            getView().getPageCache().put("EBGetLoginListResult", JSON.toJSONString(loginListResult));
            logger.info("BankAccountEdit initBankAcctTypes cache Str 1:{}", JSON.toJSONString(loginListResult));

            if (null == bankVersionMap) {
                // Even without an interface map, the account-type combo is refreshed from the
                // newly cached result.
                initBankAcctTypes();
                return BankVersionSize;
            }
            // With iselecpayment true, only keys containing ECNY are kept; otherwise those keys
            // are removed. Keys are gathered first and removed afterwards, so the map is not
            // changed while its key set is iterated. For example, keys A_ECNY and B leave only
            // A_ECNY when the flag is true, and only B when it is false.
            if (Boolean.TRUE.equals(this.getModel().getValue("iselecpayment"))) {
                List<String> bankVersionList = new ArrayList<>(10);
                for (String key : bankVersionMap.keySet()) {
                    if (!key.contains("ECNY")) {
                        bankVersionList.add(key);
                    }
                }
                bankVersionList.forEach(bankVersionMap::remove);
            } else {
                List<String> bankVersionList = new ArrayList<>(10);
                for (String key : bankVersionMap.keySet()) {
                    if (key.contains("ECNY")) {
                        bankVersionList.add(key);
                    }
                }
                bankVersionList.forEach(bankVersionMap::remove);
            }
            List<ComboItem> bankVersionItems = new ArrayList<>(bankVersionMap.size());
            for (Map.Entry<String, String> entry : bankVersionMap.entrySet()) {
                // Each item shows the description, two spaces and the key, and stores the key as
                // its value.
                ComboItem item = new ComboItem(new LocaleString(entry.getValue() + "  " + entry.getKey()),
                    entry.getKey());
                bankVersionItems.add(item);
            }

            ComboEdit bankVersion = (ComboEdit)this.getControl("bankinterface");
            bankVersion.setComboItems(bankVersionItems);
            BankVersionSize = bankVersionItems.size();
            if (isSelectFirst) {
            	// The keyword comes from getKeyword. The first interface, in map iteration order,
            	// whose description contains the trimmed keyword is chosen. Failing that, the
            	// first combo item is chosen, and with no items an empty string.
            	String keyword = getKeyword(this.getModel().getDataEntity());
            	List<Map.Entry<String, String>> keywordMatchList = bankVersionMap.entrySet().stream()
                        .filter(o->keyword != null && o.getValue().contains(keyword.trim()))
                        .collect(Collectors.toList());
            	String bankInterFace="";
            	if (keyword != null && keywordMatchList.size() > 0) {
            		bankInterFace = keywordMatchList.get(0).getKey();
            	} else {
            		if (bankVersionItems.size() > 0) {
            			bankInterFace = bankVersionItems.get(0).getValue();
            		}
            	}
            	this.getModel().setValue("bankinterface", bankInterFace);
            }
            // Runs after bankinterface may have been set, so the account types follow the chosen
            // interface.
            initBankAcctTypes();
        } catch (Exception e) {
            logger.error("初始化银行接口下拉列表异常。", e);
            if (isSelectFirst) {
                // 勾选银企接口时由调用方复位
                throw e;
            }
            // In the non-selecting path, the error is only shown, and the count reached so far is
            // returned.
            this.getView().showErrorNotification(e.getMessage());
            return BankVersionSize;
        }
        return BankVersionSize;
    }

    /**
     * 初始化银行版本号对应的账户类型下拉列表
     */
    public void initBankAcctTypes() {
        // 获取银行版本号对应的账户类型
        String pageCacheStr = getView().getPageCache().get("EBGetLoginListResult");
        logger.info("BankAccountEdit initBankAcctTypes cache Str 2:{}", pageCacheStr);
        // When the cache yields no result, or no account-type map exists for the current
        // bankinterface value, the additionalproperty combo keeps its previous items.
        EBGetLoginListResult loginListResult =
            JSON.parseObject(pageCacheStr, EBGetLoginListResult.class);
        if (EmptyUtil.isNoEmpty(loginListResult)) {
            Map<String, Map<String, String>> bankAccTypeMap = loginListResult.getBankAccTypeMap();
            if (null != bankAccTypeMap) {
                logger.info("BankAccountEdit initBankAcctTypes cache Str 3:{}", this.getModel().getValue("bankinterface"));
                Map<String, String> stringMap =
                    bankAccTypeMap.get(this.getModel().getValue("bankinterface"));
                if (null != stringMap) {
                    List<ComboItem> bankAccTypeItems = new ArrayList<>(stringMap.size());
                    for (Map.Entry<String, String> entry : stringMap.entrySet()) {
                        ComboItem item = new ComboItem(new LocaleString(entry.getValue()), entry.getKey());
                        bankAccTypeItems.add(item);
                    }
                    ComboEdit bankVersion = (ComboEdit)this.getControl("additionalproperty");
                    bankVersion.setComboItems(bankAccTypeItems);
                    Object obj = this.getModel().getValue("additionalproperty");
                    // Only an empty additionalproperty is defaulted to the first account type, so
                    // a value already chosen survives a refresh.
                    if (obj == null && bankAccTypeItems.size() > 0) {
                    	this.getModel().setValue("additionalproperty", bankAccTypeItems.get(0).getValue());
                    }
                }
            }
        }
    }
    
    /**
     * 自动识别关键字
     */
    private String getKeyword(DynamicObject bankAcct) {
        String keyword = null;
        // For finorgtype 0, the keyword is the name of the bank's category; otherwise it is the
        // bank's own name. It is null when no bank is set, or when type 0 has no category.
        DynamicObject finOrg = bankAcct.getDynamicObject("bank");
        if (finOrg!=null) {
            String finOrgType = bankAcct.getString("finorgtype");
            // 若资金组织类型为开户行，取银行类别名称
            if (finOrgType.equals("0")) {
                DynamicObject bankCate = finOrg.getDynamicObject("bank_cate");
                if (bankCate!=null) {
                    keyword = bankCate.getString("name");
                }
            } else {
                keyword = finOrg.getString("name");
            }
        }
        return keyword;
    }


    /**
     * 币别变化后设置管理币别并控制其显示
     */
    private void currencyChange(DynamicObjectCollection currencys) {

        // A null or empty collection is ignored, leaving the managing currency and its visibility
        // unchanged.
        if (EmptyUtil.isEmpty(currencys)) {
            return;
        }
        IDataModel model = this.getModel();
        int size = currencys.size();
        if (size != 0) {
            DynamicObject currency = currencys.get(0);
            // The first chosen currency becomes the managing currency, and the stored value is
            // passed on so managecurrency and strategy follow. For example, currencies X then Y
            // make X the managing currency, clear strategy, and show the field because there are
            // two.
            if (!EmptyUtil.isEmpty(currency.get("fbasedataid"))) {
                // 默认管理币等于币别的第一项
                model.setValue("defaultcurrency", (Long)((DataEntityBase)currency.get("fbasedataid")).getPkValue());
                defCurrencyChange(model.getValue("defaultcurrency"));
            }
        }
        // 只有一个币别时隐藏管理币别
        if (size <= 1) {
            this.getView().setVisible(false, "defaultcurrency");
        } else {
            this.getView().setVisible(true, "defaultcurrency");
        }
    }

    /**
     * 管理币别变化后需要清空账户策略
     */
    private void defCurrencyChange(Object propValue) {
        // An empty value leaves managecurrency untouched, but strategy is cleared in every case
        // because the strategy picker is filtered by the managing currency.
        if (!EmptyUtil.isEmpty(propValue)) {
            DynamicObject defCurrency = (DynamicObject)propValue;
            // 同步设置 managecurrency
            getModel().setValue("managecurrency", defCurrency);
        }
        // 策略值因当前选择的币别改变需要置空
        getModel().setValue("strategy", null);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate)args.getSource()).getOperateKey();
        // 预销户
        if (Objects.equals("preclose", operateKey)) {
            // For preclose, the createorg custom parameter the form was opened with is passed to
            // the operation as an option variable.
            String createOrg = (String)this.getView().getFormShowParameter().getCustomParam("createorg");
            FormOperate operate = (FormOperate)args.getSource();
            operate.getOption().setVariableValue("createorg", createOrg);
        } else if (Objects.equals("save", operateKey)) {
            // The page-cache flag saveConfirmCallBack makes save a two-pass step. Unset or 0 means
            // the user has not yet confirmed; 1 means confirmCallBack has just approved.
            String saveConfirmCallBack = this.getView().getPageCache().get("saveConfirmCallBack");
            if(!"1".equals(saveConfirmCallBack)) {
                IDataModel model = this.getModel();
                DynamicObject bankAcct = model.getDataEntity();
                String beBankFunc = bankAcct.getString("bebankfunc");
                // Applies only to saved accounts whose bebankfunc is present but lacks
                // proxyinquiry. If proxy inquiry accounts still reference this account, the save
                // is cancelled and a Yes/No confirmation is raised instead.
                if (beBankFunc != null && !beBankFunc.contains("proxyinquiry") && EmptyUtil.isNoEmpty(bankAcct.getPkValue())) {
                    DynamicObject[] proxyAcctDc = BusinessDataServiceHelper.load("am_proxyinquiryaccount", "id", new QFilter[] {new QFilter("bankacct", "=", bankAcct.getPkValue())});
                    if (EmptyUtil.isNoEmpty(proxyAcctDc)) {
                        this.getView().showConfirm(ResManager.loadKDString("账户存在对应代理查询账户，当前操作会删除相关的代理查询账户，请确认是否进行继续？", "BankAccountProxyInquiryTips_0", "tmc-am-formplugin", new Object[0]), MessageBoxOptions.YesNo,
                            new ConfirmCallBackListener(CALLBACKKEY_SAVE));
                        args.setCancel(Boolean.TRUE);
                    }
                }
            }else {
                // Consumes the confirmation, so a later save checks again.
                this.getView().getPageCache().put("saveConfirmCallBack", "0");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        IDataModel model = this.getModel();
        DynamicObject bankAcct = model.getDataEntity();
        OperationResult result = args.getOperationResult();
        // Without an operation result nothing is done, not even clearing the dirty flag below.
        if (null == result) {
            return;
        }
        if (result.isSuccess()) {
            if (operateKey.equals("preclose")) {
                DynamicObject company = bankAcct.getDynamicObject("company");
                Map<String, Object> param = new HashMap<>();
                Map<String, Object> customParam = new HashMap<>();
                customParam.put("accountbank", bankAcct);
                param.put("customParam", customParam);

                // Closing goes through the close bill in a new tab when AM002 is on or the account
                // is internal. Otherwise the modal close-detail form collects date and reason, and
                // closedCallBack's am_acctclosedetail branch then runs closeacct with them.
                boolean isCloseAcctByProcess = AmParameterHelper.getAppBoolParameter(company.getLong("id"), TmcParamEnum.AM002.getValue());
                if(isCloseAcctByProcess || BankAcctHelper.isInnerAcct(bankAcct)) {
                    param.put("formId", "am_acctclosebill");
                    param.put("showType", ShowType.MainNewTabPage);
                    AmCommonHelper.showWebBill(param, this);
                }else {
                    param.put("formId", "am_acctclosedetail");
                    param.put("showType", ShowType.Modal);
                    param.put("needCallBack", Boolean.TRUE);
                    AmCommonHelper.showWebForm(param, this);
                }
            } else if (operateKey.equals("change")) {
            	Object pkValue = bankAcct.getPkValue();
            	// With AM003 off, only a tip is shown. Otherwise the change apply bill opens with
            	// this account id serialised as a one-element JSON array.
            	boolean isChangeApply = AmParameterHelper.getAppBoolParameter(((DynamicObject)this.getModel()
	                .getValue("company")).getLong("id"), TmcParamEnum.AM003.getValue());
	            if (!isChangeApply) {
	            	this.getView().showTipNotification(ResManager.loadKDString("当前账户所属资金组织没有开启“银行账户必须通过变更流程变更”参数，无需走变更流程。", "BankAccountEdit_2", "tmc-am-formplugin", new Object[0]));
	            } else {
	            	Map<String, Object> param = new HashMap<>();
	                Map<String, Object> customParam = new HashMap<>();
	                customParam.put("accountbank", JSON.toJSONString(new Object[]{pkValue}));
	                param.put("customParam", customParam);
	                param.put("formId", "am_changeapply");
	                param.put("showType", ShowType.MainNewTabPage);
	                AmCommonHelper.showWebBill(param, this);
	            }
            } else if (operateKey.equals("uncloseacct") || operateKey.equals("closeacct")) {
                // After closing or reopening, the record is refreshed and the buttons are
                // recomputed for the new status.
                this.getView().invokeOperation("refresh");
                // 刷新后重新处理按钮显示
                handleBtnShow();
            } else if (operateKey.equals("save")) {
                // A saved record is no longer new, so the status field is shown.
                this.getView().setVisible(true, "acctstatus");
                loadFields();
            } else if (operateKey.equals("checkupchangebill")) {
                // 查看变更单
                String entityName = "am_changeapply";
                // Change bills reference the account through entry rows, and close bills through
                // accountbank. queryRelevancyBill then chooses between a list and a single bill.
                QFilter idFilter = new QFilter("entryentity2.e_accountbank.id", "=",
                    bankAcct.getPkValue());
                queryRelevancyBill(entityName, idFilter);
            } else if (operateKey.equals("checkupclosedbill")) {
                // 查看销户单
                String entityName = "am_acctclosebill";
                QFilter idFilter = new QFilter("accountbank.id", "in", bankAcct.getPkValue());
                queryRelevancyBill(entityName, idFilter);
            }

        }
        // Runs for every save, successful or not. On success loadFields has already run above, so
        // it runs twice. Company is refreshed in the view unless the save set the currencyIsReduce
        // variable.
        if(operateKey.equals("save")) {
            FormOperate operate = (FormOperate)args.getSource();
            String currencyIsReduce = operate.getOption().getVariables().getOrDefault("currencyIsReduce", null);
            if(StringUtil.isEmpty(currencyIsReduce)) {
                this.getView().updateView("company");
            }
            loadFields();
        }
        // Clears the dirty flag after every operation that returned a result, so refreshes and
        // reloads above do not count as user changes.
        getModel().setDataChanged(false);
        
    }

    /**
     * 校验流程参数
     */
    private void verifyProcParam() {
        IDataModel model = this.getModel();
        DynamicObject bankAcct = model.getDataEntity();
        BillShowParameter billShowParameter = (BillShowParameter)this.getView()
            .getFormShowParameter();
        OperationStatus status = billShowParameter.getStatus();
        DynamicObject company = bankAcct.getDynamicObject("company");
        // Without a company, the parameter stays 0 and nothing is cleared.
        String isOpenByProcess = "0";
        if (!EmptyUtil.isEmpty(company)) {
            isOpenByProcess = AmParameterHelper.getAppStringParameter(company.getLong("id"), TmcParamEnum.AM001.getValue());
        }
        // Only new records are affected. When AM001 returns 1, a tip is shown and company and
        // openorg are cleared; existing accounts keep their values.
        if (status == OperationStatus.ADDNEW && "1".equals(isOpenByProcess)) {
            this.getView().showTipNotification(new AmBizResource().getErrorUndIrectopen());
            model.setValue("company", null);
            model.setValue("openorg", null);
        }
    }

    public void queryRelevancyBill(String entityName, QFilter idFilter) {
        // Counts distinct ids. None shows a tip, one opens that bill read-only, and several open a
        // list filtered to exactly those ids.
        Set<Object> idSet = getBillIds(entityName, idFilter);
        int count = idSet.size();
        if (count <= 0) {
            this.getView().showTipNotification(
                ResManager.loadKDString("没有关联数据。", "BankAccountList_2", "tmc-am-formplugin", new Object[0]));
            return;
        } else {
            if (idSet.size() > 1) {
                showBillList(entityName, idSet);
            } else {
                showBill(entityName, idSet);
            }
        }
    }

    public Set<Object> getBillIds(String entityName, QFilter idFilter) {
        // Only the id column is queried. A null or empty result gives an empty set, which
        // queryRelevancyBill reports as no related data.
        DynamicObjectCollection bills =
            QueryServiceHelper.query(entityName, "id", new QFilter[] {idFilter});
        Set<Object> idSet = new HashSet<>(10);
        if (bills != null && bills.size() > 0) {
            for (DynamicObject item : bills) {
                idSet.add(item.get("id"));
            }
        }
        return idSet;
    }

    public void showBillList(String formId, Set<Object> ids) {
        QFilter idFilter = new QFilter("id", "in", ids.toArray());

        ListShowParameter listShowParameter = new ListShowParameter();
        ListFilterParameter lfp = new ListFilterParameter();
        lfp.setFilter(idFilter);
        listShowParameter.setListFilterParameter(lfp);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setBillFormId(formId);
        // The from parameter set to am_accountbank marks the list as opened from this account
        // form.
        listShowParameter.setCustomParam("from", "am_accountbank");
        this.getView().showForm(listShowParameter);
    }

    public void showBill(String formId, Set<Object> ids) {
        // The single id is the first element of the set, and the bill is opened in VIEW status in
        // a new main tab.
        BillShowParameter billShowParameter = new BaseShowParameter();
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setFormId(formId);
        billShowParameter.setPkId(ids.stream().toArray()[0]);
        billShowParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(billShowParameter);
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // Rebuilds the bankfunction summary from bebankfunc with the same parsing as
        // getBankFunction, but without the interface-flag check or combo refresh. A blank result
        // leaves bankfunction as loaded.
        String bebankfunc = (String)this.getModel().getValue("bebankfunc");
        StringBuilder names = new StringBuilder();
        if (StringUtils.isNotBlank(bebankfunc)) {
            if (bebankfunc.startsWith(",")) { // 去掉开头的逗号
                bebankfunc = bebankfunc.substring(1);
            }
            String[] values = bebankfunc.split(",");
            for (int i = 0; i < values.length; i++) {// 处理每个功能
                if (StringUtils.isNotBlank(values[i])) {
                    String value = BankFuncEnum.getName(values[i]);
                    names.append(value);
                    names.append("；");
                }
            }
        }
        // 去掉最后一个分号
        if (StringUtils.isNotBlank(names)) {
            names.deleteCharAt(names.length() - 1);
            this.getModel().setValue("bankfunction", names.toString());
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        String action = closedCallBackEvent.getActionId();
        if (StringUtils.equals(action, "am_acctclosedetail")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> data =
                (Map<String, Object>)closedCallBackEvent.getReturnData();
            // A null return leaves the account unchanged; only returned data triggers closeacct.
            if (data != null) {
                Date closeDate = (Date)data.get("closedate");
                String reason = (String)data.get("closereason");
                OperateOption option = OperateOption.create();
                option.setVariableValue("closereason", reason);
                // The close date is passed as a formatted string and the reason as is.
                // afterDoOperation then refreshes and recomputes the buttons once closeacct
                // succeeds.
                option.setVariableValue("closedate", DateUtils.formatString(closeDate, "yyyy-MM-dd HH:mm:ss"));
                this.getView().invokeOperation("closeacct", option);
            }
        } else if (StringUtils.equals(action, "am_bankfunclist")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> data =
                (Map<String, Object>)closedCallBackEvent.getReturnData();
            if (data != null) {
                DynamicObjectCollection rows =
                    (DynamicObjectCollection)data.get("rows");
                StringBuilder values = new StringBuilder();
                StringBuilder names = new StringBuilder();
                List<Map<String, Object>> listMap = new ArrayList<>();
                // Every returned row is written back into the entry, but only enabled rows feed
                // bebankfunc and the summary. For example, rows a enabled, b disabled and c
                // enabled give bebankfunc a,c and summary name(a)；name(c).
                for (DynamicObject row : rows) {
                    Map<String, Object> map = new HashMap<>();
                    if (row.getBoolean("enable")) {
                        values.append(row.get("bankfunction")).append(",");
                        names.append(BankFuncEnum.getName(row.getString("bankfunction"))).append("；");
                    }
                    map.put("e_enable", row.get("enable"));
                    map.put("id", row.getPkValue());
                    map.put("e_bankfunction", row.get("bankfunction"));
                    map.put("e_predictopendate", row.get("predictopendate"));
                    map.put("e_actualopendate", row.get("actualopendate"));
                    map.put("e_billinfo", row.get("billinfo"));
                    map.put("seq", row.get("seq"));
                    listMap.add(map);
                }
                TmcViewInputHelper.batchFillEntity("entry",
                    (AbstractFormDataModel)this.getModel(), listMap);

                if (StringUtils.isNotBlank(values)) {
                    values.deleteCharAt(values.length() - 1);
                }
                getModel().setValue("bebankfunc", values);
                // 去掉最后一个分号
                if (StringUtils.isNotBlank(names)) {
                    names.deleteCharAt(names.length() - 1);
                }
                getModel().setValue("bankfunction", names);

            }


        }
    }

    /**
     * 按钮显示
     */
    private void handleBtnShow() {

        DynamicObject bankAcct = this.getModel().getDataEntity();
        // Buttons follow acctstatus. The three status checks are independent, so a status matching
        // none of NORMAL, CLOSING or CLOSED only hides bar_change.
        String acctStatus = bankAcct.getString("acctstatus");

        IFormView view = this.getView();
        if (BankAcctStatusEnum.NORMAL.getValue().equals(acctStatus)) {
            // 正常状态下附件面板可以编辑
            this.getView().setEnable(Boolean.TRUE, "attachmentpanelap");
            BillShowParameter billShowParameter = (BillShowParameter)this.getView()
                .getFormShowParameter();
            OperationStatus status = billShowParameter.getStatus();
            // 新增状态隐藏销户按钮
            if (status == OperationStatus.ADDNEW) {
                view.setVisible(Boolean.FALSE, new String[] {"barcloseacct", "baruncloseacct",
                    "bar_change"});
            } else {
                view.setVisible(Boolean.TRUE, new String[] {"barcloseacct", "bar_save"});
                view.setVisible(Boolean.FALSE, new String[] {"baruncloseacct"});
            }
        } else {
            view.setVisible(Boolean.FALSE, "bar_change");
        }

        if (BankAcctStatusEnum.CLOSING.getValue().equals(acctStatus)) {
            view.setVisible(Boolean.FALSE, new String[] {"barcloseacct", "baruncloseacct", "bar_save"});
            this.getView().setEnable(Boolean.FALSE, "attachmentpanelap");
        }
        if (BankAcctStatusEnum.CLOSED.getValue().equals(acctStatus)) {
            view.setVisible(Boolean.FALSE, new String[] {"barcloseacct", "bar_save"});
            this.getView().setEnable(Boolean.FALSE, "attachmentpanelap");
            // 销户状态下非流程参数需显示反销户按钮，流程参数默认隐藏反销户按钮
            long companyId = bankAcct.getDynamicObject("company").getLong("id");
            boolean closeMustByPro = AmParameterHelper.getAppBoolParameter(companyId, TmcParamEnum.AM002.getValue());
            if (closeMustByPro) {
                view.setVisible(Boolean.FALSE, "baruncloseacct");
            } else {
                view.setVisible(Boolean.TRUE, "baruncloseacct");
            }
        }
        // changetipsap is always hidden here. afterBindData may show it again afterwards for an
        // EDIT change operation.
        view.setVisible(Boolean.FALSE, "changetipsap");

    }

}
