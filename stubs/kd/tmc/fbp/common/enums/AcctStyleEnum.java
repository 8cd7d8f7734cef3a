/* Framework replacement: the kinds of a bank account (acctstyle), with their names. */
package kd.tmc.fbp.common.enums;

public enum AcctStyleEnum {
    BASIC(new MultiLangEnumBridge("基本存款账户", "AcctStyleEnum_0", "tmc-fbp-common"), "basic"),
    NORMAL(new MultiLangEnumBridge("一般存款账户", "AcctStyleEnum_1", "tmc-fbp-common"), "normal"),
    TEMP(new MultiLangEnumBridge("临时存款账户", "AcctStyleEnum_2", "tmc-fbp-common"), "temp"),
    SPECIAL(new MultiLangEnumBridge("专用存款账户", "AcctStyleEnum_3", "tmc-fbp-common"), "spcl");

    private final MultiLangEnumBridge name;
    private final String value;

    AcctStyleEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The name of the constant of that value, or null. */
    public static String getName(String value) {
        for (AcctStyleEnum e : values()) {
            if (e.value.equals(value)) {
                return e.name.loadKDString();
            }
        }
        return null;
    }
}
