/* Host stand-in: the editor of a multi-basedata field. */
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
