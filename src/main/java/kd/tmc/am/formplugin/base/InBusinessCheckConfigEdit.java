/*
 * Drives the edit form for rows of the "entryentity" grid, where each row names a bill entity, a
 * condition expression and two field selections. Clicks on the condition, entityfieldname and
 * orgfieldname controls open modal pickers for the current row. The condition picker is opened
 * through ExpressionFromHelper with callback id "savecondition_tag"; the field pickers use the
 * target key field as their callback id. closedCallBack writes each picker result back into
 * whatever row is current at that moment. propertyChanged keeps the hidden key and tag fields in
 * step with their visible fields, and resets the condition when the bill entity changes.
 */
package kd.tmc.am.formplugin.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.lang.Lang;
import kd.tmc.fbp.common.helper.ExpressionFromHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.ExpressionType;

/**
 * 业务时点配置
 */
public class InBusinessCheckConfigEdit extends AbstractBasePlugIn {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without these registrations click() never receives events from the three controls, so
        // none of the pickers could be opened.
        this.addClickListeners("condition", "entityfieldname", "orgfieldname");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();

        // Only the first change entry is read, and its row index decides which entry row is
        // cleared below.
        ChangeData changedata = e.getChangeSet()[0];
        Object newValue = changedata.getNewValue();
        int rowIndex = changedata.getRowIndex();

