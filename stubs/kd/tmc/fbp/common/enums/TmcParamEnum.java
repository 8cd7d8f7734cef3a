/*
 * Framework replacement: the keys of the account-management app parameters of an org: AM001
 * accounts must be opened through an opening bill, AM002 closed through a closing bill, AM003
 * changed through a change bill.
 */
package kd.tmc.fbp.common.enums;

public enum TmcParamEnum {
    AM001("AM001"),
    AM002("AM002"),
    AM003("AM003");

    private final String value;

    TmcParamEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
