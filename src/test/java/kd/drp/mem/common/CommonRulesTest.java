/*
 * Checks the shared arithmetic, date and distance helpers against fixed inputs with JUnit.
 */
package kd.drp.mem.common;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class CommonRulesTest {

    @Test
    public void bigDecimalUtilCountsNullAndBlankAsZeroAndRoundsHalfUp() {
        assertEquals(new BigDecimal("2.5"), BigDecimalUtil.addObject(null, "2.5"));
        assertEquals(new BigDecimal("-3"), BigDecimalUtil.subtractObject(" ", 3));
        // 1.005 × 1 = 1.005 rounds HALF_UP to 1.01 at scale 2; a null factor gives zero at scale
        // 2, that is 0.00.
        assertEquals(new BigDecimal("1.01"), BigDecimalUtil.multiplyObject("1.005", 1, 2));
        assertEquals(new BigDecimal("0.00"), BigDecimalUtil.multiplyObject(null, new BigDecimal("7"), 2));
        // 2 / 3 = 0.666… rounds up to 0.67.
        assertEquals(new BigDecimal("0.67"), BigDecimalUtil.divideObject(2, "3", 2));
    }

    @Test
    public void dateUtilGivesTheFirstAndLastInstantOfTheDay() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Both sides format in the default time zone, so the expected text is today's date with
        // the fixed time.
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(now);
        assertEquals(day + " 00:00:00.000", format.format(DateUtil.getDayFirst(now)));
        assertEquals(day + " 23:59:59.999", format.format(DateUtil.getDayLast(now)));
    }

    @Test
    public void distanceIsTheGreatCircleInKilometres() {
        // One degree of longitude on the equator is 6371 × π / 180 = 111.1949… km, printed as
        // 111.19km; identical points give 0.00km.
        assertEquals("111.19km", DistanceAndLocationUtil.getDistance("0", "0", "1", "0"));
        assertEquals("0.00km", DistanceAndLocationUtil.getDistance("114.05", "22.54", "114.05", "22.54"));
    }
}
