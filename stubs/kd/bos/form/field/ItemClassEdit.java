/* Host stand-in: the editor of an itemclass field, a basedata field whose entity another field of its row names. */
package kd.bos.form.field;

public class ItemClassEdit extends BasedataEdit {
}
