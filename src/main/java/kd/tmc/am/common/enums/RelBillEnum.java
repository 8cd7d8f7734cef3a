/*
 * Lists the documents related to a bank account (open, close and change applications), each with
 * localized name text and the form id used to open or query that document.
 */
package kd.tmc.am.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 银行账户的相关单据：名称与单据标识
 */
public enum RelBillEnum {

    OPENBILL(new MultiLangEnumBridge("开户申请", "RelBillEnum_0", "tmc-am-common"), "am_accopenbill"),
    CLOSEBILL(new MultiLangEnumBridge("销户申请", "RelBillEnum_1", "tmc-am-common"), "am_acctclosebill"),
    CHANGEBILL(new MultiLangEnumBridge("变更申请", "RelBillEnum_2", "tmc-am-common"), "am_changeapply");

    private final MultiLangEnumBridge name;

    private final String value;

    RelBillEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Loaded on each call through the bridge, so it follows the current language; getValue is the
     * form id.
     */
    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }
}
