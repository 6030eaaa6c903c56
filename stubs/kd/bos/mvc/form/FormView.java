// Stand-in of the host platform (kd.bos): the view of an open form. open builds it
// from the form's metadata (forms.json): the model, an edit for each field (an F7 edit for a reference), the control of
// each entry, the other controls, and the plug-ins named there, whose events it fires. The public fields keep what the
// plug-ins told the view.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.Metadata;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.Store;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import net.sf.json.JSONObject;

public class FormView implements IFormView, IClientViewProxy {

    /** Messages and notifications, as "message: ", "tip: ", "error: " or "success: " and the text. */
    public final List<String> messages = new ArrayList<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    /** The shown forms that have metadata here, open. */
    public final List<FormView> openedForms = new ArrayList<>();
    /** The invokeControlMethod calls: key, method name, arguments. */
    public final List<Object[]> clientCalls = new ArrayList<>();
    public final Map<String, Boolean> visible = new HashMap<>();
    /** By "row:key", row -1 for a whole control. */
    public final Map<String, Boolean> enabled = new HashMap<>();
    public final Map<String, String> pageCache = new HashMap<>();
    /** The operations that ran (no plug-in cancelled them), with their options. */
    public final Map<String, OperateOption> operations = new LinkedHashMap<>();
    public boolean closed;
    public int updates;

    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final FormShowParameter parameter;
    private final JSONObject form;
    private final BillModel model;

    FormView(FormShowParameter parameter, JSONObject form) {
        this.parameter = parameter;
        this.form = form;
        this.model = new BillModel(this, form);
        addFields(form, null);
        JSONObject entries = form.getJSONObject("entries");
        for (Object name : entries.keySet()) {
            JSONObject entry = entries.getJSONObject((String) name);
            Control control = add((String) name, entry.getString("control"), entry);
            addFields(entry, control instanceof EntryGrid ? (EntryGrid) control : null);
        }
        JSONObject others = form.getJSONObject("controls");
        for (Object key : others.keySet()) {
            JSONObject meta = others.getJSONObject((String) key);
            add((String) key, meta.optString("type", Control.class.getName()), meta);
        }
    }

    private void addFields(JSONObject table, EntryGrid grid) {
        JSONObject fields = table.getJSONObject("fields");
        for (Object name : fields.keySet()) {
            Class<?> type = fields.getString((String) name).isEmpty() ? FieldEdit.class : BasedataEdit.class;
            Control edit = add((String) name, type.getName(), null);
            if (grid != null) {
                grid.getFieldEdits().add((FieldEdit) edit);
            }
        }
    }

    private Control add(String key, String type, JSONObject meta) {
        Control control = (Control) create(type);
        control.init(key, this, meta);
        controls.put(key, control);
        return control;
    }

    private static Object create(String type) {
        try {
            return Class.forName(type).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Host side: opens the form that a show parameter names, with the stored bill of its pk, or new data with one empty row an entry. */
    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    @SuppressWarnings("unchecked")
    private static FormView open(FormShowParameter parameter, DynamicObject copyOf) {
        JSONObject form = Metadata.form(parameter.getFormId());
        FormView view = form.optBoolean("mobile") ? new MobileFormView(parameter, form) : new FormView(parameter, form);
        Object pk = parameter instanceof MobileBillShowParameter ? ((MobileBillShowParameter) parameter).getPkId() : null;
        Set<String> entries = form.getJSONObject("entries").keySet();
        if (pk != null) {
            view.model.setDataEntity(Store.get(parameter.getFormId(), pk).copy());
        } else if (copyOf != null) {
            DynamicObject copy = copyOf.copy();
            copy.set("id", null);
            for (String entry : entries) {
                copy.getDynamicObjectCollection(entry).forEach(row -> row.set("id", null));
            }
            view.model.setDataEntity(copy);
        } else {
            view.model.setDataEntity(new DynamicObject(parameter.getFormId()));
            for (String entry : entries) {
                view.model.batchCreateNewEntryRow(entry, 1);
            }
        }
        for (Object type : form.getJSONArray("plugins")) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) create((String) type);
            plugin.setView(view);
            view.plugins.add(plugin);
        }
        EventObject event = new EventObject(view.model);
        view.plugins.forEach(AbstractFormPlugin::initialize);
        view.plugins.forEach(plugin -> plugin.registerListener(event));
        for (AbstractFormPlugin plugin : view.plugins) {
            if (copyOf != null && plugin instanceof AbstractBillPlugIn) {
                ((AbstractBillPlugIn) plugin).afterCopyData(event);
            } else if (copyOf == null && pk == null) {
                plugin.afterCreateNewData(event);
            }
        }
        view.plugins.forEach(plugin -> plugin.afterBindData(event));
        view.pack();
        return view;
    }

