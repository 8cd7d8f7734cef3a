/* Host stand-in: the editor of a user field (a basedata field on bos_user). */
package kd.bos.form.field;

public class UserEdit extends BasedataEdit {
}
