package kd.tmc.am.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;

/**
 * 银行账户
 */
public class BankAcctHelper {

    /**
     * 是否结算中心内部账户（开户金融机构类型为结算中心）
     */
    public static boolean isInnerAcct(DynamicObject bankAcct) {
        return FinOrgTypeEnum.CLEARINGHOUSE.getValue().equals(bankAcct.getString("finorgtype"));
    }
}
