/* Host stand-in: the data model of a bill or base-data form. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IBillModel extends IDataModel {
    /** The property of a field, header or entry, or null when the form has no such field. */
    IDataEntityProperty getProperty(String name);
}
