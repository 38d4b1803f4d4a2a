package com.qihoo.srautosdk;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.location.Location;

import com.qihoo.activityrecog.ActivityRecognizer;
import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recognition core of the service: runs the activity recognizer while listeners are added,
 * has each change of activity located by the SRAuto server, tells places apart (entering a place
 * after a stay, leaving it, the car parked where driving ended) and reports the step count.
 */
public class SRAutoManager {

    /** What the service hears from the manager. */
    public interface SRAutoListener {
        void onStepsChanged(long steps);

        void onRecognized(QMotionActivity activity, int pitch, int roll);

        /** A place entered (or, from the server, left). */
        void onPlaceEntered(QUserPlace place);

        /** The activities of each recognizer window, in debug mode. */
        void onFavoritesChanged(List activities);

        void onPlaceExited(QUserPlace place);
    }

    /** Still this long means a stay at a place. */
    private static final long DWELL_MS = 5 * 60 * 1000L;
    /** An unchanged activity is located again after this long. */
    private static final long UPDATE_MS = 5 * 60 * 1000L;
    /** A favorite place closer than this names the place of a stay. */
    private static final double FAVORITE_RADIUS_M = 200.0;
    private static final int HISTORY_SIZE = 50;

    private static SRAutoManager instance;

    final Context context;
    final ActivityRecognizer recognizer;
    final Set<SRAutoListener> listeners = new CopyOnWriteArraySet<>();
    /** Located activities, newest first. */
    final List<QMotionActivity> activityHistory = Collections.synchronizedList(new ArrayList<QMotionActivity>());
    /** "time,type;" of the results the server could not locate since the last located one. */
    final StringBuffer stackBuilder = new StringBuffer();
    QUserPlace currentPlace;
    QMotionActivity lastActivity;
    long lastAliveTime;
    /** Places located with a lower confidence than this are dropped. */
    int sampleInterval = 60;
    int pitch;
    int roll;

    private final ActivityResultListener activityCallback = new ActivityResultListener(this);
    private final DetectedResultListener detectedCallback = new DetectedResultListener(this);
    private final MotionActivityListener motionCallback = new MotionActivityListener(this);
    private final TickListener tickListener = new TickListener(this);
    private ActivityDetector detector;
    private StepCounter stepCounter;
    private StepCounter2 stepReporter;
    private List favoritePlaces = new ArrayList();
    private boolean running;
    private boolean poiTyping = true;
    private boolean detectorEnabled = true;
    private boolean drivingSeen;
    private int reportedType = -1;
    private long reportedTime;
    private long stillSince;
    private Location drivingLocation;
    private boolean driving;

    private SRAutoManager(Context context) {
        this.context = context;
        this.recognizer = ActivityRecognizer.getInstance(context);
    }

