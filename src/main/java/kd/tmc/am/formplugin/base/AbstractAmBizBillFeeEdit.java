/*
 * Base plugin for the fee-detail tab (the feedetail entry) of bank-account business bills. Unless
 * the change-history helper has already loaded the entries, afterBindData does three things. It
 * reloads fee details for bills already stored and, for saved bills, locks or unlocks fee fields
 * per row from each row's fee scheme. It fills the feesource combo with four fixed sources. For
 * form ids in FeeDetailEntryProp.FEENUMER_LIST, it decides per row whether excrate is editable.
 * getOrgField picks the organization field by entity id, and subclasses supply the head currency
 * key through getBizBillCurrencyFieldProp.
 */
package kd.tmc.am.formplugin.base;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FeeCalTypeEnum;
import kd.tmc.fbp.common.enums.FeeSourceEnum;
import kd.tmc.fbp.common.helper.BillChangeHistoryHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.property.FeeDetailEntryProp;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.feedetail.AbstractBizBillFeeTabEdit;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @description: 银行账户业务单据的手续费Tab页签插件
 */
public abstract class AbstractAmBizBillFeeEdit extends AbstractBizBillFeeTabEdit {
	

	//不触发数据变更标记地设置表头组织值
	public void setValWithoutDataChanged(IDataModel model, String headOrg,Object value) {
		// The changed flag is reset first, and the value is then written through the helper that
		// sets it without flagging a data change.
		model.setDataChanged(false);
		TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), headOrg, value);
	}
	@Override
    public void afterBindData(EventObject e) {
    	// When the change-history helper reports that it loaded the entries, the method returns at
    	// once. The fee combo and excrate states are then left as they are.
    	boolean loadEntry = BillChangeHistoryHelper.loadEntrysInfo(this.getView());
    	if (loadEntry) {
			return;
		}
    	Object id = getModel().getDataEntity().getPkValue();
    	String entityId = getModel().getDataEntity().getDynamicObjectType().getName();
    	// Fee details are reloaded only for bills that already exist in the database. A new bill
    	// keeps its in-memory rows.
    	boolean exists = TmcDataServiceHelper.exists(id, entityId);
    	if (exists) {
    		loadFeeDetail();
    		if(BillStatusEnum.SAVE.getValue().equals(this.getModel().getValue("billstatus"))) {
        		// Passing null applies scheme-based enabling to every row.
        		setFeeEntryEnableByScheme(null);
        	}
		}
    	
    	ComboEdit feeSource = this.getControl("feesource");
        List<ComboItem> data = new ArrayList<ComboItem>(4);
        data.add(new ComboItem(new LocaleString(FeeSourceEnum.HAND.getName()),FeeSourceEnum.HAND.getValue()));
        data.add(new ComboItem(new LocaleString(FeeSourceEnum.BATCHINPUT.getName()),FeeSourceEnum.BATCHINPUT.getValue()));
        data.add(new ComboItem(new LocaleString(FeeSourceEnum.LINKGEN.getName()), FeeSourceEnum.LINKGEN.getValue()));
        data.add(new ComboItem(new LocaleString(FeeSourceEnum.BIZPATCH.getName()), FeeSourceEnum.BIZPATCH.getValue()));
        // The four sources are set explicitly and replace whatever items the combo already had.
        feeSource.setComboItems(data);
        
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("feedetail");
        for (int rowIndex = 0; rowIndex < entrys.size(); rowIndex++) {
        	// This condition does not depend on the row, so it holds for all rows or for none.
        	if (checkFormId() && BillStatusEnum.SAVE.getValue().equals(this.getModel().getValue("billstatus"))) {
        		String mainOrg = getModel().getDataEntityType().getMainOrg();
            	DynamicObject org = (DynamicObject) this.getModel().getValue(mainOrg);
            	// The exchange-rate table comes from the bill's main organization. If the
            	// organization has none, excrate stays editable for the row.
            	Long exchangeTableId = TmcBusinessBaseHelper.getExchageTableId(org.getLong("id"));
            	if(EmptyUtil.isEmpty(exchangeTableId)) {
        			this.getView().setEnable(Boolean.TRUE, rowIndex, new String[] {"excrate"});
    			} else {
    				// Otherwise the rate is looked up from the row's fee currency to the head
    				// currency named by the left key of getBizBillCurrencyFieldProp.
    				Pair<String, String> currencyFieldProp = getBizBillCurrencyFieldProp();
    	        	DynamicObject headCur = (DynamicObject) getModel().getValue(currencyFieldProp.getLeft());
    	        	DynamicObject feeCur = entrys.get(rowIndex).getDynamicObject("feecurrency");
    	        	BigDecimal exchangeRate = BaseDataServiceHelper.getExchangeRate(exchangeTableId, feeCur.getLong("id"), headCur.getLong("id"), null);
    	            // excrate is editable only when the lookup found no rate and the two
    	            // currencies differ. For example, when the fee currency equals the head
    	            // currency, the cell is locked even though no rate was found.
    	            this.getView().setEnable(Boolean.valueOf(EmptyUtil.isEmpty(exchangeRate) && !feeCur.getPkValue().equals(headCur.getPkValue())), rowIndex, new String[] {"excrate"});
    			}
    		}
        	
        	
        }
    }
	
	private boolean checkFormId() {
		String formId = this.getView().getFormShowParameter().getFormId();
		return FeeDetailEntryProp.FEENUMER_LIST.contains(formId);
	};
	//修改启用实际费用金额和费率根据收费项目
	private void setFeeEntryEnableByScheme(Integer rowIndex){
		DynamicObjectCollection entrys = this.getModel().getEntryEntity("feedetail");
		for (int i = 0; i < entrys.size(); i++) {
			DynamicObject entry = entrys.get(i);
			if (null != rowIndex &&  rowIndex == i) {
				setRowEnable(rowIndex, entry);
			}else if (null == rowIndex) {
				setRowEnable(i, entry);
			}
		}
	}
	/**
	 * When the row has a fee scheme, fee type and settle flag are locked. A ratio scheme then
	 * locks feerate and opens feeamt, and any other calc type does the reverse. Without a scheme,
	 * all four fields are editable.
	 */
	private void setRowEnable(int i, DynamicObject entry) {
		DynamicObject feeScheme = entry.getDynamicObject("feescheme");
		if (EmptyUtil.isNoEmpty(feeScheme)) {
			//有手续费方案
			this.getView().setEnable(Boolean.FALSE, i, new String[] {"feetype","feeissettle"});
			String feeCalType = feeScheme.getString("feecaltype");
			if (FeeCalTypeEnum.ratio.getValue().equals(feeCalType)) {
				this.getView().setEnable(Boolean.FALSE, i, new String[] {"feerate"});
				this.getView().setEnable(Boolean.TRUE, i, new String[] {"feeamt"});
			}else {
				this.getView().setEnable(Boolean.FALSE, i, new String[] {"feeamt"});
				this.getView().setEnable(Boolean.TRUE, i, new String[] {"feerate"});
			}
		}else {
			this.getView().setEnable(Boolean.TRUE, i, new String[] {"feetype","feeamt","feerate","feeissettle"});
		}
	}
	/**
	 * Bills am_businessapply and am_holdgoodsinfos keep their organization in org, and every other
	 * entity uses company.
	 */
	public String getOrgField() {
		String orgField = "company";
		String billName = this.getView().getEntityId();
		if ("am_businessapply".equalsIgnoreCase(billName) || "am_holdgoodsinfos".equalsIgnoreCase(billName)) {
			orgField = "org";
		}
		return orgField;
	};
}
