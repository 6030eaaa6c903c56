// Stand-in of the host platform (kd.bos): the base of a mobile form's plug-ins.
package kd.bos.form.plugin;

import kd.bos.bill.events.LocateEvent;

public class AbstractMobFormPlugin extends AbstractFormPlugin {

    /** The device answered a locate request. */
    public void locate(LocateEvent e) {
    }
}
