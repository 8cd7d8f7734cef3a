/*
 * Fee-detail tab plugin for bills that use the feedetail entry, built on AbstractAmBizBillFeeEdit.
 * beforeBindData empties the entry, so stored rows come back only through the base class's
 * afterBindData. propertyChanged responds to scheme, counterparty, counterparty type, default
 * currency and company edits by filling or clearing dependent row fields. afterAddRow gives new
 * fee rows a default currency, and afterDoOperation refreshes each row's entity state.
 * afterBindData copies the bill's organization field into org without flagging a data change.
 */
package kd.tmc.am.formplugin.base;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.enums.FeeCalTypeEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @description： 费用信息 
 */
public class FeeTabEdit extends AbstractAmBizBillFeeEdit {
	private static final Log logger = LogFactory.getLog(FeeTabEdit.class);
    private static final String OPERATE_KEY_SUBMIT = "submit";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // For a bill not yet stored, the entry stays empty, because the base class reloads fee
        // details only for existing bills.
        this.getModel().deleteEntryData("feedetail");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // Only the first change in the set is read, and both the row index and the new value come
        // from it.
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        Object newValue = e.getChangeSet()[0].getNewValue();
        switch (propertyName){
            case "feescheme":
            	feeSchemeChgEvt(rowIndex, (DynamicObject)newValue);
            	break;
            case "feeoppunit":
            	oppUnitChgEvt(rowIndex, (DynamicObject)newValue);
            	break;
            case "feeoppunittype":
            	// Changing the counterparty type clears the typed name. Bank account and bank are
            	// cleared without firing their own change events.
            	super.getModel().setValue("feeoppunittext", null, rowIndex);
            	TmcViewInputHelper.setValWithoutPropChgEvt(super.getView(), super.getModel(), "feeoppacctbank", null, rowIndex);
            	TmcViewInputHelper.setValWithoutPropChgEvt(super.getView(), super.getModel(), "feeoppbebank", null, rowIndex);
            	break;
            case "defaultcurrency":
            	// The new currency is read from the data entity. An empty value returns and leaves
            	// the rows as they are.
            	DynamicObject defaultCurrency = getModel().getDataEntity().getDynamicObject("defaultcurrency");
            	if (EmptyUtil.isEmpty(defaultCurrency)) {
					return ;
				}
            	DynamicObjectCollection feeDetail = getModel().getEntryEntity("feedetail");
                if (feeDetail != null && feeDetail.size() > 0) {
            		for (int i = 0; i < feeDetail.size(); i++) {
            			// Every fee row's currency is overwritten, including currencies the user
            			// chose by hand.
            			getModel().setValue("feecurrency", defaultCurrency.getPkValue(), i);
					}
            	}
            	break;
            default:
                break;
        }
        // When the company changes to a record, its value is copied into org without flagging a
        // data change.
        if ("company".equals(propertyName) && newValue instanceof DynamicObject) {
        	if (newValue == null) {
        		return;
        	}
        	setValWithoutDataChanged(this.getModel(), "org",getModel().getValue("company"));
        }
    }


    /**
     * Fee type is copied from the scheme, and both fee type and feerate are locked. The settle
     * flag is the inverse of handsettle. amountrate goes into feerate for a ratio scheme and into
     * feeamt otherwise, written without change events. Clearing the scheme resets settle, type and
     * amount.
     */
    private void feeSchemeChgEvt(int rowIndex,DynamicObject feeScheme){
    	boolean schemeNoEmpty = EmptyUtil.isNoEmpty(feeScheme);
        getModel().setValue("feetype", schemeNoEmpty?feeScheme.getDynamicObject("feetype"):0,rowIndex);
        getView().setEnable(Boolean.FALSE, rowIndex, new String[] {"feetype"});
        getView().setEnable(Boolean.FALSE, rowIndex, new String[] {"feerate"});
        if (schemeNoEmpty) {
        	//是否结算取方案手工结算标志的反值
            getModel().setValue("feeissettle", Boolean.valueOf(!feeScheme.getBoolean("handsettle")), rowIndex);
            String feeCalType = feeScheme.getString("feecaltype");
            BigDecimal amt = feeScheme.getBigDecimal("amountrate");
            if (FeeCalTypeEnum.ratio.getValue().equals(feeCalType)) {
            	TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "feerate", amt, rowIndex);
            }else {
            	TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "feeamt", amt, rowIndex);
            }
        }else {
        	getModel().setValue("feeissettle", Boolean.FALSE, rowIndex);
        	getModel().setValue("feetype", null, rowIndex);
        	getModel().setValue("feeamt", null, rowIndex);
        }
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
    	super.afterDoOperation(args);
    	// After any operation, each fee row's entity state is refreshed.
    	refreshDataEntityState();
    }
    
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
    	super.afterAddRow(e);
    	EntryProp entryProp = e.getEntryProp();
        String entryName = entryProp.getName();
        // Only rows added to feedetail get a default currency.
        if (!"feedetail".equals(entryName)) {
			return;
		}
        
        DynamicObject defaultcurrency = null;
        // Bills that have a defaultcurrency field use it. Others fall back to the base currency of
        // the organization named by getOrgField, and with no organization nothing is set.
        boolean containsProperty = getModel().getDataEntity().containsProperty("defaultcurrency");
        if (containsProperty) {
        	//获取默认币种
        	defaultcurrency = getModel().getDataEntity().getDynamicObject("defaultcurrency");
		}else {
			//获取公司或申请组织
			DynamicObject companyDO = getModel().getDataEntity().getDynamicObject(getOrgField());
        	if (EmptyUtil.isEmpty(companyDO)) {
				return;
			}
        	//获取公司的本位币币种
        	defaultcurrency = TmcBusinessBaseHelper.getBaseCurrency((Long)companyDO.getPkValue());
		}
        
        if (EmptyUtil.isEmpty(defaultcurrency)) {
			return;
		}
        //新增的手续费明细币种 设置为 该币种
    	
    	for (RowDataEntity row : e.getRowDataEntities()) {
			int index = row.getRowIndex();
			// Rows with a negative index are skipped.
			if (index >= 0) {
				getModel().setValue("feecurrency", defaultcurrency.getPkValue(), index);
			}
		}
    }
    

    //对方单位变更时带出名称并清空对方银行信息
    private void oppUnitChgEvt(int rowIndex,DynamicObject oppUnit) {
    	// A cleared counterparty returns early and leaves the name and bank fields unchanged. A
    	// chosen one fills the name from its record.
    	if (!EmptyUtil.isNoEmpty(oppUnit)) {
			return;
		}
    	getModel().setValue("feeoppunittext", oppUnit.getString("name"), rowIndex);
     
    	TmcViewInputHelper.setValWithoutPropChgEvt(super.getView(), super.getModel(), "feeoppacctbank", null, rowIndex);
    	TmcViewInputHelper.setValWithoutPropChgEvt(super.getView(), super.getModel(), "feeoppbebank", null, rowIndex);
	}
    
	@Override
    public void afterBindData(EventObject e) {
    	super.afterBindData(e);
        // org mirrors company or org, whichever getOrgField names, and is written without flagging
        // the model as changed.
        setValWithoutDataChanged(this.getModel(), "org",getModel().getValue(getOrgField()));
    }
	public Pair<String, String> getBizBillFeeAmtFieldProp(){
		return Pair.of("amount","");
	}
	
	//获取币种字段属性键值
	@Override
	public Pair<String, String> getBizBillCurrencyFieldProp() {
		// The base class's afterBindData reads this left key as the head currency when deciding
		// whether excrate is editable.
		return Pair.of("feecurrency","");
	}
    private void setValWithoutDataChanged(IDataModel model) {
    	model.setDataChanged(false);
    	TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "org", getModel().getValue(getOrgField()));
    }

    private void refreshDataEntityState() {
        DynamicObjectCollection docs = this.getModel().getEntryEntity("feedetail");
        if (EmptyUtil.isEmpty(docs)){
            return;
        }
        for (int i = 0; i < docs.size(); i++) {
            DynamicObject doc = docs.get(i);
            doc.refreshDataEntityState();
        }
    }
    @Override
    public String getOrgField() {
		String orgField = "company";
		String billName = this.getView().getEntityId();
		if ("am_businessapply".equalsIgnoreCase(billName) || "am_holdgoodsinfos".equalsIgnoreCase(billName)) {
			orgField = "org";
		}
		return orgField;
    };
}
