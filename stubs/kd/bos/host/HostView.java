/*
 * Host stand-in: an open form or list. It creates the plug-ins its metadata names, runs the opening
 * events in the host's order, hands out controls, runs operations, opens selectors and shows lists.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.form.control.SplitContainer;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.servicehelper.basedata.IBaseDataCtrlPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataListener;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.control.Label;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.UserEdit;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.ItemClassEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.control.Image;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class HostView implements IFormView {
    private final FormShowParameter param;
    private final HostView parent;
    /** the entity whose data the form shows: the form itself, or a list's bill form */
    private final String entity;
    private final JSONObject spec;
    private final boolean list;
    private final HostModel model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Map<String, Object>> states = new HashMap<>();
    private final Map<String, Set<Object>> listeners = new HashMap<>();
    private final List<Object> selectedIds = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private List<DynamicObject> listRows = new ArrayList<>();
    /** the rows that the lists embedded in a form showed when last loaded (at opening, or refreshed) */
    private final Map<String, List<DynamicObject>> embeddedLists = new LinkedHashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final String pageId = "page" + Store.get().genId();
    private Object returnData;
    /** the row a form opened as a copy was copied from */
    private DynamicObject copySource;
    private final Map<String, FilterParameter> gridFilters = new HashMap<>();
    private final Map<String, Object> currentRows = new HashMap<>();
    /** the listeners that the plug-ins added in registerListener (key, listener); each request registers them anew */
    private final List<Object[]> registered = new ArrayList<>();
    /** the listeners that the plug-ins added while handling the current request, outside registerListener */
    private final List<Object[]> requestListeners = new ArrayList<>();
    private boolean registering;
    /** the host runs initialize at each request: what it adds stays */
    private boolean initializing;
    /** the forms shown inside this form's containers (show type InContainer), by container key */
    private final Map<String, HostView> containerForms = new LinkedHashMap<>();
    /** the values the user chose in the list's filter columns, by column */
    private final Map<String, List<Object>> filterValues = new LinkedHashMap<>();

    public HostView(FormShowParameter param, HostView parent) {
        this.param = param;
        this.parent = parent;
        this.list = param instanceof ListShowParameter;
        this.entity = list ? ((ListShowParameter) param).getBillFormId() : param.getFormId();
        this.spec = Meta.spec(entity);
        this.model = new HostModel(Meta.entity(entity), this);
        param.setPageId(pageId);
    }

    public List<AbstractFormPlugin> plugins() {
        return plugins;
    }

    public String getEntity() {
        return entity;
    }

    public boolean isList() {
        return list;
    }

    /** Makes the form open as a new copy of the row. */
    void copyOf(DynamicObject source) {
        copySource = source;
    }

    void open() {
        JSONArray names = spec.getJSONArray(list ? "listplugins" : "plugins");
        for (int i = 0; names != null && i < names.size(); i++) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(names.getString(i)).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + names.getString(i), e);
            }
        }
        EventObject e = new EventObject(this);
        // as on the host's later requests, the plug-ins register their listeners on the data (loaded, copied or new)
        Object pk = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
        boolean loaded = !list && pk != null && Store.get().exists(entity, pk);
        if (loaded) {
            model.setDataEntity(Store.get().loadRef(entity, pk));
        } else if (!list) {
            if (copySource != null) {
                Map<String, Object> raw = Store.toRaw(copySource);
                raw.remove("id");
                model.setDataEntity(Store.get().toObject(entity, raw));
                model.getDataEntity().getDataEntityState().setFromDatabase(false);
            }
            DynamicObject data = model.getDataEntity();
            for (String[] d : new String[][]{{"billstatus", "A"}, {"status", "A"}, {"enable", "1"}}) {
                if (data.getDynamicObjectType().getProperty(d[0]) != null) {
                    data.set(d[0], d[1]);
                }
            }
            JSONObject fields = spec.getJSONObject("fields");
            for (String f : fields == null || copySource != null ? Set.<String>of() : fields.keySet()) {
                if (fields.get(f) instanceof JSONObject && fields.getJSONObject(f).containsKey("default")) {
                    data.set(f, fields.getJSONObject(f).get("default"));
                }
            }
            // a new bill's main org is the org the user works in
            String mainOrg = spec.getString("mainorg");
            if (copySource == null && mainOrg != null && data.get(mainOrg) == null && Store.get().exists("bos_org", RequestContext.get().getOrgId())) {
                data.set(mainOrg, RequestContext.get().getOrgId());
            }
        } else if ("base".equals(spec.getString("kind"))) {
            // a base-data list works in a create org, the current org at the start
            pageCache.put("createOrg", String.valueOf(RequestContext.get().getOrgId()));
        }
        initializing = true;
        plugins.forEach(AbstractFormPlugin::initialize);
        initializing = false;
        registerListeners();
        if (list) {
            JSONArray columns = spec.getJSONArray("filtercolumns");
            for (int i = 0; columns != null && i < columns.size(); i++) {
                filterColumns.add(new CommonFilterColumn(columns.getString(i)));
            }
            // a column's default value ("filterdefaults"): "currentorg" is the current org
            JSONObject defaults = spec.getJSONObject("filterdefaults");
            filterColumns.stream().filter(c -> defaults != null && defaults.containsKey(c.getFieldName())).forEach(c -> c.setDefaultValue(
                    "currentorg".equals(defaults.getString(c.getFieldName())) ? String.valueOf(RequestContext.get().getOrgId()) : defaults.getString(c.getFieldName())));
            FilterContainerInitArgs args = new FilterContainerInitArgs(filterColumns);
            listPlugins().forEach(p -> p.filterContainerInit(args));
            refreshList();
        } else if (loaded) {
            plugins.forEach(p -> p.afterLoadData(e));
        } else if (copySource != null) {
            plugins.forEach(p -> p.afterCopyData(e));
        } else {
            plugins.forEach(p -> p.afterCreateNewData(e));
        }
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
        for (String key : list ? List.<String>of() : grids()) {
            embeddedLists.put(key, gridRows(key));
        }
    }

    /** Shows a form inside a container of this form: it takes the place of the form shown there before, and does not become the current form. */
    void embedForm(FormShowParameter p) {
        HostView child = new HostView(p, this);
        containerForms.put(p.getOpenStyle().getTargetKey(), child);
        child.open();
    }

    public Map<String, HostView> containerForms() {
        return containerForms;
    }

    /** The values chosen in a filter column of the list. */
    public List<Object> filterValues(String column) {
        return filterValues.getOrDefault(column, List.of());
    }

    /** The user chooses values (ids) in a filter column of the list: it shows the rows whose reference is one of them. */
    public void chooseFilterValues(String column, List<Object> values) {
        filterValues.put(column, values);
        refreshList();
    }

    /**
     * The user picks a row (or rows, a list of ids) in the selector opened on a field: the field takes it; when a plug-in set
     * a close callback on the selector, that plug-in hears the picked row instead.
     */
    public void pick(String field, int row, ListShowParameter selector, Object id) {
        CloseCallBack callBack = selector.getCloseCallBack();
        if (callBack == null) {
            model.setValue(field, id, row);
            return;
        }
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        (id instanceof List ? (List<?>) id : List.of(id)).forEach(pk -> rows.add(new ListSelectedRow(pk)));
        ClosedCallBackEvent e = new ClosedCallBackEvent(callBack.getActionId(), rows);
        plugins.stream().filter(p -> p == callBack.getPlugin()).forEach(p -> p.closedCallBack(e));
    }

    public Map<String, List<DynamicObject>> getEmbeddedLists() {
        return embeddedLists;
    }

    /** The rows a list control shows: the list form's rows, or those of a list embedded in the form. */
    public List<DynamicObject> shownRows(String key) {
        return list ? listRows : embeddedLists.computeIfAbsent(key, this::gridRows);
    }

    private List<AbstractListPlugin> listPlugins() {
        return plugins.stream().filter(p -> p instanceof AbstractListPlugin).map(p -> (AbstractListPlugin) p).toList();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends FormShowParameter> T getFormShowParameter() {
        return (T) param;
    }

    /** The state of a control: visible, enabled, combo items, text and the like. */
    public Map<String, Object> state(String key) {
        return states.computeIfAbsent(key.toLowerCase(), k -> new LinkedHashMap<>());
    }

    public Map<String, Map<String, Object>> states() {
        return states;
    }

    public void addListener(String key, Object listener) {
        boolean added = listeners.computeIfAbsent(key.toLowerCase(), k -> new LinkedHashSet<>()).add(listener);
        if (!initializing && (registering || added)) {
            (registering ? registered : requestListeners).add(new Object[]{key.toLowerCase(), listener});
        }
    }

    /** A new request begins: as on the host, the listeners that the plug-ins added outside registerListener at the last one are gone. */
    void newRequest() {
        requestListeners.forEach(r -> listeners.get((String) r[0]).remove(r[1]));
        requestListeners.clear();
    }

    /**
     * The plug-ins' registerListener, as the host runs it at each request: the listeners they added
     * at the last one are dropped first, so that a listener sees the model as it is at this request.
     */
    public void registerListeners() {
        registered.forEach(r -> listeners.get((String) r[0]).remove(r[1]));
        registered.clear();
        registering = true;
        EventObject e = new EventObject(this);
        plugins.forEach(p -> p.registerListener(e));
        registering = false;
    }

    public Set<Object> listeners(String key) {
        return listeners.getOrDefault(key.toLowerCase(), Set.of());
    }

    /** The kind of control a key names: from the metadata's controls, a list's grid, or the field's type; null when there is none. */
    private String controlKind(String key) {
        JSONObject controls = spec.getJSONObject("controls");
        if (controls != null && controls.containsKey(key)) {
            return controls.getString(key);
        }
        if (list) {
            return "billlistap".equals(key) ? "billlist" : null;
        }
        DynamicProperty p = model.findProperty(key);
        return p == null ? null : p.getKind();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        String kind = controlKind(key);
        if (kind == null) {
            return null;
        }
        Control c;
        switch (kind) {
            case "basedata": c = model.findProperty(key) != null && "bos_user".equals(model.findProperty(key).getRefEntity()) ? new UserEdit() : new BasedataEdit(); break;
            case "mulbasedata": c = new MulBasedataEdit(); break;
            case "itemclass": c = new ItemClassEdit(); break;
            case "attachmentpanel": c = new AttachmentPanel(); break;
            case "combo": case "mulcombo": c = new ComboEdit(); break;
            case "text": c = new TextEdit(); break;
            case "billlist": c = new BillList(); break;
            case "entry": c = new EntryGrid(); break;
            case "button": c = new Button(); break;
            case "filtergrid": c = new FilterGrid(); break;
            case "cardentry": c = new CardEntry(); break;
            case "control": c = new Control(); break;
            case "splitcontainer": c = new SplitContainer(); break;
            case "label": c = new Label(); break;
            case "date": c = new DateEdit(); break;
            case "image": c = new Image(); break;
            case "treeview": c = new kd.bos.form.control.TreeView(); break;
            case "container": c = new Container(); break;
            default: c = new FieldEdit(); break;
        }
        c.bind(this, key);
        return (T) c;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return entity;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            public String get(String key) {
                return pageCache.get(key);
            }

            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            public void remove(String key) {
                pageCache.remove(key);
            }
        };
    }

    @Override
    public void showSuccessNotification(String message) {
        Host.show("success: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        Host.confirm(this, listener, message);
    }

    /** A message box with details: with no listener it only informs; else it waits for the user's answer. */
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        String text = message + (detail == null || detail.isEmpty() ? "" : " " + detail.replace("\r\n", " "));
        if (listener == null) {
            Host.show("message: " + text);
        } else {
            Host.confirm(this, listener, text);
        }
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener,
                            Map<Integer, String> buttonNames) {
        showConfirm(message, detail, options, type, listener);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        Host.openChild(this, parameter);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** Closes the form; the parent's plug-in named by the close callback hears it with the returned data. */
    @Override
    public void close() {
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        plugins.forEach(p -> p.beforeClosed(before));
        Host.closed(this);
        Host.show("form " + entity + " closed" + (returnData == null ? "" : ", returned " + com.alibaba.fastjson.JSON.toJSONString(Host.plain(returnData, 0))));
        CloseCallBack callBack = param.getCloseCallBack();
        if (callBack != null && parent != null) {
            ClosedCallBackEvent e = new ClosedCallBackEvent(callBack.getActionId(), returnData);
            parent.plugins().stream().filter(p -> p == callBack.getPlugin()).forEach(p -> p.closedCallBack(e));
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            state(key).put("visible", visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            state(key).put("enabled", enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            state(key).put("enabled[" + row + "]", enable);
        }
    }

    @Override
    public void updateView() {
    }

    /** Shows a control anew; an entry grid shows its rows anew, none of them selected. */
    @Override
    public void updateView(String key) {
        if (model.getDataEntityType().getProperty(key) != null && model.getDataEntityType().getProperty(key).isEntry()) {
            state(key).remove("selected");
        }
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return runOperation(operateKey);
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        return runOperation(operateKey, option);
    }

    @Override
    public void showTipNotification(String message) {
        Host.show("tip: " + message);
    }

    @Override
    public void showTipNotification(String message, Integer delay) {
        Host.show("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        Host.show("error: " + message);
    }

    /** Runs an operation as the host does: beforeDoOperation (which may cancel), the operation, afterDoOperation. */
    public OperationResult runOperation(String key) {
        return runOperation(key, OperateOption.create());
    }

    /** Runs an operation with its options (variables). */
    public OperationResult runOperation(String key, OperateOption option) {
        FormOperate op = new FormOperate(key, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
        for (AbstractFormPlugin p : plugins) {
            p.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            Host.show("operation " + key + " cancelled");
            return null;
        }
        OperationResult result = new OperationResult();
        List<DynamicObject> targets = new ArrayList<>();
        if (list) {
            selectedIds.forEach(id -> targets.add(Store.get().loadRef(entity, id)));
        } else {
            targets.add(model.getDataEntity());
        }
        for (DynamicObject obj : targets) {
            apply(key, obj, option, result);
        }
        Host.show("operation " + key + (result.isSuccess() ? " done" : " failed"));
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, result);
        plugins.forEach(p -> p.afterDoOperation(after));
        JSONArray closeOps = spec.getJSONArray("closeops");
        if (result.isSuccess() && closeOps != null && closeOps.contains(key)) {
            close();
        }
        return result;
    }

    /**
     * What an operation does to one data entity: save stores it, status operations set its status and
     * store it, delete removes it; in a list, copy opens the bill form as a copy of the row, and
     * orgpermchange moves the row's management to the option's org.
     */
    private void apply(String key, DynamicObject obj, OperateOption option, OperationResult result) {
        Map<String, String[]> statuses = Map.of("submit", new String[]{"billstatus", "B"}, "audit", new String[]{"billstatus", "C"},
                "unsubmit", new String[]{"billstatus", "A"}, "unaudit", new String[]{"billstatus", "A"},
                "enable", new String[]{"enable", "1"}, "disable", new String[]{"enable", "0"},
                "closeacct", new String[]{"acctstatus", "closed"}, "uncloseacct", new String[]{"acctstatus", "normal"});
        if ("delete".equals(key)) {
            Store.get().delete(entity, obj.getPkValue());
        } else if ("save".equals(key)) {
            Store.get().saveStamped(obj);
        } else if (statuses.containsKey(key)) {
            String[] s = statuses.get(key);
            String field = obj.getDynamicObjectType().getProperty(s[0]) != null ? s[0] : "status";
            obj.set(field, s[1]);
            for (String f : "closeacct".equals(key) ? new String[]{"closedate", "closereason"} : new String[0]) {
                // closing an account keeps the date and reason it is given
                if (obj.getDynamicObjectType().getProperty(f) != null) {
                    obj.set(f, option.getVariables().get(f));
                }
            }
            Store.get().saveStamped(obj);
        } else if ("refresh".equals(key) && !list && Store.get().exists(entity, obj.getPkValue())) {
            // the host reloads the data and runs the load and bind events again, as opening does
            model.setDataEntity(Store.get().loadRef(entity, obj.getPkValue()));
            EventObject e = new EventObject(this);
            plugins.forEach(p -> p.afterLoadData(e));
            plugins.forEach(p -> p.beforeBindData(e));
            plugins.forEach(p -> p.afterBindData(e));
        } else if ("copy".equals(key) && list) {
            BillShowParameter p = new BillShowParameter();
            p.setFormId(entity);
            BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(p);
            listPlugins().forEach(l -> l.beforeShowBill(e));
            Host.show("form " + entity + " opened " + p.getStatus() + " as a copy of " + obj.getPkValue() + " with " + JSON.toJSONString(Host.plain(p.getCustomParams(), 0)));
            Host.openCopy(p, this, obj);
        } else if ("orgpermchange".equals(key)) {
            changeOrgPerm(obj, option.getVariables().get("org"), result);
        }
        if (list) {
            refreshList();
        }
    }

    /**
     * The host's change of a row's managing org (createorg) to the org given: each control plug-in that
     * the metadata names ("ctrlplugins") is asked first; a refusal is shown per org and fails the operation.
     */
    private void changeOrgPerm(DynamicObject obj, String orgs, OperationResult result) {
        List<Long> orgIds = orgs == null ? List.of() : java.util.Arrays.stream(orgs.split(",")).map(Long::valueOf).toList();
        Map<Long, String> refused = new LinkedHashMap<>();
        JSONArray names = spec.getJSONArray("ctrlplugins");
        for (int i = 0; names != null && i < names.size(); i++) {
            try {
                IBaseDataCtrlPlugin plugin = (IBaseDataCtrlPlugin) Class.forName(names.getString(i)).getDeclaredConstructor().newInstance();
                refused.putAll(plugin.orgPermChangeCheck(orgIds, obj));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + names.getString(i), e);
            }
        }
        refused.forEach((org, message) -> Host.show("error: " + message));
        if (!refused.isEmpty()) {
            result.setSuccess(false);
        } else if (!orgIds.isEmpty()) {
            obj.set("createorg", orgIds.get(0));
            Store.get().save(obj);
        }
    }

    /** Loads a list's rows: those of its entity that pass the plug-ins' filters, the parameter's filters and the filter panel's defaults. */
    public void refreshList() {
        SetFilterEvent e = new SetFilterEvent();
        listPlugins().forEach(p -> p.setFilter(e));
        List<QFilter> filters = new ArrayList<>(e.getQFilters());
        filters.addAll(((ListShowParameter) param).getListFilterParameter().all());
        for (FilterColumn c : filterColumns) {
            String name = c.getFieldName();
            if (c.getDefaultValue() != null && model.findProperty(name) != null && "date".equals(model.findProperty(name).getKind())) {
                filters.add(new QFilter(name, ">=", c.getDefaultValue()));
            } else if (c.getDefaultValue() != null && !c.getDefaultValue().isEmpty()) {
                filters.add(new QFilter(name.contains(".") ? name.substring(0, name.indexOf('.')) + ".id" : name, "=", c.getDefaultValue()));
            }
        }
        filterValues.forEach((column, values) -> {
            if (!values.isEmpty()) {
                filters.add(new QFilter(column.substring(0, column.lastIndexOf('.')) + ".id", "in", values));
            }
        });
        listRows = Store.get().query(entity, filters.toArray(new QFilter[0]));
        if (e.getOrderBy() != null) {
            listRows.sort(order(e.getOrderBy()));
        }
    }

    public List<DynamicObject> getListRows() {
        return listRows;
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    public List<Object> getSelectedIds() {
        return selectedIds;
    }

    /** Clicks a control: its click listeners hear beforeClick (which may cancel the click), then the click. */
    public void click(String key) {
        if (list && ((ListShowParameter) param).isLookUp() && "btnok".equals(key)) {
            returnDataToParent(((BillList) getControl("billlistap")).getSelectedRows());
            close();
            return;
        }
        EventObject e = new EventObject(getControl(key) == null ? key : getControl(key));
        BeforeClickEvent before = new BeforeClickEvent(e.getSource());
        new ArrayList<>(listeners(key)).stream().filter(l -> l instanceof ClickListener).forEach(l -> ((ClickListener) l).beforeClick(before));
        if (before.isCancel()) {
            Host.show("click " + key + " cancelled");
            return;
        }
        for (Object l : new ArrayList<>(listeners(key))) {
            if (l instanceof AbstractFormPlugin) {
                ((AbstractFormPlugin) l).click(e);
            } else if (l instanceof ClickListener) {
                ((ClickListener) l).click(e);
            }
        }
    }

    /** Clicks a node of a tree control: its node-click listeners hear it. */
    public void clickNode(String key, String nodeId) {
        TreeNodeEvent e = new TreeNodeEvent(getControl(key) == null ? key : getControl(key), nodeId);
        new ArrayList<>(listeners(key)).stream().filter(l -> l instanceof TreeNodeClickListener).forEach(l -> ((TreeNodeClickListener) l).treeNodeClick(e));
    }

    /** The user ticks rows (from 0) of an entry grid: they become its selection, and its cell-click listeners hear a click on the check-box column ("0"). */
    public void tickRows(String entry, int[] rows) {
        ((EntryGrid) getControl(entry)).selectRows(rows, rows.length == 0 ? -1 : rows[0]);
        CellClickEvent e = new CellClickEvent(getControl(entry), "0");
        new ArrayList<>(listeners(entry)).stream().filter(l -> l instanceof CellClickListener).forEach(l -> ((CellClickListener) l).cellClick(e));
    }

    /** Clicks a row of an entry: it becomes the focused row, and the grid's row-click listeners hear it. */
    public void clickRow(String entry, int row) {
        model.setEntryCurrentRowIndex(entry, row);
        RowClickEvent e = new RowClickEvent(getControl(entry), row);
        listeners(entry).stream().filter(l -> l instanceof RowClickEventListener).forEach(l -> ((RowClickEventListener) l).entryRowClick(e));
    }

    /** Clicks a toolbar item: beforeItemClick (which may cancel), itemClick, then the operation the metadata's "items" binds to it. */
    public void clickItem(String key) {
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, key);
        plugins.forEach(p -> p.beforeItemClick(before));
        if (before.isCancel()) {
            Host.show("item " + key + " cancelled");
            return;
        }
        ItemClickEvent e = new ItemClickEvent(this, key);
        plugins.forEach(p -> p.itemClick(e));
        JSONObject items = spec.getJSONObject("items");
        if (items != null && items.containsKey(key)) {
            runOperation(items.getString(key));
        }
    }

    /**
     * Clicks a hyperlink: in a list, a column of a row (its plug-ins' billListHyperLinkClick, then the
     * grid's listeners); in a form, a field of an entry row (the listeners of its grid or field).
     */
    public void clickLink(String field, int row) {
        if (list) {
            selectedIds.clear();
            selectedIds.add(listRows.get(row).getPkValue());
            currentRows.put("billlistap", listRows.get(row).getPkValue());
            HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(getControl("billlistap"), field, row));
            listPlugins().forEach(p -> p.billListHyperLinkClick(args));
            if (args.isCancel()) {
                return;
            }
            field = "billlistap";
        }
        DynamicProperty entry = model.entryOf(field);
        String grid = entry == null ? field : entry.getName();
        for (String embedded : list ? List.<String>of() : grids()) {
            if (gridColumns(embedded).contains(field)) {
                grid = embedded;
                focusRow(grid, row);
            }
        }
        if (entry != null && row >= 0) {
            model.setEntryCurrentRowIndex(grid, row);
        }
        HyperLinkClickEvent e = new HyperLinkClickEvent(getControl(grid), field, row);
        Set<Object> targets = new LinkedHashSet<>(listeners(grid));
        targets.addAll(listeners(field));
        targets.stream().filter(l -> l instanceof HyperLinkClickListener).forEach(l -> ((HyperLinkClickListener) l).hyperLinkClick(e));
    }

    /** The user enters a value in a field (a cell of an entry row, which the user focuses so): the plug-ins' beforeFieldPostBack may refuse it, else the model takes it. */
    public void postValue(String field, Object value, int row) {
        Control control = getControl(field);
        if (model.entryOf(field) != null && row >= 0) {
            model.setEntryCurrentRowIndex(model.entryOf(field).getName(), row);
        }
        if (control != null) {
            DynamicProperty entry = model.entryOf(field);
            BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(control, value,
                    entry == null || row >= 0 ? row : model.getEntryCurrentRowIndex(entry.getName()));
            plugins.forEach(p -> p.beforeFieldPostBack(e));
            if (e.isCancel()) {
                Host.show("value of " + field + " refused");
                return;
            }
        }
        model.setValue(field, value, row);
    }

    /** Opens a basedata field's selector: its listeners narrow or cancel it; the rows that pass are returned, null when cancelled. */
    public List<DynamicObject> openSelector(String field, int row) {
        if (list) {
            return openFilterColumnSelector(field);
        }
        DynamicProperty p = model.findProperty(field);
        if (p == null || p.getRefEntity() == null) {
            throw new IllegalArgumentException(field + " is not a basedata field");
        }
        // an itemclass field selects from the entity that another field of its row names
        String refEntity = "itemclass".equals(p.getKind()) ? (String) model.getValue(p.getRefEntity(), row) : p.getRefEntity();
        registerListeners();
        ListShowParameter lp = new ListShowParameter();
        lp.setFormId("bos_listf7");
        lp.setBillFormId(refEntity);
        lp.setLookUp(true);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(p, row, lp);
        for (Object l : new ArrayList<>(listeners(field))) {
            if (l instanceof BeforeF7SelectListener && !evt.isCancel()) {
                ((BeforeF7SelectListener) l).beforeF7Select(evt);
            }
        }
        if (evt.isCancel()) {
            Host.setSelector(null);
            return null;
        }
        List<QFilter> filters = new ArrayList<>(lp.getListFilterParameter().all());
        filters.addAll(evt.getCustomQFilters());
        // an org selector offers only the orgs of its "range", when one is given
        if (lp.getCustomParam("range") != null) {
            filters.add(new QFilter("id", "in", lp.getCustomParam("range")));
        }
        Host.setSelector(new Object[]{this, field, row, lp});
        return Store.get().query(refEntity, filters.toArray(new QFilter[0]));
    }

    /** Opens a field's selector as its editor's button does, and shows its rows. */
    public void showSelector(String field, int row) {
        List<DynamicObject> rows = openSelector(field, row);
        Host.show(rows == null ? "selector of " + field + " not opened" : "selector of " + field + ": " + rows.size() + " rows");
        (rows == null ? List.<DynamicObject>of() : rows).forEach(r -> Host.show("  " + HostConsole.text(r)));
    }

    /** The filters of a list grid embedded in the form. */
    public FilterParameter gridFilter(String key) {
        return gridFilters.computeIfAbsent(key.toLowerCase(), k -> new FilterParameter());
    }

    /** Whether a key names a list embedded in the form. */
    public boolean isEmbeddedGrid(String key) {
        return !list && grids().contains(key);
    }

    /** The user focuses a row (from 0) of a grid. */
    public void focusRow(String key, int row) {
        currentRows.put(key.toLowerCase(), gridRows(key).get(row).getPkValue());
    }

    /** The pk of the row last clicked in a grid, or null. */
    public Object currentRow(String key) {
        return currentRows.get(key.toLowerCase());
    }

    /** The grids whose columns the user sees: a list's own grid when its metadata has "listcolumns", the lists a form embeds ("billlists"). */
    public List<String> grids() {
        if (list) {
            return spec.containsKey("listcolumns") ? List.of("billlistap") : List.of();
        }
        JSONObject grids = spec.getJSONObject("billlists");
        return grids == null ? List.of() : new ArrayList<>(grids.keySet());
    }

    private List<String> gridColumns(String key) {
        JSONArray columns = list ? spec.getJSONArray("listcolumns") : spec.getJSONObject("billlists").getJSONObject(key).getJSONArray("columns");
        return columns.toJavaList(String.class);
    }

    /** The rows of a grid: a list's rows, or those of an embedded list's entity that pass its filters. */
    public List<DynamicObject> gridRows(String key) {
        if (list) {
            return listRows;
        }
        String rowEntity = spec.getJSONObject("billlists").getJSONObject(key).getString("entity");
        SetFilterEvent e = new SetFilterEvent(getControl(key));
        listeners(key).stream().filter(l -> l instanceof SetFilterListener).forEach(l -> ((SetFilterListener) l).setFilter(e));
        List<QFilter> filters = new ArrayList<>(e.getQFilters());
        filters.addAll(gridFilter(key).getQFilters());
        filters.add((QFilter) state(key).get("filter"));
        return Store.get().query(rowEntity, filters.toArray(new QFilter[0]));
    }

    /**
     * Packages a grid's rows for display as the host does when it shows a page: the list plug-ins'
     * beforePackageData with the page's rows, then cell by cell (row by row, column by column) the
     * list plug-ins' packageData and the grid's package-data listeners. Returns each row's cell texts.
     */
    public List<Map<String, Object>> packageGrid(String key) {
        List<DynamicObject> rows = gridRows(key);
        DynamicObjectCollection page = new DynamicObjectCollection();
        page.addAll(rows);
        BeforePackageDataEvent before = new BeforePackageDataEvent(getControl(key), page);
        listPlugins().forEach(p -> p.beforePackageData(before));
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject row : rows) {
            Map<String, Object> cells = new LinkedHashMap<>();
            for (String column : gridColumns(key)) {
                Object v = row.get(column);
                v = v instanceof java.util.Date ? Values.formatDate((java.util.Date) v) : v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
                PackageDataEvent e = new PackageDataEvent(new ColumnDesc(column), row, v);
                listPlugins().forEach(p -> p.packageData(e));
                listeners(key).stream().filter(l -> l instanceof PackageDataListener).forEach(l -> ((PackageDataListener) l).packageData(e));
                cells.put(column, e.getFormatValue());
            }
            out.add(cells);
        }
        return out;
    }

    /** Opens the selector of a list's filter column on a basedata field (e.g. org.name): the list plug-ins narrow it. */
    private List<DynamicObject> openFilterColumnSelector(String column) {
        FilterColumn c = filterColumns.stream().filter(f -> f.getFieldName().equals(column)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(column + " is not a filter column"));
        String[] path = column.split("\\.");
        DynamicProperty p = model.findProperty(path[0]);
        for (int i = 1; i < path.length - 1; i++) {
            p = Meta.entity(p.getRefEntity()).getProperty(path[i]);
        }
        SetFilterEvent e = new SetFilterEvent(c);
        listPlugins().forEach(pl -> pl.filterColumnSetFilter(e));
        // then the selector window itself
        BeforeFilterF7SelectEvent f7 = new BeforeFilterF7SelectEvent(column);
        listPlugins().forEach(pl -> pl.filterContainerBeforeF7Select(f7));
        e.getQFilters().addAll(f7.getQfilters());
        return Store.get().query(p.getRefEntity(), e.getQFilters().toArray(new QFilter[0]));
    }

    /** The order of "path [desc], ...": values compared as numbers, dates or texts, blanks first. */
    @SuppressWarnings("unchecked")
    private static java.util.Comparator<DynamicObject> order(String orderBy) {
        java.util.Comparator<DynamicObject> order = (a, b) -> 0;
        for (String term : orderBy.split(",")) {
            String[] t = term.trim().split("\\s+");
            java.util.Comparator<DynamicObject> next = java.util.Comparator.comparing(r -> {
                Object v = r.get(t[0]);
                return (Comparable<Object>) (v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }, java.util.Comparator.nullsFirst(java.util.Comparator.naturalOrder()));
            order = order.thenComparing(t.length > 1 && "desc".equalsIgnoreCase(t[1]) ? next.reversed() : next);
        }
        return order;
    }
}
