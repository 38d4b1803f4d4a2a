/*
 * Pairs a route length with a traffic status code; both start at 0 and can be changed through
 * plain setters.
 */
package com.norbelix.mobile.lbs.navi;

/**
 * 实时路况简单状态信息
 *
 */
public class QHNaviTrafficStatus {

    /**
     * 表示路线上某一段的路况可能
     */
    public static  int kTrafficStatusUnknown    = 0;      //未知
    public static  int kTrafficStatusUnBlocked  = 1;      //畅通
    public static  int kTrafficStatusSlow       = 2;      //缓慢
    public static  int kTrafficStatusVerySlow   = 3;      //拥挤
    public static  int kTrafficStatusBlocked    = 4;      //堵塞

    private int  length;        //当前状态的路线长度
    private int trafficStatus;  //路段的拥堵状态，参见kTrafficStatusUnknown等常量

    public QHNaviTrafficStatus() {
        length = 0;
        // 0 matches the starting value of kTrafficStatusUnknown.
        trafficStatus = 0;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getTrafficStatus() {
        return trafficStatus;
    }

    /**
     * The value is stored as given; nothing checks it against the status constants.
     */
    public void setTrafficStatus(int trafficStatus) {
        this.trafficStatus = trafficStatus;
    }
}
