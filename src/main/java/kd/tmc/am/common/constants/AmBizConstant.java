/*
 * Supplies the localized policy names used in policy summaries; each getter loads its text from
 * the tmc-am-common resources by key on every call, so the text follows the current language.
 */
package kd.tmc.am.common.constants;

import kd.bos.dataentity.resource.ResManager;

/**
 * 账户管理的业务文字（策略摘要中的策略名称）
 */
public class AmBizConstant {

    /**
     * 透支策略
     */
    public String getOverdrafts() {
        return ResManager.loadKDString("透支", "AmBizConstant_0", "tmc-am-common");
    }

    /**
     * 限额策略
     */
    public String getLimit() {
        return ResManager.loadKDString("限额", "AmBizConstant_1", "tmc-am-common");
    }
}
