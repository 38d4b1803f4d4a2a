/*
 * Holds one leg of a transit plan: an entrance and exit point with their names, a walking part, a
 * driving part and an ordered list of bus or subway rides, each a nested Parcelable so a whole
 * segment can be passed between Android components. Every field starts non-null, with (0, 0)
 * points, empty strings, empty lists and fresh nested objects, so a new segment can be read
 * without null checks until a setter stores null. Each type's writeToParcel emits its fields in a
 * fixed order, and its private Parcel constructor reads them back in that same order. The nesting
 * runs through writeParcelable and writeTypedList into QHTransitStation, QHWalkRoute and the
 * nested item types.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 换乘方案分段
 * 包括换乘方案分段的起终点、换乘路段、步行路段、驾车路段
 */
public class QHTransitSegment implements Parcelable {
    /**
     * 公交
     */
    public static final int kTransitTypeBus = 0;
    /**
     * 地铁
     */
    public static final int kTransitTypeSubway = 1;
    /**
     * 步行
     */
    public static final int kTransitTypeWalking = 2;

    /**
     * Defaulting to (0, 0) instead of null keeps the getter non-null, but a caller cannot tell an
     * unset point from a real point at those coordinates.
     */
    private LatLng entrancePoint = new LatLng(0, 0);

    private String entranceName = "";

    private LatLng exitPoint = new LatLng(0, 0);

    private String exitName = "";

    private QHWalkItem walk = new QHWalkItem();

    private QHDrivingItem drivingItem = new QHDrivingItem();

    /**
     * The field initializer matters: the Parcel constructor calls readTypedList, which adds into
     * an existing list rather than creating one, and initializers run before the constructor body.
     */
    private List<QHTransitItem> transit = new ArrayList<QHTransitItem>();

    public LatLng getEntrancePoint() {
        return entrancePoint;
    }

    public void setEntrancePoint(LatLng entrancePoint) {
        this.entrancePoint = entrancePoint;
    }

    /**
     * These read and write the entranceName field despite the spelling, and callers must use the
     * names as spelled.
     */
    public String getEntraceName() {
        return entranceName;
    }

    public void setEntraceName(String entraceName) {
        this.entranceName = entraceName;
    }

    public LatLng getExitPoint() {
        return exitPoint;
    }

    public void setExitPoint(LatLng exitPoint) {
        this.exitPoint = exitPoint;
    }

    public String getExitName() {
        return exitName;
    }

    public void setExitName(String exitName) {
        this.exitName = exitName;
    }

    /**
     * Returns the stored list itself, so adding or removing rides through it changes this segment
     * and what writeToParcel later emits.
     */
    public List<QHTransitItem> getTransit() {
        return transit;
    }

    public void setTransit(List<QHTransitItem> transit) {
        this.transit = transit;
    }

    public QHWalkItem getWalk() {
        return walk;
    }

    public void setWalk(QHWalkItem walk) {
        this.walk = walk;
    }

    public QHDrivingItem getDrivingItem() {
        return drivingItem;
    }

    public void setDrivingItem(QHDrivingItem drivingItem) {
        this.drivingItem = drivingItem;
    }

    /**
     * The walking part of a segment: a start point, an end point and a QHWalkRoute with the
     * distance, time and steps, parcelled as three nested values in that order.
     */
    public static class QHWalkItem implements Parcelable {
        private LatLng start = new LatLng(0, 0);
        private LatLng end = new LatLng(0, 0);
        private QHWalkRoute walkRoute = new QHWalkRoute();

        public QHWalkItem() {
        }

        public LatLng getStart() {
            return start;
        }

        public void setStart(LatLng start) {
            this.start = start;
        }

        public LatLng getEnd() {
            return end;
        }

        public void setEnd(LatLng end) {
            this.end = end;
        }

        public QHWalkRoute getWalkRoute() {
            return walkRoute;
        }

        public void setWalkRoute(QHWalkRoute walkRoute) {
            this.walkRoute = walkRoute;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // writeParcelable records each object's class name before its data so the reader can
            // find the right CREATOR; a null field is written as a null marker and comes back as
            // null.
            parcel.writeParcelable(start, 0);
            parcel.writeParcelable(end, 0);
            parcel.writeParcelable(walkRoute, 0);
        }

        public static final Creator<QHWalkItem> CREATOR = new Creator() {
            public QHWalkItem createFromParcel(Parcel parcel) {
                return new QHWalkItem(parcel);
            }

            public QHWalkItem[] newArray(int i) {
                return new QHWalkItem[i];
            }
        };

