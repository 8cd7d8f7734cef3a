/*
 * Drives the edit page of a bank account closure application bill. When a new bill is created, it
 * fills the applier, account and company from the "accountbank" custom parameter, hides closedate
 * while the bill is in SAVE status, and copies grant and seal details from the stored account
 * record. After each data bind, it uses the bill status and audit-flow scene to decide whether
 * closedate is required, editable and visible. It also shows counts of in-transit receipts,
 * payments and agent payments, journal balances per currency and the unmatched state, and toggles
 * the toolbar buttons. Clicking a count label opens the related bill list, and out-of-range edits
 * to closedate are reset to today.
 */
package kd.tmc.am.formplugin.closeacct;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CasBusinessHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 银行账户销户申请单编辑页面
 */
public class BankAcctCloseEdit extends AbstractBillPlugIn {

	/**
	 * Records failures of the per-currency balance lookup in loadAcctCheckInfo; those failures are
	 * logged and otherwise not rethrown.
	 */
	private static Log logger = LogFactory.getLog(BankAcctCloseEdit.class);
	
    @Override
    public void initialize() {
        super.initialize();
        // These keys name both the labels that show the counts in loadAcctCheckInfo and the keys
        // that click() dispatches on to open the matching bill list.
        addClickListeners("recbill", "paybill", "agentpaybill");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IBillModel model = (IBillModel) this.getModel();
        // applier defaults to the user of the current request.
        model.setValue("applier", RequestContext.get().getUserId());
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        JSONObject bankAcctJson = (JSONObject) customParams.get("accountbank");
        if(null != bankAcctJson){
            model.setValue("accountbank", bankAcctJson.get("id"));
            // Unlike the detail dialog, this also takes the company id from the nested company
            // object of the passed account.
            JSONObject company = (JSONObject) bankAcctJson.get("company");
            model.setValue("company", company.get("id"));
        }
        Object billstatus = model.getValue("billstatus");
        // A bill in SAVE status neither requires nor shows closedate or comment. afterBindData may
        // later show closedate again for REVIEW, HANDLE and AUDIT bills.
        if(null != billstatus && BillStatusEnum.SAVE.getValue().equals(billstatus)){
        	((DateEdit)this.getControl("closedate")).setMustInput(false);
        	this.getView().setVisible(false, "comment", "closedate");
        }
        // Both helpers read the accountbank object already in the model, so they must run after
        // the account id has been set above; without an account they return at once.
        showDeftCurrency();
        showOther();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
    }
    
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IBillModel model = (IBillModel) this.getModel();
        DynamicObject closeBill = model.getDataEntity();
        String billstatus = closeBill.getString("billstatus");
        Date closeDate = closeBill.getDate("closedate");
        // Only a bill in HANDLE status is switched to requiring closedate here.
        if(null != billstatus && BillStatusEnum.HANDLE.getValue().equals(billstatus)){
        	((DateEdit)this.getControl("closedate")).setMustInput(true);
        }
        //已处理的单子在销户日期上填写日期
        Object scene = getView().getFormShowParameter().getCustomParam("SCENE");
		// closedate is editable only when the page is opened with SCENE set to AUDITFLOW on a
		// HANDLE bill, and an empty date is then prefilled with today. Every other combination
		// locks the field, including HANDLE bills opened outside the audit flow.
		if( scene != null && scene.equals("AUDITFLOW") && BillStatusEnum.HANDLE.getValue().equals(billstatus) ) {
			if( EmptyUtil.isEmpty(closeDate) ) {
				model.setValue("closedate", DateUtils.getCurrentDate());
			}
			this.getView().setEnable(true, "closedate");
		}else {
		    this.getView().setEnable(false, "closedate");
        }
        
