// Stand-in of the host platform (kd.bos): a control of a form, built from the form's
// metadata.
package kd.bos.form.control;

import kd.bos.form.IFormView;
import net.sf.json.JSONObject;

public class Control {

    protected String key;
    protected IFormView view;
    protected JSONObject meta;

    /** Host side: places the control on a view, with its metadata. */
    public void init(String key, IFormView view, JSONObject meta) {
        this.key = key;
        this.view = view;
        this.meta = meta;
    }

    public String getKey() {
        return key;
    }
}
