/*
 * Returns localized prompt texts for rules on opening, currencies and closing of bank accounts.
 * Each getter asks ResManager.loadKDString for one fixed key in the tmc-am-common resource project
 * and passes the Chinese text as the default. The getters keep no state, so any instance returns
 * the same text. The key selects the translation, so changing a key loses its translations.
 */
package kd.tmc.am.common.resource;

import kd.bos.dataentity.resource.ResManager;

/**
 * 账户管理业务提示
 */
public class AmBizResource {

    public String getOpendateError() {
        return ResManager.loadKDString("开户日期不能晚于当前日期。", "AmBizResource_0", "tmc-am-common");
    }

    public String getErrorMissfinorg() {
        return ResManager.loadKDString("请先选择开户行。", "AmBizResource_1", "tmc-am-common");
    }

    public String getErrorUndIrectopen() {
        return ResManager.loadKDString("当前资金组织已开启“银行账户必须通过开户流程开立”参数，不能直接新增银行账户。", "AmBizResource_2", "tmc-am-common");
    }

    /**
     * Ends with a full-width colon so that a failure detail can follow.
     */
    public String getErrorPrintClone() {
        return ResManager.loadKDString("银行账户打印数据复制失败：", "AmBizResource_3", "tmc-am-common");
    }

    public String getErrorDirecTopen() {
        return ResManager.loadKDString("当前资金组织未开启“银行账户必须通过开户流程开立”参数，请直接新增银行账户，不能新增开户申请。", "AmBizResource_4", "tmc-am-common");
    }

    public String getContMultipleSelectCurrency() {
        return ResManager.loadKDString("开户行为结算中心时只能选择一个币种。", "AmBizResource_5", "tmc-am-common");
    }

    public String getDeftCurrError() {
        return ResManager.loadKDString("默认币种必须是币种之一。", "AmBizResource_7", "tmc-am-common");
    }

    public String getClosedateError() {
        return ResManager.loadKDString("销户日期不能晚于当前日期。", "AmBizResource_20", "tmc-am-common");
    }

    /**
     * Unlike the limit of today in getClosedateError, this text sets the account's opening date as
     * the lower bound of the closing date.
     */
    public String getClosedateBeforopendate() {
        return ResManager.loadKDString("销户日期不能早于银行账户的开户日期。", "AmBizResource_21", "tmc-am-common");
    }

    public String getCloseacctClosedateless() {
        return ResManager.loadKDString("请填写销户日期。", "AmBizResource_22", "tmc-am-common");
    }

    public String getCloseByProcError() {
        return ResManager.loadKDString("账户所属资金组织未开启“银行账户必须通过销户流程销户”参数，不能引入销户申请。", "AmBizResource_23", "tmc-am-common");
    }

    /**
     * Covers an account that is already closed or still closing. getCloseacctExistbill covers a
     * close request that is already saved as a draft.
     */
    public String getUncloseacctStatuserror() {
        return ResManager.loadKDString("银行账户已销户或正在销户，不能再申请销户。", "AmBizResource_24", "tmc-am-common");
    }

    public String getCloseacctExistbill() {
        return ResManager.loadKDString("该银行账户已有暂存的销户申请单。", "AmBizResource_25", "tmc-am-common");
    }

    public String getImportBillError() {
        return ResManager.loadKDString("引入的单据必须为暂存状态。", "AmBizResource_26", "tmc-am-common");
    }
}
