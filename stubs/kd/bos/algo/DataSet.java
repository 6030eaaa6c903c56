// Stand-in of the host platform (kd.bos): the rows of a query, read one by one.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet {

    /** How many data sets were handed out and not closed yet. */
    public static int open;

    private final Iterator<DynamicObject> rows;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows.iterator();
        open++;
    }

    public void close() {
        open--;
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        return new Row(rows.next());
    }
}
