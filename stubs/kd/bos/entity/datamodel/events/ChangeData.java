// Stand-in of the host platform (kd.bos): one change of a field's value.
package kd.bos.entity.datamodel.events;

public class ChangeData {

    private final int rowIndex;
    private final Object oldValue;

    public ChangeData(int rowIndex, Object oldValue) {
        this.rowIndex = rowIndex;
        this.oldValue = oldValue;
    }

    /** -1 for a header field. */
    public int getRowIndex() {
        return rowIndex;
    }

    public Object getOldValue() {
        return oldValue;
    }
}
