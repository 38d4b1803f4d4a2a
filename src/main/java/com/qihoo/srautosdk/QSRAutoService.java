/*
 * Runs an Android service that sets up the motion and place recognition engine from start intents
 * and passes its results to the host app as broadcasts limited to the app's own package. Each
 * start or bind first runs applyIntentExtras. That method takes every option from the intent or
 * from default SharedPreferences, stores it, and pushes it into the SRAutoManager singleton.
 * onStartCommand then asks for favorite places while none are cached and answers the request
 * actions with response broadcasts. Static helpers that take the service as their first argument
 * give code holding a service reference access to broadcasting, awake and asleep inference, and
 * destination estimation.
 */
package com.qihoo.srautosdk;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.activityrecog.QUserProfile;
import com.norbelix.mobile.lbs.location.InitSigner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Options live both in fields and in default SharedPreferences. Most setters compare against the
 * field, so a value is stored only when it differs from what this instance last held. The readers
 * (isDebug, isNeedSteps and the rest) query preferences on every call.
 */
public class QSRAutoService extends Service {
    /**
     * Extra keys carried by the update and response broadcasts and by the simulate requests;
     * receivers must use these exact strings.
     */
    public static final String ACTIVITY_STATE = "com.qihoo.srautosdk.activity_state";
    public static final String ALARM_SETUP = "com.qihoo.srautosdk.alarm_setup";
    public static final String ACTIVITY_STATE_DEBUG = "com.qihoo.srautosdk.activity_state.debug";
    public static final String USER_PROFILE = "com.qihoo.srautosdk.user_profile";
    public static final String STEPS_NUM = "com.qihoo.srautosdk.steps";
    public static final String PITCH_ANGLE = "com.qihoo.srautosdk.pitch_angle";
    public static final String ROLL_ANGLE = "com.qihoo.srautosdk.roll_angle";
    public static final String USER_PLACE = "com.qihoo.srautosdk.user_place";
    public static final String FAVORITE_PLACE = "com.qihoo.srautosdk.favorite_place";
    public static final String CURRENT_PLACE_TYPE = "com.qihoo.srautosdk.current_place_type";
    public static final String ESTIMATED_DESTINATION = "com.qihoo.srautosdk.estimated_destination";

    /**
     * Broadcast actions this service sends and request actions that onStartCommand handles; every
     * broadcast sent here is limited to the host package through setPackage.
     */
    public static final String ACTIVITY_UPDATE_DEBUG = "com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE_DEBUG";
    public static final String USER_PLACE_UPDATE = "com.qihoo.srautosdk.intent.USER_PLACE_UPDATE";
    public static final String REQUEST_FAVORITE_PLACE = "com.qihoo.srautosdk.intent.QUERY_FAVORITE_PLACE";
    public static final String REQUEST_USER_PROFILE = "com.qihoo.srautosdk.intent.QUERY_USER_PROFILE";
    public static final String REQUEST_CURRENT_PLACE_TYPE = "com.qihoo.srautosdk.intent.QUERY_CURRENT_PLACE_TYPE";
    public static final String REQUEST_ESTIMATED_DESTINATION = "com.qihoo.srautosdk.intent.GET_ESTIMATED_DESTINATION";
    public static final String STEPS_UPDATE = "com.qihoo.srautosdk.intent.STEPS_UPDATE";
    public static final String ACTIVITY_UPDATE = "com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE";
    public static final String CURRENT_PLACE_TYPE_RESPONSE = "com.qihoo.srautosdk.intent.CURRENT_PLACE_TYPE_RESPONSE";
    public static final String FAVORITE_PLACE_RESPONSE = "com.qihoo.srautosdk.intent.FAVORITE_PLACE_RESULT";
    public static final String ESTIMATED_DESTINATION_RESPONSE = "com.qihoo.srautosdk.intent.ESTIMATED_DESTINATION_RESULT";
    public static final String USER_PROFILE_RESPONSE = "com.qihoo.srautosdk.intent.USER_PROFILE_RESPONSE";

    /**
     * Test actions: onStartCommand rebroadcasts the parcel found under ACTIVITY_STATE or
     * USER_PLACE as though the engine had produced it.
     */
    public static final String SIMULATE_ACTIVITY = "com.qihoo.srautosdk.intent.SIMULATE_ACTIVITY";
    public static final String SIMULATE_PLACE = "com.qihoo.srautosdk.intent.SIMULATE_PLACE";

    /**
     * These keys serve both as start-intent extras and as preference keys, so an option given once
     * is remembered for later starts that omit it.
     */
    public static final String CONFIG_APP_SECRET = "com.qihoo.srautosdk.api_secret";
    public static final String CONFIG_APP_DELAYTIME = "com.qihoo.srautosdk.stepsnum_delaytime";
    public static final String CONFIG_API_KEY = "com.qihoo.srautosdk.api_key";
    public static final String CHANNEL_ID = "com.qihoo.srautosdk.channel_id";

    /**
     * foreground mode or background mode
     */
    public static final String CONFIG_FOREGROUND = "com.qihoo.srautosdk.is_foreground";
    /**
     * schedule alarm or not
     */
    public static final String CONFIG_ALARM = "com.qihoo.srautosdk.is_alarm";

    /**
     * use beacon or not
     */
    public static final String CONFIG_BEACON = "com.qihoo.srautosdk.need_beacon";

    /**
     * whether use parking or not
     */
    public static final String OPTION_PARKING = "com.qihoo.srautosdk.need_parking";

    /**
     * whether use place or not
     */
    public static final String OPTION_PLACE = "com.qihoo.srautosdk.need_place";

