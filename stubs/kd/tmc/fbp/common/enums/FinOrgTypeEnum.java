/* Framework replacement: the kinds of financial institution an account is opened at (finorgtype); "0" a bank, "1" the settlement centre, "2" a finance company. */
package kd.tmc.fbp.common.enums;

public enum FinOrgTypeEnum {
    BANK("0"),
    CLEARINGHOUSE("1"),
    FINCOMP("2");

    private final String value;

    FinOrgTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
