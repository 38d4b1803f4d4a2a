/*
 * Describes one bus or subway stop, with its id, name, position and a distance to arrival, all
 * with non-null defaults. writeToParcel flattens these into a Parcel in a fixed order, and the
 * private Parcel constructor reads them back the same way.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

/**
 * 换乘路段中的公交站或地铁站信息
 */
public class QHTransitStation  implements Parcelable {

    //站id
    private String stationId = "";

    //站名
    private String stationName = "";

    /**
     * Starts at (0, 0) rather than null, so getStationPoint returns null only after
     * setStationPoint stores null.
     */
    private LatLng stationPoint = new LatLng(0,0);

    //距离目的地
    private float distanceToArrival = 0;

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public LatLng getStationPoint() {
        return stationPoint;
    }

    public void setStationPoint(LatLng stationPoint) {
        this.stationPoint = stationPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // The order id, name, point, distance must match the parcel constructor below. Strings and
        // parcelables carry no names, so a swap would shift the reads.
        parcel.writeString(stationId);
        parcel.writeString(stationName);
        // writeParcelable puts the LatLng class name ahead of its data, and the constructor passes
        // LatLng's class loader to resolve it.
        parcel.writeParcelable(stationPoint, 0);
        parcel.writeFloat(distanceToArrival);

    }

    /**
     * QHTransitItem passes this to readTypedList to rebuild its passed stations, and
     * readParcelable finds it for the departure and arrival stations.
     */
    public static final Creator<QHTransitStation> CREATOR = new Creator() {
        public QHTransitStation createFromParcel(Parcel parcel) {
            return new QHTransitStation(parcel);
        }

        public QHTransitStation[] newArray(int i) {
            return new QHTransitStation[i];
        }
    };


    private QHTransitStation(Parcel parcel) {

        // Reads in the order writeToParcel wrote: stationId, stationName, stationPoint, distanceToArrival.
        stationId = parcel.readString();
        stationName = parcel.readString();
        stationPoint = parcel.readParcelable(LatLng.class.getClassLoader());
        distanceToArrival = parcel.readFloat();

    }

    public QHTransitStation() {

    }

    public float getDistanceToArrival() {
        return distanceToArrival;
    }

    public void setDistanceToArrival(float distanceToArrival) {
        this.distanceToArrival = distanceToArrival;
    }
}
