// Stand-in of the host platform (kd.bos): a grid cell being packed for the client.
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {

    private final Object formatValue;
    private final DynamicObject rowData;

    public PackageDataEvent(Object source, Object formatValue, DynamicObject rowData) {
        super(source);
        this.formatValue = formatValue;
        this.rowData = rowData;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public DynamicObject getRowData() {
        return rowData;
    }
}
