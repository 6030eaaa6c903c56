// Stand-in of the host platform (kd.bos): queries of stored rows. A result row
// carries the selected names as keys; a reference selected on its own gives its pk.
package kd.bos.servicehelper;

import java.util.Comparator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, "");
    }

    /** orderBy is one field, with desc for a descending order. */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.find(entity, filters);
        // Only the first word is read as the field and the second as the direction. An orderBy
        // naming several comma-separated fields, which the platform's query accepts, is not
        // handled that way here.
        String[] order = orderBy.trim().split("\\s+");
        if (!order[0].isEmpty()) {
            Comparator<DynamicObject> byField = (a, b) -> QFilter.compare(a.get(order[0]), b.get(order[0]));
            rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? byField.reversed() : byField);
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : rows) {
            DynamicObject selected = new DynamicObject(null);
            for (String field : fields.split(",")) {
                Object value = row.get(field.trim());
                selected.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            result.add(selected);
        }
        return result;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        return new DataSet(query(entity, fields, filters, orderBy));
    }

    public static boolean exists(String entity, Object pk) {
        return Store.get(entity, pk) != null;
    }
}
