/* Host stand-in: the model of one open form; its changes go to the form's plug-ins. */
package kd.bos.host;

import kd.bos.entity.MainEntityType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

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
}
