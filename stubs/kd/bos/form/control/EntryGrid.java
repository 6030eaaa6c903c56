// Stand-in of the host platform (kd.bos): the grid of an entry.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.events.PackageDataEvent;
import kd.bos.form.control.events.PackageDataListener;
import kd.bos.form.field.FieldEdit;

public class EntryGrid extends Control {

    private final List<FieldEdit> fieldEdits = new ArrayList<>();
    private final List<PackageDataListener> listeners = new ArrayList<>();

    public List<FieldEdit> getFieldEdits() {
        return fieldEdits;
    }

    public void addPackageDataListener(PackageDataListener listener) {
        listeners.add(listener);
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    /** Host side: a cell is packed for the client. */
    public void packageData(PackageDataEvent event) {
        listeners.forEach(listener -> listener.packageData(event));
    }
}
