/*
 * Host stand-in: the session. It keeps the open forms (the last opened is the current one), the
 * open selector, and what the user is shown, which the console prints after each command.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;

public final class Host {
    private static final List<HostView> FORMS = new ArrayList<>();
    private static final List<String> SHOWN = new ArrayList<>();
    /** the open selector: view, field, row */
    private static Object[] selector;
    /** the confirmation waiting for the user's answer: view, listener */
    private static Object[] confirm;

    private Host() {
    }

    /** Closes every form, empties the store and the messages: a fresh session. */
    public static void reset() {
        FORMS.clear();
        SHOWN.clear();
        selector = null;
        confirm = null;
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

    /** Opens a form as the current one, as a new copy of the row. */
    public static HostView openCopy(FormShowParameter param, HostView parent, DynamicObject source) {
        HostView view = new HostView(param, parent);
        view.copyOf(source);
        FORMS.add(view);
        view.open();
        return view;
    }

    /**
     * Opens a form from a plug-in. Its custom params arrive as after a JSON round trip: maps become
     * JSONObjects, lists JSONArrays, dates yyyy-MM-dd HH:mm:ss texts, data entities JSONObjects of
     * their values. A form with no metadata here (another application's) is only reported.
     */
    public static void openChild(HostView parent, FormShowParameter param) {
        param.setCustomParams(JSON.parseObject(JSON.toJSONString(plain(param.getCustomParams(), 0))));
        String formId = param instanceof ListShowParameter ? ((ListShowParameter) param).getBillFormId() : param.getFormId();
        boolean inContainer = param.getShowType() == ShowType.InContainer && parent != null;
        show("form " + (param instanceof ListShowParameter ? "list of " : "") + formId + " opened " + param.getStatus()
                + (inContainer ? " in " + param.getOpenStyle().getTargetKey() : "")
                + (param instanceof BillShowParameter && ((BillShowParameter) param).getPkId() != null ? " pk " + ((BillShowParameter) param).getPkId() : "")
                + (param.getCustomParams().isEmpty() ? "" : " with " + JSON.toJSONString(param.getCustomParams()))
                + (param instanceof ListShowParameter ? filters(((ListShowParameter) param).getListFilterParameter()) : ""));
        if (Meta.exists(formId) && inContainer) {
            parent.embedForm(param);
        } else if (Meta.exists(formId)) {
            open(param, parent);
        }
    }

    /** The filters a list is opened with, as the user reads them. */
    private static String filters(ListFilterParameter p) {
        return p.all().isEmpty() ? "" : " filter " + p.all();
    }

    /** A value as plain maps, lists, texts and numbers. */
    static Object plain(Object v, int depth) {
        if (v instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            DynamicObject d = (DynamicObject) v;
            for (DynamicProperty p : d.getDynamicObjectType().getPropertyMap().values()) {
                Object value = d.get(p.getName());
                map.put(p.getName(), depth > 1 && value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : plain(value, depth + 1));
            }
            return map;
        }
        if (v instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, value) -> map.put(String.valueOf(k), plain(value, depth)));
            return map;
        }
        if (v instanceof Collection) {
            return ((Collection<?>) v).stream().map(x -> plain(x, depth)).toList();
        }
        return v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) : v;
    }

    public static void confirm(HostView view, ConfirmCallBackListener listener, String message) {
        confirm = new Object[]{view, listener};
        show("confirm: " + message);
    }

    /** The user answers the waiting confirmation: yes and ok come back as Yes. */
    public static void answer(String answer) {
        Object[] waiting = confirm;
        confirm = null;
        HostView view = (HostView) waiting[0];
        ConfirmCallBackListener listener = (ConfirmCallBackListener) waiting[1];
        MessageBoxResult result = "yes".equals(answer) || "ok".equals(answer) ? MessageBoxResult.Yes
                : "no".equals(answer) ? MessageBoxResult.No : MessageBoxResult.Cancel;
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(listener.getCallBackId(), result);
        view.plugins().stream().filter(p -> listener.getPlugin() == null || p == listener.getPlugin()).forEach(p -> p.confirmCallBack(e));
    }

    /** The user's next request begins. */
    public static void newRequest() {
        FORMS.forEach(HostView::newRequest);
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
