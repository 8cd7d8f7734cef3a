/* Host stand-in: a panel of controls that can be folded. */
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
    public void setCollapse(boolean collapse) {
        host().state(getKey()).put("collapse", collapse);
    }
}
