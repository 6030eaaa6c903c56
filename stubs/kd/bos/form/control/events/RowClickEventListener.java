// Stand-in of the host platform (kd.bos): hears of tapped rows.
package kd.bos.form.control.events;

public interface RowClickEventListener {

    default void entryRowClick(RowClickEvent evt) {
    }
}
