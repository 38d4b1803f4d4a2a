/*
 * Describes one route segment: guidance attributes, distance, road names and a list of polyline
 * points. Segments are filled through setAttrs and setShapes, duplicated by the copy constructor,
 * and sent across processes through writeToParcel and CREATOR. CREATOR must read the fields in
 * exactly the order writeToParcel writes them.
 */
package com.norbelix.mobile.lbs.navi;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * QHNavi路由的分段，包括出行方式，导航状态，路况信息，路段名称，折线点串信息等。
 * <p>
 * QHRouteSegment对象在QHNavi搜索返回的路线上保存。
 *
 */
public class QHRouteSegment implements Parcelable {
    private int priority = 0;   //当前坐标串的优先级
    private int guideType = 0;  //路线引导类型
    private int turnType = 0;   //路线转向方式(左转,右转...)
    private int roundaboutOutlet = 0;   //环岛第n条出口
    private int redLightNum = 0;    //分段路线的红绿灯个数
    private int distance = 0;              //分段长度，单位m
    private String curRoadName = "";		  //本段路名
    private String nextRoadName = "";		  //下段路名

    /**
     * Created non-null so setShapes and CREATOR can append to it without a check.
     */
    private ArrayList<LatLng> shapes = new ArrayList<LatLng>(); //折线点

    /**
     * 构造函数
     */
    public QHRouteSegment(){

    }

    /**
     * 构造函数
     * @param seg
     */
    public QHRouteSegment(QHRouteSegment seg) {
        this.priority = seg.priority;
        this.guideType = seg.guideType;
        this.turnType = seg.turnType;
        this.roundaboutOutlet = seg.roundaboutOutlet;
        this.redLightNum = seg.redLightNum;
        this.distance = seg.distance;
        // The road-name strings are shared, which is harmless because Java strings cannot be
        // changed.
        this.curRoadName = seg.curRoadName;
        this.nextRoadName = seg.nextRoadName;
        // The shapes list is copied, so setShapes on either segment appends only to that segment.
        this.shapes = new ArrayList<LatLng>(seg.shapes);
    }

    /**
     * 返回该分段数据的优先级信息
     * @return priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 返回该分段的引导类型
     * @return guideType
     */
    public int getGuideType() {
        return guideType;
    }

    /**
     * 返回该分段的转向类型
     * @return turnType
     */
    public int getTurnType() {
        return turnType;
    }

    /**
     * 返回环岛第n个出口
     * @return roundaboutOutlet
     */
    public int getRoundaboutOutlet() {
        return roundaboutOutlet;
    }

    /**
     * 返回该分段中的红绿灯数
     * @return redLightNum
     */
    public int getRedLightNum() {
        return redLightNum;
    }

    /**
     * 返回该分段的长度，单位为米
     * @return distance
     */
    public int getDistance() {
        return distance;
    }

    /**
     * 该分段所在的路名
     * @return curRoadName
     */
    public String getCurRoadName() {
        return curRoadName;
    }

    /**
     * 该分段下一段路的路名
     * @return nextRoadName
     */
    public String getNextRoadName() {
        return nextRoadName;
    }

    /**
     * 返回该分段的路线
     * @return shapes
     */
    public List<LatLng> getShapes() {
        // Returns the live internal list, so changes made by a caller alter this segment.
        return shapes;
    }

    /**
     * 设置该分段的长度，单位为米
     * @param distance
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * 设置该分段的属性
     * @param priority
     * @param guideType
     * @param turnType
     * @param roundaboutOutlet
     * @param redLightNum
     * @param distance
     * @param curRoadName
     * @param nextRoadName
     */
    public void setAttrs(int priority, int guideType, int turnType, int roundaboutOutlet, int redLightNum,
                         int distance, String curRoadName, String nextRoadName) {
        // Overwrites every scalar attribute but leaves the point list unchanged.
        this.priority = priority;
        this.guideType = guideType;
        this.turnType = turnType;
        this.roundaboutOutlet = roundaboutOutlet;
        this.redLightNum = redLightNum;
        this.distance = distance;
        this.curRoadName = curRoadName;
        this.nextRoadName = nextRoadName;
    }

    /**
     * 设置该分段的路线
     * @param shapes
     */
    public void setShapes(double[] shapes) {
        //坐标2个值一组，经度在前，纬度在后
        int coordNum = shapes.length / 2;
        // Pairs are read as longitude then latitude and passed to LatLng latitude first. Example:
        // {116.3, 39.9, 116.4, 40.0} adds (39.9, 116.3) and (40.0, 116.4); with an odd length the
        // last value is dropped by the integer division. Points are appended, so a second call
        // extends the list instead of replacing it.
        for(int i=0;i<coordNum;i++) {
            LatLng ll = new LatLng(shapes[i * 2 + 1], shapes[i * 2]);
            this.shapes.add(ll);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // This order must match the reads in createFromParcel one for one, or every later field is
        // read from the wrong position.
        dest.writeInt(priority);
        dest.writeInt(guideType);
        dest.writeInt(turnType);
        dest.writeInt(roundaboutOutlet);
        dest.writeInt(redLightNum);
        dest.writeInt(distance);
        dest.writeString(curRoadName);
        dest.writeString(nextRoadName);
        dest.writeTypedList(shapes);
    }

    /**
     * A raw Creator is used, so createFromParcel and newArray are declared with Object types.
     */
    public static final Parcelable.Creator<QHRouteSegment> CREATOR=new Parcelable.Creator(){
        @Override
        public Object createFromParcel(Parcel source) {
            QHRouteSegment seg=new QHRouteSegment();
            seg.priority = source.readInt();
            seg.guideType = source.readInt();
            seg.turnType = source.readInt();
            seg.roundaboutOutlet = source.readInt();
            seg.redLightNum = source.readInt();
            seg.distance = source.readInt();
            seg.curRoadName = source.readString();
            seg.nextRoadName = source.readString();
            // readTypedList fills seg.shapes, which starts empty in a new segment.
            source.readTypedList(seg.shapes, LatLng.CREATOR);
            return seg;
        }

        @Override
        public Object[] newArray(int size) {
            return new QHRouteSegment[size];
        }
    };
}
