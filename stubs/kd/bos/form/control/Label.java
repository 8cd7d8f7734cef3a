/* Host stand-in: a label; its text is kept in the control's state. */
package kd.bos.form.control;

public class Label extends Control {
    public void setText(String text) {
        host().state(getKey()).put("text", text);
    }
}
