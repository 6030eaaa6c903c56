// Stand-in of the host platform (kd.bos): a row of an entry was tapped.
package kd.bos.form.control.events;

import java.util.EventObject;

public class RowClickEvent extends EventObject {

    public RowClickEvent(Object source) {
        super(source);
    }
}