        /**
         * Reads start, end and walkRoute in the order writeToParcel wrote them, and the class
         * loader argument resolves the class name stored with each value.
         */
        private QHWalkItem(Parcel parcel) {
            start = parcel.readParcelable(LatLng.class.getClassLoader());
            end = parcel.readParcelable(LatLng.class.getClassLoader());
            walkRoute = parcel.readParcelable(LatLng.class.getClassLoader());
        }
    }

    /**
     * One bus or subway ride in a segment, with time, distance, fare, name, id, type string, start
     * and end times, departure and arrival stations, the stations passed and the drawn polyline.
     */
    public static class QHTransitItem implements Parcelable {
        // 交通总时间
        private float travelTime = 0;
        // 交通总距离
        private float distance = 0;
        // 该路段的polyline点列表
        private List<LatLng> polyline = new ArrayList<LatLng>();
        // 起始站
        private QHTransitStation departureStation = new QHTransitStation();
        // 终点站
        private QHTransitStation arrivalStation = new QHTransitStation();
        // 站点数
        private int passStationNum = 0;
        // 途经站列表
        private List<QHTransitStation> passStations = new ArrayList<QHTransitStation>();
        // 路段名
        private String name = "";
        // 公交票价
        private float transitCost = 0;
        // 路段id
        private String transitId = "";
        // 路段类型(公交or地铁)
        private String transitType = "";
        // 发车时间
        private Date startTime = new Date();
        // 到站时间
        private Date endTime = new Date();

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

        public List<LatLng> getPolyline() {
            return polyline;
        }

        public void setPolyline(List<LatLng> polyline) {
            this.polyline = polyline;
        }

        public QHTransitStation getDepartureStation() {
            return departureStation;
        }

        public void setDepartureStation(QHTransitStation departureStation) {
            this.departureStation = departureStation;
        }

        public QHTransitStation getArrivalStation() {
            return arrivalStation;
        }

        public void setArrivalStation(QHTransitStation arrivalStation) {
            this.arrivalStation = arrivalStation;
        }

        /**
         * Returns the stored count, which setPassStationNum sets apart from passStations, so
         * nothing here keeps it equal to the list's size.
         */
        public int getPassStationNum() {
            return passStationNum;
        }

        public void setPassStationNum(int passStationNum) {
            this.passStationNum = passStationNum;
        }

        public List<QHTransitStation> getPassStations() {
            return passStations;
        }

        public void setPassStations(List<QHTransitStation> passStations) {
            this.passStations = passStations;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public float getTransitCost() {
            return transitCost;
        }

        public void setTransitCost(float transitCost) {
            this.transitCost = transitCost;
        }

        public String getTransitId() {
            return transitId;
        }

        public void setTransitId(String transitId) {
            this.transitId = transitId;
        }

        public String getTransitType() {
            return transitType;
        }

        public void setTransitType(String transitType) {
            this.transitType = transitType;
        }

        /**
         * Returns the stored Date object, which is mutable, so changing it through this reference
         * changes this item.
         */
        public Date getStartTime() {
            return startTime;
        }

        public void setStartTime(Date startTime) {
            this.startTime = startTime;
        }

        public Date getEndTime() {
            return endTime;
        }

        public void setEndTime(Date endTime) {
            this.endTime = endTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The order is three floats, three strings, two dates, two stations, the count, then
            // the two lists, and the Parcel constructor must match it exactly because a Parcel
            // holds values by position only.
            parcel.writeFloat(travelTime);
            parcel.writeFloat(distance);
            parcel.writeFloat(transitCost);
            parcel.writeString(name);
            parcel.writeString(transitId);
            parcel.writeString(transitType);
            // writeSerializable stores each Date through Java serialization, keeping its
            // millisecond value, and the constructor casts the result back to Date.
            parcel.writeSerializable(startTime);
            parcel.writeSerializable(endTime);
            parcel.writeParcelable(departureStation, 0);
            parcel.writeParcelable(arrivalStation, 0);
            parcel.writeInt(passStationNum);
            // writeTypedList writes the list size and then each element's data without class
            // names, so reading needs the element type's CREATOR, which the constructor passes in.
            parcel.writeTypedList(passStations);
            parcel.writeTypedList(polyline);
        }

        public static final Creator<QHTransitItem> CREATOR = new Creator() {
            public QHTransitItem createFromParcel(Parcel parcel) {
                return new QHTransitItem(parcel);
            }

            public QHTransitItem[] newArray(int i) {
                return new QHTransitItem[i];
            }
        };

        /**
         * Mirrors writeToParcel value for value: reading a float where a string was written would
         * shift every later read.
         */
        private QHTransitItem(Parcel parcel) {
            travelTime = parcel.readFloat();
            distance = parcel.readFloat();
            transitCost = parcel.readFloat();
            name = parcel.readString();
            transitId = parcel.readString();
            transitType = parcel.readString();
            startTime = (Date) parcel.readSerializable();
            endTime = (Date) parcel.readSerializable();
            departureStation = parcel.readParcelable(QHTransitStation.class.getClassLoader());
            arrivalStation = parcel.readParcelable(QHTransitStation.class.getClassLoader());
            passStationNum = parcel.readInt();
            // passStations and polyline are already empty lists from their initializers, and
            // readTypedList adds the read elements into them.
            parcel.readTypedList(passStations, QHTransitStation.CREATOR);
            parcel.readTypedList(polyline, LatLng.CREATOR);

        }

        /**
         * A no-argument item has zero time, distance and fare, empty strings and lists, and start
         * and end times both set to the moment it was constructed.
         */
        public QHTransitItem() {

        }
    }

