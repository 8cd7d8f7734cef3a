/* Host stand-in: the editor of a basedata field, whose F7 selector fires the listeners added here. */
package kd.bos.form.field;

import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        host().addListener(getKey(), listener);
    }

    /** Opens the field's selector for the focused row, as a click on its button does. */
    public void click() {
        host().showSelector(getKey(), -1);
    }
}
