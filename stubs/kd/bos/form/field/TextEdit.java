/* Host stand-in: the editor of a text field; a click on its button goes to the listeners added here. */
package kd.bos.form.field;

import kd.bos.form.control.events.ClickListener;

public class TextEdit extends FieldEdit {
    public void addButtonClickListener(ClickListener listener) {
        host().addListener(getKey(), listener);
    }
}
