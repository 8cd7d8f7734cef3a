/* Host stand-in: the compare types of a filter; here the date range "this month" that a list's date filter takes. */
package kd.bos.entity.filter;

public enum CompareTypeEnum {
    THISMONTH("thismonth");

    private final String id;

    CompareTypeEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
