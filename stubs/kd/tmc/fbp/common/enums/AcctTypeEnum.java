/* Framework replacement: the uses of a bank account (accttype): receipts, payments or both, with their names. */
package kd.tmc.fbp.common.enums;

public enum AcctTypeEnum {
    IN(new MultiLangEnumBridge("收入户", "AcctTypeEnum_0", "tmc-fbp-common"), "in"),
    PAY(new MultiLangEnumBridge("支出户", "AcctTypeEnum_1", "tmc-fbp-common"), "pay"),
    INPAY(new MultiLangEnumBridge("收支户", "AcctTypeEnum_2", "tmc-fbp-common"), "in_pay");

    private final MultiLangEnumBridge name;
    private final String value;

    AcctTypeEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The name of the constant of that value, or null. */
    public static String getName(String value) {
        for (AcctTypeEnum e : values()) {
            if (e.value.equals(value)) {
                return e.name.loadKDString();
            }
        }
        return null;
    }
}
