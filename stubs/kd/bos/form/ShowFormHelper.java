/* Host stand-in: builds the show parameter of a list opened to choose rows from. */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    /** A modal list of the entity's rows to choose from; the chosen rows come back to the caller when the user clicks btnok. */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(formId);
        p.setLookUp(true);
        p.setShowType(ShowType.Modal);
        return p;
    }
}
