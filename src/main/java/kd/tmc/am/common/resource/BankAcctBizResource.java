/*
 * Builds bank-account control-change messages by putting an account number or an org name into a
 * localized pattern with String.format. Every translation must keep exactly one %s, or the value
 * is dropped or the format call fails.
 */
package kd.tmc.am.common.resource;

import kd.bos.dataentity.resource.ResManager;

/**
 * 银行账户业务提示
 */
public class BankAcctBizResource {

    public String getExistAcctCloseBill(String acctNo) {
        return String.format(ResManager.loadKDString("银行账号“%s”存在未审核的销户申请单，不能变更管理控制权。", "BankAcctBizResource_0", "tmc-am-common"), acctNo);
    }

    public String getExistChangeApplyBill(String acctNo) {
        return String.format(ResManager.loadKDString("银行账号“%s”存在未审核的变更申请单，不能变更管理控制权。", "BankAcctBizResource_1", "tmc-am-common"), acctNo);
    }

    public String getElecPaymentValidator(String acctNo) {
        return String.format(ResManager.loadKDString("银行账号“%s”存在启用的电子缴费协议，不能变更管理控制权。", "BankAcctBizResource_2", "tmc-am-common"), acctNo);
    }

    public String getNotFundOrg(String orgName) {
        return String.format(ResManager.loadKDString("组织“%s”不是资金组织，不能管理银行账户。", "BankAcctBizResource_3", "tmc-am-common"), orgName);
    }
}
