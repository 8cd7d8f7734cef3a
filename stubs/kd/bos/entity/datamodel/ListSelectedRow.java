/* Host stand-in: a selected row of a list. */
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final Object primaryKeyValue;
    private String number;
    private String name;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    /** A row as the list showed it: its pk, and the values of its entity's number and name fields. */
    public ListSelectedRow(Object primaryKeyValue, String number, String name) {
        this(primaryKeyValue);
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }
}
