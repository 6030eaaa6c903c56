// Stand-in of the host platform (kd.bos): a data row. A reference field
// holds the referenced row; a dotted path walks references and entry collections.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.Metadata;
import kd.bos.orm.Store;

public class DynamicObject {

    private final String entity;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(String entity) {
        this.entity = entity;
    }

    public String getEntityName() {
        return entity;
    }

    public Object get(String name) {
        if (values.containsKey(name) || name.indexOf('.') < 0) {
            return values.get(name);
        }
        List<Object> found = values(name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every value at a dotted path: an entry collection on the way gives the values of all its rows. */
    public List<Object> values(String path) {
        int dot = path.indexOf('.');
        Object value = values.get(dot < 0 ? path : path.substring(0, dot));
        if (dot < 0) {
            return Collections.singletonList(value);
        }
        List<Object> found = new ArrayList<>();
        for (Object row : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value)) {
            if (row instanceof DynamicObject) {
                found.addAll(((DynamicObject) row).values(path.substring(dot + 1)));
            }
        }
        return found;
    }

    /** A pk set on a reference field gives it the stored row of the referenced entity. */
    public void set(String name, Object value) {
        String ref = Metadata.refEntity(entity, name);
        values.put(name, ref == null || value == null || value instanceof DynamicObject ? value : Store.get(ref, value));
    }

    public String getString(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? ((DynamicObject) value).getString("id") : value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || "".equals(value)) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, key -> new DynamicObjectCollection());
    }

    public Object getPkValue() {
        return get("id");
    }

    /** A copy with copies of its entry rows; referenced rows are shared. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entity);
        values.forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    copy.getDynamicObjectCollection(key).add(row.copy());
                }
            } else {
                copy.values.put(key, value);
            }
        });
        return copy;
    }
}
