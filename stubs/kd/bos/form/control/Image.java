/* Host stand-in: an image; its url is kept in the control's state. */
package kd.bos.form.control;

public class Image extends Control {
    public void setUrl(String url) {
        host().state(getKey()).put("url", url);
    }
}
