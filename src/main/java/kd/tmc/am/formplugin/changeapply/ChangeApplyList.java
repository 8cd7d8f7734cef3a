/*
 * List plugin for change-apply bills with two behaviours. After a successful "viewbankacct"
 * operation, it opens the bank account linked to the one selected bill, read-only in a new main
 * tab. If the selection spans several bills, it shows a tip instead. When the list is opened with
 * the custom parameter "from" set to "am_accountbank", it clears the default values of the
 * company-number and apply-date filters, so those defaults do not narrow the list. The two
 * handlers share no state.
 */
package kd.tmc.am.formplugin.changeapply;

import java.util.HashSet;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

/**
 * @description: 变更申请单-列表插件
 */
public class ChangeApplyList extends AbstractTmcBillBaseList {


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // The handler runs for every operation, so the operation key and success check decide when
        // the account is opened.
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        if (null != result && result.isSuccess()){
            if(operateKey.equals("viewbankacct")){
                BillList billList = this.getView().getControl("billlistap");
                ListSelectedRowCollection selectedRows = billList.getSelectedRows();
                // Keys go into a set so that several selected rows of the same bill count once;
                // for example, three rows of bill 7 give one key and pass the single-bill check.
                Set<Object> pks = new HashSet<>(10);
                for (ListSelectedRow row : selectedRows) {
                    pks.add(row.getPrimaryKeyValue());
                }
                if (pks.size() > 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择单条数据执行。", "ChangeApplyList_0", "tmc-am-formplugin",
                        new Object[0]));
                } else {
                    Object pkValue = selectedRows.get(0).getPrimaryKeyValue();
                    // The bill is reloaded by key because the list row does not hold the
                    // "accountbank" reference that decides which account to open.
                    DynamicObject dataEntity = TmcDataServiceHelper.loadSingle(pkValue, "am_changeapply");
                    DynamicObject bankAcct = dataEntity.getDynamicObject("accountbank");
                    showBill(bankAcct.getLong("id"));
                }
            }
        }
    }

    /**
     * Opens "am_accountbank" with the given key in view status, on a new main tab.
     */
    private void showBill(Long billId) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setPkId(billId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setFormId("am_accountbank");
        this.getView().showForm(parameter);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        ListShowParameter listShowParameter = (ListShowParameter)getView().getFormShowParameter();
        Object sourceFormId = listShowParameter.getCustomParam("from");
        // Only lists opened from the bank account form drop these two defaults; any other caller
        // keeps them.
        if("am_accountbank".equals(sourceFormId)) {
            FilterColumn comFilColumn = args.getFilterColumn("company.number");
            comFilColumn.setDefaultValue(null);
            FilterColumn applyDateColumn = args.getFilterColumn("applydate");
            applyDateColumn.setDefaultValue(null);
        }
    }

}
