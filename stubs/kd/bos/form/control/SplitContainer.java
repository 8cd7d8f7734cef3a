/* Host stand-in: a container split in panels; a plug-in may hide (collapse) one. */
package kd.bos.form.control;

public class SplitContainer extends Control {
    public void hidePanel(SplitDirection direction, boolean hide) {
        host().state(getKey()).put("hidden " + direction, hide);
    }
}