    public static synchronized SRAutoManager getInstance(Context context) {
        if (instance == null) {
            instance = new SRAutoManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Foreground time in ms of each app used between the two times, longest first; empty when
     * usage access is not granted.
     */
    public static Map getAppUsage(long startTime, long endTime, Context context) {
        Map<String, Long> usage = new LinkedHashMap<>();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager == null) {
            return usage;
        }
        List<UsageStats> stats = new ArrayList<>(manager.queryAndAggregateUsageStats(startTime, endTime).values());
        Collections.sort(stats, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats a, UsageStats b) {
                return Long.compare(b.getTotalTimeInForeground(), a.getTotalTimeInForeground());
            }
        });
        for (UsageStats stat : stats) {
            if (stat.getTotalTimeInForeground() > 0) {
                usage.put(stat.getPackageName(), stat.getTotalTimeInForeground());
            }
        }
        return usage;
    }

    /** The first listener starts the recognizer, removing the last one stops it. */
    public synchronized void addListener(SRAutoListener listener) {
        listeners.add(listener);
        if (!running) {
            running = true;
            lastAliveTime = System.currentTimeMillis();
            recognizer.start(activityCallback);
        }
    }

    public synchronized void removeListener(SRAutoListener listener) {
        listeners.remove(listener);
        if (running && listeners.isEmpty()) {
            running = false;
            recognizer.stop();
        }
    }

    /** Starts counting steps; the callback hears of each count from the sensor. */
    public synchronized void startSensorTask(QSRAutoService.Callback2 callback) {
        stopSensorTask();
        stepCounter = new StepCounter(context, callback);
        stepCounter.start2();
        checkToStartStepCounter();
    }

    public synchronized void stopSensorTask() {
        if (stepCounter != null) {
            stepCounter.stop();
            stepCounter = null;
        }
    }

    /** Reports the step count to the listeners every interval ms (at least 1000). */
    public synchronized void syncSteps(long interval) {
        checkToStartStepCounter();
        stepReporter.setReportInterval(interval);
        stepReporter.handler.sendEmptyMessage(100);
    }

    /** Steps counted on the day of the given time. */
    public long getStepsnum(long time) {
        return StepCounter2.getInstance(context).getStepsSince(time);
    }

    /** Whether driving has been recognized. */
    public boolean isActive() {
        return drivingSeen;
    }

    public void setSampleInterval(int minConfidence) {
        sampleInterval = minConfidence;
    }

    /**
     * Whether a stay of unknown type takes the kind of place the server finds there (a bus
     * station, a shop, ...): the service's bus option.
     */
    public void setPlaceEnabled(boolean enabled) {
        poiTyping = enabled;
    }

    /** Whether the recognizer takes GPS fixes while it decides on driving (the service's GPS option). */
    public void setLogEnabled(boolean enabled) {
        recognizer.setLocationEnabled(enabled);
    }

    /** Whether detections are sent to the server to be located. */
    public void setDetectorEnabled(boolean enabled) {
        detectorEnabled = enabled;
    }

    public void setDebugMode(boolean debug) {
        recognizer.setDebug(debug);
    }

    /** The type of the place the user is at, kPlaceUnknown when at none. */
    public int getCurrentPlaceType() {
        QUserPlace place = currentPlace;
        if (place != null && place.getStatus() == QUserPlace.kStatusEnter) {
            return place.getType();
        }
        return QUserPlace.kPlaceUnknown;
    }

    public List getFavoritePlaces() {
        return favoritePlaces;
    }

    public void setFavoritePlaces(List places) {
        favoritePlaces = places;
    }

    /** Logs, in debug mode, the apps used in the hour before the activity. */
    public void buildUsageJson(QMotionActivity activity) {
        if (!recognizer.isDebug()) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("time", activity.getTime());
            json.put("activity", activity.getType());
            json.put("apps", new JSONObject(getAppUsage(activity.getTime() - 3600000L, activity.getTime(), context)));
            logMessage("Usage:" + json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void logMessage(String message) {
        recognizer.logMessage(message);
    }

    // ---- step counting ----

    /** Starts reporting the step count to the listeners, once. */
    final synchronized void checkToStartStepCounter() {
        if (stepReporter == null) {
            stepReporter = StepCounter2.getInstance(context);
            stepReporter.stepsListener = tickListener;
            stepReporter.handler.sendEmptyMessage(100);
        }
    }

    final long getSteps(long time) {
        return getStepsnum(time);
    }

    final void onStepsChanged(long steps) {
        for (SRAutoListener listener : listeners) {
            listener.onStepsChanged(steps);
        }
    }

    // ---- activities, from the recognizer's windows ----

    /** A new activity is located and reported; an unchanged one is located again now and then. */
    final void onActivityChanged(QMotionActivity activity) {
        int type = activity.getType();
        if (type == QMotionActivity.kActivityUnknown) {
            return;
        }
        long now = System.currentTimeMillis();
        if (type == QMotionActivity.kActivityDriving) {
            drivingSeen = true;
        }
        if (type != reportedType) {
            reportedType = type;
            reportedTime = now;
            float[] orientation = new float[3];
            recognizer.getDeviceOrientation(orientation);
            pitch = (int) Math.toDegrees(orientation[1]);
            roll = (int) Math.toDegrees(orientation[2]);
            report(activity, detectedCallback);
        } else if (now - reportedTime >= UPDATE_MS) {
            reportedTime = now;
            report(activity, motionCallback);
        }
    }

    /**
     * Leaving: a move away from the place the user is at exits it. Parking: walking after
     * driving enters a parked car place where the driving was last seen.
     */
    final void startUserPlaceReconition(QMotionActivity activity) {
        int type = activity.getType();
        long now = System.currentTimeMillis();
        if (type == QMotionActivity.kActivityStill) {
            if (stillSince == 0) {
                stillSince = now;
            }
        } else {
            stillSince = 0;
        }
        QUserPlace place = currentPlace;
        if (isMoving(type) && activity.getConfidence() >= 60 && place != null
                && place.getStatus() == QUserPlace.kStatusEnter) {
            QUserPlace exit = new QUserPlace(place.getType(), activity.getConfidence(), now, place.getLocation());
            exit.setAddress(place.getAddrJSONString());
            exit.setStatus(QUserPlace.kStatusExit);
            currentPlace = exit;
            for (SRAutoListener listener : listeners) {
                listener.onPlaceExited(exit);
            }
        }
        if (type == QMotionActivity.kActivityDriving) {
            driving = true;
            if (activity.getLocation() != null) {
                drivingLocation = activity.getLocation();
            }
        } else if (type == QMotionActivity.kActivityWalking && driving) {
            driving = false;
            QUserPlace parked = new QUserPlace(QUserPlace.kPlaceParkedCar, 80, now, drivingLocation);
            parked.setStatus(QUserPlace.kStatusEnter);
            drivingLocation = null;
            report(parked, detectedCallback);
        }
    }

    /** Still for DWELL_MS. */
    final boolean isInDwellStatus(QMotionActivity activity) {
        return activity.getType() == QMotionActivity.kActivityStill && stillSince != 0
                && System.currentTimeMillis() - stillSince >= DWELL_MS;
    }

    /** A stay enters a place there, named after a favorite place close by. */
    final void onDwellStatus(QMotionActivity activity) {
        QUserPlace place = currentPlace;
        if (place != null && place.getStatus() == QUserPlace.kStatusEnter) {
            return;
        }
        Location location = activity.getLocation();
        QUserPlace entered = new QUserPlace(favoriteTypeAt(location), 70, stillSince, location);
        entered.setStatus(QUserPlace.kStatusEnter);
        currentPlace = entered;
        report(entered, detectedCallback);
    }

    /** Starts a new group: activities located from now on may still be dropped as unsettled. */
    final void resetInstableActivity(long time) {
        lastAliveTime = time;
    }

    /** The recognizer is unsure and has left the activity located last. */
    final boolean isInstableTransition(QMotionActivity activity) {
        if (activity.getConfidence() >= 60 || activityHistory.isEmpty()) {
            return false;
        }
        return activityHistory.get(0).getType() != activity.getType();
    }

    /** Drops a located activity of the current group. */
    final void removeInStableGrp(QMotionActivity activity) {
        if (activity.getTime() >= lastAliveTime) {
            activityHistory.remove(activity);
        }
    }

    final void onActivityListChanged(List activities) {
        if (recognizer.isDebug()) {
            for (SRAutoListener listener : listeners) {
                listener.onFavoritesChanged(activities);
            }
        }
    }

    final boolean isValidPlace(QUserPlace place) {
        return place != null && place.getLocation() != null;
    }

    // ---- results, from the server ----

    /**
     * Keeps a located activity with the day's step count; the server's AOI type code of its
     * location types the stay the user is at, when that is still unknown.
     */
    final void recordActivity(QMotionActivity activity, int aoiTypeCode) {
        activity.setStepsNum(getSteps(activity.getTime()));
        QUserPlace place = currentPlace;
        if (poiTyping && place != null && place.getStatus() == QUserPlace.kStatusEnter
                && place.getType() == QUserPlace.kPlaceUnknown) {
            place.setType(PlaceAnalyzer.classifyPoiCode(aoiTypeCode));
        }
        synchronized (activityHistory) {
            activityHistory.add(0, activity);
            while (activityHistory.size() > HISTORY_SIZE) {
                activityHistory.remove(activityHistory.size() - 1);
            }
        }
    }

    /** An indoor location, "latitude,longitude[,accuracy]"; null when it does not read. */
    final Location parseLocation(String indoorLocation) {
        try {
            String[] parts = indoorLocation.split(",");
            Location location = new Location("indoor");
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            if (parts.length > 2) {
                location.setAccuracy(Float.parseFloat(parts[2].trim()));
            }
            location.setTime(System.currentTimeMillis());
            return location;
        } catch (RuntimeException e) {
            return null;
        }
    }

    final Location toLocation(QHLocation location) {
        return new Location(location);
    }

    private void report(QDetectedResult result, SrAutoClient.ResultCallback callback) {
        if (!detectorEnabled) {
            callback.onResult(result, null, 0, "", "", "", "");
            return;
        }
        if (detector == null) {
            detector = new ActivityDetector(context);
        }
        JSONArray recent = new JSONArray();
        synchronized (activityHistory) {
            for (int i = 0; i < activityHistory.size() && i < 10; i++) {
                recent.put(activityHistory.get(i).getType());
            }
        }
        detector.report(result, stackBuilder.toString(), new JSONArray(), recognizer.getBluetoothDeviceName(),
                recognizer.getBluetoothStatus(), recent, callback);
    }

    private int favoriteTypeAt(Location location) {
        for (Object item : favoritePlaces) {
            QFavoritePlace favorite = (QFavoritePlace) item;
            if (PlaceAnalyzer.isWithinDistance(favorite.getPlace().getLocation(), FAVORITE_RADIUS_M, location)) {
                return favorite.getPlace().getType();
            }
        }
        return QUserPlace.kPlaceUnknown;
    }

    private static boolean isMoving(int type) {
        return type == QMotionActivity.kActivityWalking || type == QMotionActivity.kActivityRunning
                || type == QMotionActivity.kActivityCycling || type == QMotionActivity.kActivityDriving
                || type == QMotionActivity.kActivityAutoMotive || type == QMotionActivity.kActivityOther;
    }
}
