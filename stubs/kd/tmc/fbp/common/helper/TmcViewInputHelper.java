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

    /** Sets a field without firing its property-changed event, and shows the new value. */
    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String field, Object value) {
        model.beginInit();
        model.setValue(field, value);
        model.endInit();
        view.updateView(field);
    }
}
