// Stand-in of the host platform (kd.bos): a query condition, evaluated against
// stored rows. and/or join the whole filter so far with the next condition.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> joined = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** The property contains the text. */
    public static QFilter like(String property, String value) {
        return new QFilter(property, "like", "%" + value + "%");
    }

    public QFilter and(QFilter filter) {
        joined.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        joined.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether a row meets the filter; a path through an entry collection matches when any of its rows does. */
    public boolean test(DynamicObject row) {
        // Unlike the platform, where a filter becomes part of a database query, this stub checks
        // the condition in memory, one row at a time, using its own compare rules.
        boolean result = false;
        for (Object actual : row.values(property)) {
            Object plain = plain(actual);
            result |= plain != null && value != null && meets(plain);
        }
        for (Object[] join : joined) {
            result = "and".equals(join[0]) ? result && ((QFilter) join[1]).test(row) : result || ((QFilter) join[1]).test(row);
        }
        return result;
    }

    private boolean meets(Object actual) {
        if ("in".equals(cp)) {
            for (Object option : value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value)) {
                if (option != null && compare(actual, option) == 0) {
                    return true;
                }
            }
            return false;
        }
        if ("like".equals(cp)) {
            return actual.toString().matches(Arrays.stream(value.toString().split("%", -1)).map(Pattern::quote).collect(Collectors.joining(".*")));
        }
        int c = compare(actual, value);
        switch (cp) {
            case "=": return c == 0;
            case "<": return c < 0;
            case "<=": return c <= 0;
            case ">": return c > 0;
            default: return c >= 0;
        }
    }

    /** Orders stored values: rows by pk, booleans as "1" and "0", numbers by value, dates by time, nulls first. */
    public static int compare(Object a, Object b) {
        Object x = plain(a);
        Object y = plain(b);
        if (x == null || y == null) {
            return x == y ? 0 : x == null ? -1 : 1;
        }
        if (isNumber(x) && isNumber(y)) {
            return new BigDecimal(x.toString()).compareTo(new BigDecimal(y.toString()));
        }
        return x.toString().compareTo(y.toString());
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return plain(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value instanceof Date ? (Object) ((Date) value).getTime() : value;
    }

    private static boolean isNumber(Object value) {
        return value instanceof Number || value.toString().matches("-?\\d+(\\.\\d+)?");
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(" + property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value) + ")");
        for (Object[] join : joined) {
            text.append(" ").append(join[0]).append(" ").append(join[1]);
        }
        return text.toString();
    }
}
