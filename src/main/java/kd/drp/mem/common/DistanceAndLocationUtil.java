/*
 * Computes the great-circle distance between two points by the haversine formula on a sphere of
 * radius 6371 km. The result is returned as text rounded HALF_UP to two decimals with a km suffix.
 */
package kd.drp.mem.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DistanceAndLocationUtil {

    private static final double EARTH_RADIUS_KM = 6371;

    /**
     * 两个经纬度之间的球面距离（haversine），如 "3.21km"
     */
    public static String getDistance(String lng1, String lat1, String lng2, String lat2) {
        // Arguments are longitude first, then latitude, as decimal-degree strings; one degree of
        // longitude on the equator gives 111.19km.
        double latitude1 = Math.toRadians(Double.parseDouble(lat1));
        double latitude2 = Math.toRadians(Double.parseDouble(lat2));
        double dLatitude = latitude2 - latitude1;
        double dLongitude = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
        double h = Math.pow(Math.sin(dLatitude / 2), 2) + Math.cos(latitude1) * Math.cos(latitude2) * Math.pow(Math.sin(dLongitude / 2), 2);
        double km = 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
        return BigDecimal.valueOf(km).setScale(2, RoundingMode.HALF_UP).toPlainString() + "km";
    }
}