    /**
     * whether use bus or not
     */
    public static final String OPTION_BUS = "com.qihoo.srautosdk.need_bus";

    /**
     * whether use GPS or not
     */
    public static final String OPTION_GPS = "com.qihoo.srautosdk.need_gps";

    /**
     * whether use coarse location or not
     */
    public static final String OPTION_COARSE_LOCATION = "com.qihoo.srautosdk.need_coarse_location";

    /**
     * minimum allowed confidence
     */
    public static final String CONFIG_MIN_ALLOWED_CONFIDENCE = "com.qihoo.srautosdk.min_allowed_confidence";

    /**
     * whether enable collect log or not
     */
    public static final String OPTION_COLLECT_LOG = "com.qihoo.srautosdk.need_collect_log";

    /**
     * whether count steps or not
     */
    public static final String OPTION_STEPS = "com.qihoo.srautosdk.need_steps";

    public static final String CONFIG_DEBUG = "com.qihoo.srautosdk.is_debug";
    public static final String VALUE_HAS_CAR = "com.qihoo.srautosdk.has_car";
    /**
     * Holds the same string as USER_PROFILE, but here it is the preference key under which
     * saveUserProfile stores the profile JSON.
     */
    public static final String VALUE_USER_PROFILE = "com.qihoo.srautosdk.user_profile";

    /**
     * Shared by all instances; saveApiCredentials initializes it again on every start with the
     * resolved key and secret, and setDebug passes the debug flag to it.
     */
    public static InitSigner instanceSign = new InitSigner();

    /**
     * Set in onCreate, which the platform runs before any onStartCommand or onBind, so the start
     * path can use it directly.
     */
    SRAutoManager recognitionManager;

    /**
     * In-memory alarm state; it starts false in each new instance and only setAlarm changes it.
     */
    boolean alarmEnabled = false;
    private boolean foregroundEnabled = false;

    private boolean beaconEnabled = true;

    boolean placeEnabled = true;
    private boolean busEnabled = true;
    private boolean parkingEnabled = true;
    boolean collectLogEnabled = true;

    /**
     * Kept so that cancelAlarm can cancel the same repeating alarm; it stays null until
     * scheduleAlarm runs in this instance.
     */
    private PendingIntent alarmIntent;
    private boolean needSteps = false;

    /**
     * Holds the history singleton used by checkAwake to look up and record activities; setDebug
     * also passes the debug flag to it.
     */
    QSRAutoHistory history = null;
    /**
     * awakeToday caches the last answer from history, and lastAwakeCheck (epoch ms) lets
     * checkAwake query history again once a new day of the year begins.
     */
    boolean awakeToday = false;

    long lastAwakeCheck = 0;

    /**
     * Created once per instance, on the first start, with the credentials resolved at that moment;
     * later credential changes reach only instanceSign and preferences.
     */
    private OftenLocClient engine = null;
    /**
     * Time of the last favorite-place fetch; fetches requested within 200 ms of it are dropped.
     */
    private long lastStartTime = 0L;
    /**
     * While this list is empty, onStartCommand keeps requesting fetches and delays
     * REQUEST_FAVORITE_PLACE answers.
     */
    List favoritePlaces = new ArrayList();
    /**
     * True until the first onStartCommand finishes; that first start alone shows the start notice
     * and records a usage entry.
     */
    private boolean firstStart = true;
    /**
     * Sent unchanged in reply to REQUEST_ESTIMATED_DESTINATION; while it is null, that request
     * gets no reply.
     */
    QFavoritePlace estimatedDestination = null;
    /**
     * The listeners are built with this service and kept in fields, so onDestroy can remove the
     * same recognition listener that onCreate added.
     */
    private OftenLocClient.Callback2 engineCallback = new FavoritePlacesListener(this);
    private SRAutoManager.SRAutoListener recognitionCallback = new PlaceActivityListener(this);
    /**
     * One-shot flag: set from the ALARM_SETUP extra, read by setNeedSteps, and cleared there.
     */
    private boolean alarmSetup = false;


    /**
     * Maps an OftenLocModel place type to a QUserPlace constant. Only HOME, COMPANY and SCHOOL
     * have matches; any other value gives kPlaceUnknown. The service argument is not used.
     */
    static int toUserPlaceType(QSRAutoService service, int placeType) {
        if (placeType == OftenLocModel.PlaceType.HOME) {
            return QUserPlace.kPlaceHome;
        }
        if (placeType == OftenLocModel.PlaceType.COMPANY) {
            return QUserPlace.kPlaceOffice;
        }
        if (placeType == OftenLocModel.PlaceType.SCHOOL) {
            return QUserPlace.kPlaceSchool;
        }
        return QUserPlace.kPlaceUnknown;
    }

    /**
     * Builds the notification passed to startForeground. On API 26 and later the builder names
     * CHANNEL_ID, which setForegroundMode creates when foreground mode is switched on. presentTime
     * becomes the notification's timestamp.
     */
    private Notification buildNotification(String text, long presentTime) {
        Intent ntfIntent = new Intent("");
        PendingIntent pendingIntent = null;
        pendingIntent = PendingIntent.getActivity(this, 0, ntfIntent, 0);
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder
                .setAutoCancel(true)
                .setContentTitle("Activity Recognition")
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setWhen(presentTime)
                .build();

    }

