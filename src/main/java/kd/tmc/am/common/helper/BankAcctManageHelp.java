/*
 * Checks whether the managing organization of a bank account can move to each of several target
 * organizations. Problems with the account are looked up once, and each target org is then checked
 * for being a fund organization, giving one error message per rejected org.
 */
package kd.tmc.am.common.helper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.resource.BankAcctBizResource;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * 银行账户管理权（管理控制权）变更
 */
public class BankAcctManageHelp {

    /**
     * 校验银行账户的管理组织能否变更为各目标组织，返回不能变更的组织及原因。
     * 目标组织须为资金组织；账户存在未审核的销户单、变更单或启用了电子缴费协议时，不能变更。
     */
    public static Map<Long, String> changeManegeCheck(List<Long> orgIds, DynamicObject bankAcct) {
        BankAcctBizResource resource = new BankAcctBizResource();
        String acctNo = bankAcct.getString("bankaccountnumber");
        Object acctId = bankAcct.getPkValue();
        // One unaudited filter is shared by the close-bill and change-application queries.
        QFilter unaudited = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
        // The account-level error is found in priority order: an unaudited close bill, then an
        // unaudited change application, then electronic payment; only the first match is reported.
        String acctError = null;
        if (QueryServiceHelper.exists("am_acctclosebill", new QFilter[]{unaudited, new QFilter("accountbank", "=", acctId)})) {
            acctError = resource.getExistAcctCloseBill(acctNo);
        } else if (QueryServiceHelper.exists("am_changeapply", new QFilter[]{unaudited, new QFilter("entryentity2.e_accountbank", "=", acctId)})) {
            acctError = resource.getExistChangeApplyBill(acctNo);
        } else if (bankAcct.getBoolean("iselecpayment")) {
            acctError = resource.getElecPaymentValidator(acctNo);
        }
        Map<Long, String> errors = new LinkedHashMap<>();
        for (Long orgId : orgIds) {
            DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
            // A missing org is reported by its id, since it has no name; an org that is not a fund
            // organization is reported by name.
            if (org == null || !org.getBoolean("fisbankroll")) {
                errors.put(orgId, resource.getNotFundOrg(org == null ? String.valueOf(orgId) : org.getString("name")));
            } else if (acctError != null) {
                errors.put(orgId, acctError);
            }
        }
        return errors;
    }
}
