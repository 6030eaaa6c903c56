/*
 * Null-tolerant BigDecimal arithmetic: each operand is first turned into a BigDecimal, with null
 * or blank counted as zero, then added, subtracted, multiplied or divided. Multiply and divide
 * round HALF_UP to the given scale.
 */
package kd.drp.mem.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额计算：空值按 0 计
 */
public class BigDecimalUtil {

    public static BigDecimal addObject(Object a, Object b) {
        return toBigDecimal(a).add(toBigDecimal(b));
    }

    public static BigDecimal subtractObject(Object a, Object b) {
        return toBigDecimal(a).subtract(toBigDecimal(b));
    }

    public static BigDecimal multiplyObject(Object a, Object b, int scale) {
        return toBigDecimal(a).multiply(toBigDecimal(b)).setScale(scale, RoundingMode.HALF_UP);
    }

    /**
     * A zero or empty divisor throws ArithmeticException; e.g. 2 / 3 at scale 2 gives 0.67.
     */
    public static BigDecimal divideObject(Object a, Object b, int scale) {
        return toBigDecimal(a).divide(toBigDecimal(b), scale, RoundingMode.HALF_UP);
    }

    /**
     * Other values go through toString, so Integer 3 becomes 3 and " 2.5 " becomes 2.5; text that
     * is not a number throws NumberFormatException.
     */
    private static BigDecimal toBigDecimal(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
    }
}
