/*
 * Bank account helpers used by account forms and checks. They test whether an account is a
 * settlement center inner account, whether its balance adjustments are complete before a transfer,
 * and whether an organization has used it, and they open forms or the list of cashier bills still
 * in progress for an account. The in-progress lookup feeds showRelBillList, which opens the list
 * through AmCommonHelper.showFormList.
 */
package kd.tmc.am.common.helper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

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
        // Compares the account's finorgtype with the clearing house value of FinOrgTypeEnum; any
        // other value, or a missing one, gives false.
        return FinOrgTypeEnum.CLEARINGHOUSE.getValue().equals(bankAcct.getString("finorgtype"));
    }

    /**
     * 余额调节表是否齐全：账户在其公司转让当月之前有日记账时，转让前一个月（bizDate 所在期间）须有该账户的余额调节表（cas_balanceadjust）
     */
    public static boolean checkMissBalanceAdjust(DynamicObject bankAcct, Date bizDate, Date transferDate) {
        // Journals and adjustments are both matched on the account's company together with the
        // account id.
        long orgId = bankAcct.getLong("company.id");
        QFilter acctFilter = new QFilter("org", "=", orgId).and("accountbank", "=", bankAcct.getPkValue());
        Calendar monthStart = Calendar.getInstance();
        // The date is set to day 1 of the transfer month, so "before" means earlier than the first
        // day of that month.
        monthStart.setTime(DateUtils.getDataFormat(transferDate, true));
        monthStart.set(Calendar.DAY_OF_MONTH, 1);
        QFilter journalBefore = new QFilter("bizdate", "<", monthStart.getTime());
        // With no journal entry before that month there is nothing to reconcile, so the check
        // passes without looking for an adjustment.
        if (!QueryServiceHelper.exists("cas_bankjournal", new QFilter[]{acctFilter, journalBefore})) {
            return true;
        }
        // If bizDate lies in no period of the organization, the result is false, the same as a
        // missing adjustment.
        Long periodId = PeriodHelper.getPeriodId(orgId, bizDate);
        return periodId != null && QueryServiceHelper.exists("cas_balanceadjust", new QFilter[]{acctFilter, new QFilter("period", "=", periodId)});
    }

    /**
     * 账户在该组织是否已被使用：该组织有该账户的日记账
     */
    public static boolean isUse(long accountId, Long orgId) {
        // Any journal row for this org and account counts as use, whatever its date or amount.
        return QueryServiceHelper.exists("cas_bankjournal", new QFilter[]{new QFilter("org", "=", orgId), new QFilter("accountbank", "=", accountId)});
    }

    /**
     * 打开表单：自定义参数、关闭回调与显示方式
     */
    public static void showForm(String formId, Map<String, Object> params, CloseCallBack closeCallBack, ShowType showType, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        // params must not be null; each entry becomes a custom parameter under its own key.
        params.forEach(showParameter::setCustomParam);
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.getOpenStyle().setShowType(showType);
        view.showForm(showParameter);
    }

    /**
     * 账户的在途出纳单据（未办结的收款单、付款单、代发申请单），按 id
     */
    public static Map<Object, DynamicObject> loadRelBill(String entity, Long acctId) {
        // entity must be one of the map's keys, since it decides which account field to filter on;
        // only bills whose status is not the done status are loaded, keyed by id.
        QFilter filter = new QFilter(REL_BILL_ACCT_FIELDS.get(entity), "=", acctId)
                .and(new QFilter("billstatus", "!=", REL_BILL_DONE_STATUS));
        return TmcDataServiceHelper.loadFromCache(entity, "id", new QFilter[]{filter});
    }

    /**
     * 打开账户的在途出纳单据列表；没有时提示
     */
    public static void showRelBillList(String entity, Object acctPk, AbstractFormPlugin plugin) {
        // acctPk must be a Long, or the cast throws ClassCastException.
        Map<Object, DynamicObject> bills = loadRelBill(entity, (Long) acctPk);
        if (bills.isEmpty()) {
            plugin.getView().showTipNotification(ResManager.loadKDString("暂无在途业务单据", "BankAcctHelper_0", "tmc-am-common"));
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("billFormId", entity);
        param.put("showType", ShowType.MainNewTabPage);
        // The list opens in a new main tab, showing only the in-progress bills just found by id.
        param.put("filters", List.of(new QFilter("id", "in", bills.keySet())));
        AmCommonHelper.showFormList(param, plugin);
    }
}
