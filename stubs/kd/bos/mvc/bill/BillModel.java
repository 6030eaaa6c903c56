// Stand-in of the host platform (kd.bos): the data model of an open form. A set
// value that changes fires propertyChanged on the view's plug-ins, except between beginInit and endInit.
package kd.bos.mvc.bill;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.mvc.form.FormView;
import net.sf.json.JSONObject;

public class BillModel implements IDataModel {

    private final FormView view;
    private final JSONObject entries;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private boolean init;

    public BillModel(FormView view, JSONObject form) {
        this.view = view;
        this.entries = form.getJSONObject("entries");
    }

    /** Host side: the data the form shows. */
    public void setDataEntity(DynamicObject data) {
        this.data = data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public Object getValue(String key) {
        // In this stub a key with no row is always read from the bill header, even when the field
        // is in an entry; the platform reads an entry field's value from that entry's current row.
        return data.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        return row < 0 ? getValue(key) : getEntryRowEntity(entryOf(key), row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        // In this stub a key with no row is always written to the bill header, even when the field
        // is in an entry; the platform writes an entry field to that entry's current row.
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject target = row < 0 ? data : getEntryRowEntity(entryOf(key), row);
        Object oldValue = target.get(key);
        target.set(key, value);
        if (!init && !Objects.equals(oldValue, target.get(key))) {
            view.firePropertyChanged(new PropertyChangedArgs(this, key, new ChangeData(row, oldValue)));
        }
    }

    /** The entry that holds a field; the first entry for a name that none holds. */
    private String entryOf(String key) {
        for (Object name : entries.keySet()) {
            if (entries.getJSONObject((String) name).getJSONObject("fields").containsKey(key)) {
                return (String) name;
            }
        }
        return (String) entries.keys().next();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String key) {
        return data.getDynamicObjectCollection(key);
    }

    @Override
    public DynamicObject getEntryRowEntity(String key, int row) {
        return getEntryEntity(key).get(row);
    }

    @Override
    public int getEntryCurrentRowIndex(String key) {
        return currentRows.getOrDefault(key, 0);
    }

    /** Host side: the user puts the focus on a row. */
    public void setEntryCurrentRowIndex(String key, int row) {
        currentRows.put(key, row);
    }

    @Override
    public void copyEntryRow(String key, int[] rows, boolean copyRelateEntity) {
        for (int row : rows) {
            DynamicObject copy = getEntryRowEntity(key, row).copy();
            copy.set("id", null);
            getEntryEntity(key).add(copy);
        }
    }

    @Override
    public void deleteEntryData(String key) {
        getEntryEntity(key).clear();
    }

    @Override
    public void batchCreateNewEntryRow(String key, int count) {
        for (int i = 0; i < count; i++) {
            getEntryEntity(key).add(new DynamicObject(entries.getJSONObject(key).optString("entity", key)));
        }
    }

    @Override
    public void beginInit() {
        init = true;
    }

    @Override
    public void endInit() {
        init = false;
    }
}
