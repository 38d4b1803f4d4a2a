/*
 * Holds one map-matched vehicle position: match state, matched segment index, coordinates, heading
 * and speed. The package-private constructor sets every field, and the class only offers getters
 * afterwards.
 */
package com.norbelix.mobile.lbs.navi;

/**
 * 导航匹配位置点
 *
 */
public class QHNaviLocation {
    /**
     * 未匹配
     */
    public static final int kUnmatched  = 0;
    /**
     * 不稳定，刚匹配上
     */
    public static final int kUnsteady   = 1;
    /**
     * 已经稳定匹配的车
     */
    public static final int kMatched    = 2;

    /**
     * The field defaults never show, because the sole constructor assigns every field.
     */
    private int matchState = kUnmatched; // 匹配状态，参见kUnmatched等常量
    private int matchedSeg = -1; //!如果是成功匹配，则匹配的索引号
    private double lon = 0;       // !经度
    private double lat = 0;       // !纬度
    private float bearing = 0;   //！航向角
    /**
     * A speed of 0 means no valid value, not a stopped vehicle.
     */
    private float speed = 0f;     //！车辆当前速度，为0表示无效值，单位km/h

    /**
     * Longitude comes before latitude in the arguments; swapping them at a call site compiles
     * silently.
     */
    QHNaviLocation(int matchState, int matchedSeg, double lon, double lat, float bearing, float speed) {
        this.matchState = matchState;
        this.matchedSeg = matchedSeg;
        this.lon = lon;
        this.lat = lat;
        this.bearing = bearing;
        this.speed = speed;
    }

    /**
     * 返回车匹配状态
     * 0 未匹配；1 不稳定，刚匹配上；2 已经稳定匹配的车
     * @return
     */
    public int getMatchState() {
        return matchState;
    }

    /**
     * 返回匹配的道路索引
     * @return
     */
    public int getMatchedSeg() {
        return matchedSeg;
    }

    /**
     * 返回经度
     * @return
     */
    public double getLon() {
        return lon;
    }

    /**
     * 返回纬度
     * @return
     */
    public double getLat() {
        return lat;
    }

    /**
     * 返回航向角
     * @return
     */
    public float getBearing() {
        return bearing;
    }

    /**
     * 返回车辆当前速度，为0表示无效值，单位km/h
     * @return
     */
    public float getSpeed() {
        return speed;
    }
}
