/*
 * After a successful adoption, transfer, return, change, logout, loss or invalid operation in the
 * inventory goods list, opens an am_holdgoods_use form in a new main tab. The form receives every
 * selected record id and the operation key as custom params, so one form handles the whole
 * selection.
 */
package kd.tmc.am.formplugin.inventorygoodsmanager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.tmc.fbp.formplugin.list.AbstractTmcDataBaseList;

public class InventoryGoodsManagerList extends AbstractTmcDataBaseList implements ClickListener {
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String opKey = evt.getOperateKey();
        List<String> opList = Arrays.asList("change","logout","loss","invalid","adoption","transfer","return");
        if (opList.contains(opKey) && evt.getOperationResult().isSuccess()) {
            // Uses all selected rows, unlike the edit form, which sends only its own record id.
            List<Long> selectedIdList = this.getSelectedIdList();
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
        BaseShowParameter parameter = new BaseShowParameter();
        // Fills the parameter's existing custom-params map and then sets it back.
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

}
