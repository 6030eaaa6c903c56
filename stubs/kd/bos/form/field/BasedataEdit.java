// Stand-in of the host platform (kd.bos): the edit of a reference field, whose F7
// button lists the rows to pick from.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();
    private QFilter qFilter;

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public void setQFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    /** Host side: the user clicks the F7 button; gives the list to show, or null when a listener cancelled it. */
    public ListShowParameter click() {
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, getKey(), new ListShowParameter());
        listeners.forEach(listener -> listener.beforeF7Select(event));
        return event.isCancel() ? null : (ListShowParameter) event.getFormShowParameter();
    }
}
