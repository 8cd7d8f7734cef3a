/*
 * Host stand-in: the console, the program's start. It reads commands, one a line ('#' starts a
 * comment), from the file named on the command line or from standard input, runs them against the
 * stand-in host and prints what the user would see. The commands are listed in README.md.
 */
package kd.bos.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.AbstractPrintServicePlugin;
import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.filter.FilterRow;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.TreeView;
import kd.bos.list.ListShowParameter;

public class HostConsole {
    public static void main(String[] args) throws IOException {
        BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        HostConsole console = new HostConsole();
        String line;
        while ((line = in.readLine()) != null) {
            String command = line.contains("#") ? line.substring(0, line.indexOf('#')).trim() : line.trim();
            if (command.isEmpty()) {
                continue;
            }
            System.out.println("> " + command);
            for (String out : console.execute(command)) {
                System.out.println("  " + out);
            }
        }
    }

    /** Runs one command and returns what the user sees. */
    public List<String> execute(String command) {
        List<String> out = new ArrayList<>();
        if (!"show".equals(command.trim())) {
            // show only prints what the last request drew (its grids packaged with that request's listeners)
            Host.newRequest();
        }
        try {
            run(command.trim().split("\\s+"), out);
        } catch (RuntimeException | IOException e) {
            out.add("failed: " + e);
        }
        out.addAll(Host.drain());
        return out;
    }

    private void run(String[] t, List<String> out) throws IOException {
        HostView view = Host.current();
        switch (t[0]) {
            case "data": Store.get().loadFile(t[1]); out.add("loaded " + t[1]); break;
            case "user": RequestContext.get().setUserId(Long.parseLong(t[1])); break;
            case "org": RequestContext.get().setOrgId(Long.parseLong(t[1])); break;
            case "open": open(t, out); break;
            case "list": {
                ListShowParameter p = new ListShowParameter();
                p.setBillFormId(t[1]);
                params(p, t, 2);
                Host.open(p, null);
                out.add("list " + t[1] + " opened");
                break;
            }
            case "set": {
                boolean hasRow = t.length > 3 && t[t.length - 1].matches("\\d+");
                String text = String.join(" ", Arrays.copyOfRange(t, 2, hasRow ? t.length - 1 : t.length));
                DynamicProperty p = ((AbstractFormDataModel) view.getModel()).findProperty(t[1]);
                Object value = "null".equals(text) ? null
                        : p != null && "mulbasedata".equals(p.getKind()) ? Arrays.asList(text.split(",")) : text;
                view.postValue(t[1], value, hasRow ? Integer.parseInt(t[t.length - 1]) : -1);
                break;
            }
            case "row": view.clickRow(t[1], Integer.parseInt(t[2])); break;
            case "click": view.click(t[1]); break;
            case "do": {
                OperateOption option = OperateOption.create();
                Arrays.stream(t, 2, t.length).map(v -> v.split("=", 2)).forEach(kv -> option.setVariableValue(kv[0], kv[1]));
                view.runOperation(t[1], option);
                break;
            }
            case "print": print(t[1], Long.valueOf(t[2]), out); break;
            case "import": Importer.importRows(t[1], String.join(" ", Arrays.copyOfRange(t, 2, t.length)), out); break;
            case "item": view.clickItem(t[1]); break;
            case "link": view.clickLink(t[1], t.length > 2 ? Integer.parseInt(t[2]) : -1); break;
            case "f7": {
                List<DynamicObject> rows = view.openSelector(t[1], t.length > 2 ? Integer.parseInt(t[2]) : -1);
                if (rows == null) {
                    out.add("selector of " + t[1] + " not opened");
                } else {
                    out.add("selector of " + t[1] + ": " + rows.size() + " rows");
                    rows.forEach(r -> out.add("  " + brief(r)));
                }
                break;
            }
            case "pick": {
                Object[] s = Host.selector();
                if (s == null) {
                    out.add("no selector open");
                    break;
                }
                Host.setSelector(null);
                // several ids choose several rows of a multi-basedata field's selector
                Object picked = t.length > 2 ? Arrays.stream(t, 1, t.length).map(Long::valueOf).toList() : Long.valueOf(t[1]);
                ((HostView) s[0]).pick((String) s[1], (Integer) s[2], (ListShowParameter) s[3], picked);
                break;
            }
            case "select":
                view.getSelectedIds().clear();
                Arrays.stream(t, 1, t.length).forEach(id -> view.getSelectedIds().add(Long.valueOf(id)));
                break;
            case "close": view.close(); break;
            case "node": view.clickNode(t[1], t[2]); break;
            case "selectrows": {
                int[] rows = Arrays.stream(t, 2, t.length).mapToInt(Integer::parseInt).toArray();
                view.tickRows(t[1], rows);
                break;
            }
            case "answer": Host.answer(t[1]); break;
            case "nodes": ((TreeView) view.getControl(t[1])).selectNodes(Arrays.asList(Arrays.copyOfRange(t, 2, t.length))); break;
            case "column":
                view.chooseFilterValues(t[1], t.length > 2 ? Arrays.stream(t[2].split(",")).map(Values::toId).toList() : List.of());
                out.add("rows: " + view.getListRows().size());
                break;
            case "addrow": view.getModel().createNewEntryRow(t[1]); break;
            case "show": show(view, out); break;
            case "filter": {
                FilterGrid grid = view.getControl(t[1]);
                grid.getFilterGridState().getFilterCondition().getFilterRow()
                        .add(new FilterRow(t[2], t[3], String.join(" ", Arrays.copyOfRange(t, 4, t.length))));
                break;
            }
            default: out.add("unknown command " + t[0]);
        }
    }

