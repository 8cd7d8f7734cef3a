/* Host stand-in: a form about to close. */
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {
    public BeforeClosedEvent(Object source) {
        super(source);
    }

    /** Whether the host asks to save changed data first; this host never asks, so there is nothing to turn off. */
    public void setCheckDataChange(boolean checkDataChange) {
    }
}
