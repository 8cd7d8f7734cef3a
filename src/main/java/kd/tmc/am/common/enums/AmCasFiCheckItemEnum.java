/*
 * Names the cashier check items of an account usage check: outstanding items and a missing balance
 * adjustment. Each item pairs localized text with the key string used to identify it.
 */
package kd.tmc.am.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 账户使用情况检查：出纳检查项（未达账项、余额调节表缺失）
 */
public enum AmCasFiCheckItemEnum {

    OUT_STANDING(new MultiLangEnumBridge("未达账项", "AmCasFiCheckItemEnum_0", "tmc-am-common"), "outstanding"),
    MISS_BALANCE_ADJUST(new MultiLangEnumBridge("余额调节表缺失", "AmCasFiCheckItemEnum_1", "tmc-am-common"), "missbalanceadjust");

    private final MultiLangEnumBridge name;

    private final String value;

    AmCasFiCheckItemEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The display text is loaded on each call, while getValue stays the same in every language.
     */
    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }
}
