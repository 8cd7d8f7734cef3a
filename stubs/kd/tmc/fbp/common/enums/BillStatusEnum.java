/* Framework replacement: the statuses of a bill (billstatus); a saved bill is "A", a submitted one "B", an audited one "C", one in review "D", one being handled (the opening or closing done at the bank) "E". */
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {
    SAVE("A"),
    SUBMIT("B"),
    AUDIT("C"),
    REVIEW("D"),
    HANDLE("E");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
