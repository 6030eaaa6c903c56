// Stand-in of the host platform (kd.bos): an operation column of a grid; its
// metadata names the entry ("entry") and the operation keys of its items ("items").
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.events.PackageDataEvent;
import kd.bos.form.operatecol.OperationColItem;

public class OperationColumn extends Control {

    /** The items of each row, as the last packing left them. */
    public final List<List<OperationColItem>> rows = new ArrayList<>();

    /** Host side: packs each row's cell, which the grid's listeners may change. */
    public void pack() {
        rows.clear();
        EntryGrid grid = view.getControl(meta.getString("entry"));
        for (DynamicObject row : view.getModel().getEntryEntity(meta.getString("entry"))) {
            List<OperationColItem> items = new ArrayList<>();
            for (Object operationKey : meta.getJSONArray("items")) {
                items.add(new OperationColItem((String) operationKey));
            }
            grid.packageData(new PackageDataEvent(this, items, row));
            rows.add(items);
        }
    }
}
