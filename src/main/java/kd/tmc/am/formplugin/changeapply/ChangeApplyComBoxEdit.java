/*
 * Runs a dialog that lets the user pick a default value for a property. The "propType" custom
 * parameter decides which one of four inputs is visible: single combo, date, amount or
 * multi-select combo. Combo items are built from the "comBoxValue" parameter, and the incoming
 * "defaultValue" is placed in both the visible input and the "defaultvalue" field. propertyChanged
 * keeps defaultvalue in step with later edits, and the OK button validates defaultvalue, returns
 * it to the parent view and closes the dialog.
 */
package kd.tmc.am.formplugin.changeapply;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.am.common.enums.AmPropertyTypeEnum;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 变更申请默认值编辑表单插件
 *
 */
public class ChangeApplyComBoxEdit extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only btnok has behaviour in click(); the three value fields are registered but their
        // clicks are ignored.
        this.addClickListeners("btnok");
        this.addClickListeners("comboxvalue", "datevalue", "amountvalue");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        try {
            FormShowParameter fp = this.getView().getFormShowParameter();
            String propType = (String) fp.getCustomParam("propType");
            String defaultValue = (String) fp.getCustomParam("defaultValue");
            // A blank propType hides every input. defaultvalue then stays unset, so pressing OK
            // only shows the tip notification.
            if(StringUtils.isBlank(propType)) {
                this.getView().setVisible(false, "comboxvalue");
                this.getView().setVisible(false, "datevalue");
                this.getView().setVisible(false, "amountvalue");
                this.getView().setVisible(false, "mulcomboxvalue");
                return;
            }
            // Boolean properties reuse the single-select combo, so their choices also come from
            // comBoxValue.
            if (AmPropertyTypeEnum.COM_BOX_PROP.getValue().equals(propType) || AmPropertyTypeEnum.BOOLEAN_PROP.getValue().equals(propType)) {
                this.getView().setVisible(true, "comboxvalue");
                this.getView().setVisible(false, "datevalue");
                this.getView().setVisible(false, "amountvalue");
                this.getView().setVisible(false, "mulcomboxvalue");
                String comBoxValue = (String) fp.getCustomParam("comBoxValue");
                List<ComboItem> items = new ArrayList<>();
                // comBoxValue is a comma-separated list of "value:caption" pairs, so "1:Yes,0:No"
                // gives two items with values 1 and 0. Only the first two parts of a pair are
                // used, so "a:b:c" becomes value a with caption b.
                String[] values = comBoxValue.split(",");
                for (String value : values) {
                    // 跳过不是“值:名称”格式的候选项
                    String[] kv = value.split(":");
                    if (kv.length >= 2){
                        ComboItem comboItem  = new ComboItem(new LocaleString(kv[1]), kv[0]);
                        items.add(comboItem);
                    }
                }
                ComboEdit comBo = this.getControl("comboxvalue");
                comBo.setComboItems(items);
                // 设置默认值
                this.getModel().setValue("comboxvalue", defaultValue);
                this.getModel().setValue("defaultvalue", defaultValue);
            } else if (AmPropertyTypeEnum.DATE_PROP.getValue().equals(propType)) {
                this.getView().setVisible(false, "comboxvalue");
                this.getView().setVisible(true, "datevalue");
                this.getView().setVisible(false, "amountvalue");
                this.getView().setVisible(false, "mulcomboxvalue");
                // 设置默认值
                this.getModel().setValue("datevalue", defaultValue);
                // defaultvalue keeps the raw string passed in, not a converted date.
                this.getModel().setValue("defaultvalue", defaultValue);

            } else if (AmPropertyTypeEnum.AMOUNT_PROP.getValue().equals(propType)) {
                this.getView().setVisible(false, "comboxvalue");
                this.getView().setVisible(false, "datevalue");
                this.getView().setVisible(true, "amountvalue");
                this.getView().setVisible(false, "mulcomboxvalue");
                // 设置默认值
                this.getModel().setValue("amountvalue", defaultValue);
                this.getModel().setValue("defaultvalue", defaultValue);

            } else if (AmPropertyTypeEnum.MUL_COM_BOX_PROP.getValue().equals(propType)) {
                this.getView().setVisible(false, "comboxvalue");
                this.getView().setVisible(false, "datevalue");
                this.getView().setVisible(false, "amountvalue");
                this.getView().setVisible(true, "mulcomboxvalue");
                String comBoxValue = (String) fp.getCustomParam("comBoxValue");
                // Items are parsed the same way as for the single combo; the capacity of 4 is only
                // an initial size.
                List<ComboItem> items = new ArrayList<>(4);
                String[] values = comBoxValue.split(",");
                for (String value : values) {
                    String[] kv = value.split(":");
                    if (kv.length >= 2){
                        ComboItem comboItem  = new ComboItem(new LocaleString(kv[1]), kv[0]);
                        items.add(comboItem);
                    }
                }
                ComboEdit comBo = this.getControl("mulcomboxvalue");
                comBo.setComboItems(items);
                // 设置默认值
                this.getModel().setValue("mulcomboxvalue", defaultValue);
                this.getModel().setValue("defaultvalue", defaultValue);
            }

        } catch (Exception exception) {
            this.getView().setVisible(false, "comboxvalue");
            this.getView().setVisible(false, "datevalue");
            this.getView().setVisible(false, "amountvalue");
            this.getView().setVisible(false, "mulcomboxvalue");
            throw new KDBizException(ResManager.loadKDString("弹窗显示异常", "ChangeApplyComBoxEdit_0", "tmc-am-formplugin"));
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (key.equalsIgnoreCase("btnok")) {
            this.returnDefValue();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // Only the first change in the change set is used.
        Object newValue = e.getChangeSet()[0].getNewValue();
        // Values from the two combos and the amount field are copied into defaultvalue unchanged.
        if ("comboxvalue".equals(key) || "amountvalue".equals(key) || "mulcomboxvalue".equals(key)) {
            // 默认值联动为下拉框、金额输入框和多选下拉框的新值
            this.getModel().setValue("defaultvalue", newValue);
        } else if ("datevalue".equals(key)){
            if (newValue != null) {
                // 日期转化为字符串
                this.getModel().setValue("defaultvalue", DateUtils.formatString((Date) newValue, "yyyy-MM-dd"));
            } else {
                this.getModel().setValue("defaultvalue", "");
            }
        }
    }

    /**
     * 校验并回传默认值
     *
     */
    private void returnDefValue() {
        // 获取默认值
        Object defValueObj = getModel().getValue("defaultvalue");
        String comBoxValue = (String) defValueObj;
        // A value that is blank, or that holds nothing but commas such as ",,", is rejected with a
        // tip and the dialog stays open.
        if(StringUtils.isBlank(comBoxValue) || StringUtils.isBlank(comBoxValue.replace(",", ""))) {
            getView().showTipNotification(ResManager.loadKDString("请选择默认值", "ChangeApplyComBoxEdit_1", "tmc-am-formplugin"));
            return;
        }
        // 回传默认值
        getView().returnDataToParent(comBoxValue);
        // 关闭窗口
        getView().close();
    }

}
