/* Framework replacement: the statuses of a bank account, as stored in acctstatus, with their names. */
package kd.tmc.fbp.common.enums;

public enum BankAcctStatusEnum {
    NORMAL(new MultiLangEnumBridge("正常", "BankAcctStatusEnum_0", "tmc-fbp-common"), "normal"),
    CLOSING(new MultiLangEnumBridge("销户中", "BankAcctStatusEnum_1", "tmc-fbp-common"), "closing"),
    CLOSED(new MultiLangEnumBridge("已销户", "BankAcctStatusEnum_2", "tmc-fbp-common"), "closed");

    private final MultiLangEnumBridge name;
    private final String value;

    BankAcctStatusEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The name of the constant of that value, or null. */
    public static String getName(String value) {
        for (BankAcctStatusEnum e : values()) {
            if (e.value.equals(value)) {
                return e.name.loadKDString();
            }
        }
        return null;
    }
}
