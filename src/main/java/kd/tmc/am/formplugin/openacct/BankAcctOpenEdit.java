/*
 * Drives a bank-account opening bill form. When listeners are registered it adds lookup filters
 * and a close callback for the bank lookup. When a bill is created or copied it fills the applier,
 * manager, opening unit and default currency. After data binding it sets which fields are
 * required, editable or visible from the bill status and the organisation type. Field edits go
 * through propertyChanged, which keeps the default and managing currency in step with the currency
 * list, clears the strategy when the opening unit changes, and loads bank interface versions.
 * initBankVersionBox caches the login list in the page cache, and initBankAcctTypes reads it back,
 * so versions must be loaded before account types can be offered.
 */
package kd.tmc.am.formplugin.openacct;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.MulComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.UserEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.errorcode.ErrorCodeUtils;
import kd.tmc.am.common.exception.AmException;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.common.enums.BankFuncEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.VisibleVirtualAcctHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.data.EBGetLoginListResult;
import kd.tmc.service.servicehlper.BankServiceHelper;


/**
 * Keeps no instance state of its own; the login list that must last between requests is kept in
 * the view's page cache under the key EBGetLoginListResult.
 */
public class BankAcctOpenEdit extends AbstractBillPlugIn {
    /**
     * 其他信息区域
     */
    private static String[] FIELDS = {"bankaccountnumber", "acctname", "englishname", "opendate", "shortnumber", "comment"
            , "fs_manageinfo", "name"};

    /**
     * Request fields that afterBindData makes editable while billstatus equals the SAVE value and
     * read-only in any other status.
     */
    private static String[] REVFIELDS = {"company", "openorg", "finorgtype", "bank", "muiticurrency", "defaultcurrency",
            "acctstyle", "accttype", "acctproperty", "reason", "applytime", "applier"};

    /**
     * 银行接口信息字段
     */
    private static String[] FS_BANKINFO = {"bebankfunc", "bankinterface", "isopenbank", "bankfunc", "fs_bankinfo",
            "nooperbeireason", "noopenlinereason"};

