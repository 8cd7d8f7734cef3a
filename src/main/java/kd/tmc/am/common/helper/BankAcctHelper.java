package kd.tmc.am.common.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 银行账户
 */
public class BankAcctHelper {

    /**
     * 出纳单据的银行账户字段：收款单为收款账户，付款单与代发申请单为付款账户
     */
    private static final Map<String, String> REL_BILL_ACCT_FIELDS = Map.of(
            "cas_recbill", "accountbank",
            "cas_paybill", "payeracctbank",
            "cas_agentpaybill", "payeracctbank");

    /**
     * 出纳单据办结（已付款、已收款）的单据状态
     */
    private static final String REL_BILL_DONE_STATUS = "D";

    /**
     * 是否结算中心内部账户（开户金融机构类型为结算中心）
     */
    public static boolean isInnerAcct(DynamicObject bankAcct) {
        return FinOrgTypeEnum.CLEARINGHOUSE.getValue().equals(bankAcct.getString("finorgtype"));
    }

    /**
     * 账户的在途出纳单据（未办结的收款单、付款单、代发申请单），按 id
     */
    public static Map<Object, DynamicObject> loadRelBill(String entity, Long acctId) {
        QFilter filter = new QFilter(REL_BILL_ACCT_FIELDS.get(entity), "=", acctId)
                .and(new QFilter("billstatus", "!=", REL_BILL_DONE_STATUS));
        return TmcDataServiceHelper.loadFromCache(entity, "id", new QFilter[]{filter});
    }

    /**
     * 打开账户的在途出纳单据列表；没有时提示
     */
    public static void showRelBillList(String entity, Object acctPk, AbstractFormPlugin plugin) {
        Map<Object, DynamicObject> bills = loadRelBill(entity, (Long) acctPk);
        if (bills.isEmpty()) {
            plugin.getView().showTipNotification(ResManager.loadKDString("暂无在途业务单据", "BankAcctHelper_0", "tmc-am-common"));
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("billFormId", entity);
        param.put("showType", ShowType.MainNewTabPage);
        param.put("filters", List.of(new QFilter("id", "in", bills.keySet())));
        AmCommonHelper.showFormList(param, plugin);
    }
}
