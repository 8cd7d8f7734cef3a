/* Framework replacement: the statuses of a bill (billstatus); a saved bill is "A", a submitted one "B", an audited one "C", one in review "D", one in handling "E". */
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {
    SAVE("A"),
    SUBMIT("B"),
    AUDIT("C"),
    /** in review: the workflow's auditors are at it */
    REVIEW("D"),
    /** in handling: the bank is carrying the bill out */
    HANDLE("E");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
