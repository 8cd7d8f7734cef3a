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

    public String getErrorPrintClone() {
        return ResManager.loadKDString("银行账户打印数据复制失败：", "AmBizResource_3", "tmc-am-common");
    }

    public String getErrorDirecTopen() {
        return ResManager.loadKDString("当前资金组织未开启“银行账户必须通过开户流程开立”参数，请直接新增银行账户，不能新增开户申请。", "AmBizResource_4", "tmc-am-common");
    }

    public String getContMultipleSelectCurrency() {
        return ResManager.loadKDString("开户行为结算中心时只能选择一个币种。", "AmBizResource_5", "tmc-am-common");
    }

    public String getImportBillError() {
        return ResManager.loadKDString("只能引入暂存状态的单据。", "AmBizResource_6", "tmc-am-common");
    }

    public String getDeftCurrError() {
        return ResManager.loadKDString("默认币种必须是币种之一。", "AmBizResource_7", "tmc-am-common");
    }
}
