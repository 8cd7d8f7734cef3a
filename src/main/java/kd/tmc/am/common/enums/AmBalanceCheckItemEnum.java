/*
 * Names the balance-type items of an account usage check. Each constant pairs localized display
 * text with a fixed key string; the key is what gets stored or compared, and the text is only for
 * display.
 */
package kd.tmc.am.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 账户使用情况检查：余额类检查项（日记账余额、银行余额、未匹配的交易明细与电子回单）
 */
public enum AmBalanceCheckItemEnum {

    DAILY_JOURNAL_BALANCE(new MultiLangEnumBridge("日记账余额", "AmBalanceCheckItemEnum_0", "tmc-am-common"), "dailyjournalbalance"),
    BEI_BALANCE(new MultiLangEnumBridge("银行余额", "AmBalanceCheckItemEnum_1", "tmc-am-common"), "beibalance"),
    BEI_TRANS_DETAIL(new MultiLangEnumBridge("未匹配交易明细", "AmBalanceCheckItemEnum_2", "tmc-am-common"), "beitransdetail"),
    BEI_ELECT_RECEIPT(new MultiLangEnumBridge("未匹配电子回单", "AmBalanceCheckItemEnum_3", "tmc-am-common"), "beielectreceipt");

    private final MultiLangEnumBridge name;

    private final String value;

    AmBalanceCheckItemEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The name is loaded through the bridge on each call, so it follows the current language
     * rather than a cached string.
     */
    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }
}