    @Override
    public void initialize(){
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The currency, default currency, bank, strategy and proxy currency filters are added
        // first, so the bank control ends up with two before-F7 listeners: the filter from
        // initControlEvents and the callback listener below.
        initControlEvents();
        BasedataEdit bank = (BasedataEdit) this.getControl("bank");
        // Read once, when listeners are registered, and captured by the listener below;
        // Objects.toString gives the text "null" for an empty value, which does not equal the BANK
        // value.
        String finOrgType = Objects.toString(this.getModel().getValue("finorgtype"));
        bank.addBeforeF7SelectListener(new BeforeF7SelectListener() {
            @Override
            public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
                // Every bank lookup closes through closedCallBack with action id "resin", which
                // turns the returned selection into the bank field value.
                beforeF7SelectEvent.getFormShowParameter().setCloseCallBack(new CloseCallBack(BankAcctOpenEdit.this, "resin"));
                if(finOrgType.equals(FinOrgTypeEnum.BANK.getValue())){
                    // The "resin" flag is passed to the lookup only when the captured type equals
                    // BANK; closedCallBack accepts both a JSONArray and a
                    // ListSelectedRowCollection reply.
                    beforeF7SelectEvent.getFormShowParameter().setCustomParam("resin", Boolean.TRUE);
                }
            }
        });
        // Both the openorg property and its control are checked before the cast, because a layout
        // may lack either one.
        if(this.getModel().getProperty("openorg") != null && this.getView().getControl("openorg") != null){
            BasedataEdit openorg = (BasedataEdit) this.getControl("openorg");
            if(openorg != null){
                openorg.addBeforeF7SelectListener(beforeF7SelectEvent -> {
                    ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
                    // Sets the "range" custom parameter to null on every opening unit lookup.
                    showParameter.setCustomParam("range",null);
                });
            }
        }
        // Adds the leaf-only filter only when the bill already has a company whose isselectend
        // parameter is on at this point.
        initAcctPurpose();
    }

    /**
     * 过滤待开户的币种范围
     */
    public QFilter getCurrencyQFilter(DynamicObject bankAcct){
        //获取币种的字段
        DynamicObjectCollection currencyCol = bankAcct.getDynamicObjectCollection("muiticurrency");
        Set<Long> currencyIDs = new HashSet<Long>();
        // Each multi-select row wraps the chosen currency in fbasedataid; its primary key is cast
        // to Long, so a key of another type throws ClassCastException.
        for(DynamicObject prop:currencyCol){
            currencyIDs.add((Long) ((DataEntityBase) prop.get("fbasedataid")).getPkValue());
        }

        // Used by the default currency and proxy currency lookups, so both offer only currencies
        // already picked in muiticurrency; with nothing picked the in filter carries an empty set.
        QFilter qFilter = new QFilter("id", "in", currencyIDs);
        return qFilter;
    }


    private void initAcctPurpose(){
        DynamicObject bankAcct = this.getModel().getDataEntity();
        DynamicObject company = bankAcct.getDynamicObject("company");
        BasedataEdit accProp = (BasedataEdit)this.getControl("acctproperty");
        // The company is read when this runs; if it is empty then, or its isselectend parameter is
        // off, the account property lookup gets no filter.
        if(EmptyUtil.isEmpty(company)){
            return;
        }
        boolean isShowEnd = AmParameterHelper.getAppBoolParameter(company.getLong("id"),"isselectend");
        if(!isShowEnd){
            return;
        }
        accProp.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            // Limits the account property lookup to rows whose isleaf equals "1".
            QFilter qFilter = new QFilter("isleaf","=","1");
            showParameter.getListFilterParameter().setFilter(qFilter);
        });
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IBillModel model = (IBillModel) this.getModel();
        DynamicObject bankAcct = model.getDataEntity();
        // The request context's user id becomes the applier, and also the manager when no manager
        // is preset.
        Long currentUser = Long.valueOf(RequestContext.get().getUserId());
        model.setValue("applier",currentUser);
        // name copies the opening unit's name when an opening unit is already preset.
        if(model.getValue("openorg") != null){
            model.setValue("name",((DynamicObject) this.getModel().getValue("openorg")).getString("name"));
        }

        if(model.getValue("manager") == null){
            model.setValue("manager", currentUser);
        }

        // defaultcurrency starts hidden; currencyChange shows it again only when more than one
        // currency is preset.
        getView().setVisible(false, new String[]{"defaultcurrency"});
        //选择了多币种-----
        DynamicObjectCollection currencys = bankAcct.getDynamicObjectCollection("muiticurrency");
        // A preset currency list sets defaultcurrency and managecurrency from its first entry.
        if ((null != currencys) && currencys.size() > 0) {
            this.currencyChange(currencys);
        }
        //选择了多币种-----end

        //如果为空，则处于隐藏状态
        DynamicObjectCollection muiticurrency = (DynamicObjectCollection)model.getValue("muiticurrency");
        if(EmptyUtil.isEmpty(muiticurrency)){
            getView().setVisible(false, new String[]{"defaultcurrency"});
        }

        DynamicObject company = bankAcct.getDynamicObject("company");
        //给开户单位默认值
        if(!EmptyUtil.isEmpty(company)&& model.getProperty("openorg") != null){
            // The opening unit defaults to the organisation TmcOrgDataHelper maps from the
            // company; when none is found the existing openorg is kept.
            DynamicObject accountOrg = TmcOrgDataHelper.getAccountOrgByFundsOrg(company);
            if(!EmptyUtil.isEmpty(accountOrg)){
                this.getModel().setValue("openorg",accountOrg);
            }
            // Clears the strategy, since a strategy chosen before the opening unit was defaulted
            // no longer applies.
            this.companyChange(bankAcct.getDynamicObject("openorg"));
        }
        //申请组织新增节点展示
        DynamicObject applyOrg= (DynamicObject)this.getModel().getValue("company");
        // Embeds the account list for the applying organisation; called again from afterBindData,
        // so the list follows each load.
        this.showDynamicBill(applyOrg);
    }

    private void showDynamicBill(DynamicObject applyOrg){
        // 0L is sent as companyid when no applying organisation is set, so the embedded form still
        // receives a value.
        Object id = 0L;
        if (applyOrg!=null){
            id = applyOrg.getPkValue();
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        // Opened inside the acctbanklistflex container of this bill rather than as a separate
        // window.
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("acctbanklistflex");
        formShowParameter.setFormId("am_acctbanklist");
        formShowParameter.setSendToClient(true);
        formShowParameter.setCustomParam("companyid", id);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 复制一条单据，申请人默认当前用户
     */
    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        IDataModel model = this.getModel();
        Long currentUser = Long.valueOf(RequestContext.get().getUserId());
        // A copied bill keeps the source's manager when it has one, but the applier is reset to
        // the current user.
        model.setValue("applier",currentUser);
        if(model.getValue("manager") == null){
            model.setValue("manager", currentUser);
        }
        if(model.getValue("openorg") != null){
            model.setValue("name",((DynamicObject) this.getModel().getValue("openorg")).getString("name"));
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IBillModel model = (IBillModel) this.getModel();

        DynamicObject bankAcct = model.getDataEntity();
        BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        // status is read before the bill status is forced to AUDIT, and later decides whether bank
        // versions are reloaded.
        OperationStatus status = billShowParameter.getStatus();
        //切换单据状态为审核
        billShowParameter.setBillStatus(BillOperationStatus.AUDIT);
        //办理状态下相关字段必录
        Object billstatus = model.getValue("billstatus");
        // In HANDLE status the opening details become required: open date, manager, account
        // number, account name and bank interface.
        if ((null != billstatus) && BillStatusEnum.HANDLE.getValue().equals(billstatus)) {
            ((DateEdit) this.getControl("opendate")).setMustInput(true);
            ((UserEdit) this.getControl("manager")).setMustInput(true);
            ((TextEdit) this.getControl("bankaccountnumber")).setMustInput(true);
            ((TextEdit) this.getControl("acctname")).setMustInput(true);
            ((ComboEdit) this.getControl("bankinterface")).setMustInput(true);
            // A null iselecpayment throws NullPointerException on unboxing. When it is on, bank
            // function choices are cut to QUERY and PAY; e.g. if the property lists QUERY, PAY,
            // ECD and RECEIPT, the control keeps QUERY and PAY in their original order.
            boolean isElecPayment = (boolean) model.getValue("iselecpayment");
            if(isElecPayment){
                ComboEdit bankFunc = (ComboEdit) this.getControl("bebankfunc");
                MulComboProp bankFuncProperty= (MulComboProp) bankFunc.getProperty();
                List<ValueMapItem> comboItems = bankFuncProperty.getComboItems();
                comboItems = comboItems.stream().filter(item->BankFuncEnum.QUERY.getValue().equals(item.getValue())
                        ||BankFuncEnum.PAY.getValue().equals(item.getValue())).collect(Collectors.toList());
                List<ComboItem> bankFuncItems=new ArrayList<>(comboItems.size());
                for(ValueMapItem comboItem:comboItems){
                    bankFuncItems.add(new ComboItem(comboItem.getName(),comboItem.getValue()));
                }
                bankFunc.setComboItems(bankFuncItems);
            }
        }

        //审核流程中办理状态下其他信息区域可以编辑
        Object scene = this.getView().getFormShowParameter().getCustomParam("SCENE");
        // billstatus may be null; equals is called on the enum value, so a null status yields
        // false and locks the request fields instead of throwing.
        if (BillStatusEnum.SAVE.getValue().equals(billstatus)) {
            this.getView().setEnable(Boolean.TRUE, REVFIELDS);
        } else {
            this.getView().setEnable(Boolean.FALSE, REVFIELDS);
        }
        // In AUDIT or REVIEW the other-information fields are made visible, and their editability
        // is not changed here.
        if (BillStatusEnum.AUDIT.getValue().equals(billstatus)||BillStatusEnum.REVIEW.getValue().equals(billstatus)) {
            this.getView().setVisible(Boolean.TRUE, FIELDS);
        } else {
            // They are editable only in an approval-flow view (SCENE equal to AUDITFLOW) in HANDLE
            // status, where an empty manager is filled with the current user; in every other case
            // they are hidden and locked.
            if ((null != scene) && scene.equals("AUDITFLOW")&&BillStatusEnum.HANDLE.getValue().equals(billstatus)) {
                if (model.getValue("manager") == null) {
                    model.setValue("manager", RequestContext.get().getUserId());
                }
                this.getView().setVisible(Boolean.TRUE, FIELDS);
                this.getView().setEnable(Boolean.TRUE, FIELDS);
            } else {
                this.getView().setVisible(Boolean.FALSE, FIELDS);
                this.getView().setEnable(Boolean.FALSE, FIELDS);
            }
        }

        String finorgType = bankAcct.getString("finorgtype");
        //如果是结算组织，银行信息不显示
        if(EmptyUtil.isNotEmpty(finorgType)&&finorgType.equals(FinOrgTypeEnum.CLEARINGHOUSE.getValue())){
            // Only the CLEARINGHOUSE type hides the bank info group; the later check shows it only
            // for BANK or FINCOMP, so the two never apply to the same bill.
            this.getView().setVisible(Boolean.FALSE, "fs_bankinfo");
        }

        //针对业务状态为暂存的单据
        initToolButtonStatus();
        // In edit or view mode, an integrated bill reloads its interface versions without changing
        // the saved choice (isSelectFirst false), which also refills the page cache that
        // initBankAcctTypes reads.
        if(status==OperationStatus.EDIT||status== OperationStatus.VIEW){
            if(bankAcct.getBoolean("issetbankinterface")){
                initBankVersionBox(false);
            }
        }

        //如果币种数目大于1，显示默认币种
        DynamicObjectCollection currency = bankAcct.getDynamicObjectCollection("muiticurrency");
        // defaultcurrency is visible only with two or more currencies; with zero or one it is
        // hidden.
        if(!EmptyUtil.isEmpty(currency) && currency.size() > 1) {
            this.getView().setVisible(Boolean.TRUE, "defaultcurrency");
        }else {
            this.getView().setVisible(Boolean.FALSE, "defaultcurrency");
        }
        //银行或财务公司，暂存或提交状态下显示银行接口信息
        if(EmptyUtil.isNotEmpty(finorgType) && (finorgType.equals(FinOrgTypeEnum.BANK.getValue())
                || finorgType.equals(FinOrgTypeEnum.FINCOMP.getValue()))
                && (BillStatusEnum.SAVE.getValue().equals(billstatus) || BillStatusEnum.SUBMIT.getValue().equals(billstatus))){
            this.getView().setVisible(Boolean.TRUE, "fs_bankinfo");
            this.getView().setVisible(Boolean.TRUE, FS_BANKINFO);
        }
        //校验是否由流程开户
        verifyProcParam();
        //申请组织新增节点展示
        DynamicObject applyOrg= (DynamicObject)this.getModel().getValue("company");
        // Refreshes the embedded account list for the applying organisation just loaded.
        this.showDynamicBill(applyOrg);

        boolean isSetBankInterface = (boolean)getModel().getValue("issetbankinterface");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propName = args.getProperty().getName();
        ChangeData[] valueSet = args.getChangeSet();
        // Only the first change in the set is read.
        Object propValue = valueSet[0].getNewValue();
        IDataModel model = this.getModel();
        switch (propName) {
            case "opendate":
                Date currentDate = DateUtils.getCurrentDate();
                if (!EmptyUtil.isEmpty(propValue)) {
                    Date bizDate = (Date) propValue;
                    // A date after the current date is rejected with a tip and replaced by the
                    // current date; an empty date is left alone.
                    if (bizDate.after(currentDate)) {
                        getView().showTipNotification(new AmBizResource().getOpendateError());
                        model.setValue("opendate", currentDate);
                    }
                }

                break;
            case "openorg":
                // The opening unit's name is copied into both commonseal and name; clearing the
                // unit leaves these two fields as they were but still clears the strategy.
                if(propValue != null){
                    DynamicObject dynamicObject = (DynamicObject)propValue;
                    this.getModel().setValue("commonseal", dynamicObject.getString("name"));
                    this.getModel().setValue("name", dynamicObject.getString("name"));
                }
                this.companyChange((DynamicObject) propValue);
                break;
            case "muiticurrency":
                // A CLEARINGHOUSE account may hold one currency: picking more shows a tip, and
                // setMultiCurrency keeps only the first.
                if(Objects.equals(model.getValue("finorgtype"), FinOrgTypeEnum.CLEARINGHOUSE.getValue())&&((DynamicObjectCollection) propValue).size()>1){
                    getView().showTipNotification(new AmBizResource().getContMultipleSelectCurrency());
                    this.setMultiCurrency();
                }
                // The list is read again from the model instead of propValue, because
                // setMultiCurrency may have replaced the collection.
                this.currencyChange(model.getValue("muiticurrency"));
                break;
            case "defaultcurrency":
                // The managing currency follows an explicit default currency choice; clearing the
                // default leaves managecurrency unchanged.
                if(null != propValue){
                    this.getModel().setValue("managecurrency",propValue);
                }
                break;
            case "finorgtype":
                // bank is cleared because the bank lookup is filtered by finorgtype; switching to
                // CLEARINGHOUSE also trims the currencies to one.
                model.setValue("bank",null);
                if (Objects.equals(propValue,FinOrgTypeEnum.CLEARINGHOUSE.getValue())){
                    setMultiCurrency();
                }
                // Virtual account rows and their attachments are removed for any non-empty type
                // other than FINCOMP.
                virtualEntryValueChanged(propValue);
                break;
            case "issetbankinterface":
            case "bank":
                // Toggling bank interface integration and changing the bank both land here; a null
                // issetbankinterface throws on unboxing.
                boolean isSetBankInterface = (boolean)getModel().getValue("issetbankinterface");
                if(isSetBankInterface){
                    try {
                        // true selects a version: the first whose name contains the bank keyword,
                        // otherwise the first item.
                        initBankVersionBox(true);
                        boolean isElecPayment = (boolean) model.getValue("iselecpayment");
                        ComboEdit bankFunc = (ComboEdit) this.getControl("bebankfunc");
                        MulComboProp bankFuncProperty= (MulComboProp) bankFunc.getProperty();
                        List<ValueMapItem> comboItems = bankFuncProperty.getComboItems();
                        List<ComboItem> bankFuncItems=new ArrayList<>(comboItems.size());
                        // With electronic payment on, QUERY and PAY are taken from the property's
                        // own items; otherwise five fixed functions are listed: QUERY, PAY, ECD,
                        // PROXYINQUIRY and RECEIPT.
                        if(isElecPayment){
                            comboItems = comboItems.stream().filter(item->BankFuncEnum.QUERY.getValue().equals(item.getValue())
                                    ||BankFuncEnum.PAY.getValue().equals(item.getValue())).collect(Collectors.toList());

                            for(ValueMapItem comboItem:comboItems){
                                bankFuncItems.add(new ComboItem(comboItem.getName(),comboItem.getValue()));
                            }
                            bankFunc.setComboItems(bankFuncItems);
                        }else{
                            bankFuncItems.add(new ComboItem(new LocaleString(BankFuncEnum.QUERY.getName()),BankFuncEnum.QUERY.getValue()));
                            bankFuncItems.add(new ComboItem(new LocaleString(BankFuncEnum.PAY.getName()),BankFuncEnum.PAY.getValue()));
                            bankFuncItems.add(new ComboItem(new LocaleString(BankFuncEnum.ECD.getName()),BankFuncEnum.ECD.getValue()));
                            bankFuncItems.add(new ComboItem(new LocaleString(BankFuncEnum.PROXYINQUIRY.getName()),BankFuncEnum.PROXYINQUIRY.getValue()));
                            bankFuncItems.add(new ComboItem(new LocaleString(BankFuncEnum.RECEIPT.getName()),BankFuncEnum.RECEIPT.getValue()));
                            bankFunc.setComboItems(bankFuncItems);
                        }

                    } catch (Exception e) {
                        //加载银行接口失败时取消银企集成
                        getModel().setValue("issetbankinterface",Boolean.FALSE);
                        // When versions fail to load (initBankVersionBox throws AmException),
                        // integration is switched off, bankinterface stops being required, and the
                        // error text is shown.
                        ComboEdit bankControl = (ComboEdit) this.getControl("bankinterface");
                        bankControl.setMustInput(false);
                        getView().showErrorNotification(e.getMessage());
                    }
                }else{
                    ((ComboEdit)this.getControl("bebankfunc")).setMustInput(false);
                    // Without integration, a bank whose category VisibleVirtualAcctHelper reports
                    // as virtual sets isvirtual on, sets integration and isopenbank off, and locks
                    // all three; any other category unlocks them, while a bank with no category
                    // leaves them as they are.
                    DynamicObject bankObj = (DynamicObject) model.getValue("bank");
                    if (bankObj != null) {
                        DynamicObject bankCate = bankObj.getDynamicObject("bank_cate");
                        if (EmptyUtil.isNoEmpty(bankCate)) {
                            Long id = (Long) bankCate.getPkValue();
                            if (EmptyUtil.isNoEmpty(id) && Boolean.TRUE.equals(VisibleVirtualAcctHelper.checkVirtualAcct(id))) {
                                // 将银企集成设置为不启用
                                this.getModel().setValue("isvirtual", "1");
                                this.getModel().setValue("issetbankinterface", "0");
                                this.getModel().setValue("isopenbank", "0");
                                this.getView().setEnable(Boolean.FALSE, new String[]{"isvirtual", "issetbankinterface", "isopenbank"});
                            }else{
                                this.getView().setEnable(Boolean.TRUE, new String[]{"isvirtual", "issetbankinterface", "isopenbank"});
                            }
                        }
                    }
                }
                break;
            //银行账户类型
            case "bankinterface":
                // A new interface version refreshes the account type choices from the cached login
                // list.
                initBankAcctTypes();
        }
    }

    private void virtualEntryValueChanged(Object propValue){
        // A null or empty type, or FINCOMP, keeps the virtual account rows and files.
        if(EmptyUtil.isNoEmpty(propValue) && !FinOrgTypeEnum.FINCOMP.getValue().equals(propValue)){
            // The rows are cleared first; then each attachment in the virtual_attachmentap panel
            // is removed through AttachmentServiceHelper and from the panel.
            this.getModel().deleteEntryData("virtualentity");
            AttachmentPanel attachmentPanel = (AttachmentPanel)this.getControl("virtual_attachmentap");
            List<Map<String, Object>> attdata = attachmentPanel.getAttachmentData();
            attdata.stream().forEach((map) -> {
                // Each attachment map must carry entityNum, or toString throws
                // NullPointerException.
                String formId = map.get("entityNum").toString();
                Object pkId = map.get("billPkId");
                Object fileUid = map.get("uid");
                AttachmentServiceHelper.remove(formId, pkId, fileUid);
                attachmentPanel.remove(map);
            });
        }
    }

    public void initBankAcctTypes(){
        // Depends on initBankVersionBox having cached the login list; when the cache holds nothing
        // the parse yields no result and the method returns without touching the combo.
        String pageCacheStr = this.getView().getPageCache().get("EBGetLoginListResult");
        EBGetLoginListResult loginListResult = JSON.parseObject(pageCacheStr,EBGetLoginListResult.class);
        if(EmptyUtil.isEmpty(loginListResult)){
            return;
        }

        Map<String, Map<String, String>> bankAccTypeMap = loginListResult.getBankAccTypeMap();
        if(null != bankAccTypeMap){
            // The inner map for the selected interface version pairs each account type key with
            // its display text; a version with no entry leaves the choices unchanged.
            Map<String, String> stringMap = bankAccTypeMap.get(getModel().getValue("bankinterface"));

            if(null != stringMap){
                List<ComboItem> bankAccTypeItems = new ArrayList<>(stringMap.size());
                Iterator<Map.Entry<String, String>> entryIterator = stringMap.entrySet().iterator();
                while(entryIterator.hasNext()){
                    Map.Entry<String, String> entry = entryIterator.next();
                    // The display text comes from the map value and the stored value from its key.
                    ComboItem item = new ComboItem(new LocaleString(entry.getValue()), entry.getKey());
                    bankAccTypeItems.add(item);
                }
                ComboEdit bankAccTypeEdit = (ComboEdit) this.getControl("additionalproperty");
                bankAccTypeEdit.setComboItems(bankAccTypeItems);
                Object obj = getModel().getValue("additionalproperty");
                // An empty additionalproperty gets the first item; e.g. for entries
                // {"01":"A","02":"B"} the first key the map iterates is chosen, so the pick
                // follows the map's iteration order.
                if(obj == null && bankAccTypeItems.size() >0){
                    getModel().setValue("additionalproperty",bankAccTypeItems.get(0).getValue());
                }
            }

        }

    }

    /**
     * 多币种只保留第一个币种
     */
    private void setMultiCurrency() {
        IDataModel model = this.getModel();
        DynamicObjectCollection multiCurrency = (DynamicObjectCollection)model.getValue("muiticurrency");
        // With two or more currencies the first row's currency is wrapped into a new collection
        // through TmcDataServiceHelper and set back; e.g. [USD, EUR] becomes [USD], while zero or
        // one entry is left as is.
        if(multiCurrency.size() >1) {
            DynamicObject[] dynamicObjects = {multiCurrency.get(0).getDynamicObject("fbasedataid")};
            DynamicObjectCollection newMultiCurrency = TmcDataServiceHelper.generateMultiPropValue(this.getModel().getDataEntity(), "muiticurrency", dynamicObjects);
            model.setValue("muiticurrency", newMultiCurrency);
        }

    }

    private void initBankVersionBox(boolean isSelectFirst){
        try {
            // The whole result is cached as JSON before filtering, so the cache still holds every
            // version and its account types for initBankAcctTypes.
            EBGetLoginListResult loginListResult = BankServiceHelper.getLoginListResult(this.getModel().getDataEntity());
            Map<String,String> bankVersionMap = loginListResult.getLoginMap();
            this.getView().getPageCache().put("EBGetLoginListResult", JSON.toJSONString(loginListResult));

            if(null != bankVersionMap){
                // With electronic payment on, only keys containing ECNY are kept; otherwise those
                // keys are dropped. e.g. for keys A and B_ECNY, on keeps B_ECNY and off keeps A.
                // Keys are collected first and removed after the loop, not during keySet
                // iteration.
                if(Boolean.TRUE.equals(this.getModel().getValue("iselecpayment"))){
                    List<String> bankVersionList = new ArrayList<>(10);
                    for(String key : bankVersionMap.keySet()){
                        if(!key.contains("ECNY")){
                            bankVersionList.add(key);
                        }
                    }
                    bankVersionList.forEach(bankVersionMap::remove);

                }else{
                    List<String> bankVersionList = new ArrayList<>(10);
                    for(String key : bankVersionMap.keySet()){
                        if(key.contains("ECNY")){
                            bankVersionList.add(key);
                        }
                    }
                    bankVersionList.forEach(bankVersionMap::remove);

                }
                List<ComboItem> bankVersionItems = new ArrayList<>(bankVersionMap.size());
                for(Map.Entry<String,String> entry:bankVersionMap.entrySet()){
                    // The label is the display value, two spaces, then the key; the stored value
                    // is the key.
                    ComboItem item = new ComboItem(new LocaleString(entry.getValue()+"  "+entry.getKey()),entry.getKey());
                    bankVersionItems.add(item);
                }
                ComboEdit bankVersion = (ComboEdit) this.getControl("bankinterface");
                bankVersion.setComboItems(bankVersionItems);

                // With an empty version list, get(0) throws, which the catch below turns into
                // AmException; the keyword match also depends on the map's iteration order when
                // several values match.
                if(isSelectFirst){
                    String keyword = getKeyword(getModel().getDataEntity());
                    List<Map.Entry<String,String>> keywordMatchList = bankVersionMap.entrySet().stream().filter(o -> keyword != null && o.getValue().contains(keyword.trim())).collect(Collectors.toList());
                    if(keyword != null && keywordMatchList.size() > 0){
                        getModel().setValue("bankinterface",keywordMatchList.get(0).getKey());
                    }else {
                        getModel().setValue("bankinterface",bankVersionItems.get(0).getValue());
                    }
                }



            }

            //加载完版本信息之后，加载银行账户类型
            initBankAcctTypes();

        } catch (Exception e) {
            // Any failure, including a null login result, is rethrown as AmException carrying the
            // original message; propertyChanged catches it and turns integration off.
            throw new AmException(ErrorCodeUtils.create("errorCode",e.getMessage()));
        }
    }

    /**
     * 获取关键字
     * 账户类型：签约银行
     * 金融机构：签约金融机构
     */
    private String getKeyword(DynamicObject bankAcct){
        String keyword = null;
        DynamicObject finOrg = bankAcct.getDynamicObject("bank");
        if(finOrg != null){
            // When finorgtype is "0" the keyword is the name of the chosen bank's category, which
            // may be null; otherwise it is the bank's own name. With no bank the keyword is null.
            String finOrgType = bankAcct.getString("finorgtype");
            if(finOrgType.equals("0"))
            {
                DynamicObject bankCate = finOrg.getDynamicObject("bank_cate");
                if(bankCate != null){
                    keyword = bankCate.getString("name");
                }
            }
            else
            {
                keyword = finOrg.getString("name");
            }
        }
        return keyword;
    }

    private void currencyChange(Object propValue) {
        DynamicObjectCollection currencys = (DynamicObjectCollection)propValue;
        // A null or empty list returns before defaultcurrency or its visibility are touched.
        if(EmptyUtil.isEmpty(currencys)) {
            return;
        }
        IDataModel model = this.getModel();

        int size = currencys.size();
        if(size != 0){
            //默认账户币种
            DynamicObject currency = currencys.get(0);
            //默认账户币种取币种集合中第一条
            model.setValue("defaultcurrency", (Long) ((DataEntityBase) currency.get("fbasedataid")).getPkValue());
            // The default is read back from the model and passed on, so managecurrency follows the
            // new default.
            this.defCurrencyChange(model.getValue("defaultcurrency"));
        }
        // e.g. one currency becomes the default and defaultcurrency is hidden; with three, the
        // first becomes the default and the field is shown so it can be changed.
        if(size <= 1) {
            getView().setVisible(false, new String[]{"defaultcurrency"});
        } else {
            getView().setVisible(true, new String[]{"defaultcurrency"});
        }
    }

    /**
     * 初始化控件事件过滤
     *
     */
    private void initControlEvents() {
        // openBill is the data entity present when listeners are registered; the strategy filter
        // below reads its defaultcurrency each time the lookup opens.
        DynamicObject openBill = this.getModel().getDataEntity();
        //币种过滤
        BasedataEdit multiCurrency = (BasedataEdit) this.getControl("muiticurrency");
        multiCurrency.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // Only currencies with status C and enable 1 are offered.
            QFilter qFilter = new QFilter("status","=","C").and(new QFilter("enable","=", "1"));
            showParameter.getListFilterParameter().setFilter(qFilter);
        });
        //默认币种过滤
        BasedataEdit defaultCurrencyF7 = (BasedataEdit) this.getControl("defaultcurrency");
        defaultCurrencyF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            DynamicObject bankAcct = this.getModel().getDataEntity();
            // The data entity is read when the lookup opens, so the choices match the currencies
            // picked at that moment.
            QFilter qFilter =getCurrencyQFilter(bankAcct);
            showParameter.getListFilterParameter().setFilter(qFilter);
        });

        //银行过滤
        BasedataEdit bankF7 = (BasedataEdit) this.getControl("bank");
        bankF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // The bank filter uses the organisation type current at lookup time, unlike the
            // captured value in registerListener.
            String finOrgType = Objects.toString(this.getModel().getValue("finorgtype"));
            QFilter qFilter = new QFilter("finorgtype.type","in",finOrgType);
            showParameter.getListFilterParameter().setFilter(qFilter);
        });

        //策略
        BasedataEdit strategyF7 = (BasedataEdit) this.getControl("strategy");
        strategyF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // Strategy choices are those whose currency is the bill's default currency.
            QFilter qFilter = new QFilter("currency.id","in", openBill.getLong("defaultcurrency.id"));
            showParameter.getListFilterParameter().setFilter(qFilter);
        });

        // 代开户币种
        BasedataEdit proxyCurrency = (BasedataEdit) this.getControl("proxycurrency");
        proxyCurrency.addBeforeF7SelectListener(evt -> {
            DynamicObject bankAcct = this.getModel().getDataEntity();
            // The proxy currency shares the default currency's filter: only currencies already in
            // muiticurrency.
            QFilter currencyQFilter =getCurrencyQFilter(bankAcct);
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(currencyQFilter);
        });
    }

    private void initToolButtonStatus() {
        DynamicObject openBill = this.getModel().getDataEntity();
        String billstatus = openBill.getString("billstatus");
        // In SAVE status save and submit are shown and flow view and unsubmit are hidden; any
        // other status swaps them. A null billstatus throws NullPointerException here.
        if (billstatus.equals(BillStatusEnum.SAVE.getValue())) {
            this.getView().setVisible(true, new String[]{"bar_save", "bar_submit"});
            this.getView().setVisible(false, new String[]{"bar_viewflow", "bar_unsubmit"});

        } else {
            this.getView().setVisible(false, new String[]{"bar_save", "bar_submit"});
            this.getView().setVisible(true, new String[]{"bar_viewflow", "bar_unsubmit"});
        }
    }

    /**
     * 付款单位变化时清空策略
     *
     * @param propValue 付款单位值变化
     */
    private void companyChange(DynamicObject propValue) {
        // Clears the strategy whenever the opening unit is set or changed.
        this.getModel().setValue("strategy", (Object)null);
    }

    /**
     * 默认账户币种变化则管理币种跟着变
     *
     * @param propValue 默认账户变化
     */
    private void defCurrencyChange(Object propValue) {
        // An empty value leaves managecurrency untouched; a value that is not a DynamicObject
        // throws ClassCastException.
        if(EmptyUtil.isEmpty(propValue)) {
            return;
        }
        DynamicObject defCurrency = (DynamicObject)propValue;
        //把默认币种赋值给管理币种
        this.getModel().setValue("managecurrency", defCurrency);
    }

    /**
     * 关闭回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // Closing without a selection gives null and leaves bank unchanged.
        if(null != returnData){
            if(returnData instanceof JSONArray){
                // A JSONArray reply is matched through its first element against bebank in
                // bd_finorginfo, and the matching row's id becomes bank; no match leaves bank as
                // is. A list selection reply sets bank to the first selected row's key.
                DynamicObject bank = QueryServiceHelper.queryOne("bd_finorginfo","id",new QFilter[]{new QFilter("bebank","in",((JSONArray) returnData).get(0))});
                if(null != bank){
                    getModel().setValue("bank",bank.get("id"));
                }
            }else if(returnData instanceof ListSelectedRowCollection){
                getModel().setValue("bank",((ListSelectedRowCollection)returnData).get(0).getPrimaryKeyValue());
            }
        }
    }

    /**
     * 是由流程还是由付款单位带出，若是付款单位带出，判断对应付款单位参数是否是由流程带出
     */
    private void verifyProcParam(){
        IDataModel model = this.getModel();
        DynamicObject bankAcct = model.getDataEntity();
        BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        OperationStatus status = billShowParameter.getStatus();

        DynamicObject company = bankAcct.getDynamicObject("company");
        // Defaults to "0", so a new bill without a company is handled like one whose company has
        // AM001 set to "0".
        String isOpenByProcess = "0";
        if(!EmptyUtil.isEmpty(company)){
            isOpenByProcess = AmParameterHelper.getAppStringParameter(company.getLong("id"), TmcParamEnum.AM001.getValue());
        }
        //新增时参数不允许直接开户，提示并清空付款单位和开户单位
        if(status==OperationStatus.ADDNEW&&"0".equals(isOpenByProcess)){
            // This happens only for new bills: the tip is shown, then company and openorg are
            // cleared, and the opening unit change also clears the strategy.
            getView().showTipNotification(new AmBizResource().getErrorDirecTopen(),7000);
            model.setValue("company",null);//付款单位清空
            model.setValue("openorg",null);//开户单位清空
        }
    }

}
