/*
 * Names the outstanding-record check items: unmatched journal entries and unmatched bank statement
 * lines. Each item pairs localized text with a key string that does not depend on the language.
 */
package kd.tmc.am.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 账户使用情况检查：未达记录检查项（日记账、银行对账单未勾对）
 */
public enum AmOutStandingCheckItemEnum {

    BANK_JOURNAL(new MultiLangEnumBridge("日记账未勾对", "AmOutStandingCheckItemEnum_0", "tmc-am-common"), "bankjournal"),
    BANK_STATEMENT(new MultiLangEnumBridge("银行对账单未勾对", "AmOutStandingCheckItemEnum_1", "tmc-am-common"), "bankstatement");

    private final MultiLangEnumBridge name;

    private final String value;

    AmOutStandingCheckItemEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The text is loaded on each call in the current language; compare items by getValue, not by
     * name.
     */
    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }
}
