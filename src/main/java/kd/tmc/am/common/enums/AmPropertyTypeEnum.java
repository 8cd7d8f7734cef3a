/*
 * The kind of value a change application's default-value dialog (am_changeapply_cdv) asks for: a
 * combo, a yes/no, several combo items, a date or an amount. The dialog shows the editor of the kind.
 */
package kd.tmc.am.common.enums;

/**
 * 变更字段的属性类型
 */
public enum AmPropertyTypeEnum {

    COM_BOX_PROP("combo"),
    BOOLEAN_PROP("boolean"),
    MUL_COM_BOX_PROP("mulcombo"),
    DATE_PROP("date"),
    AMOUNT_PROP("amount");

    private String value;

    AmPropertyTypeEnum(String value) {
        this.value = value;
    }

    /** The kind as the dialog's custom param propType carries it. */
    public String getValue() {
        return value;
    }
}
