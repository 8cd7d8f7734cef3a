/*
 * Backs a dialog where a user enters the closing date and reason for a bank account closure, then
 * hands them back to the form that opened it. On creation it takes the account id from the
 * "accountbank" custom parameter. Each edit of closedate only warns when the date is later than
 * today or earlier than the account's opening date, and leaves the value in place. Pressing btnok
 * repeats those checks as hard rules in beforeDoOperation, which cancels on an empty, future or
 * pre-opening date. Only when that operation succeeds does afterDoOperation pass closedate and
 * closereason back to the parent view.
 */
package kd.tmc.am.formplugin.closeacct;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @function 销户业务节点
 */
public class BankAcctCloseDetailEdit extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Only the id of the passed account JSON object is copied into the model; any other keys
        // it carries are ignored here.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        JSONObject bankAcctJson = (JSONObject) customParams.get("accountbank");
        if(null != bankAcctJson){
            this.getModel().setValue("accountbank", bankAcctJson.get("id"));
        }
    }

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
                    // This is only a warning: unlike beforeDoOperation, the value is neither
                    // cleared nor reset, so a future date stays in the field until btnok is
                    // pressed.
                    if (bizDate.getTime() > currentDate.getTime()) {
                        this.getView().showTipNotification(new AmBizResource().getClosedateError());
                    }
                    //销户日应大于等于银行账户开户日期
                    DynamicObject bankAcct = TmcDataServiceHelper.loadSingle(model.getValue("accountbank"), "am_accountbank",
                            "opendate");
                    // bankAcct comes from a load of am_accountbank restricted to opendate, keyed
                    // by the id held in the accountbank field, rather than from the dialog's own
                    // data.
                    Date openDate = bankAcct.getDate("opendate");
                    openDate = DateUtils.getDataFormat(openDate, true);
                    // An empty opening date skips the comparison. Otherwise the close date is
                    // compared in milliseconds against the opening date as returned by
                    // getDataFormat, and the check is strict, so a close date equal to the opening
                    // date passes.
                    if (EmptyUtil.isNoEmpty(openDate) && bizDate.getTime() < openDate.getTime()) {
                        this.getView().showTipNotification(new AmBizResource().getClosedateBeforopendate());
                    }
                }
                break;
        }
    }

    /**
     * 销户日期为空 ^ 销户日大于当前日期 ,校验不通过
     *
     * @param e
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        AbstractOperate op = (AbstractOperate) e.getSource();
        String key = op.getOperateKey();
        // Checks run only for btnok and stop at the first failure, in this order: empty date, then
        // a date after now, then a date before the opening date. Each failure shows its message
        // and cancels the operation.
        if ("btnok".equals(key)) {
            IDataModel model = this.getModel();
            Date currentDate = DateUtils.getCurrentDate();
            Date bizDate = (Date) model.getValue("closedate");
            if (EmptyUtil.isEmpty(bizDate)) {
                getView().showTipNotification(new AmBizResource().getCloseacctClosedateless());
                e.setCancel(Boolean.TRUE);
                return;
            }
            // The comparison is in milliseconds, so any instant later than currentDate is rejected
            // while an equal value passes.
            if (bizDate.getTime() > currentDate.getTime()) {
                getView().showTipNotification(new AmBizResource().getClosedateError());
                e.setCancel(Boolean.TRUE);
                return;
            }
            //销户日应大于等于银行账户开户日期
            DynamicObject bankAcct = TmcDataServiceHelper.loadSingle(model.getValue("accountbank"), "am_accountbank",
                    "opendate");
            Date openDate = bankAcct.getDate("opendate");
            openDate = DateUtils.getDataFormat(openDate, true);
            if (EmptyUtil.isNoEmpty(openDate) && bizDate.getTime() < openDate.getTime()) {
                getView().showTipNotification(new AmBizResource().getClosedateBeforopendate());
                e.setCancel(Boolean.TRUE);
                return;
            }
        }
    }

    /**
     * 点击确定按钮后,将销户日期和销户原因返回到单据
     *
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult opResult = args.getOperationResult();
        if ("btnok".equals(operateKey) && opResult.isSuccess()) {
            IDataModel model = this.getModel();
            // Values go back as a plain map under the same keys as the fields, so the parent reads
            // them as closedate and closereason.
            Map<String, Object> returnData = new HashMap<>(); // 使用自定义参数返回
            returnData.put("closedate", model.getValue("closedate"));
            returnData.put("closereason", model.getValue("closereason"));
            getView().returnDataToParent(returnData);
        }
    }
}
