// Stand-in of the host platform (kd.bos): hears of searched texts.
package kd.bos.form.control.events;

public interface MobileSearchTextChangeListener {

    void click(MobileSearchTextChangeEvent e);
}
