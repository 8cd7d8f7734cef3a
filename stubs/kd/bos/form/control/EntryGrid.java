/* Host stand-in: the grid of an entry, whose hyperlink and row clicks go to the listeners added here. */
package kd.bos.form.control;

import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    public void addHyperClickListener(HyperLinkClickListener listener) {
        host().addListener(getKey(), listener);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        host().addListener(getKey(), listener);
    }
}
