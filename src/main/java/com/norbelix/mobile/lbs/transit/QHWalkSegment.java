/*
 * Describes one step of a walking route: its length and time, text instruction, heading, road
 * name, turn and action strings, and the points it passes. writeToParcel flattens these into a
 * Parcel in a fixed order, which the private constructor reads back. QHWalkRoute keeps these steps
 * in a list and rebuilds them through CREATOR.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 换乘步行方案路段
 */
public class QHWalkSegment implements Parcelable {

    /**
     * 路段长度
     */
    private float distance = 0;

    // 路段时间
    private float travelTime = 0;

    /**
     * 步行指示信息
     */
    private String instruction = "";

    /**
     * 步行初始方向角
     */
    private String orientation = "";

    /**
     * 道路名
     */
    private String roadName = "";

    /**
     * 转弯信息
     */
    private String turn = "";

    /**
     * 道路动作信息
     */
    private String action = "";

    /**
     * 步行路段所经过的点
     */
    private List<LatLng> polyline = new ArrayList<LatLng>();

    public float getTravelTime() {
        return travelTime;
    }

    public void setTravelTime(float travelTime) {
        this.travelTime = travelTime;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public String getTurn() {
        return turn;
    }

    /**
     * Stores its argument in turn despite the parameter's name.
     */
    public void setTurn(String getTurn) {
        this.turn = getTurn;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Returns the stored list itself, so edits through it change this segment and what
     * writeToParcel emits.
     */
    public List<LatLng> getPolyline() {
        return polyline;
    }

    public void setPolyline(List<LatLng> polyline) {
        this.polyline = polyline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public QHWalkSegment() {

    }

    /**
     * Reads two floats, five strings and the point list in the order writeToParcel writes them.
     * polyline is already an empty list from its initializer when readTypedList adds to it.
     */
    private QHWalkSegment(Parcel parcel) {
        distance = parcel.readFloat();
        travelTime = parcel.readFloat();
        instruction = parcel.readString();
        orientation = parcel.readString();
        roadName = parcel.readString();
        turn = parcel.readString();
        action = parcel.readString();
        parcel.readTypedList(polyline, LatLng.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeFloat(distance);
        parcel.writeFloat(travelTime);
        parcel.writeString(instruction);
        parcel.writeString(orientation);
        parcel.writeString(roadName);
        parcel.writeString(turn);
        parcel.writeString(action);
        // writeTypedList writes the point count, then each LatLng's data without a class name, so
        // the reader must pass LatLng.CREATOR.
        parcel.writeTypedList(polyline);

    }

    public static final Creator<QHWalkSegment> CREATOR = new Creator() {
        public QHWalkSegment createFromParcel(Parcel parcel) {
            return new QHWalkSegment(parcel);
        }

        public QHWalkSegment[] newArray(int i) {
            return new QHWalkSegment[i];
        }
    };

}
