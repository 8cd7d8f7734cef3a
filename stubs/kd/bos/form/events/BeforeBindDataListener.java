/* Host stand-in: hears a control's data before it is bound. */
package kd.bos.form.events;

public interface BeforeBindDataListener {
    void beforeBindData(BeforeBindDataEvent e);
}
