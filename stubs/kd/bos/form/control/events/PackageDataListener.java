// Stand-in of the host platform (kd.bos): hears of packed grid cells.
package kd.bos.form.control.events;

public interface PackageDataListener {

    void packageData(PackageDataEvent e);
}