        // Visibility is set separately from editability. closedate is shown for REVIEW, HANDLE and
        // AUDIT bills, read-only unless the audit-flow case above applies, and hidden for any
        // other status.
        if (!BillStatusEnum.REVIEW.getValue().equals(billstatus)
                && !BillStatusEnum.HANDLE.getValue().equals(billstatus)
                && !BillStatusEnum.AUDIT.getValue().equals(billstatus)) {
            this.getView().setVisible(false, "closedate");
        } else {
            this.getView().setVisible(true, "closedate");
        }
        // These run on every bind, so counts, balances and toolbar state are recomputed each time
        // the bill's data is bound.
        loadAcctCheckInfo();
        initToolButtonStatus();
        showDeftCurrency();
	}

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String operationkey = source.getKey();
        // The account comes from the bill's own data entity. With none selected, clicking any
        // count only shows the "no in-transit bills" tip.
        DynamicObject bankAcct = (DynamicObject) this.getModel().getDataEntity().get("accountbank");
        if(bankAcct == null){
            this.getView().showTipNotification(ResManager.loadKDString("暂无在途业务单据", "BankAcctCloseEdit_3", "tmc-am-formplugin", new Object[0]));
            return;
        }
        Object bankAcctId = bankAcct.getPkValue();
        // Each label key maps to its cas bill entity; any other clicked key falls through with no
        // action.
        switch (operationkey) {
            case "paybill":
                BankAcctHelper.showRelBillList("cas_paybill", bankAcctId, this);
                break;
            case "recbill":
                BankAcctHelper.showRelBillList("cas_recbill", bankAcctId, this);
                break;
            case "agentpaybill":
                BankAcctHelper.showRelBillList("cas_agentpaybill", bankAcctId, this);
        }
    }

    /**
     * 销户日期不能大于当前日期
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valSet = e.getChangeSet();
        // Only the first entry of the change set is examined.
        Object propValue = valSet[0].getNewValue();
        IDataModel model = this.getModel();
        Date currentDate = DateUtils.getCurrentDate();

        switch (propName) {
            case "closedate":
                if (!EmptyUtil.isEmpty(propValue)) {
                    Date bizDate = (Date) propValue;
                    // Unlike the detail dialog, an out-of-range date is not just warned about but
                    // overwritten with currentDate. bizDate still holds the originally entered
                    // value, so the opening-date check below tests that value even after the
                    // reset.
                    if (bizDate.after(currentDate)) {
                        this.getView().showTipNotification(new AmBizResource().getClosedateError());
                        model.setValue("closedate", currentDate);
                    }
                    //销户日应大于等于银行账户开户日期
                    DynamicObject bankAcct = model.getDataEntity().getDynamicObject("accountbank");
                    // The opening date comes from the account object already in the bill model,
                    // not from a fresh database read.
                    Date openDate = DateUtils.getDataFormat(bankAcct.getDate("opendate"), true);
                    // before() is strict, so a close date equal to the opening date is accepted;
                    // an empty opening date skips the check.
                    if (EmptyUtil.isNoEmpty(openDate) && bizDate.before(openDate)) {
                        this.getView().showTipNotification(new AmBizResource().getClosedateBeforopendate());
                        model.setValue("closedate", currentDate);
                    }
                }
                break;
        }
    }

    /**
     * 加载在途单据数量、日记账余额和未勾对信息
     */
    private void loadAcctCheckInfo(){
        DynamicObject bankAcct = (DynamicObject) this.getModel().getDataEntity().get("accountbank");
        if (null == bankAcct) {
            return;
        }
        Long bankAcctId = bankAcct.getLong("id");
        //收款单
        Map<Object, DynamicObject> recBill = BankAcctHelper.loadRelBill("cas_recbill", bankAcctId);
        // Each bill type is loaded by account id. A non-empty result switches its image to the
        // warning icon, and the label shows the map size through the localized "%s张" pattern. For
        // example, two pending receipts display as 2 with the warning icon, and none displays as 0
        // with the icon unchanged.
        if (!CollectionUtils.isEmpty(recBill)) {
            // 在途切换为红色
            ((Image) this.getView().getControl("recbillimg")).setUrl("/icons/pc/state/warning34_34.png");
        }
        ((Label)this.getControl("recbill")).setText(String.format(ResManager.loadKDString("%s张", "BankAcctCloseEdit_0", "tmc-am-formplugin", new Object[0]), recBill.size()));
        //付款单
        Map<Object, DynamicObject> payBill = BankAcctHelper.loadRelBill("cas_paybill", bankAcctId);
        if (!CollectionUtils.isEmpty(payBill)) {
            ((Image)this.getView().getControl("paybillimg")).setUrl("/icons/pc/state/warning34_34.png");
        }
        ((Label)this.getControl("paybill")).setText(String.format(ResManager.loadKDString("%s张", "BankAcctCloseEdit_0", "tmc-am-formplugin", new Object[0]), payBill.size()));
        //代发申请单
        Map<Object, DynamicObject> agentPayBills = BankAcctHelper.loadRelBill("cas_agentpaybill", bankAcctId);
        if (!CollectionUtils.isEmpty(agentPayBills)) {
            ((Image)this.getView().getControl("agentpayimg")).setUrl("/icons/pc/state/warning34_34.png");
        }
        ((Label)this.getControl("agentpaybill")).setText(String.format(ResManager.loadKDString("%s张", "BankAcctCloseEdit_0", "tmc-am-formplugin", new Object[0]), agentPayBills.size()));
        // sb collects one segment per currency with a non-zero journal balance, made of the
        // currency sign and the formatted amount and joined by " | ". For example, balances of 100
        // and 0 in two currencies give a single segment for the first.
        StringBuilder sb = new StringBuilder();
        DynamicObjectCollection currencys = bankAcct.getDynamicObjectCollection("currency");
        //日记账金额 各币种金额
        if(null != currencys) {
        	for (int i = 0; i < currencys.size(); i++) {
                //获取币种
                DynamicObject currency = currencys.get(i).getDynamicObject("fbasedataid");
                BigDecimal balance = Constants.ZERO;
                try {
                	// If the lookup throws, the error message is logged and the balance stays
                	// zero, so that currency is left out of the display as if it had no balance.
                	balance = CasBusinessHelper.getBalanceFormCas(bankAcct.getDynamicObject("company").getLong("id"), bankAcctId, currency.getLong("id"));
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
                if( balance.compareTo(Constants.ZERO) != 0 ) {
                    if (0 != sb.length()) {
                        sb.append(" | ");
                    }
                    // Each amount is formatted with its own currency's amtprecision.
                    sb.append(currency.getString("sign")).append(TmcBusinessBaseHelper.formatDecimal(balance, currency.getInt("amtprecision")));
                }
            }
        }
        // Any listed balance raises the warning icon. When every balance is zero, or the account
        // has no currencies, the label shows "0" instead.
        if (0 != sb.length()) {
            ((Image) this.getView().getControl("daybillimg")).setUrl("/icons/pc/state/warning34_34.png");
        }else {
        	sb.append('0');
        }
        ((Label)this.getControl("casmount")).setText(sb.toString());
        //未勾对数量是否为0
        boolean journalIsCheck = CasBusinessHelper.journalIsCheck(bankAcct);
        // A false result from journalIsCheck sets the warning icon and the localized "有" text; a
        // true result shows "无" and leaves the icon unchanged.
        if(!journalIsCheck){
        	((Image)this.getView().getControl("unreachimg")).setUrl("/icons/pc/state/warning34_34.png");
        	((Label)this.getControl("unreachmount")).setText(ResManager.loadKDString("有", "BankAcctCloseEdit_1", "tmc-am-formplugin", new Object[0]));
        }else {
        	((Label)this.getControl("unreachmount")).setText(ResManager.loadKDString("无", "BankAcctCloseEdit_2", "tmc-am-formplugin", new Object[0]));
        }
    }

    /**
     * 初始化工具栏按钮状态
     */
    private void initToolButtonStatus() {
        DynamicObject closeBill = this.getModel().getDataEntity();
        String billstatus = closeBill.getString("billstatus");
        // Only SAVE bills show save and submit. Every other status hides those and shows view-flow
        // and unsubmit instead.
        if (billstatus.equals(BillStatusEnum.SAVE.getValue())) {
            this.getView().setVisible(true, "bar_save", "bar_submit");
            this // 不显示工作流按钮
                    .getView().setVisible(false, "bar_viewflow", "bar_unsubmit");
        } else {
            this.getView().setVisible(false, "bar_save", "bar_submit");
            this.getView().setVisible(true, "bar_viewflow", "bar_unsubmit");
        }
    }

	/**
	 * 单账户多币种时显示默认币种字段
	 */
	private void showDeftCurrency() {
		DynamicObject closeBill = this.getModel().getDataEntity();
	    DynamicObject bankAcct = closeBill.getDynamicObject("accountbank");
	    if (null == bankAcct) {
	        return;
	    }
	    DynamicObjectCollection currency = bankAcct.getDynamicObjectCollection("currency");
	    // The default currency field is shown only for an account with two or more currencies; an
	    // empty or single-currency list hides it.
	    if( EmptyUtil.isEmpty(currency) || currency.size() <= 1 ) {
	    	this.getView().setVisible(false, "defaultcurrency");
	    }else {
	    	this.getView().setVisible(true, "defaultcurrency");
	    }
	}
	
	/**
	 * 显示银行账户中的其他信息(授权信息、资金账户标志、操作员网银授权信息、企业电子签章)
	 */
	private void showOther() {
		DynamicObject closeBill = this.getModel().getDataEntity();
	    DynamicObject bankAcct = closeBill.getDynamicObject("accountbank");
	    if( null == bankAcct ) {
	    	return;
	    }
	    // The account is reloaded in full from am_accountbank by its primary key, and every value
	    // below is taken from that record rather than from the reference held in the bill. If
	    // nothing is found, the bill is left untouched.
	    bankAcct = BusinessDataServiceHelper.loadSingle(bankAcct.getPkValue(), "am_accountbank");
	    if(EmptyUtil.isEmpty(bankAcct)){
	    	return;
	    }
	    Date closeDate = bankAcct.getDate("closedatef");
	    String authorizeInfo = bankAcct.getString("authorizeinfo");
	    String fundAccFlag = bankAcct.getString("fundaccflag");
	    // These four header values are copied on every call, even when they are empty on the
	    // account.
	    getModel().setValue("closedatef", closeDate);
	    getModel().setValue("authorizeinfo", authorizeInfo);
	    getModel().setValue("fundaccflag", fundAccFlag);
	    getModel().setValue("enteraccount", bankAcct.getDynamicObject("enteraccount"));
	    //操作员网银授权信息
	    DynamicObjectCollection netBankGrantEntity = bankAcct.getDynamicObjectCollection("netbankgrantentity");
	    DynamicObjectCollection rows = getModel().getEntryEntity("netbankgrantentity");
	    // Rows are copied only when the account has grants and the bill's entry is still empty, so
	    // repeated calls never append duplicates. Each row carries over five fields.
	    if( EmptyUtil.isNoEmpty(netBankGrantEntity) && EmptyUtil.isEmpty(rows)) {
	    	for( DynamicObject bankGrant : netBankGrantEntity ) {
	    		DynamicObject row = rows.addNew();
	    		row.set("netgrant", bankGrant.get("netgrant"));
	    		row.set("operator", bankGrant.get("operator"));
	    		row.set("goods", bankGrant.get("goods"));
	    		row.set("netgrantcur", bankGrant.get("netgrantcur"));
	    		row.set("approvedamount", bankGrant.get("approvedamount"));
	    	}
	    }
	    //企业电子签章
	    DynamicObjectCollection entrySigNetEntity = bankAcct.getDynamicObjectCollection("entrysignetentity");
	    DynamicObjectCollection sigNetRows = getModel().getEntryEntity("entrysignetentity");
	    // This uses the same guard as the grant rows: seal rows are copied only into an empty
	    // entry, three fields each.
	    if( EmptyUtil.isNoEmpty(entrySigNetEntity) && EmptyUtil.isEmpty(sigNetRows) ) {
	    	for( DynamicObject signet : entrySigNetEntity ) {
	    		DynamicObject row = sigNetRows.addNew();
	    		row.set("signettype", signet.get("signettype"));
	    		row.set("signetname", signet.get("signetname"));
	    		row.set("signetkeeper", signet.get("signetkeeper"));
	    	}
	    }
	}
}
