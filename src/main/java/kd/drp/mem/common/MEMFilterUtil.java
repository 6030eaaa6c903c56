/*
 * Builds a QFilter that requires a property to equal a value.
 */
package kd.drp.mem.common;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class MEMFilterUtil {

    public static QFilter createQFilter(String property, Object value) {
        return new QFilter(property, QCP.equals, value);
    }
}
