/* Host stand-in: the editor of a combo field, whose items a plug-in may replace. */
package kd.bos.form.field;

import java.util.List;

public class ComboEdit extends FieldEdit {
    public void setComboItems(List<ComboItem> items) {
        host().state(getKey()).put("comboitems", items);
    }
}
