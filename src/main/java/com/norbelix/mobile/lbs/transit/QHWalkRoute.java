/*
 * Holds a walking route as a total distance and time plus an ordered list of QHWalkSegment steps.
 * It is parcelled as two floats followed by a typed list.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 换乘步行路线
 */
public class QHWalkRoute implements Parcelable {

    // 交通总时间
    private float travelTime = 0;

    // 交通总距离
    private float distance = 0;

    /**
     * This must already be a list when the Parcel constructor runs, because readTypedList adds the
     * read segments into it.
     */
    private List<QHWalkSegment> segmentList = new ArrayList<QHWalkSegment>();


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

    public List<QHWalkSegment> getSegmentList() {
        return segmentList;
    }

    public void setSegmentList(List<QHWalkSegment> segmentList) {
        this.segmentList = segmentList;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // distance is written before travelTime, the reverse of the field order; the constructor
        // reads in this same order, so both must change together.
        parcel.writeFloat(distance);
        parcel.writeFloat(travelTime);
        parcel.writeTypedList(segmentList);

    }

    public static final Creator<QHWalkRoute> CREATOR = new Creator() {
        public QHWalkRoute createFromParcel(Parcel parcel) {
            return new QHWalkRoute(parcel);
        }

        public QHWalkRoute[] newArray(int i) {
            return new QHWalkRoute[i];
        }
    };


    public QHWalkRoute() {

    }

    private QHWalkRoute(Parcel parcel) {

        distance = parcel.readFloat();
        travelTime = parcel.readFloat();
        parcel.readTypedList(segmentList, QHWalkSegment.CREATOR);

    }

}
