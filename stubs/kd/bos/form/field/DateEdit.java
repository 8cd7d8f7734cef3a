/* Host stand-in: the editor of a date field. */
package kd.bos.form.field;

public class DateEdit extends FieldEdit {
}
