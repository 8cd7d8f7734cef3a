/* Framework replacement: the status of a bill; a saved bill is "A". */
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {
    SAVE("A");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
