package com.qihoo.activityrecog;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.LocAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place the user enters or leaves (home, office, a parked car, ...). Like QMotionActivity it
 * keeps the address as JSON text and parses it on each getAddress call.
 */
public class QUserPlace implements Parcelable, QDetectedResult {
    public static final int kPlaceUnknown = 0;
    public static final int kPlaceHome = 1;
    public static final int kPlaceOffice = 2;
    public static final int kPlaceSchool = 3;
    public static final int kPlaceParkedCar = 4;
    public static final int kPlaceShopping = 5;
    public static final int kPlaceHospital = 6;
    public static final int kPlaceRailwayStation = 7;
    public static final int kPlaceAirport = 8;
    public static final int kPlaceHotel = 9;
    public static final int kPlaceParkingLot = 10;
    public static final int kPlaceSports = 11;
    public static final int kPlaceAttraction = 12;
    public static final int kPlaceRestaurant = 13;
    public static final int kPlaceBusStation = 14;
    public static final int kPlaceSubwayStation = 15;
    public static final int kPlaceGasStation = 16;
    public static final int kPlaceEntertainment = 17;
    public static final int kPlaceMuseum = 18;
    public static final int kPlaceGovernment = 19;
    public static final int kPlaceSPA = 20;
    public static final int kPlaceCarService = 21;
    public static final int kPlaceBuilding = 22;
    public static final int kPlaceBank = 23;
    public static final int kPlaceAgency = 24;
    public static final int kPlaceLogistics = 25;
    public static final int kPlaceTelecom = 26;

    public static final int kStatusUnknown = 0;
    public static final int kStatusEnter = 1;
    public static final int kStatusExit = 2;

    private static final String[] PLACE_NAMES = {
            "Unknown", "Home", "Office", "School", "ParkedCar", "Shopping", "Hospital",
            "RailwayStation", "Airport", "Hotel", "ParkingLot", "Sports", "Attraction", "Restaurant",
            "BusStation", "SubwayStation", "GasStation", "Entertainment", "Museum", "Government", "SPA",
            "CarService", "Building", "Bank", "Agency", "Logistics", "Telecom"};

    public static final Parcelable.Creator<QUserPlace> CREATOR = new Parcelable.Creator<QUserPlace>() {
        @Override
        public QUserPlace createFromParcel(Parcel parcel) {
            return new QUserPlace(parcel);
        }

        @Override
        public QUserPlace[] newArray(int size) {
            return new QUserPlace[size];
        }
    };

    private int type;
    private int confidence;
    private int status = kStatusUnknown;
    private long time;
    private Location location;
    private String addressJson = "";
    private String indoorLocation = "";
    private String indoorPoi = "";
    private String indoorSceneJson = "";
    private String categorizedApJson = "";
    private long stepsNum;

    public QUserPlace(int type, int confidence, long time, Location location) {
        this.type = type;
        this.confidence = confidence;
        this.time = time;
        this.location = location;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private QUserPlace(Parcel parcel) {
        type = parcel.readInt();
        confidence = parcel.readInt();
        status = parcel.readInt();
        time = parcel.readLong();
        location = parcel.readParcelable(Location.class.getClassLoader());
        addressJson = parcel.readString();
        indoorLocation = parcel.readString();
        indoorPoi = parcel.readString();
        indoorSceneJson = parcel.readString();
        categorizedApJson = parcel.readString();
        stepsNum = parcel.readLong();
    }

    /**
     * Types without a name give "Unknown".
     */
    public static String getPlaceTypeName(int type) {
        return type >= 0 && type < PLACE_NAMES.length ? PLACE_NAMES[type] : PLACE_NAMES[kPlaceUnknown];
    }

    /**
     * Always 1: a place.
     */
    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getConfidence() {
        return confidence;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getAddrJSONString() {
        return addressJson;
    }

    /**
     * Null for a missing or malformed address.
     */
    @Override
    public LocAddress getAddress() {
        if (addressJson == null || addressJson.isEmpty()) {
            return null;
        }
        try {
            return LocAddress.parseJosn(new JSONObject(addressJson));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setAddress(String addressJson) {
        this.addressJson = addressJson;
    }

    public String getIndoorLocation() {
        return indoorLocation;
    }

    public void setIndoorLocation(String indoorLocation) {
        this.indoorLocation = indoorLocation;
    }

    public void setIndoorPOI(String indoorPoi) {
        this.indoorPoi = indoorPoi;
    }

    public void setIndoorScene(String indoorSceneJson) {
        this.indoorSceneJson = indoorSceneJson;
    }

    public void setCategorizedAp(String categorizedApJson) {
        this.categorizedApJson = categorizedApJson;
    }

    @Override
    public long getStepsNum() {
        return stepsNum;
    }

    public void setStepsNum(long stepsNum) {
        this.stepsNum = stepsNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeInt(confidence);
        parcel.writeInt(status);
        parcel.writeLong(time);
        parcel.writeParcelable(location, 0);
        parcel.writeString(addressJson);
        parcel.writeString(indoorLocation);
        parcel.writeString(indoorPoi);
        parcel.writeString(indoorSceneJson);
        parcel.writeString(categorizedApJson);
        parcel.writeLong(stepsNum);
    }
}
