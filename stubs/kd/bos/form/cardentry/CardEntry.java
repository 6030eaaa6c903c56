// Stand-in of the host platform (kd.bos): the card list of an entry on a mobile form.
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class CardEntry extends Control {

    private final List<RowClickEventListener> listeners = new ArrayList<>();
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    public void addRowClickListener(RowClickEventListener listener) {
        listeners.add(listener);
    }

    /** Host side: the user taps a row. */
    public void tap(int row) {
        selectRows = new int[]{row};
        RowClickEvent event = new RowClickEvent(this);
        listeners.forEach(listener -> listener.entryRowClick(event));
    }
}
