// Stand-in of the host platform (kd.bos): the search box of a mobile form.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;

public class MobileSearch extends Control {

    private final List<MobileSearchTextChangeListener> listeners = new ArrayList<>();

    public void addMobileSearchTextChangeListener(MobileSearchTextChangeListener listener) {
        listeners.add(listener);
    }

    /** Host side: the user searches a text. */
    public void search(String text) {
        MobileSearchTextChangeEvent event = new MobileSearchTextChangeEvent(this, text);
        listeners.forEach(listener -> listener.click(event));
    }
}
