/*
 * Distance helpers: haversine great-circle distance in metres on a sphere of radius R, and a
 * Chinese text form of a metre count.
 */
package com.norbelix.mobile.lbs.aitraffic.utils;

public class GeoUtils {

    /**
     * 地球半径, 单位是meter.
     */
    public static int R = 6378137;

    /**
     * 根据经纬度用haversine公式计算，返回值为两个位置的球面距离，单位：米
     */
    public static double distHaversineRAD(double x1, double y1, double x2,
                                          double y2) {
        // The y arguments are latitudes and the x arguments longitudes, since the cosine factor
        // uses y.
        y1 = Math.toRadians(y1);
        x1 = Math.toRadians(x1);
        y2 = Math.toRadians(y2);
        x2 = Math.toRadians(x2);
        double hsinX = Math.sin((y1 - y2) * 0.5);
        double hsinY = Math.sin((x1 - x2) * 0.5);
        double a = hsinX * hsinX + Math.cos(y1) * Math.cos(y2) * hsinY * hsinY;
        // Example: one degree of latitude is 0.017453 rad, times 6378137, about 111319 m.
        return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * R;
    }


    public static String getDistInstr(int dist) {
        if (dist < 1000) {
            return dist + "米";
        } else {
            int km = dist / 1000;
            String result = "";
            // Keeps only the hundreds digit, truncating: 1250 gives "1.2公里" and 1999 gives
            // "1.9公里"; below 1000, e.g. 999, gives "999米".
            int metre = dist % 1000 / 100;
            result = km + "." + metre + "公里";
            return result;
        }
    }
}
