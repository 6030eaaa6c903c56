// Stand-in of the host platform (kd.bos): the base of a bill's plug-ins.
package kd.bos.bill;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBillPlugIn extends AbstractFormPlugin {

    /** A copy of a bill was made; the source is its model. */
    public void afterCopyData(EventObject e) {
    }
}
