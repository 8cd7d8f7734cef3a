/* Host stand-in: the editor of a field. */
package kd.bos.form.field;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    /** The property of the field it edits. */
    public DynamicProperty getProperty() {
        return ((AbstractFormDataModel) host().getModel()).findProperty(getKey());
    }

    public void setMustInput(boolean mustInput) {
        host().state(getKey()).put("mustinput", mustInput);
    }
}