    /**
     * The driving part of a segment: start and end points and a QHDrivingRoute, parcelled the same
     * way as QHWalkItem, as three nested values in a fixed order.
     */
    public static class QHDrivingItem implements Parcelable {

        private LatLng start = new LatLng(0, 0);

        private LatLng end = new LatLng(0, 0);

        private QHDrivingRoute drivingRoute = new QHDrivingRoute();

        public LatLng getStart() {
            return start;
        }

        public void setStart(LatLng start) {
            this.start = start;
        }

        public LatLng getEnd() {
            return end;
        }

        public void setEnd(LatLng end) {
            this.end = end;
        }

        public QHDrivingRoute getDrivingRoute() {
            return drivingRoute;
        }

        public void setDrivingRoute(QHDrivingRoute drivingRoute) {
            this.drivingRoute = drivingRoute;
        }

        public static final Creator<QHDrivingItem> CREATOR = new Creator<QHDrivingItem>() {
            @Override
            public QHDrivingItem createFromParcel(Parcel source) {
                return new QHDrivingItem(source);
            }

            @Override
            public QHDrivingItem[] newArray(int size) {
                return new QHDrivingItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(start, 0);
            dest.writeParcelable(end, 0);
            dest.writeParcelable(drivingRoute, 0);
        }

        private QHDrivingItem(Parcel in) {
            this.start = in.readParcelable(LatLng.class.getClassLoader());
            this.end = in.readParcelable(LatLng.class.getClassLoader());
            this.drivingRoute = in.readParcelable(LatLng.class.getClassLoader());
        }

        public QHDrivingItem() {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is entrance point, entrance name, exit point, exit name, walk, transit list, then
     * driving item; nested writes put their own fields inline, so the whole tree becomes one flat
     * parcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeParcelable(entrancePoint, 0);
        parcel.writeString(entranceName);
        parcel.writeParcelable(exitPoint, 0);
        parcel.writeString(exitName);
        parcel.writeParcelable(walk, 0);
        parcel.writeTypedList(transit);
        parcel.writeParcelable(drivingItem, 0);

    }

    /**
     * The platform finds this static field by name when readParcelable meets a QHTransitSegment
     * class name; newArray sizes arrays for typed-array reads.
     */
    public static final Creator<QHTransitSegment> CREATOR = new Creator() {
        public QHTransitSegment createFromParcel(Parcel parcel) {
            return new QHTransitSegment(parcel);
        }

        public QHTransitSegment[] newArray(int i) {
            return new QHTransitSegment[i];
        }
    };


    public QHTransitSegment() {

    }

    /**
     * Reads back in write order; the transit list passes QHTransitItem.CREATOR directly because a
     * typed list carries no class names.
     */
    private QHTransitSegment(Parcel parcel) {

        entrancePoint = parcel.readParcelable(LatLng.class.getClassLoader());
        entranceName = parcel.readString();
        exitPoint = parcel.readParcelable(LatLng.class.getClassLoader());
        exitName = parcel.readString();
        walk = parcel.readParcelable(QHWalkItem.class.getClassLoader());
        parcel.readTypedList(transit, QHTransitItem.CREATOR);
        drivingItem = parcel.readParcelable(QHDrivingItem.class.getClassLoader());
    }
}
