/*
 * Moves a date to the first or last millisecond of its day in the default time zone by setting
 * hour, minute, second and millisecond on a Calendar, keeping the date itself.
 */
package kd.drp.mem.common;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * 当天 00:00:00.000
     */
    public static Date getDayFirst(Date date) {
        return dayAt(date, 0, 0, 0, 0);
    }

    /**
     * 当天 23:59:59.999
     */
    public static Date getDayLast(Date date) {
        return dayAt(date, 23, 59, 59, 999);
    }

    /**
     * The caller's Date is left unchanged; the result is a new instance from the Calendar.
     */
    private static Date dayAt(Date date, int hour, int minute, int second, int millisecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }
}
