/*
 * Host stand-in: the session. It keeps the open forms (the last opened is the current one), the
 * open selector, and what the user is shown, which the console prints after each command.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;

public final class Host {
    private static final List<HostView> FORMS = new ArrayList<>();
    private static final List<String> SHOWN = new ArrayList<>();
    /** the open selector: view, field, row */
    private static Object[] selector;

    private Host() {
    }

    /** Closes every form, empties the store and the messages: a fresh session. */
    public static void reset() {
        FORMS.clear();
        SHOWN.clear();
        selector = null;
        Store.get().clear();
        RequestContext.get().setUserId(1L);
        RequestContext.get().setOrgId(1L);
    }

    /** Opens a form as the current one and runs its opening events. */
    public static HostView open(FormShowParameter param, HostView parent) {
        HostView view = new HostView(param, parent);
        FORMS.add(view);
        view.open();
        return view;
    }

    public static HostView current() {
        return FORMS.isEmpty() ? null : FORMS.get(FORMS.size() - 1);
    }

    public static void closed(HostView view) {
        FORMS.remove(view);
    }

    public static void show(String line) {
        SHOWN.add(line);
    }

    /** What was shown since the last call. */
    public static List<String> drain() {
        List<String> out = new ArrayList<>(SHOWN);
        SHOWN.clear();
        return out;
    }

    public static Object[] selector() {
        return selector;
    }

    public static void setSelector(Object[] open) {
        selector = open;
    }
}
