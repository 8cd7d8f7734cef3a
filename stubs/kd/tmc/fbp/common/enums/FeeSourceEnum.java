/* Framework replacement: where a fee row came from. */
package kd.tmc.fbp.common.enums;

public enum FeeSourceEnum {
    HAND("手工录入", "hand"),
    BATCHINPUT("批量录入", "batchinput"),
    LINKGEN("关联生成", "linkgen"),
    BIZPATCH("业务补录", "bizpatch");

    private final String name;
    private final String value;

    FeeSourceEnum(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
