/*
 * Sets up a business application form with two entries: "objectdetail" holds subject rows and
 * "entryentity" holds associated bill rows. After data binding, the "associatedtype" combo is
 * filled from the chosen object type. If the only objectdetail row is entirely blank, both entries
 * are reset to a single empty row and today is written as its startdate. Clicking "billinfo" opens
 * the modal "am_billselect" picker, and its "selectedBill" callback writes the chosen bills into
 * entryentity starting at the row that was current. A billinfo hyperlink opens the linked bill
 * read-only, and edits to startdate or enddate clear an end date earlier than the start.
 */
package kd.tmc.am.formplugin.businessapply;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.tmc.am.common.enums.AssociateBillTypeEnum;
import kd.tmc.am.common.enums.AssociatedTypeEnum;
import kd.tmc.am.common.helper.AmCommonHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 业务申请单编辑插件
 */

public class BusinessApplyEdit extends AbstractBasePlugIn implements HyperLinkClickListener, RowClickEventListener {

    /**
     * INDEX is the objectdetail row that receives today's startdate in initObjectDetail.
     */
    private static final Integer INDEX = 0;
    private static final Integer INT_ZERO = 0;
    private static final Integer INT_ONE = 1;

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Passing 0 makes setEntryCombo read objecttype without a row index, so the combo is built
        // from the model's current value at load time.
        setEntryCombo(INT_ZERO);
        initObjectDetail();
    }

    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(new String[]{"objecttype","objectno","enddate"});
        // Clicks on the billinfo text field reach click(), which opens the bill picker.
        TextEdit textEdit = this.getControl("billinfo");
        textEdit.addClickListener(this);
        // Each grid is looked up and null-checked on its own. objectdetail gets row clicks, which
        // rebuild the combo for the clicked row, and hyperlink clicks. entryentity gets only
        // hyperlink clicks, which hyperLinkClick handles for billinfo.
        EntryGrid entryGrid = (EntryGrid)this.getControl("objectdetail");
        if (entryGrid != null){
            entryGrid.addRowClickListener(this);
            entryGrid.addHyperClickListener(this);
        }
        EntryGrid entryEntity = (EntryGrid)this.getControl("entryentity");
        if (entryEntity != null){
            entryEntity.addHyperClickListener(this);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctl =(Control) evt.getSource();
        String key = ctl.getKey();
        if(key.equalsIgnoreCase("billinfo")){
            int currentIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            // The current entryentity row's associatedtype code decides which kind of bill the
            // picker lists.
            String type = String.valueOf(this.getModel().getValue("associatedtype",currentIndex));
            showBillList(type);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Lower-casing with Locale.ROOT makes the match independent of case and of the default
        // locale.
        switch (name.toLowerCase(Locale.ROOT)) {
            case "objecttype":
                setEntryCombo(INT_ZERO);
                break;
            case "startdate":
            case "enddate":
                // Both dates run the same check, so the rule holds whichever date is edited last.
                checkEndDate();
                break;
            default:
                break;
        }
    }

    private void showBillList(String type) {
        // No picker opens until the row has an associated type.
        if (type.isEmpty()){
            return;
        }
        int currentIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        FormShowParameter formShowParameter = new FormShowParameter();
        // The action id "selectedBill" is the one closedCallBack matches on.
        formShowParameter.setCloseCallBack(new CloseCallBack(this,"selectedBill"));
        formShowParameter.setFormId("am_billselect");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("associatedtype", type);
        // The row index travels to the picker and comes back in its result map as "curIndex", so
        // the callback writes into the row that was current when the picker opened.
        formShowParameter.setCustomParam("curIndex", currentIndex);
        //组织id
        DynamicObject orgObj = (DynamicObject) this.getModel().getValue("org");
        // orgId is sent only when an org is chosen; otherwise the picker gets no org parameter.
        if (orgObj != null) {
            formShowParameter.setCustomParam("orgId", orgObj.getPkValue());
        }
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if ("selectedBill".equals(e.getActionId())) {
            // The returned map is read for "curIndex", "type" and "billNoList". billNoList is a
            // list of maps holding "billNo" and "billId".
            Map<String, Object> resultMap = (Map<String, Object>) e.getReturnData();
            if (resultMap != null) {
                int curIndex = (int) resultMap.get("curIndex");
                String type = (String) resultMap.get("type");
                List<Map<String, String>> billNoList = (List<Map<String, String>>) resultMap.get("billNoList");
                // Every write falls between beginInit and endInit, and entryentity is redrawn once
                // with updateView after the whole batch.
                this.getModel().beginInit();
                int size = billNoList.size();
                // The first bill fills the current row, and a new row is inserted after each bill
                // except the last. For example, with curIndex 2 and three bills, rows 2, 3 and 4
                // are filled and no blank row is left behind. An empty list writes nothing but
                // still refreshes the grid.
                for (int i = 0; i < size; i++) {
                    Map<String, String> billMap = billNoList.get(i);
                    String billNo = billMap.get("billNo");
                    String billId = billMap.get("billId");
                    this.getModel().setValue("associatedtype", type, curIndex);
                    this.getModel().setValue("billinfo", billNo, curIndex);
                    this.getModel().setValue("billid", billId, curIndex);
                    if (i < size - 1) {
                        // insertEntryRow returns the new row's index, which becomes the target for
                        // the next bill.
                        curIndex = this.getModel().insertEntryRow("entryentity", curIndex + 1);
                    }
                }
                this.getModel().endInit();
                this.getView().updateView("entryentity");
            }
        }
    }


    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        Control ce = (Control) evt.getSource();
        int curIndex = evt.getRow();
        String entryname = ce.getKey();
        if(entryname.equalsIgnoreCase("objectdetail")){
            // A click on row 0 reaches the branch in setEntryCombo that reads objecttype without
            // an index.
            setEntryCombo(curIndex);
        }
    }

    //设置关联业务类型下拉框
    private void setEntryCombo(int curIndex){
        DynamicObject objectType = null;
        // Only positive rows are read by index; row 0 falls back to the unindexed value.
        if (curIndex>INT_ZERO) {
            objectType = (DynamicObject)this.getModel().getValue("objecttype",curIndex);
        }else{
             objectType = (DynamicObject)this.getModel().getValue("objecttype");
        }
        // With no object type, the combo is emptied so no stale choices remain.
        if (objectType == null){
            ComboEdit comboEdit = (ComboEdit)this.getControl("associatedtype");
            comboEdit.setComboItems(null);
            return;
        }
        // The object type's "associatedtype" property is a comma-separated list of codes. Each
        // non-empty code becomes one item whose caption comes from AssociatedTypeEnum.getName, so
        // "X,,Y" yields items X and Y.
        String multiCombo = (String)objectType.get("associatedtype");
        if (EmptyUtil.isEmpty(multiCombo)) {
            ((ComboEdit)this.getControl("associatedtype")).setComboItems(null);
            return;
        }
        String[]  comboArr = multiCombo.split(",");
        List<ComboItem> data = new ArrayList<>();
        for (String item : comboArr) {
            if (!item.isEmpty()) data.add(new ComboItem(new LocaleString(AssociatedTypeEnum.getName(item)), item));
        }
        // If every code is empty, as with ",", no items are set and the combo keeps whatever items
        // it had.
        if (data.toArray().length>INT_ZERO){
            ComboEdit comboEdit = (ComboEdit)this.getControl("associatedtype");
            comboEdit.setComboItems(data);
        }

    }

    //校验到期日期不能早于生效日期
    private void checkEndDate(){
        Date startDate = (Date) this.getModel().getValue("startdate");
        Date endDate = (Date) this.getModel().getValue("enddate");
        // Nothing is checked until both dates are present.
        if (startDate == null || endDate == null){
            return;
        }
        // after() is strict, so equal dates pass. A start date after the end date clears enddate
        // and shows an error notification.
        if (startDate.after(endDate)){
            this.getModel().setValue("enddate","");
            String message = ResManager.loadKDString("到期日期不能早于生效日期。", "BusinessApplyEdit_1", "tmc-am-formplugin", new Object[0]);
            getView().showErrorNotification(message);
        }
    }

    /**
     * 初始化标的详情
     * 1.只处理存在不超过1行标的详情的情况
     * 2.如果该行的标的类型、标的编号、标的名称、说明、权限、到期日期、保管人、附件均为空，则重建标的详情和关联单据分录的空行
     */
    public void initObjectDetail() {

        EntryGrid entryGrid = this.getControl("objectdetail");
        // Forms without the objectdetail grid are left untouched.
        if(EmptyUtil.isEmpty(entryGrid)){
            return;
        }
        DynamicObjectCollection docs = this.getModel().getEntryEntity("objectdetail");
        if (EmptyUtil.isEmpty(docs)){
            return;}
        // A form with two or more subject rows already holds user input and is not reset; only the
        // single-row case is examined.
        if(docs.size()> INT_ONE){
            return;
        }
        DynamicObject dynamicObject = docs.get(INT_ZERO);
        String objectType = dynamicObject.getString("objecttype");
        String objectNo = dynamicObject.getString("objectno");
        String objectName = dynamicObject.getString("objectname");
        String explain = dynamicObject.getString("explain");
        Object authority = dynamicObject.get("authority");
        Date endDate = dynamicObject.getDate("enddate");
        Object keeper = dynamicObject.get("keeper");
        MulBasedataDynamicObjectCollection mbdoc = (MulBasedataDynamicObjectCollection)dynamicObject.get("attachment");

        // The row counts as filled if any one of the eight fields is non-empty according to
        // EmptyUtil.
        Boolean hasValue = isNotEmpty(objectType, objectNo, objectName, explain, authority,endDate,keeper,mbdoc);

        if (hasValue){
            return;
        }

        // The single blank row is replaced by one new row, added through the collection fetched
        // earlier, and startdate on row 0 is set to now.
        this.getModel().deleteEntryData("objectdetail");
        docs.addNew();
        this.getModel().setValue("startdate",new Date(),INDEX);
        this.getView().updateView("objectdetail");

        // The bill entry is reset in the same way, so a blank subject row also leaves exactly one
        // empty associated-bill row.
        DynamicObjectCollection entity = this.getModel().getEntryEntity("entryentity");
        this.getModel().deleteEntryData("entryentity");
        entity.addNew();
        this.getView().updateView("entryentity");

    }

    private Boolean isNotEmpty(Object... objects){
        // Returns TRUE at the first non-empty argument and FALSE when all arguments are empty or
        // none are given.
        Boolean result = Boolean.FALSE;
        for (Object object :objects){
            if (EmptyUtil.isNoEmpty(object)){
                result = Boolean.TRUE;
                break;
            }
        }
        return result;
    }


    @Override
    public void hyperLinkClick(HyperLinkClickEvent e) {
        String key = e.getFieldName();
        // Only billinfo hyperlinks are handled; other hyperlink fields do nothing here.
        if ("billinfo".equals(key)){
            int currentRowIndex = e.getRowIndex();
            String billType = (String)getModel().getValue("associatedtype",currentRowIndex);
            // The row's associatedtype code must be the name of an AssociateBillTypeEnum constant,
            // whose value is the form id of the bill entity to open.
            String entityName = AssociateBillTypeEnum.valueOf(billType).getValue();
            String billNo = (String)getModel().getValue("billinfo", currentRowIndex);
            String strBillId = (String)getModel().getValue("billid", currentRowIndex);
            long billId = 0;
            // A row without a stored billid is resolved by looking up its bill number in that
            // entity; otherwise the stored id string is parsed.
            if(EmptyUtil.isEmpty(strBillId)){
                billId = AmCommonHelper.getBillIdByBillNo(entityName, billNo);
            }
            else{
                billId = Long.parseLong(strBillId);
            }

            // A zero or negative id means no bill was found, so nothing opens.
            if (billId<=0){
                return;
            }
            BaseShowParameter bsp = new BaseShowParameter();
            bsp.setFormId(entityName);
            bsp.setPkId(billId);
            bsp.setStatus(OperationStatus.VIEW);

            // The bill always opens in VIEW status. cdm_cheque_book opens as a modal dialog and
            // every other form opens in a new main tab.
            bsp.getOpenStyle().setShowType("cdm_cheque_book".equalsIgnoreCase(bsp.getFormId())?  ShowType.Modal :ShowType.MainNewTabPage);
            this.getView().showForm(bsp);
        }
    }
}
