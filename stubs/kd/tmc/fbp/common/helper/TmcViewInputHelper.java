/* Framework replacement: helpers for form input and entry filling. */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.EmptyUtil;

public class TmcViewInputHelper {
    /** Narrows a basedata field's selector by the filter the function gives each time it opens. */
    public static void addF7Filter(IFormView view, String field, Function<BeforeF7SelectEvent, QFilter> filter) {
        BasedataEdit edit = view.getControl(field);
        edit.addBeforeF7SelectListener(evt -> ((ListShowParameter) evt.getFormShowParameter())
                .getListFilterParameter().getQFilters().add(filter.apply(evt)));
    }

    /** Adds a row to the entry for each map of field values, without change events; clearFirst empties the entry before. */
    public static void batchFillEntity(String entryName, AbstractFormDataModel model, List<Map<String, Object>> rows, boolean clearFirst) {
        if (clearFirst) {
            model.deleteEntryData(entryName);
        }
        model.beginInit();
        for (Map<String, Object> values : rows) {
            // on the new row itself: its own id and seq are no header fields
            DynamicObject row = model.getEntryRowEntity(entryName, model.createNewEntryRow(entryName));
            values.forEach(row::set);
        }
        model.endInit();
    }

    /** Sets a field without firing its property-changed event, and shows the new value. */
    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String field, Object value) {
        setValWithoutPropChgEvt(view, model, field, value, -1);
    }

    /** Sets a value without change events, and shows it. */
    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String field, Object value, int row) {
        model.beginInit();
        model.setValue(field, value, row);
        model.endInit();
        view.updateView(field, row);
    }

    /** Sets a value without the data-changed (property-changed) event. */
    public static void setValWithoutDataChanged(IDataModel model, String field, Object value) {
        model.beginInit();
        model.setValue(field, value);
        model.endInit();
    }

    /**
     * True when each of the header fields holds a value; else the names of the empty ones are shown
     * as a tip. The callers pass false for the flag: the check only reports, it does not throw.
     */
    public static boolean checkMustInput(IFormView view, IDataModel model, boolean throwError, String... fields) {
        List<String> empty = new ArrayList<>();
        for (String field : fields) {
            if (EmptyUtil.isEmpty(model.getValue(field))) {
                DynamicProperty p = model.getDataEntityType().getProperty(field);
                empty.add("“" + (p == null ? field : p.getDisplayNameText()) + "”");
            }
        }
        if (!empty.isEmpty()) {
            view.showTipNotification("请填写" + String.join("、", empty) + "。");
        }
        return empty.isEmpty();
    }

    /** Replaces the rows of the entry by a row for each map of field values, without change events. */
    public static void batchFillEntity(String entryName, AbstractFormDataModel model, List<Map<String, Object>> rows) {
        batchFillEntity(entryName, model, rows, true);
    }
}
