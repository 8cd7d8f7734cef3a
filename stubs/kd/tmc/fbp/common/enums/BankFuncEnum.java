/* Framework replacement: the bank-enterprise functions of a bank account, as stored in bebankfunc and the function entry, with their names. */
package kd.tmc.fbp.common.enums;

public enum BankFuncEnum {
    QUERY(new MultiLangEnumBridge("查询", "BankFuncEnum_0", "tmc-fbp-common"), "query"),
    PAY(new MultiLangEnumBridge("付款", "BankFuncEnum_1", "tmc-fbp-common"), "pay"),
    RECEIPT(new MultiLangEnumBridge("电子回单", "BankFuncEnum_2", "tmc-fbp-common"), "receipt"),
    ECD(new MultiLangEnumBridge("电子票据", "BankFuncEnum_3", "tmc-fbp-common"), "ecd"),
    PROXYINQUIRY(new MultiLangEnumBridge("代理查询", "BankFuncEnum_4", "tmc-fbp-common"), "proxyinquiry");

    private final MultiLangEnumBridge name;
    private final String value;

    BankFuncEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name.loadKDString();
    }

    /** The name of the constant of that value, or null. */
    public static String getName(String value) {
        for (BankFuncEnum e : values()) {
            if (e.value.equals(value)) {
                return e.name.loadKDString();
            }
        }
        return null;
    }
}
