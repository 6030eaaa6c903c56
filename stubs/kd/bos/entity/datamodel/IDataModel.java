// Stand-in of the host platform (kd.bos): the data model of an open form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObjectCollection getEntryEntity(String key);

    DynamicObject getEntryRowEntity(String key, int row);

    int getEntryCurrentRowIndex(String key);

    void copyEntryRow(String key, int[] rows, boolean copyRelateEntity);

    void deleteEntryData(String key);

    void batchCreateNewEntryRow(String key, int count);

    void beginInit();

    void endInit();

    DynamicObject getDataEntity(boolean includeEntry);
}
