/* Host stand-in: the model of one open form; its changes go to the form's plug-ins. */
package kd.bos.host;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;

public class HostModel extends AbstractFormDataModel implements IBillModel {
    private final HostView view;

    public HostModel(MainEntityType type, HostView view) {
        super(type);
        this.view = view;
    }

    @Override
    public IDataEntityProperty getProperty(String name) {
        return findProperty(name);
    }

    @Override
    protected void fireChanged(PropertyChangedArgs args) {
        view.plugins().forEach(p -> p.propertyChanged(args));
    }

    @Override
    protected void fireRowAdded(DynamicProperty entry, int row) {
        AfterAddRowEventArgs args = new AfterAddRowEventArgs((EntryProp) entry, new RowDataEntity[]{new RowDataEntity(row)});
        view.plugins().forEach(p -> p.afterAddRow(args));
    }
}
