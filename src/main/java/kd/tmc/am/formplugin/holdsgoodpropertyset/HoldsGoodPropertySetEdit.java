/*
 * A dialog that edits a single property of a pledged-goods record and hands the new value back to
 * the form that opened it. The caller supplies propertyType, orgId and curIndex as custom
 * parameters. When the property is the associated bill type, clicking billinfo opens the
 * am_billselect picker, and its close callback writes the chosen bill numbers and ids into
 * billinfo and billid. Changing associatedtype clears that choice. The OK button packs the edited
 * value, plus a display string under afterchange, into a map, returns it to the parent and closes
 * the dialog.
 */
package kd.tmc.am.formplugin.holdsgoodpropertyset;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.am.common.util.DateUtils;

/**
 * 抵质押物属性设置界面
 */
public class HoldsGoodPropertySetEdit extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        final Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Stores the requested property type in the model so that btnOkClick can later choose
        // which field to read.
        this.getModel().setValue("propertyType", customParams.get("propertyType"));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnok");
        TextEdit textEdit = this.getView().getControl("billinfo");
        // billinfo may be absent from the layout; the click listener is attached only when the
        // control exists.
        if(textEdit != null) {
            textEdit.addClickListener(this);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctl = (Control) evt.getSource();
        String key = ctl.getKey();
        // A bill can be picked only after the associated type is chosen, because that type is what
        // the picker lists.
        if (key.equalsIgnoreCase("billinfo")) {
            Object type = this.getModel().getValue("associatedtype");
            if(type == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("变更属性不能为空。", "HoldGoodsMainfestWarn_2", "tmc-am-formplugin", new Object[0]));
                return;
            }
            this.showBillList(type.toString());
        } else if (key.equalsIgnoreCase("btnok")) {
            this.btnOkClick();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        final ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();
        // Exits when the old and new values are the same object, for example both null, so the
        // bill fields are not cleared needlessly.
        if (newValue == oldValue) {
            return;
        }
        String fieldName = e.getProperty().getName();
        if("associatedtype".equals(fieldName)) {
            // 单据编号清空
            this.getModel().setValue("billinfo", null);
            // The ids are cleared together with the displayed numbers so the two comma lists
            // always describe the same bills.
            this.getModel().setValue("billid", null);
        }
    }

    /**
     * 打开单据选择列表
     */
    private void showBillList(String type){
        final Map<String, Object> parentCustomParams = this.getView().getFormShowParameter().getCustomParams();
        if(type.isEmpty()) {
            this.getView().showErrorNotification(ResManager.loadKDString("关联单据类型不能为空。", "HoldGoodsMainfestWarn_1", "tmc-am-formplugin", new Object[0]));
            return ;
        }
        // orgId is required because it is passed on to the picker to scope the bills it offers.
        if(parentCustomParams.get("orgId") == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("资金组织不能为空。", "HoldGoodsMainfestWarn_3", "tmc-am-formplugin", new Object[0]));
            return ;
        }
        Map<String, Object> customParams = new HashMap<>(5);
        customParams.put("associatedtype", type);
        //透传资金组织id
        String orgId = parentCustomParams.get("orgId").toString();
        customParams.put("orgId",orgId);
        // The callback id must match the one checked in closedCallBack, or the selection is
        // ignored.
        this.showForm("am_billselect", ShowType.Floating, customParams,"selectedBillPost");
    }

    private void showForm(String formId, ShowType showType, Map<String, Object> customParams,String callBackId) {
        final FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setCloseCallBack(new CloseCallBack(this, callBackId));
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(showType);
        formShowParameter.setCustomParams(customParams);
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if ("selectedBillPost".equals(e.getActionId())) {
            final Map<String, Object> resultMap = (Map<String, Object>)e.getReturnData();
            // The return data is null when the picker closes without a selection; the current bill
            // fields are then left as they were.
            if (null == resultMap){
                return;
            }
            List<Map<String,String>> billInfoList = (List<Map<String,String>>) resultMap.get("billNoList");
            String billNoStr = "";
            String billIdStr = "";
            // Each join adds a leading comma, then replaceFirst removes it. For example, bills B1
            // and B2 build ",B1" and then ",B1,B2", which is stored as "B1,B2". An empty list
            // leaves both fields as "".
            for (Map<String, String> billInfo: billInfoList) {
                billNoStr = String.join(",", billNoStr, billInfo.get("billNo"));
                billIdStr = String.join(",", billIdStr, billInfo.get("billId"));
            }
            this.getModel().setValue("billinfo", billNoStr.replaceFirst(",", ""));
            this.getModel().setValue("billid", billIdStr.replaceFirst(",", ""));
        }
    }

    /**
     * The parent receives the raw value under the property's own key and display text under
     * afterchange. curIndex is echoed back so the parent knows which row to update.
     */
    private void btnOkClick() {
        final Map<String, Object> returnMap = new HashMap<>();
        final Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String propertyType = this.getModel().getValue("propertytype").toString();
        switch (propertyType) {
            case "goodsname":
            case "description":
                String eleValue = this.getModel().getValue(propertyType).toString();
                returnMap.put("afterchange", eleValue);
                returnMap.put(propertyType, eleValue);
                break;
            case "associatedtype":
                Object associatedtype = this.getModel().getValue(propertyType);
                eleValue = associatedtype != null ? associatedtype.toString() : "";
                returnMap.put(propertyType, eleValue);
                eleValue = this.getModel().getValue("billinfo").toString();
                String billIds = this.getModel().getValue("billid").toString();
                returnMap.put("billinfo", eleValue);
                // The ids go under billId, not billid, next to the display numbers under billinfo.
                returnMap.put("billId", billIds);
                returnMap.put("afterchange", eleValue);
                break;
            case "keeper":
                DynamicObject keeperDy = (DynamicObject) this.getModel().getValue(propertyType);
                if(keeperDy != null) {
                    // afterchange is set only when a keeper is chosen, but the keeper key is
                    // always put, possibly with null.
                    returnMap.put("afterchange", keeperDy.getString("name"));
                }
                returnMap.put(propertyType, keeperDy);
                break;
            case "startdate":
            case "enddate":
                Date date = (Date) this.getModel().getValue(propertyType);
                // For an empty date nothing is put, so only curIndex reaches the parent.
                if(date != null) {
                    String dateStr = DateUtils.formatString(date, "yyyy-MM-dd");
                    returnMap.put(propertyType, dateStr);
                    returnMap.put("afterchange", dateStr);
                }
                break;
            case "permission":
                ComboProp combo = (ComboProp) this.getModel().getDataEntityType().getProperties().get("permission");
                Map<String,Object> mapSet = getDownList(combo);
                Object permission = this.getModel().getValue("permission");
                if (permission == null){
                    break;
                }
                // The multi-select value is a comma list of item values, and each one is turned
                // into its display name. For example, "1,3" with names A and C gives afterchange
                // "A,C". Empty pieces from leading or doubled commas are skipped.
                String[] selectedItem = permission.toString().split(",");
                List<String> selectedStr = new ArrayList<>();
                if (selectedItem.length > 0){
                    for (String item: selectedItem){
                        if(!item.isEmpty()) selectedStr.add(mapSet.get(item).toString());
                    }
                }
                String result = String.join(",", selectedStr);
                returnMap.put(propertyType, permission);
                returnMap.put("afterchange", result);
                break;
            default:
                break;
        }
        returnMap.put("curIndex", customParams.get("curIndex"));
        this.getView().returnDataToParent(returnMap);
        this.getView().close();
    }

    /**
     * Maps each combo item's value to its localized name. If two items share a value, the later
     * one is kept.
     */
    public static Map<String,Object> getDownList(ComboProp comboProp){
        HashMap<String,Object> mapSetResult = new HashMap<>(16);
        List<ValueMapItem> comboItemList = comboProp.getComboItems();
        for(ValueMapItem comboItem : comboItemList){
            String key = comboItem.getValue();
            LocaleString value = comboItem.getName();
            mapSetResult.put(key,value);
        }
        return mapSetResult;
    }
}
