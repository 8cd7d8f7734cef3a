/* Framework replacement: helpers for form input. */
package kd.tmc.fbp.common.helper;

import java.util.function.Function;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class TmcViewInputHelper {
    /** Narrows a basedata field's selector by the filter the function gives each time it opens. */
    public static void addF7Filter(IFormView view, String field, Function<BeforeF7SelectEvent, QFilter> filter) {
        BasedataEdit edit = view.getControl(field);
        edit.addBeforeF7SelectListener(evt -> ((ListShowParameter) evt.getFormShowParameter())
                .getListFilterParameter().getQFilters().add(filter.apply(evt)));
    }

    /** Sets a field of an entry row without firing its change event, and shows it. */
    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String key, Object value, int row) {
        model.beginInit();
        model.setValue(key, value, row);
        model.endInit();
        view.updateView(key, row);
    }

    /** Sets a field and leaves the data marked unchanged. */
    public static void setValWithoutDataChanged(IDataModel model, String key, Object value) {
        model.setValue(key, value);
        model.setDataChanged(false);
    }
}
