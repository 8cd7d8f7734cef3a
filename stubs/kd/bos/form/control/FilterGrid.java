/* Host stand-in: a filter grid; it offers the fields of the entity it is set to (kept in its state). */
package kd.bos.form.control;

public class FilterGrid extends Control {
    public void setEntityNumber(String entityNumber) {
        host().state(getKey()).put("entitynumber", entityNumber);
    }
}
