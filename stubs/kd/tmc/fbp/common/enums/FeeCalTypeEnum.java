/* Framework replacement: how a fee scheme computes the fee; "ratio" is a rate on the amount. */
package kd.tmc.fbp.common.enums;

public enum FeeCalTypeEnum {
    ratio("ratio");

    private final String value;

    FeeCalTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
