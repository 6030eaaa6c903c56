// Stand-in of the host platform (kd.bos): the edit of a field; its state is kept by
// the view, but for must-input.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    private boolean mustInput;

    /** An empty key stands for the field itself. */
    public void setVisible(String key, boolean visible) {
        view.setVisible(visible, getKey());
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** Row -1 stands for the whole column. */
    public void setEnable(String key, boolean enabled, int row) {
        view.setEnable(enabled, row, getKey());
    }
}
