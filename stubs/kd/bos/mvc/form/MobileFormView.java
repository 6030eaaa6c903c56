// Stand-in of the host platform (kd.bos): the view of an open mobile form.
package kd.bos.mvc.form;

import kd.bos.bill.events.LocateEvent;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import net.sf.json.JSONObject;

public class MobileFormView extends FormView {

    MobileFormView(FormShowParameter parameter, JSONObject form) {
        super(parameter, form);
    }

    /** Asks the device where it is; the host side gives the answer later, with located. */
    public void locate() {
    }

    /** Host side: the device answers, with its location or with none (null). */
    public void located(LocateEvent.MobLocation location) {
        LocateEvent event = new LocateEvent(this, location);
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractMobFormPlugin) {
                ((AbstractMobFormPlugin) plugin).locate(event);
            }
        }
    }
}
