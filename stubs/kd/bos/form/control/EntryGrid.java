/* Host stand-in: the grid of an entry, whose hyperlink clicks go to the listeners added here. */
package kd.bos.form.control;

import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    public void addHyperClickListener(HyperLinkClickListener listener) {
        host().addListener(getKey(), listener);
    }
}
