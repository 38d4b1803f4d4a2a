package com.qihoo.srautosdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The recognized activities and places, kept in a database so that they outlive the service.
 */
public class QSRAutoHistory extends SQLiteOpenHelper {
    private static final String TAG = "QSRAutoHistory";
    private static final String[] COLUMNS = {"category", "type", "confidence", "status", "time",
            "has_location", "latitude", "longitude", "accuracy", "address", "steps"};
    private static QSRAutoHistory instance;
    private boolean debug;

    private QSRAutoHistory(Context context) {
        super(context.getApplicationContext(), "srauto_history.db", null, 1);
    }

    public static synchronized QSRAutoHistory getInstance(Context context) {
        if (instance == null) {
            instance = new QSRAutoHistory(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, category INTEGER, type INTEGER,"
                + " confidence INTEGER, status INTEGER, time INTEGER, has_location INTEGER, latitude REAL,"
                + " longitude REAL, accuracy REAL, address TEXT, steps INTEGER)");
        db.execSQL("CREATE INDEX records_time ON records (time)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Keeps a motion activity or a user place; other results are ignored.
     */
    public synchronized void addRecord(QDetectedResult result) {
        String address;
        if (result instanceof QMotionActivity) {
            address = ((QMotionActivity) result).getAddrJSONString();
        } else if (result instanceof QUserPlace) {
            address = ((QUserPlace) result).getAddrJSONString();
        } else {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("category", result.getCategory());
        values.put("type", result.getType());
        values.put("confidence", result.getConfidence());
        values.put("status", result.getStatus());
        values.put("time", result.getTime());
        Location location = result.getLocation();
        values.put("has_location", location != null ? 1 : 0);
        if (location != null) {
            values.put("latitude", location.getLatitude());
            values.put("longitude", location.getLongitude());
            values.put("accuracy", location.getAccuracy());
        }
        values.put("address", address);
        values.put("steps", result.getStepsNum());
        getWritableDatabase().insert("records", null, values);
        if (debug) {
            Log.d(TAG, "record category " + result.getCategory() + " type " + result.getType() + " at " + result.getTime());
        }
    }

    /**
     * Records from start to end inclusive, oldest first.
     */
    public synchronized List<QDetectedResult> queryRecordsBetween(long start, long end) {
        return query("time >= ? AND time <= ?", new String[]{String.valueOf(start), String.valueOf(end)},
                "time ASC, _id ASC", null);
    }

    /**
     * The newest motion activity, or null when there is none.
     */
    public QMotionActivity getLastActivity() {
        return getLastActivity(false);
    }

    /**
     * With activeOnly, the newest activity in which the user moved: unknown, still, asleep and
     * awake records are passed over.
     */
    public synchronized QMotionActivity getLastActivity(boolean activeOnly) {
        String selection = "category = 0";
        String[] args = null;
        if (activeOnly) {
            selection += " AND type NOT IN (?, ?, ?, ?)";
            args = new String[]{String.valueOf(QMotionActivity.kActivityUnknown), String.valueOf(QMotionActivity.kActivityStill),
                    String.valueOf(QMotionActivity.kActivityAsleep), String.valueOf(QMotionActivity.kActivityAwake)};
        }
        List<QDetectedResult> results = query(selection, args, "time DESC, _id DESC", "1");
        return results.isEmpty() ? null : (QMotionActivity) results.get(0);
    }

    /**
     * The newest user place, or null when there is none.
     */
    public synchronized QUserPlace getLastPlace() {
        List<QDetectedResult> results = query("category = 1", null, "time DESC, _id DESC", "1");
        return results.isEmpty() ? null : (QUserPlace) results.get(0);
    }

    /**
     * Whether an awake record has been kept since midnight.
     */
    public synchronized boolean isUserAwakeToday() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return !query("category = 0 AND type = ? AND time >= ?", new String[]{
                String.valueOf(QMotionActivity.kActivityAwake), String.valueOf(midnight.getTimeInMillis())}, null, "1").isEmpty();
    }

    private List<QDetectedResult> query(String selection, String[] args, String orderBy, String limit) {
        List<QDetectedResult> results = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("records", COLUMNS, selection, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                results.add(toResult(cursor));
            }
        } finally {
            cursor.close();
        }
        return results;
    }

    private static QDetectedResult toResult(Cursor cursor) {
        int category = cursor.getInt(0);
        int type = cursor.getInt(1);
        int confidence = cursor.getInt(2);
        int status = cursor.getInt(3);
        long time = cursor.getLong(4);
        Location location = null;
        if (cursor.getInt(5) != 0) {
            location = new Location("history");
            location.setLatitude(cursor.getDouble(6));
            location.setLongitude(cursor.getDouble(7));
            location.setAccuracy(cursor.getFloat(8));
            location.setTime(time);
        }
        String address = cursor.getString(9);
        long steps = cursor.getLong(10);
        if (category == 1) {
            QUserPlace place = new QUserPlace(type, confidence, time, location);
            place.setStatus(status);
            place.setAddress(address);
            place.setStepsNum(steps);
            return place;
        }
        QMotionActivity activity = new QMotionActivity(type, confidence, time, location);
        activity.setAddress(address);
        activity.setStepsNum(steps);
        return activity;
    }
}