        IDataModel model = this.getModel();
        switch (propName) {
            case "billentity":
                // Clearing the bill entity leaves the old condition in place; only choosing
                // another entity resets it.
                if (newValue == null) {
                    return;
                }
                // A condition built against the previous entity's fields no longer matches, so the
                // visible text, the saved value and its _tag JSON are reset together.
                model.setValue("condition", null, rowIndex);
                model.setValue("savecondition", null, rowIndex);
                model.setValue("savecondition_tag", null, rowIndex);
                break;
            case "condition":
                // Emptying the visible condition also drops the stored expression, so the stored
                // expression does not outlive its text.
                if (EmptyUtil.isEmpty(newValue)) {
                    model.setValue("savecondition", null, rowIndex);
                    model.setValue("savecondition_tag", null, rowIndex);
                    return;
                }
                break;
            case "entityfieldname":
                // The name field is what the user sees and the key field holds the selected field
                // keys, so emptying the name also empties the keys.
                if (EmptyUtil.isEmpty(newValue)) {
                    model.setValue("entityfieldkey", null, rowIndex);
                    return;
                }
                break;
            case "orgfieldname":
                if (EmptyUtil.isEmpty(newValue)) {
                    model.setValue("orgfieldkey", null, rowIndex);
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctr = (Control) evt.getSource();
        String key = ctr.getKey();

        int index = 0;
        switch (key) {
            case "condition":
                // The same key serves as the field from which the current expression JSON is read
                // and as the callback id that closedCallBack matches.
                openExpressionForm("savecondition_tag", "savecondition_tag");
                break;
            case "entityfieldname":
            case "orgfieldname":
                // The row index is taken here for reading the stored keys, but closedCallBack
                // reads the current row again when it writes the result.
                index = this.getModel().getEntryCurrentRowIndex("entryentity");
                String entityName = getEntryEntityName();
                if (EmptyUtil.isEmpty(entityName)) {
                    getView().showErrorNotification(ResManager.loadKDString("请选择业务单据。",
                            "InBusinessCheckConfigEdit_0", "tmc-am-formplugin"));
                    return;
                }
                // The callback id becomes the key field of the clicked control. For example, a
                // click on orgfieldname opens the picker with callback "orgfieldkey", and
                // closedCallBack later writes both orgfieldkey and orgfieldname.
                showEntityFieldSelectForm(entityName, StringUtils.equals(key, "entityfieldname") ? "entityfieldkey" : "orgfieldkey", index);
                break;
            default:
                break;
        }
    }

    /**
     * 带出操作对象选择界面
     * 
     * @param entityName
     * @param key
     * @param index
     */
    private void showEntityFieldSelectForm(String entityName, String key, int index) {
        // Previously stored keys form a comma-separated list, so "a,b" is sent as the preselection
        // ["a","b"].
        String opKeyStr = (String) this.getModel().getValue(key, index);

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("am_entity_field");
        showParameter.getOpenStyle().setShowType(ShowType.Modal); // 模态方式显示
        showParameter.setCloseCallBack(new CloseCallBack(this, key));

        // 初始化操作参数源
        Map<String, LocaleString> fieldColumn = ExpressionFromHelper.getFieldColumn(entityName, true, true);
        // Each entity field becomes one key/name map in this list.
        List<Map<String, Object>> fieldList = new ArrayList<>(10);
        for (Map.Entry<String, LocaleString> entry : fieldColumn.entrySet()) {
            LocaleString displayName = entry.getValue();

            Map<String, Object> fieldMap = new HashMap<>(8);
            fieldMap.put("key", entry.getKey());
            // The display name is resolved for the current user's language.
            fieldMap.put("name", displayName.get(Lang.get().toString()));

            fieldList.add(fieldMap);
        }

        // The full field list always goes under "operator"; "operator_selected" is added only when
        // the row already has stored keys.
        showParameter.getCustomParams().put("operator", fieldList);
        if (EmptyUtil.isNotEmpty(opKeyStr)) {
            String[] selectedKeyArr = opKeyStr.split(",");
            showParameter.getCustomParams().put("operator_selected", Arrays.asList(selectedKeyArr));
        }
        this.getView().showForm(showParameter);
    }

    /**
     * 获取业务单据Entity
     * 
     * @return
     */
    private String getEntryEntityName() {
        int index = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject rowEntity = this.getModel().getEntryRowEntity("entryentity", index);
        // Returns the number of the bill entity chosen on the current row, or null when the row
        // has none; both callers treat null as "no bill selected" and show the error.
        return Optional.ofNullable(rowEntity.getDynamicObject("billentity")).map(o -> o.getString("number")).orElse(null);
    }

    /**
     * 打开表达式
     * 
     * @param fieldSign
     * @param callbackId
     */
    public void openExpressionForm(String fieldSign, String callbackId) {
        int index = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject rowEntity = this.getModel().getEntryRowEntity("entryentity", index);

        String entityName = getEntryEntityName();
        if (EmptyUtil.isEmpty(entityName)) {
            getView().showErrorNotification(ResManager.loadKDString("请选择业务单据。",
                    "InBusinessCheckConfigEdit_0", "tmc-am-formplugin"));
            return;
        }
        // The existing expression JSON is passed in so the expression form opens showing the
        // current condition.
        String conditionJson = rowEntity.getString(fieldSign);
        // The field tree offered in the expression form is built from the selected entity.
        String fieldNode = ExpressionFromHelper.getSourceBillFieldNode(entityName, fieldSign, ExpressionType.Condition, false, null, this);// 需带入字段
        ExpressionFromHelper.openExpressionForm("am_applcondition", entityName, conditionJson, fieldNode, callbackId, this);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        switch (actionId) {
            case "savecondition_tag":
                // The helper receives both the visible condition field and the _tag field to fill
                // from the returned expression.
                ExpressionFromHelper.dealCallbackOfCloseForm(evt, "condition", "savecondition_tag", this);
                break;
            // 操作对象选择
            case "entityfieldkey":
            case "orgfieldkey":
                // The picker returns the selected keys and names under "key" and "name".
                Map<String, String> returnData = (Map<String, String>) evt.getReturnData();
                if (!EmptyUtil.isEmpty(returnData)) {
                    String opKeyStr = returnData.get("key");
                    String opNameStr = returnData.get("name");
                    // Both strings must fit the 2000-character text fields. If either is longer,
                    // nothing is written and an error is shown; for example, a 2001-character key
                    // list is rejected even when the names fit.
                    if (opKeyStr.length() <= 2000 && opNameStr.length() <= 2000) {// 操作对象文本字段长度为2000,如超出范围,则报错
                        int index = this.getModel().getEntryCurrentRowIndex("entryentity");
                        // actionId equals the key field name, so it is used directly as the
                        // target, and the matching name field is derived from it.
                        this.getModel().setValue(actionId, opKeyStr, index);
                        this.getModel().setValue(StringUtils.equals(actionId, "entityfieldkey") ? "entityfieldname" : "orgfieldname", opNameStr, index);
                    } else {
                        getView().showErrorNotification(ResManager.loadKDString("操作数量过多, 超过文本最大长度限制(2000), 请重新选择。",
                                "InBusinessCheckConfigEdit_1", "tmc-am-formplugin"));
                    }
                }
                break;
            default:
                break;
        }
    }

}
