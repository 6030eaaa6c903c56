// Stand-in of the host platform (kd.bos): saves rows to the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;

public class SaveServiceHelper {

    public static void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            Store.save(row);
        }
    }
}
