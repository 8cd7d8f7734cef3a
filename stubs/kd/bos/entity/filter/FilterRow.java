/* Host stand-in: one row of a filter condition: field, compare operator (=, !=, >, >=, <, <=, like) and value. */
package kd.bos.entity.filter;

public class FilterRow {
    private String fieldName;
    private String compareType;
    private String value;

    public FilterRow() {
    }

    public FilterRow(String fieldName, String compareType, String value) {
        this.fieldName = fieldName;
        this.compareType = compareType;
        this.value = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return fieldName + " " + compareType + " " + value;
    }
}
