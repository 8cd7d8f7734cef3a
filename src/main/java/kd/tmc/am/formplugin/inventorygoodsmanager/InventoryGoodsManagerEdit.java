/*
 * Fills the inventory goods bill's "useentryentity" entry on load with the audited
 * am_holdgoods_use records that reference this record. After a successful business operation such
 * as adoption or transfer, it opens a new am_holdgoods_use form in a new tab, passing this
 * record's id and the operation key. In the "entryentity" grid, clicking "billinfo" opens a modal
 * am_billselect picker. The picker's "selectedBill" callback writes the chosen bills into the
 * current row and inserts rows for the rest. The "billinfo" hyperlink opens the linked bill
 * read-only.
 */
package kd.tmc.am.formplugin.inventorygoodsmanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.TextEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.enums.AssociateBillTypeEnum;
import kd.tmc.am.common.helper.AmCommonHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InventoryGoodsManagerEdit  extends AbstractBillPlugIn implements HyperLinkClickListener {
	@Override
	public void afterLoadData(EventObject e) {
		super.afterLoadData(e);
		// Runs after load, so the primary key that getLogInfo filters on is already present; rows
		// are appended each time data loads.
		setEntryInfo("useentryentity","am_holdgoods_use","usebill");
	}

	@Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Hyperlink clicks in the grid are routed to hyperLinkClick, and clicks on the "billinfo"
        // text field are routed to click.
        EntryGrid entryEntity = this.getControl("entryentity");
        if(entryEntity != null){
        	entryEntity.addHyperClickListener(this);
        }
        TextEdit textEdit = this.getControl("billinfo");
        textEdit.addClickListener(this);
    }
	
	@Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }
	
	 /**
	  * Appends one entry row per query result without clearing existing rows; row ids are the
	  * sequence 0, 1, 2 and so on, and fieldName holds the fully loaded log object.
	  */
	 private void setEntryInfo(String entryName,String targetBill,String fieldName){
        //按业务日志逐行填充分录，分录行id使用递增序号
        DataSet queryResult=getLogInfo(targetBill);
        DynamicObjectCollection rows = getModel().getEntryEntity(entryName);
        if (queryResult != null) {
            Iterator<Row> iterator = queryResult.iterator();
            int index=0;
            while (iterator.hasNext()) {
                Row resultRow = iterator.next();
                DynamicObject row = rows.addNew();
                row.set("id", index);
                // Loads each record separately by its id, so n results cost n extra loads.
                DynamicObject usingLog= BusinessDataServiceHelper.loadSingle(resultRow.get("id"),targetBill);
                row.set(fieldName,usingLog);
                index++;
            }
            // Closes the DataSet once iteration ends; on the null branch there is nothing to
            // close.
            queryResult.close();
        }

    }
    /**
     * Selects the ids of audited records of targetBill whose business type is one of the seven
     * listed and whose entry references this inventory good.
     */
    private DataSet getLogInfo(String targetBill){
        List<String> typeLs=new ArrayList<>();
        typeLs.add("adoption");   //领用
        typeLs.add("transfer");   //转移
        typeLs.add("return");     //退回
        typeLs.add("change");     //变更
        typeLs.add("logout");     //注销
        typeLs.add("loss");       //遗失
        typeLs.add("invalid");    //失效
        long id=(Long) getModel().getDataEntity().getPkValue();
        QFilter qFilters=new QFilter("status","=","C");  //"C"表示已审核
        qFilters.and("businesstype","in",typeLs);
        qFilters.and("entryentity.inventorygood.id","=",id);
        DataSet dataSet= QueryServiceHelper.queryDataSet(this.getClass().getName(), targetBill, "id,businessdate,createtime,auditdate",
                qFilters.toArray(), null);
        // Sorts by business date, with audit date breaking ties, so the entry shows logs in
        // chronological order.
        return dataSet.orderBy(new String[]{"businessdate","auditdate"});
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String opKey = evt.getOperateKey();
        List<String> opList = Arrays.asList("change","logout","loss","invalid","adoption","transfer","return");
        // Failed operations, and keys outside the seven listed, open nothing.
        if (opList.contains(opKey) && evt.getOperationResult().isSuccess()) {
            List<Long> selectedIdList = new ArrayList<Long>();
            // Wraps the current record id in a one-element list, matching the selection-list shape
            // the list plugin sends for the same target form.
            Long id = Long.parseLong(this.getModel().getValue("id").toString());
            selectedIdList.add(id);
            //领用单标识
            String targetBillType = "am_holdgoods_use";
            showManifestForm(opKey, targetBillType, selectedIdList);
        }
    }

    /**
     * 构建下游单据入参，打开表单
     * @param opKey
     * @param targetBillType
     * @param selectedIdList
     */
    private void showManifestForm(String opKey, String targetBillType, List<Long> selectedIdList) {
        // Passes the ids and operation key as the custom params "selectedIdList" and
        // "businessType". The close callback reuses the action id "selectedBill", so data returned
        // by the target form reaches the same branch of closedCallBack as the bill picker's.
        BaseShowParameter parameter = new BaseShowParameter();
        Map<String,Object> customParam = parameter.getCustomParams();
        customParam.put("selectedIdList",selectedIdList);
        customParam.put("businessType",opKey);
        parameter.setCustomParams(customParam);
        parameter.setFormId(targetBillType);
        //打开方式为新的选项卡
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        //回传
        parameter.setCloseCallBack(new CloseCallBack(this, "selectedBill"));
        this.getView().showForm(parameter);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        super.beforeClosed(beforeClosedEvent);
        // Clearing the changed flag means the form closes without a save prompt even after entries
        // were edited.
        this.getView().getModel().setDataChanged(false);
    }

	@Override
	public void hyperLinkClick(HyperLinkClickEvent evt) {
		String key= evt.getFieldName();
		if("billinfo".equals(key)) {
			int currentRowIndex= evt.getRowIndex();
			String billType= (String) getModel().getValue("associatedtype",currentRowIndex);
			// associatedtype must equal an AssociateBillTypeEnum constant name; valueOf throws
			// IllegalArgumentException otherwise, and NullPointerException on null.
			String entityName= AssociateBillTypeEnum.valueOf(billType).getValue();
			String billNo= (String) getModel().getValue("billinfo",currentRowIndex);
			String strBillId= (String) getModel().getValue("billid",currentRowIndex);
        	long billId=0L;
            // Prefers the stored bill id and falls back to a lookup by bill number only when
            // "billid" is empty.
            if(EmptyUtil.isEmpty(strBillId)){
            	billId= AmCommonHelper.getBillIdByBillNo(entityName, billNo);
            }else {
            	billId=Long.parseLong(strBillId);
            }
	    	// An id of zero or less counts as no bill, so nothing opens.
	    	if(billId<=0) {
	    		return;
	    	}
	    	BaseShowParameter bsp= new BaseShowParameter();
	    	bsp.setFormId(AssociateBillTypeEnum.valueOf(billType).getValue());
	    	bsp.setPkId(billId);
	    	bsp.setStatus(OperationStatus.VIEW);
	    	bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
	    	getView().showForm(bsp);
		}	
    }
	
	@Override
    public void click(EventObject evt) {
        super.click(evt);
         Control ctl = (Control)evt.getSource();                                  
         String key = ctl.getKey();
         if(key.equalsIgnoreCase("billinfo")){
        	 // The picker targets the grid's current row, which callers must have focused before
        	 // clicking the field.
        	 int currentIndex = getModel().getEntryCurrentRowIndex("entryentity");
        	 String type=String.valueOf( getModel().getValue("associatedtype",currentIndex));
        	 showBillList(type);
         }
       
     }
	
	private void showBillList(String type) {
		// An empty type opens no picker.
		if(type.isEmpty()) {
			return;
		}
		int currentIndex = getModel().getEntryCurrentRowIndex("entryentity");
    	FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setCloseCallBack(new CloseCallBack(this, "selectedBill"));
		formShowParameter.setFormId("am_billselect");
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		//自定义参数
		formShowParameter.setCustomParam("associatedtype", type);
		// The row index goes to the picker so it can come back as "curIndex" in closedCallBack.
		formShowParameter.setCustomParam("curIndex", currentIndex);
		// The org id is sent only when an org is set.
		DynamicObject orgObj=(DynamicObject)getModel().getValue("org");
		if(orgObj!=null){
			formShowParameter.setCustomParam("orgId", orgObj.getPkValue());
		}
		getView().showForm(formShowParameter);
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		if("selectedBill".equals(e.getActionId())) {
			Map<String,Object> resultMap=(Map<String, Object>) e.getReturnData();
			if(resultMap != null) {
            	// Expects the return map to hold "curIndex", "type" and "billNoList", each entry
            	// of which carries "billNo" and "billId".
            	int curIndex= (int) resultMap.get("curIndex");
            	String type= (String) resultMap.get("type");
            	List<Map<String,String>> billNoList= (List<Map<String,String>>) resultMap.get("billNoList");
            	// The values are set between beginInit and endInit so change handlers don't run
            	// for each one; updateView then redraws the grid once.
            	getModel().beginInit();
            	int size=billNoList.size();
            	for (int i=0;i<size;i++) {
            		Map<String,String> billMap=billNoList.get(i);
                	String billNo= billMap.get("billNo");
                	String billId= billMap.get("billId");
                	getModel().setValue("associatedtype", type,curIndex);
            		getModel().setValue("billinfo", billNo,curIndex);
            		getModel().setValue("billid", billId,curIndex);
            		// Example: picking three bills at row 2 fills row 2, inserts row 3 and fills
            		// it, then inserts row 4 and fills it. No extra row follows the last bill.
            		if(i<size-1) {
            			curIndex = getModel().insertEntryRow("entryentity", curIndex+1);
            		}
            	}
            	getModel().endInit();
            	getView().updateView("entryentity");
            }
		}
	}
}