    private void open(String[] t, List<String> out) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(t[1]);
        int next = 2;
        if (t.length > 2 && ("edit".equals(t[2]) || "view".equals(t[2]))) {
            p.setPkId(Long.valueOf(t[3]));
            p.setStatus("edit".equals(t[2]) ? OperationStatus.EDIT : OperationStatus.VIEW);
            next = 4;
        } else if (t.length > 2 && "new".equals(t[2])) {
            next = 3;
        }
        params(p, t, next);
        Host.open(p, null);
        out.add("form " + t[1] + " opened " + p.getStatus() + (p.getCustomParams().isEmpty() ? "" : " with " + JSON.toJSONString(p.getCustomParams())));
    }

    /** name=value custom params; a value is read as JSON where it can be, else as text. */
    private static void params(FormShowParameter p, String[] t, int from) {
        for (int i = from; i < t.length; i++) {
            String[] kv = t[i].split("=", 2);
            Object v;
            try {
                v = JSON.parse(kv[1]);
            } catch (RuntimeException e) {
                v = kv[1];
            }
            p.setCustomParam(kv[0], v);
        }
    }

    /** Prints a row as the print service does: the form's print plug-ins ("printplugins") may supply the data of its data source. */
    private static void print(String formId, Object pk, List<String> out) {
        CustomPrintDataEntitiesArgs e = new CustomPrintDataEntitiesArgs(formId, pk, new LinkedHashSet<>());
        e.getDataEntities().add(Store.get().loadRef(formId, pk));
        JSONArray names = Meta.spec(formId).getJSONArray("printplugins");
        for (int i = 0; names != null && i < names.size(); i++) {
            try {
                ((AbstractPrintServicePlugin) Class.forName(names.getString(i)).getDeclaredConstructor().newInstance()).customPrintDataEntities(e);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("cannot create plug-in " + names.getString(i), ex);
            }
        }
        out.add("print " + formId + " " + pk + ": " + e.getDataEntities().size() + " rows");
        e.getDataEntities().forEach(obj -> values(obj, "  ", out));
    }

    private static void show(HostView view, List<String> out) {
        if (view == null) {
            out.add("no form open");
            return;
        }
        out.add((view.isList() ? "list " : "form ") + view.getEntity());
        if (view.isList()) {
            for (FilterColumn c : view.getFilterColumns()) {
                out.add("filter " + c.getFieldName() + " default=" + c.getDefaultValue()
                        + (c instanceof CommonFilterColumn && !((CommonFilterColumn) c).getComboItems().isEmpty()
                        ? " items=" + ((CommonFilterColumn) c).getComboItems() : ""));
            }
            out.add("rows: " + view.getListRows().size());
            view.getListRows().forEach(r -> out.add("  " + brief(r)));
        } else {
            values(view.getModel().getDataEntity(), "", out);
        }
        for (String grid : view.grids()) {
            List<Map<String, Object>> rows = view.packageGrid(grid);
            out.add("grid " + grid + ": " + rows.size() + " rows");
            rows.forEach(r -> out.add("  " + r));
        }
        for (Map.Entry<String, HostView> c : view.containerForms().entrySet()) {
            out.add("container " + c.getKey() + ": form " + c.getValue().getEntity());
            for (String grid : c.getValue().grids()) {
                List<Map<String, Object>> rows = c.getValue().packageGrid(grid);
                out.add("  grid " + grid + ": " + rows.size() + " rows");
                rows.forEach(r -> out.add("    " + r));
            }
        }
        for (Map.Entry<String, Map<String, Object>> e : view.states().entrySet()) {
            if (!e.getValue().isEmpty()) {
                out.add("control " + e.getKey() + " " + e.getValue());
            }
        }
    }

    private static void values(DynamicObject obj, String indent, List<String> out) {
        for (DynamicProperty p : obj.getDynamicObjectType().getPropertyMap().values()) {
            Object v = obj.get(p.getName());
            if (p.isEntry()) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                out.add(indent + p.getName() + ": " + rows.size() + " rows");
                for (int i = 0; i < rows.size(); i++) {
                    out.add(indent + "  row " + i);
                    values(rows.get(i), indent + "    ", out);
                }
            } else {
                out.add(indent + p.getName() + " = " + text(v));
            }
        }
    }

    /** A value as the user reads it: a reference as id and number or name, a date as yyyy-MM-dd. */
    public static String text(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) v;
            String label = d.containsProperty("number") ? d.getString("number") : null;
            String name = d.containsProperty("name") ? d.getString("name") : null;
            return d.getPkValue() + (label == null || label.isEmpty() ? "" : " " + label) + (name == null || name.isEmpty() ? "" : " " + name);
        }
        if (v instanceof DynamicObjectCollection) {
            List<String> items = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                items.add(text(row.containsProperty("fbasedataid") ? row.get("fbasedataid") : row));
            }
            return items.toString();
        }
        if (v instanceof Date) {
            return Values.formatDate((Date) v);
        }
        return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v);
    }

    private static String brief(DynamicObject r) {
        StringBuilder s = new StringBuilder(String.valueOf(r.getPkValue()));
        for (String f : new String[]{"number", "billno", "name", "acctname"}) {
            if (r.getDynamicObjectType().getProperty(f) != null && !r.getString(f).isEmpty()) {
                s.append(' ').append(r.getString(f));
            }
        }
        return s.toString();
    }
}