    /**
     * Guesses the next destination from the favorite place near the given location
     * and the places usually visited after leaving it on the same day.
     */
    static QFavoritePlace estimateDestination(QSRAutoService service, Location location) {
        // Stays null unless the scoring loop below finds a place with at least one matching
        // same-day visit.
        QFavoritePlace destination = null;
        if (location == null) {
            return null;
        }
        // Uses the manager's current favorite places, not the favoritePlaces field.
        List places = service.recognitionManager.getFavoritePlaces();
        QFavoritePlace nearest = null;
        // Starting bound: only places closer than 3000.0, in the unit
        // PlaceAnalyzer.distanceBetween returns, can become nearest. Because the test is strictly
        // less, the first of several equally close places wins.
        double nearestDistance = 3000.0;
        for (QFavoritePlace candidate : (List<QFavoritePlace>) places) {
            double distance = PlaceAnalyzer.distanceBetween(candidate.getPlace().getLocation(), location);
            if (distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }
        // False when no place came inside the bound; the method then returns the still-null
        // destination.
        if (nearestDistance < 3000.0) {
            if (nearest == null) {
                return null;
            }
            QFavoritePlace.QTimeRange leaveRange = nearest.getEstimatedTimeRange();
            if (leaveRange == null) {
                return null;
            }
            // Takes today's date, then the time of day at the end of the estimated range (start
            // plus duration), then puts today's date back. The result is today's usual leave time;
            // a range starting 08:30 and lasting 9.5 hours gives 18:00 today.
            Calendar leaveTime = Calendar.getInstance();
            int year = leaveTime.get(Calendar.YEAR);
            int month = leaveTime.get(Calendar.MONTH);
            int day = leaveTime.get(Calendar.DAY_OF_MONTH);
            leaveTime.setTimeInMillis(leaveRange.startTime + leaveRange.duration);
            leaveTime.set(year, month, day);
            // only on weekdays
            if (leaveTime.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                // On Saturday the outer test fails and the still-null destination is returned;
                // Sunday returns null here, so both weekend days yield null.
                if (leaveTime.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    return null;
                }
                long currentTimeMillis = System.currentTimeMillis();
                // The window is today's leave time plus or minus 7.2E06 ms, which is two hours.
                // With a leave time of 18:00, the method continues only between 16:00 and 20:00
                // and returns null outside that span.
                double earliest = leaveTime.getTimeInMillis() - 7.2E06;
                double now = currentTimeMillis;
                if (!(earliest > now)) {
                    if (now > leaveTime.getTimeInMillis() + 7.2E06) {
                        return null;
                    }
                    Calendar leftAt = Calendar.getInstance();
                    Calendar arrivedAt = Calendar.getInstance();
                    // Candidates are scored by same-day follow-up visits. The strict greater-than
                    // test below keeps the first candidate among equal scores, and a score of zero
                    // never wins.
                    int bestCount = 0;
                    for (QFavoritePlace candidate : (List<QFavoritePlace>) places) {
                        // A candidate is skipped when it is the nearest place itself, lies within
                        // 500.0 of it, or has no recorded stays.
                        if (!PlaceAnalyzer.isSamePlace(candidate.getPlace(), nearest.getPlace())
                                && !PlaceAnalyzer.isWithinDistance(candidate.getPlace().getLocation(), 500.0, nearest.getPlace().getLocation())
                                && !candidate.getStayedTime().isEmpty()) {
                            int count = 0;
                            // Counts every pair made of a stay at the nearest place and a later
                            // visit to the candidate with the same DAY_OF_YEAR. For example,
                            // leaving at 18:00 on two days, each followed by a 19:00 visit that
                            // day, scores 2.
                            for (QFavoritePlace.QTimeRange stay : (List<QFavoritePlace.QTimeRange>) nearest.getStayedTime()) {
                                leftAt.setTimeInMillis(stay.startTime + stay.duration);
                                for (QFavoritePlace.QTimeRange visit : (List<QFavoritePlace.QTimeRange>) candidate.getStayedTime()) {
                                    arrivedAt.setTimeInMillis(visit.startTime);
                                    // Calendar.compareTo returns -1 only when leftAt is strictly
                                    // earlier, so a visit starting at the exact leave instant does
                                    // not count.
                                    if (leftAt.compareTo(arrivedAt) == -1 && leftAt.get(Calendar.DAY_OF_YEAR) == arrivedAt.get(Calendar.DAY_OF_YEAR)) {
                                        count++;
                                    }
                                }
                            }
                            if (count > bestCount) {
                                destination = candidate;
                                bestCount = count;
                            }
                        }
                    }
                }
            }
        }
        return destination;
    }

    /**
     * Broadcasts the manager's favorite places rather than the favoritePlaces field; it does
     * nothing while the manager is unset.
     */
    final void publishFavoritePlaces() {
        if (this.recognitionManager != null) {
            this.broadcastFavoritePlaces(this.recognitionManager.getFavoritePlaces());
        }
    }

    /**
     * Passes the value to recognitionManager.setSampleInterval and stores it under
     * CONFIG_MIN_ALLOWED_CONFIDENCE. This runs on every start, so the stored value is rewritten
     * each time.
     */
    private void setMinAllowedConfidence(int confidence) {
        if (this.recognitionManager != null) {
            this.recognitionManager.setSampleInterval(confidence);
        }
        try {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(CONFIG_MIN_ALLOWED_CONFIDENCE, confidence).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Promotes the service to the foreground only when foreground mode is on; calling it again
     * with the same id replaces the shown text. Exceptions from startForeground are printed and
     * swallowed.
     */
    void showForegroundNotice(int id, String text) {
        if (this.foregroundEnabled) {
            try {
                long now = System.currentTimeMillis();
                Notification notification = this.buildNotification(text, now);
                this.startForeground(id, notification);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Sets a repeating wakeup alarm on the elapsed-realtime clock that starts this service by
     * explicit class name, first after interval ms and then every interval ms. Its intent carries
     * none of the request actions, so each firing only reapplies stored options and may trigger a
     * favorite-place fetch.
     */
    private void scheduleAlarm(long interval) {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.qihoo.srautosdk.QSRAutoService");
        intent.setClassName(getPackageName(), "com.qihoo.srautosdk.QSRAutoService");
        alarmIntent = PendingIntent.getService(this, 0, intent, 0);
        long firstTime = SystemClock.elapsedRealtime() + interval;
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, interval, alarmIntent);

    }

    /**
     * Each option comes from the intent when the extra is present and from the stored value
     * otherwise. A null intent, which the system delivers when it restarts a sticky service,
     * therefore reapplies the stored settings.
     */
    private void applyIntentExtras(Intent intent) {
        String apiKey;
        String apiSecret;
        // Must be read before setNeedSteps, which consumes and clears this flag.
        if (intent != null && intent.hasExtra(ALARM_SETUP)) {
            alarmSetup = intent.getBooleanExtra(ALARM_SETUP, false);
        }
        // Step counting is applied first so the one-shot alarmSetup flag decides how the sensor
        // task starts.
        this.setNeedSteps(intent != null && intent.hasExtra(OPTION_STEPS) ? intent.getBooleanExtra(OPTION_STEPS, this.needSteps) : this.isNeedSteps());
        this.setDebug(intent != null && intent.hasExtra(CONFIG_DEBUG) ? intent.getBooleanExtra(CONFIG_DEBUG, false) : this.isDebug());
        this.setForegroundMode(intent != null && intent.hasExtra(CONFIG_FOREGROUND) ? intent.getBooleanExtra(CONFIG_FOREGROUND, false) : this.isForeground());
        // Alarm and beacon change only when their extras are present; otherwise the in-memory
        // state stays as it is and is not reloaded from preferences.
        if (intent != null && intent.hasExtra(CONFIG_ALARM)) {
            this.setAlarm(intent.getBooleanExtra(CONFIG_ALARM, false));
        }
        if (intent != null && intent.hasExtra(CONFIG_BEACON)) {
            this.setBeacon(intent.getBooleanExtra(CONFIG_BEACON, false));
        }
        this.setNeedParking(intent != null && intent.hasExtra(OPTION_PARKING) ? intent.getBooleanExtra(OPTION_PARKING, false) : this.isNeedParking());
        this.setNeedPlace(intent != null && intent.hasExtra(OPTION_PLACE) ? intent.getBooleanExtra(OPTION_PLACE, true) : this.isNeedPlace());
        this.setNeedBus(intent != null && intent.hasExtra(OPTION_BUS) ? intent.getBooleanExtra(OPTION_BUS, true) : this.isNeedBus());
        this.setNeedGps(intent != null && intent.hasExtra(OPTION_GPS) ? intent.getBooleanExtra(OPTION_GPS, false) : this.isNeedGps());
        this.setNeedCoarseLocation(intent != null && intent.hasExtra(OPTION_COARSE_LOCATION) ? intent.getBooleanExtra(OPTION_COARSE_LOCATION, true) : this.isNeedCoarseLocation());
        this.setNeedCollectLog(intent != null && intent.hasExtra(OPTION_COLLECT_LOG) ? intent.getBooleanExtra(OPTION_COLLECT_LOG, true) : this.isNeedCollectLog());
        // When the extra is absent, the stored value is used, and that defaults to 60 if nothing
        // was ever stored.
        this.setMinAllowedConfidence(intent != null && intent.hasExtra(CONFIG_MIN_ALLOWED_CONFIDENCE) ? intent.getIntExtra(CONFIG_MIN_ALLOWED_CONFIDENCE, 80) : this.getMinAllowedConfidence());
        // Key and secret from the intent take priority. A key alone sets the secret to an empty
        // string. Without a key, both come from preferences, so a secret given on its own is
        // ignored.
        if (intent != null && intent.hasExtra(CONFIG_API_KEY) && intent.hasExtra(CONFIG_APP_SECRET)) {
            apiKey = intent.getStringExtra(CONFIG_API_KEY);
            apiSecret = intent.getStringExtra(CONFIG_APP_SECRET);
        } else if (intent != null && intent.hasExtra(CONFIG_API_KEY)) {
            apiKey = intent.getStringExtra(CONFIG_API_KEY);
            apiSecret = "";
        } else {
            apiKey = this.getApiKey();
            apiSecret = this.getApiSecret();
        }
        if (isDebug()) {
            Log.d("QSRAutoService", "[onStartCommand] apikey:" + apiKey);

        }
        // Runs on every start, initializing instanceSign again and storing whichever credentials
        // were resolved.
        this.saveApiCredentials(apiKey, apiSecret);
        // Only the first resolved credentials reach the engine; it is not rebuilt when they change
        // later.
        if (this.engine == null) {
            this.engine = new OftenLocClient(this, apiKey, apiSecret);
        }

        // The step sync delay defaults to 2000 ms and is raised to at least 1000 ms, so 300
        // becomes 1000 while 5000 stays 5000.
        if (intent != null && intent.hasExtra(CONFIG_APP_DELAYTIME)) {
            long delayTime = intent.getLongExtra(CONFIG_APP_DELAYTIME, 2000L);
            if (delayTime < 1000L) {
                delayTime = 1000L;
            }
            this.recognitionManager.syncSteps(delayTime);
        }

    }

    /**
     * Sends the activity under ACTIVITY_STATE; setPackage keeps the broadcast within the host
     * app's package.
     */
    void broadcastActivityState(QMotionActivity activity) {
        Intent intent = (new Intent("com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE")).putExtra("com.qihoo.srautosdk.activity_state", activity);
        intent.setPackage(this.getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Adds an IS_SCENE flag next to the place; the SIMULATE_PLACE path always sends false.
     */
    void broadcastUserPlace(QUserPlace place, boolean isScene) {
        Intent intent = (new Intent("com.qihoo.srautosdk.intent.USER_PLACE_UPDATE")).putExtra("com.qihoo.srautosdk.user_place", place);
        intent.putExtra("IS_SCENE", isScene);
        intent.setPackage(this.getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Static form of showForegroundNotice for code that holds a service reference; it shows
     * nothing unless foreground mode is on.
     */
    static void notifyForeground(QSRAutoService service, int id, String text) {
        service.showForegroundNotice(id, text);
    }

    /**
     * Broadcasts the step count as a long and copies it into the manager log only in debug mode.
     */
    static void broadcastSteps(QSRAutoService service, long steps) {
        Intent intent = (new Intent("com.qihoo.srautosdk.intent.STEPS_UPDATE")).putExtra("com.qihoo.srautosdk.steps", steps);
        intent.setPackage(service.getPackageName());
        service.sendBroadcast(intent);
        if (service.isDebug()) {
            service.recognitionManager.logMessage("Steps:" + steps);
        }
    }

    /**
     * The intent argument is ignored; the reply is always the manager's full favorite-place list.
     */
    static void handleFavoritePlaceRequest(QSRAutoService service, Intent intent) {
        service.publishFavoritePlaces();
    }

    /**
     * Between 5 and 10 o'clock, records an asleep/awake pair the first time the user
     * is seen active today.
     */
    static void checkAwake(QSRAutoService service, QMotionActivity activity) {
        // Still activities never trigger the check.
        if (activity.getType() != QMotionActivity.kActivityStill) {
            Calendar now = Calendar.getInstance();
            // Runs only from 05:00 through 09:59 device local time; hour 10 and later return at
            // once.
            if (now.get(Calendar.HOUR_OF_DAY) >= 5) {
                if (now.get(Calendar.HOUR_OF_DAY) >= 10) {
                    return;
                }
                // While the cached flag is true, history is queried again only when lastAwakeCheck
                // falls on another day of the year, so a new morning is detected on its first
                // active moment. While the flag is false, history is queried every time.
                if (service.awakeToday) {
                    Calendar lastCheck = Calendar.getInstance();
                    lastCheck.setTimeInMillis(service.lastAwakeCheck);
                    if (lastCheck.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
                        service.awakeToday = service.history.isUserAwakeToday();
                        service.lastAwakeCheck = now.getTimeInMillis();
                    }
                } else {
                    service.awakeToday = service.history.isUserAwakeToday();
                    service.lastAwakeCheck = now.getTimeInMillis();
                }
                // Not yet awake today: an asleep record may be added, an awake record is always
                // added, and the flag is set so later activities skip this block.
                if (!service.awakeToday) {
                    boolean debug = service.isDebug();
                    QMotionActivity lastActivity = service.history.getLastActivity();
                    // If the latest record is less than 3 hours (10800000 ms) older than this
                    // activity, getLastActivity(true) is used instead. An asleep record is added
                    // only when the chosen record is more than 3 hours older.
                    if (lastActivity != null && activity.getTime() - lastActivity.getTime() < 10800000L) {
                        lastActivity = service.history.getLastActivity(true);
                    }
                    if (lastActivity != null && activity.getTime() - lastActivity.getTime() > 10800000L) {
                        // Example: a last record at 23:10 and an activity at 06:40, 7.5 hours
                        // later, give an asleep record at 23:10:30 and an awake record at
                        // 06:39:30. Each copies location, address and step count from its source
                        // record, and each is stored, broadcast and added to the usage JSON.
                        QMotionActivity asleep = new QMotionActivity(20, 80, lastActivity.getTime() + 30000L,
                                lastActivity.getLocation());
                        asleep.setAddress(lastActivity.getAddrJSONString());
                        asleep.setStepsNum(lastActivity.getStepsNum());
                        service.history.addRecord(asleep);
                        service.broadcastActivityState(asleep);
                        service.recognitionManager.buildUsageJson(asleep);
                        // Logged only when debug mode or log collection is on.
                        if (debug || service.collectLogEnabled) {
                            service.recognitionManager.logMessage("Activity:asleep, t:" + asleep.getTime());
                        }
                    }
                    // Set whether or not an asleep record was added, so this morning is not
                    // processed again.
                    service.awakeToday = true;
                    service.lastAwakeCheck = now.getTimeInMillis();
                    // Stamped 30 s before the triggering activity so the awake record comes before
                    // it in time.
                    QMotionActivity awake = new QMotionActivity(21, 80, activity.getTime() - 30000L,
                            activity.getLocation());
                    awake.setAddress(activity.getAddrJSONString());
                    awake.setStepsNum(activity.getStepsNum());
                    service.history.addRecord(awake);
                    service.broadcastActivityState(awake);
                    service.recognitionManager.buildUsageJson(awake);
                    if (debug || service.collectLogEnabled) {
                        service.recognitionManager.logMessage("Activity:awake, t:" + awake.getTime());
                    }
                }
            }
        }
    }

    /**
     * Same action and extra as broadcastActivityState, with pitch and roll angles added as ints.
     */
    static void broadcastActivityWithAngles(QSRAutoService service, QMotionActivity activity, int pitch, int roll) {
        Intent intent = (new Intent("com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE")).putExtra("com.qihoo.srautosdk.activity_state", activity);
        intent.putExtra("com.qihoo.srautosdk.pitch_angle", pitch);
        intent.putExtra("com.qihoo.srautosdk.roll_angle", roll);
        intent.setPackage(service.getPackageName());
        service.sendBroadcast(intent);
    }

    /**
     * Static form of broadcastUserPlace for code that holds a service reference.
     */
    static void notifyUserPlace(QSRAutoService service, QUserPlace place, boolean isScene) {
        service.broadcastUserPlace(place, isScene);
    }

    /**
     * Null or empty profiles are ignored, so a previously stored profile is kept.
     */
    static void saveUserProfile(QSRAutoService service, String profile) {
        if (profile != null && !profile.isEmpty()) {
            try {
                PreferenceManager.getDefaultSharedPreferences(service).edit().putString(VALUE_USER_PROFILE, profile).commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Copies the list into a QMotionActivity array so it can be sent as a parcelable array extra;
     * toArray throws ArrayStoreException if an element has another type.
     */
    static void broadcastDebugActivities(QSRAutoService service, List activities) {
        QMotionActivity[] array = new QMotionActivity[activities.size()];
        activities.toArray(array);
        Intent intent = (new Intent("com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE_DEBUG")).putExtra("com.qihoo.srautosdk.activity_state.debug", array);
        intent.setPackage(service.getPackageName());
        service.sendBroadcast(intent);
    }


    /**
     * Creates the channel only on API 26 and later, with sound, vibration and lights off. Creating
     * it again with the same id does not add a second channel, so repeated calls are harmless.
     */
    private void createNotificationChannel2(String channelID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelID, "SRAUTO", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setSound(null, null);
            mChannel.enableVibration(false);
            mChannel.enableLights(false);
            getSystemService(NotificationManager.class).createNotificationChannel(mChannel);
        }

    }

    /**
     * Initializes the shared signer first, then stores key and secret in two synchronous commits.
     * Storage errors are printed and do not undo the signer update.
     */
    private void saveApiCredentials(String apiKey, String apiSecret) {
        instanceSign.init(this, apiKey, apiSecret);
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPreferences.edit().putString(CONFIG_API_KEY, apiKey).commit();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(CONFIG_APP_SECRET, apiSecret).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Sends the places as an array together with hasCar, which may store a true car flag as a side
     * effect.
     */
    private void broadcastFavoritePlaces(List places) {
        QFavoritePlace[] array = new QFavoritePlace[places.size()];
        places.toArray(array);
        Intent intent = (new Intent("com.qihoo.srautosdk.intent.FAVORITE_PLACE_RESULT")).putExtra("com.qihoo.srautosdk.favorite_place", array);
        intent.putExtra("com.qihoo.srautosdk.has_car", this.hasCar());
        intent.setPackage(this.getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Stores the value only on change, but always updates the sensor task. With step counting on,
     * it starts the task with no callback. With it off and alarmSetup set, it starts the task with
     * a ServiceStopper for this service. Otherwise it stops the task.
     */
    private void setNeedSteps(boolean enabled) {
        if (this.needSteps != enabled) {
            this.needSteps = enabled;
            try {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(OPTION_STEPS, enabled).commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            if (this.recognitionManager != null) {
                if (this.needSteps) {
                    this.recognitionManager.startSensorTask(null);
                } else if (alarmSetup) {
                    this.recognitionManager.startSensorTask(new ServiceStopper(this));
                } else {
                    this.recognitionManager.stopSensorTask();
                }
            }
            // Clears the one-shot flag so later starts without ALARM_SETUP take the stop path; an
            // exception above skips this line.
            alarmSetup = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * No change check: each call pushes the flag to the manager, history and signer and rewrites
     * the preference.
     */
    private void setDebug(boolean debug) {
        if (this.recognitionManager != null) {
            this.recognitionManager.setDebugMode(debug);
        }

        if (this.history != null) {
            this.history.setDebug(debug);
        }

        instanceSign.setDebug(debug);
        try {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(CONFIG_DEBUG, debug).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Defaults to true when nothing is stored, even though the needSteps field starts false.
     */
    private boolean isNeedSteps() {
        try {
            return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(OPTION_STEPS, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }

    /**
     * Switching off removes the notification through stopForeground(true). Switching on only
     * prepares the channel; the service is promoted the next time showForegroundNotice runs, as on
     * the first start.
     */
    private void setForegroundMode(boolean enabled) {
        if (this.foregroundEnabled != enabled) {
            if (!enabled) {
                this.stopForeground(true);
            } else {
                this.createNotificationChannel2(CHANNEL_ID);
            }
            this.foregroundEnabled = enabled;
            try {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(CONFIG_FOREGROUND, enabled).commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Reads preferences on every call instead of a field, so a value written by setDebug takes
     * effect at once; read failures count as false.
     */
    final boolean isDebug() {
        try {
            return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(CONFIG_DEBUG, false);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Acts only on change: enabling sets an 8-minute (480000 ms) repeating alarm, and disabling
     * cancels the alarm held by this instance.
     */
    private void setAlarm(boolean enabled) {
        if (this.alarmEnabled != enabled) {
            if (enabled) {
                this.scheduleAlarm(480000L);
            } else {
                this.cancelAlarm();
            }
            this.alarmEnabled = enabled;
            try {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(CONFIG_ALARM, enabled).commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    private boolean isForeground() {
        try {
            return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(CONFIG_FOREGROUND, false);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Stores the value only when it differs from the field.
     */
    private void setBeacon(boolean enabled) {
        if (this.beaconEnabled != enabled) {
            this.beaconEnabled = enabled;
            try {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(CONFIG_BEACON, enabled).commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Defaults to false while parkingEnabled starts true, so the first start without the extra
     * stores false.
     */
    private boolean isNeedParking() {
        try {
            return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(OPTION_PARKING, false);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private void setNeedParking(boolean enabled) {
        if (this.parkingEnabled != enabled) {
            this.parkingEnabled = enabled;
            try {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(OPTION_PARKING, enabled).commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Defaults to true when nothing is stored or reading fails.
     */
    private boolean isNeedPlace() {
        try {
            return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(OPTION_PLACE, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }

    private void setNeedPlace(boolean enabled) {
        if (this.placeEnabled != enabled) {
            this.placeEnabled = enabled;

            try {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(OPTION_PLACE, enabled).commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Defaults to false when nothing is stored or reading fails.
     */
    private boolean isNeedBus() {
        try {
            return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(OPTION_BUS, false);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Passes the value to recognitionManager.setPlaceEnabled on every call; the field and
     * preference change only when it differs.
     */
    private void setNeedBus(boolean enabled) {
        if (this.recognitionManager != null) {
            this.recognitionManager.setPlaceEnabled(enabled);
        }
        if (this.busEnabled != enabled) {
            this.busEnabled = enabled;

            try {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(OPTION_BUS, enabled).commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private boolean isNeedGps() {
        try {
            return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(OPTION_GPS, false);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Passes the value to recognitionManager.setLogEnabled and rewrites the preference on every
     * call; no field is kept.
     */
    private void setNeedGps(boolean enabled) {
        if (this.recognitionManager != null) {
            this.recognitionManager.setLogEnabled(enabled);
        }
        try {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(OPTION_GPS, enabled).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean isNeedCoarseLocation() {
        try {
            return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(OPTION_COARSE_LOCATION, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }

    /**
     * Passes the value to recognitionManager.setDetectorEnabled and rewrites the preference on
     * every call; the stored default is true.
     */
    private void setNeedCoarseLocation(boolean enabled) {
        if (this.recognitionManager != null) {
            this.recognitionManager.setDetectorEnabled(enabled);
        }
        try {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(OPTION_COARSE_LOCATION, enabled).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean isNeedCollectLog() {
        try {
            return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(OPTION_COLLECT_LOG, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }

    /**
     * Both a missing value and a read failure give 60.
     */
    private int getMinAllowedConfidence() {
        try {
            return PreferenceManager.getDefaultSharedPreferences(this).getInt(CONFIG_MIN_ALLOWED_CONFIDENCE, 60);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 60;
        }
    }

    /**
     * Stores the value only on change; collectLogEnabled controls the log lines written in
     * checkAwake and onCreate.
     */
    private void setNeedCollectLog(boolean enabled) {
        if (this.collectLogEnabled != enabled) {
            this.collectLogEnabled = enabled;

            try {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(OPTION_COLLECT_LOG, enabled).commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Once true, the flag sticks: a stored true is returned without asking the manager. Otherwise
     * isActive is consulted and only a true result is stored, so a false answer is checked again
     * on the next call.
     */
    private boolean hasCar() {
        boolean hasCar = false;

        try {
            hasCar = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(VALUE_HAS_CAR, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!hasCar && this.recognitionManager != null) {
            hasCar = this.recognitionManager.isActive();
            if (hasCar) {
                try {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(VALUE_HAS_CAR, hasCar).commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return hasCar;
    }

    /**
     * Returns the stored JSON, or an empty string when nothing was saved or reading failed.
     */
    private String getUserProfile() {
        try {
            return PreferenceManager.getDefaultSharedPreferences(this).getString(VALUE_USER_PROFILE, "");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * An empty string here is passed on unchanged by applyIntentExtras as the credential.
     */
    private String getApiKey() {
        try {
            return PreferenceManager.getDefaultSharedPreferences(this).getString(CONFIG_API_KEY, "");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    private String getApiSecret() {
        try {
            return PreferenceManager.getDefaultSharedPreferences(this).getString(CONFIG_APP_SECRET, "");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Cancels only the PendingIntent that scheduleAlarm created in this instance, and does nothing
     * when there is none.
     */
    private void cancelAlarm() {

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (am != null && this.alarmIntent != null) {
            am.cancel(this.alarmIntent);
        }

    }

    /**
     * Applies the intent's options as a start does, then returns null, so binding clients receive
     * no IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        this.applyIntentExtras(intent);
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both singletons are obtained here because onStartCommand, applyIntentExtras and
        // checkAwake use them.
        recognitionManager = SRAutoManager.getInstance(this);
        recognitionManager.addListener(recognitionCallback);
        history = QSRAutoHistory.getInstance(this);
        if (this.foregroundEnabled) {
            this.createNotificationChannel2(CHANNEL_ID);
        }

        if (this.alarmEnabled) {
            this.scheduleAlarm(480000L);
        }

        // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, so this daily wakeup
        // alarm to QAlarmManagerReceiver targets 23:30:00 today; milliseconds are left as they are
        // now.
        Intent receiverIntent = new Intent(this, QAlarmManagerReceiver.class);
        PendingIntent nightIntent = PendingIntent.getBroadcast(this, 0, receiverIntent, 0);
        Calendar nightTime = Calendar.getInstance();
        nightTime.set(11, 23);
        nightTime.set(12, 30);
        nightTime.set(13, 0);
        ((AlarmManager) this.getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, nightTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, nightIntent);
        // Request code 1 differs from the 0 used above, so this PendingIntent for the same
        // receiver intent stays separate instead of replacing the first alarm.
        PendingIntent midnightIntent = PendingIntent.getBroadcast(this, 1, new Intent(this, QAlarmManagerReceiver.class), 0);
        // Targets 00:30:00 today, which is usually already past; AlarmManager then fires at once
        // and repeats daily from there.
        Calendar midnightTime = Calendar.getInstance();
        midnightTime.set(11, 0);
        midnightTime.set(12, 30);
        midnightTime.set(13, 0);
        ((AlarmManager) this.getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, midnightTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, midnightIntent);
        if (this.collectLogEnabled) {
            this.recognitionManager.logMessage("create srauto service");
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate, cancels this instance's repeating alarm if it is
        // on, and removes the foreground notification.
        if (this.recognitionManager != null && this.recognitionCallback != null) {
            this.recognitionManager.removeListener(this.recognitionCallback);
        }

        if (this.alarmEnabled) {
            this.cancelAlarm();
        }

        if (this.foregroundEnabled) {
            this.stopForeground(true);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);


        try {
            // Option errors are printed and swallowed so the request handling below still runs.
            this.applyIntentExtras(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A fetch is requested only while favoritePlaces is empty, at most once per 200 ms; starts
        // at t=0, 150 and 260 ms fetch at 0 and 260.
        if (this.firstStart || this.favoritePlaces.isEmpty()) {
            if (this.favoritePlaces.isEmpty()) {
                // request favorite places
                long curTime = System.currentTimeMillis();
                if (curTime >= this.lastStartTime + 200L) {
                    this.lastStartTime = curTime;
                    // onStartCommand runs on the main thread, so this Handler posts engine results
                    // to the main looper.
                    Handler handler = new Handler();
                    // Creates an engine without credentials when applyIntentExtras failed before
                    // creating one.
                    if (this.engine == null) {
                        this.engine = new OftenLocClient(this);
                    }
                    this.engine.fetch(handler, this.engineCallback);
                }
            }
        }

        String action = null;
        if (intent != null) {
            action = intent.getAction();
            if (REQUEST_FAVORITE_PLACE.equals(action)) {
                // With no places cached, ServiceIntentTask retries the request after 1000 ms
                // instead of answering with an empty list.
                if (this.favoritePlaces.isEmpty()) {
                    // With no places cached yet, the request is retried through ServiceIntentTask
                    // after 1000 ms instead of answering with an empty list.
                    new Handler().postDelayed(new ServiceIntentTask(this, intent), 1000L);
                } else {
                    this.publishFavoritePlaces();
                }

            } else if (REQUEST_USER_PROFILE.equals(action)) {
                // Parses the stored profile JSON and replies even when no profile has been stored.
                String profile = this.getUserProfile();
                Intent response = (new Intent("com.qihoo.srautosdk.intent.USER_PROFILE_RESPONSE")).putExtra("com.qihoo.srautosdk.user_profile", QUserProfile.fromJson(profile));
                response.setPackage(this.getPackageName());
                this.sendBroadcast(response);
            } else if (REQUEST_ESTIMATED_DESTINATION.equals(action)) {
                if (this.estimatedDestination != null) {
                    Intent response = (new Intent("com.qihoo.srautosdk.intent.ESTIMATED_DESTINATION_RESULT")).putExtra("com.qihoo.srautosdk.estimated_destination", this.estimatedDestination);
                    response.setPackage(this.getPackageName());
                    this.sendBroadcast(response);
                }
            } else if (REQUEST_CURRENT_PLACE_TYPE.equals(action)) {
                if (this.recognitionManager != null) {
                    // Replies with the manager's raw place-type int, which is not passed through
                    // toUserPlaceType.
                    int placeType = this.recognitionManager.getCurrentPlaceType();
                    Intent response = (new Intent("com.qihoo.srautosdk.intent.CURRENT_PLACE_TYPE_RESPONSE")).putExtra("com.qihoo.srautosdk.current_place_type", placeType);
                    response.setPackage(this.getPackageName());
                    this.sendBroadcast(response);
                }

            } else if (SIMULATE_ACTIVITY.equals(action)) {
                // Rebroadcasts the given activity unchanged; it is not recorded in history.
                if (intent.hasExtra(ACTIVITY_STATE)) {
                    this.broadcastActivityState((QMotionActivity) intent.getParcelableExtra("com.qihoo.srautosdk.activity_state"));
                }

            } else if (SIMULATE_PLACE.equals(action)) {
                if (intent.hasExtra(USER_PLACE)) {
                    this.broadcastUserPlace((QUserPlace) intent.getParcelableExtra(USER_PLACE), false);
                }

            }
        }

        // Only the first start shows the foreground notice (id 20480, and only in foreground mode)
        // and records a usage entry built from a new activity stamped with the current time.
        if (this.firstStart) {
            this.showForegroundNotice(20480, "Service started.");
            QMotionActivity activity = new QMotionActivity(0, 80, System.currentTimeMillis());

            this.recognitionManager.buildUsageJson(activity);
        }
        firstStart = false;

        // Returns START_STICKY (1): if the process is killed, the system recreates the service and
        // calls onStartCommand with a null intent, which reapplies the stored options.
        return 1;
    }

    public interface Callback2 {

        void onDone();
    }
}
