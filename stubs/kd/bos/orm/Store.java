// Stand-in of the host platform (kd.bos): the database, rows in memory by
// entity name and pk. A pk given as a String or a number finds the same row.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.Metadata;
import kd.bos.orm.query.QFilter;
import net.sf.json.JSONObject;

public class Store {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static long lastId = 100000L;

    /** Host side: empties the database. */
    public static void clear() {
        TABLES.clear();
    }

    public static DynamicObject get(String entity, Object pk) {
        return table(entity).get(key(pk));
    }

    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            boolean match = true;
            for (QFilter filter : filters) {
                match &= filter.test(row);
            }
            if (match) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Stores a row, and the rows of its entries under their own entity, giving an id to each that has none. */
    public static void save(DynamicObject row) {
        if (row.getPkValue() == null) {
            row.set("id", ++lastId);
        }
        table(row.getEntityName()).put(key(row.getPkValue()), row);
        JSONObject table = Metadata.table(row.getEntityName());
        JSONObject entries = table == null ? null : table.optJSONObject("entries");
        for (Object name : entries == null ? new JSONObject().keySet() : entries.keySet()) {
            JSONObject entry = entries.getJSONObject((String) name);
            String parent = entry.getString("parent");
            table(entry.getString("entity")).values().removeIf(old -> Objects.equals(key(old.get(parent + ".id")), key(row.getPkValue())));
            for (DynamicObject entryRow : row.getDynamicObjectCollection((String) name)) {
                entryRow.set(parent, row);
                save(entryRow);
            }
        }
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, name -> new LinkedHashMap<>());
    }

    private static Object key(Object pk) {
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        return pk instanceof String && ((String) pk).matches("-?\\d+") ? Long.valueOf((String) pk) : pk;
    }
}
