/*
 * Represents one detected motion activity: a type code with confidence, status and timestamp, an
 * optional Location, a step count, and address, indoor-scene and access-point data kept as raw
 * JSON strings. The JSON is parsed on demand: getAddress, getIndoorScene and getCategorizedAp each
 * build a new object from the stored string on every call and return null when the string is null,
 * empty or invalid JSON. writeToParcel and the Parcel constructor move ten fields in a fixed order
 * that must stay in step; categorizedApJson is not among them, while the copy constructor carries
 * every field. getActivityName turns type codes into English labels through a static map that is
 * filled on first use.
 */
package com.qihoo.activityrecog;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.indoor.IndoorScene;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QMotionActivity implements Parcelable, QDetectedResult {
    public static final int kActivityAsleep = 20;
    public static final int kActivityAutoMotive = 7;
    public static final int kActivityAwake = 21;
    public static final int kActivityCycling = 5;
    public static final int kActivityDriving = 6;
    public static final int kActivityOther = 15;
    public static final int kActivityRunning = 4;
    public static final int kActivityStill = 1;
    public static final int kActivityUnknown = 0;
    public static final int kActivityWalking = 3;

    /**
     * Created empty by the static block and filled on the first getActivityName(int) call; it is
     * only touched inside that synchronized method.
     */
    private static HashMap activityNames;
    public static final Parcelable.Creator CREATOR = new MotionActivityCreator();
    /**
     * The JSON string fields are stored unchecked by their setters; parsing happens only in the
     * matching getters.
     */
    private String addressJson;
    private String categorizedApJson;
    private int confidence;
    private String indoorLocation;
    private String indoorPoi;
    private String indoorSceneJson;
    private Location location;
    /**
     * No setter exists for status; only the Parcel and copy constructors change it from 0.
     */
    private int status;
    private long stepsNum;
    private long time;
    private int type;

    static {
        activityNames = new HashMap();
    }

    /**
     * Type Unknown with confidence 0, stamped with the current wall-clock time in milliseconds.
     */
    public QMotionActivity() {
        this.addressJson = "";
        this.indoorLocation = "";
        this.indoorPoi = "";
        this.indoorSceneJson = "";
        this.categorizedApJson = "";
        this.type = kActivityUnknown;
        this.confidence = 0;
        this.status = 0;
        this.time = 0;
        this.location = null;
        this.stepsNum = 0;
        this.time = System.currentTimeMillis();
    }

    /**
     * i is the type code, i2 the confidence and j the timestamp.
     */
    public QMotionActivity(int i, int i2, long j) {
        this.addressJson = "";
        this.indoorLocation = "";
        this.indoorPoi = "";
        this.indoorSceneJson = "";
        this.categorizedApJson = "";
        this.type = kActivityUnknown;
        this.confidence = 0;
        this.status = 0;
        this.time = 0;
        this.location = null;
        this.stepsNum = 0;
        this.type = i;
        this.confidence = i2;
        this.time = j;
    }

    public QMotionActivity(int i, int i2, long j, Location location) {
        this.addressJson = "";
        this.indoorLocation = "";
        this.indoorPoi = "";
        this.indoorSceneJson = "";
        this.categorizedApJson = "";
        this.type = kActivityUnknown;
        this.confidence = 0;
        this.status = 0;
        this.time = 0;
        this.location = null;
        this.stepsNum = 0;
        this.type = i;
        this.confidence = i2;
        this.time = j;
        this.location = location;
    }

    /**
     * str is the address JSON, str2 the indoor location and str3 the indoor POI; the indoor scene
     * and AP strings stay empty.
     */
    public QMotionActivity(int i, int i2, long j, Location location, String str, String str2, String str3) {
        this.addressJson = "";
        this.indoorLocation = "";
        this.indoorPoi = "";
        this.indoorSceneJson = "";
        this.categorizedApJson = "";
        this.type = kActivityUnknown;
        this.confidence = 0;
        this.status = 0;
        this.time = 0;
        this.location = null;
        this.stepsNum = 0;
        this.type = i;
        this.confidence = i2;
        this.time = j;
        this.location = location;
        this.addressJson = str;
        this.indoorLocation = str2;
        this.indoorPoi = str3;
    }

    /**
     * Reads in exactly the order writeToParcel writes; categorizedApJson is never read, so it
     * keeps its empty default.
     */
    private QMotionActivity(Parcel parcel) {
        this.addressJson = "";
        this.indoorLocation = "";
        this.indoorPoi = "";
        this.indoorSceneJson = "";
        this.categorizedApJson = "";
        this.type = kActivityUnknown;
        this.confidence = 0;
        this.status = 0;
        this.time = 0;
        this.location = null;
        this.stepsNum = 0;
        this.type = parcel.readInt();
        this.confidence = parcel.readInt();
        this.status = parcel.readInt();
        this.time = parcel.readLong();
        this.location = (Location) parcel.readParcelable(Location.class.getClassLoader());
        this.addressJson = parcel.readString();
        this.indoorLocation = parcel.readString();
        this.indoorPoi = parcel.readString();
        this.indoorSceneJson = parcel.readString();
        this.stepsNum = parcel.readLong();
    }

    /**
     * The byte argument is ignored; it only gives this package-visible overload a different
     * signature from the private constructor.
     */
    QMotionActivity(Parcel parcel, byte b) {
        this(parcel);
    }

    /**
     * Field-by-field copy; the Location reference is shared, so changes to that Location object
     * show through both instances.
     */
    public QMotionActivity(QMotionActivity qMotionActivity) {
        this.addressJson = "";
        this.indoorLocation = "";
        this.indoorPoi = "";
        this.indoorSceneJson = "";
        this.categorizedApJson = "";
        this.type = kActivityUnknown;
        this.confidence = 0;
        this.status = 0;
        this.time = 0;
        this.location = null;
        this.stepsNum = 0;
        this.type = qMotionActivity.type;
        this.confidence = qMotionActivity.confidence;
        this.status = qMotionActivity.status;
        this.time = qMotionActivity.time;
        this.location = qMotionActivity.location;
        this.addressJson = qMotionActivity.addressJson;
        this.indoorLocation = qMotionActivity.indoorLocation;
        this.indoorPoi = qMotionActivity.indoorPoi;
        this.indoorSceneJson = qMotionActivity.indoorSceneJson;
        this.categorizedApJson = qMotionActivity.categorizedApJson;
        this.stepsNum = qMotionActivity.stepsNum;
    }

    /**
     * Synchronized so the one-time fill cannot interleave with another thread's lookup. Codes with
     * no entry map to "Unknown". Example: 6 gives "Driving" and 2 gives "Unknown".
     */
    public static synchronized String getActivityName(int i) {
        if (activityNames.isEmpty()) {
            activityNames.put(kActivityUnknown, "Unknown");
            activityNames.put(kActivityStill, "Still");
            activityNames.put(kActivityWalking, "Walking");
            activityNames.put(kActivityRunning, "Running");
            activityNames.put(kActivityCycling, "Cycling");
            activityNames.put(kActivityDriving, "Driving");
            activityNames.put(kActivityAutoMotive, "AutoMotive");
            activityNames.put(kActivityOther, "Other");
            activityNames.put(kActivityAsleep, "Asleep");
            activityNames.put(kActivityAwake, "Awake");
        }
        return activityNames.containsKey(i) ? (String) activityNames.get(i) : "Unknown";
    }

    public int describeContents() {
        return 0;
    }

    public String getActivityName() {
        return getActivityName(this.type);
    }

    public String getAddrJSONString() {
        return this.addressJson;
    }

    /**
     * Returns null when no address JSON is stored or it fails to parse; the parse error's stack
     * trace is printed and not rethrown.
     */
    public LocAddress getAddress() {
        if (this.addressJson == null || this.addressJson.isEmpty()) {
            return null;
        }
        try {
            return LocAddress.parseJosn(new JSONObject(this.addressJson));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the stored JSON array through ApRecord.parseApList; null and empty strings and parse
     * errors all give null.
     */
    public ArrayList getCategorizedAp() {
        if (this.categorizedApJson == null || this.categorizedApJson.isEmpty()) {
            return null;
        }
        try {
            return ApRecord.parseApList(new JSONArray(this.categorizedApJson));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0 regardless of type.
     */
    public int getCategory() {
        return 0;
    }

    public int getConfidence() {
        return this.confidence;
    }

    public String getIndoorLocation() {
        return this.indoorLocation;
    }

    public String getIndoorPOI() {
        return this.indoorPoi;
    }

    /**
     * Same pattern as getAddress: an empty or invalid string yields null instead of an exception.
     */
    public IndoorScene getIndoorScene() {
        if (this.indoorSceneJson == null || this.indoorSceneJson.isEmpty()) {
            return null;
        }
        try {
            return IndoorScene.fromJson(new JSONObject(this.indoorSceneJson));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Location getLocation() {
        return this.location;
    }

    public int getStatus() {
        return this.status;
    }

    public long getStepsNum() {
        return this.stepsNum;
    }

    public long getTime() {
        return this.time;
    }

    public int getType() {
        return this.type;
    }

    public void setAddress(String str) {
        this.addressJson = str;
    }

    public void setCategorizedAp(String str) {
        this.categorizedApJson = str;
    }

    public void setConfidence(int i) {
        this.confidence = i;
    }

    public void setIndoorLocation(String str) {
        this.indoorLocation = str;
    }

    public void setIndoorPOI(String str) {
        this.indoorPoi = str;
    }

    public void setIndoorScene(String str) {
        this.indoorSceneJson = str;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setStepsNum(long j) {
        this.stepsNum = j;
    }

    public void setType(int i) {
        this.type = i;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.type);
        parcel.writeInt(this.confidence);
        parcel.writeInt(this.status);
        parcel.writeLong(this.time);
        // Written with flags 0; the order of these writes is the contract the Parcel constructor
        // reads back.
        parcel.writeParcelable(this.location, 0);
        parcel.writeString(this.addressJson);
        parcel.writeString(this.indoorLocation);
        parcel.writeString(this.indoorPoi);
        parcel.writeString(this.indoorSceneJson);
        parcel.writeLong(this.stepsNum);
    }
}
