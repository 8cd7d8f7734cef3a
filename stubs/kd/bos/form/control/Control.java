/* Host stand-in: a control of an open form. Its state and listeners are kept by the view, so every handle on one key is the same control. */
package kd.bos.form.control;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.host.HostView;

public class Control {
    private HostView view;
    private String key;

    /** Joins the control to its view; the host does this when it hands the control out. */
    public void bind(HostView view, String key) {
        this.view = view;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    protected HostView host() {
        return view;
    }

    public void addClickListener(ClickListener listener) {
        view.addListener(key, listener);
    }
}