    /** The grid's cells are packed for the client. */
    private void pack() {
        for (Control control : controls.values()) {
            if (control instanceof OperationColumn) {
                ((OperationColumn) control).pack();
            }
        }
    }

    /** The model tells the plug-ins of a changed value. */
    public void firePropertyChanged(PropertyChangedArgs e) {
        plugins.forEach(plugin -> plugin.propertyChanged(e));
    }

    /** Host side: a form that this view showed closes with return data, which the plug-in of its CloseCallBack hears of. */
    public void closeShownForm(FormShowParameter shown, Object returnData) {
        CloseCallBack callBack = shown.getCloseCallBack();
        callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
    }

    /** What the client was last told to show in each row's labels: the texts of the setCustomProperties calls. */
    @SuppressWarnings("unchecked")
    public Map<Integer, Map<String, String>> rowLabels() {
        Map<Integer, Map<String, String>> rows = new TreeMap<>();
        for (Object[] call : clientCalls) {
            Object[] args = (Object[]) call[2];
            ((Map<String, Map<String, String>>) args[1]).forEach((label, properties) ->
                    rows.computeIfAbsent((Integer) args[0], row -> new TreeMap<>()).put(label, properties.get("text")));
        }
        return rows;
    }

    /** Whether a row's cell is enabled (row -1: the whole control): its own state, else its column's. */
    public boolean isEnabled(int row, String key) {
        return enabled.getOrDefault(row + ":" + key, enabled.getOrDefault("-1:" + key, true));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public <T> T getService(Class<T> type) {
        return type.cast(type == IDataModel.class ? model : this);
    }

    /** A form with metadata here is opened too. */
    @Override
    public void showForm(FormShowParameter shown) {
        shownForms.add(shown);
        if (Metadata.form(shown.getFormId()) != null) {
            openedForms.add(open(shown));
        }
    }

    @Override
    public void showMessage(String message) {
        messages.add("message: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        messages.add("tip: " + message);
    }

    @Override
    public void showTipNotification(String message, int duration) {
        // The duration is dropped here and the tip is recorded like any other, unlike the
        // platform, which keeps the tip on screen for that time.
        showTipNotification(message);
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        messages.add("success: " + message);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enabled, int row, String... keys) {
        for (String key : keys) {
            this.enabled.put(row + ":" + key, enabled);
        }
    }

    /** Host side too: the user runs an operation. Unless a plug-in cancels it, the host does its own part for save,
     * deleteentry (the current row of the first entry) and copy (a copy of the bill opens). */
    @Override
    public void invokeOperation(String operateKey, OperateOption option) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new Donothing(operateKey));
        plugins.forEach(plugin -> plugin.beforeDoOperation(before));
        if (before.cancel) {
            return;
        }
        operations.put(operateKey, option);
        String entry = (String) form.getJSONObject("entries").keys().next();
        DynamicObject data = model.getDataEntity(true);
        if ("save".equals(operateKey)) {
            SaveServiceHelper.save(new DynamicObject[]{data});
            model.setDataEntity(data.copy());
        } else if ("deleteentry".equals(operateKey)) {
            model.getEntryEntity(entry).remove(model.getEntryCurrentRowIndex(entry));
        } else if ("copy".equals(operateKey)) {
            FormShowParameter copy = new FormShowParameter();
            copy.setFormId(parameter.getFormId());
            shownForms.add(copy);
            openedForms.add(open(copy, data));
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(this, operateKey);
        plugins.forEach(plugin -> plugin.afterDoOperation(after));
    }

    @Override
    public void updateView() {
        updates++;
        pack();
    }

    @Override
    public void updateView(String key) {
        updateView();
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public void invokeControlMethod(String key, String methodName, Object... args) {
        clientCalls.add(new Object[]{key, methodName, args});
    }
}
