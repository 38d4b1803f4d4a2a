package com.norbelix.mobile.lbs.navi;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.List;

/**
 * QHNavi路由的范围，用(minLon, minLat, maxLon, maxLat)唯一标识一个矩形范围。
 */
public class QHRouteBound {
    private double minLon = 0;
    private double minLat = 0;
    private double maxLon = 0;
    private double maxLat = 0;

    /**
     * 构造函数
     */
    public QHRouteBound() {

    }

    /**
     * 构造函数
     * @param b
     */
    public QHRouteBound(QHRouteBound b) {
        this.minLon = b.minLon;
        this.minLat = b.minLat;
        this.maxLon = b.maxLon;
        this.maxLat = b.maxLat;
    }

    /**
     * 构造函数
     * @param minLon    左下角经度
     * @param minLat    左下角纬度
     * @param maxLon    右上角经度
     * @param maxLat    右上角维度
     */
    public QHRouteBound(double minLon, double minLat, double maxLon, double maxLat) {
        setBound(minLon, minLat, maxLon, maxLat);
    }

    /**
     * 构造函数
     * @param southwest 左下角点
     * @param northeast 右上角点
     */
    public QHRouteBound(LatLng southwest, LatLng northeast) {
        setBound(southwest, northeast);
    }

    /**
     * 设置左下角和 右上角的经纬度边界
     * @param minLon    左下角经度
     * @param minLat    左下角纬度
     * @param maxLon    右上角经度
     * @param maxLat    右上角纬度
     */
    public void setBound(double minLon, double minLat, double maxLon, double maxLat){
        this.minLon = minLon;
        this.minLat = minLat;
        this.maxLon = maxLon;
        this.maxLat = maxLat;
    }

    /**
     * 设置左下角和 右上角的边界
     * @param southwest 左下角点
     * @param northeast 右上角点
     */
    public void setBound(LatLng southwest, LatLng northeast) {
        setBound(southwest.longitude, southwest.latitude,
                northeast.longitude, northeast.latitude);
    }

    /**
     * 将该范围和另一个范围合并，生成一个新的包含两部分的范围
     * @param b 要合并的范围
     */
    public void union(QHRouteBound b){
        if (b.minLon < this.minLon) {
            this.minLon = b.minLon;
        }

        if (b.minLat < this.minLat) {
            this.minLat = b.minLat;
        }
        if(b.maxLon > this.maxLon){
            this.maxLon = b.maxLon;
        }
        if (b.maxLat > this.maxLat) {
            this.maxLat = b.maxLat;
        }
    }

    /**
     * 获得一系列点的外接矩形，QHRouteBound表示的外接矩形的左下角，右上角，分别表示外接矩形左小右大，下小上大的对角
     * @param shapes    要计算的一系列点
     * @return  实际的矩形
     */
    public static QHRouteBound getBound(List<LatLng> shapes) {
        QHRouteBound routeBound = new QHRouteBound();
        if (shapes == null || shapes.size() <= 0) {
            return routeBound; // 返回空
        }

        LatLng b0 = shapes.get(0);
        routeBound.setBound(b0.longitude, b0.latitude, b0.longitude, b0.latitude);
        for(int i=1;i<shapes.size();i++) {
            LatLng cur = shapes.get(i);
            routeBound.union(cur.longitude, cur.latitude);
        }
        return routeBound;
    }

    //扩展当前矩形区域，以使得(x,y)位于矩形内
    private void union(double x, double y) {
        if (x < this.minLon) {
            this.minLon = x;
        }
        if (y < this.minLat) {
            this.minLat = y;
        }
        if (x > this.maxLon) {
            this.maxLon = x;
        }

        if (y > this.maxLat) {
            this.maxLat = y;
        }
    }

    /**
     * 判断该范围是否和另一个范围相交，及大于0的交集范围
     * @param b 另一个范围
     * @return true/false 是否相交
     */
    public boolean isIntersect(QHRouteBound b) {
        if (maxLon <= b.minLon) {
            return false;
        }
        if (minLon >= b.maxLon) {
            return false;
        }
        if (maxLat <= b.minLat) {
            return false;
        }
        if (minLat >= b.maxLat) {
            return false;
        }
        return true;
    }

    /**
     * 判断范围是否为空
     * @return
     */
    public boolean isEmpty() {
        // Uses the same 1e-6 tolerance on both axes as LatLngBounds. A flat line is not empty.
        return (Math.abs(maxLon - minLon) < 1e-6 && Math.abs(maxLat - minLat) < 1e-6);
    }

    /**
     * 获得范围的左下角
     * @return  该范围的左下角
     */
    public LatLng getLeftBottom() {
        return LatLng.make(minLat, minLon);
    }

    /**
     * 获得范围的右上角
     * @return  该范围的右上角
     */
    public LatLng getRightTop() {
        return LatLng.make(maxLat, maxLon);
    }

    /**
     * 返回最小经度
     * @return
     */
    public double getMinLon() {
        return minLon;
    }

    /**
     * 返回最小纬度
     * @return minLat
     */
    public double getMinLat() {
        return minLat;
    }

    /**
     * 返回最大经度
     * @return
     */
    public double getMaxLon() {
        return maxLon;
    }

    /**
     * 返回最大纬度
     * @return maxLat
     */
    public double getMaxLat() {
        return maxLat;
    }
}
