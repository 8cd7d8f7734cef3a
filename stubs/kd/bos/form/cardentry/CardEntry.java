/* Host stand-in: an entry shown as cards; custom properties of a row's fields (such as the font colour "fc") are kept in its state. */
package kd.bos.form.cardentry;

import java.util.Map;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
    /** Sets the custom properties of the fields of a card (row from 0): field key to its properties. */
    public void setCustomProperties(String entryKey, int row, Map<String, Object> properties) {
        host().state(entryKey).put("card[" + row + "]", properties);
    }
}
