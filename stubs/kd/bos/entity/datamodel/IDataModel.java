/* Host stand-in: the data model of an open form. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    Object getValue(String name);

    /** The property of a field, header or entry, or null. */
    kd.bos.dataentity.metadata.IDataEntityProperty getProperty(String name);

    Object getValue(String name, int row);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    MainEntityType getDataEntityType();

    DynamicObjectCollection getEntryEntity(String entryName);

    DynamicObject getEntryRowEntity(String entryName, int row);

    int getEntryRowCount(String entryName);

    int getEntryCurrentRowIndex(String entryName);

    void setEntryCurrentRowIndex(String entryName, int row);

    int createNewEntryRow(String entryName);

    int insertEntryRow(String entryName, int row);

    int[] batchCreateNewEntryRow(String entryName, int count);

    void deleteEntryData(String entryName);

    void beginInit();

    void endInit();

    void setDataChanged(boolean changed);
}
