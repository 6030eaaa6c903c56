// Stand-in of the host platform (kd.bos): hears of F7 lists about to be shown.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent e);
}
