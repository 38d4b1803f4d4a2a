package com.norbelix.mobile.lbs.report.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.norbelix.mobile.lbs.report.upload2.ReportFacade;

import java.util.UUID;

import org.json.JSONObject;

/**
 * The usage session: a resume more than the session timeout after the last pause starts a new
 * one, and the session it ends is reported as a "terminate" record (its id, start, end, duration
 * and last screen). Kept in the statistics' store, so a session outlives the process.
 */
public final class SessionManager {

    private static final String ID = "session_id";
    private static final String START = "session_start";
    private static final String PAUSE = "session_pause";
    private static final String DURATION = "session_duration";
    private static final String ACTIVITY = "session_activity";

    private SessionManager() {
    }

    /** The current session's id, made when there is none. */
    public static synchronized String getSessionId(Context context) {
        String id = store(context).getString(ID, null);
        if (id == null) {
            id = begin(context, System.currentTimeMillis());
        }
        return id;
    }

    /** Ends the current session when it has timed out, so later records get a new one. */
    public static synchronized void checkSession(Context context, long startTime) {
        if (isExpired(context, System.currentTimeMillis())) {
            begin(context, startTime > 0 ? startTime : System.currentTimeMillis());
        }
    }

    /** For a resume at startTime: whether it starts a new session (then begun). */
    public static synchronized Boolean isNewSession(Context context, long startTime) {
        if (store(context).getString(ID, null) == null || isExpired(context, startTime)) {
            begin(context, startTime);
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public static synchronized void setPauseTime(Context context, long time) {
        store(context).edit().putLong(PAUSE, time).apply();
    }

    /** Adds a screen's time to the session and records it as the last screen. */
    public static synchronized void updateDuration(Context context, String activity, long duration, long time) {
        SharedPreferences store = store(context);
        store.edit().putLong(DURATION, store.getLong(DURATION, 0L) + Math.max(0L, duration))
                .putString(ACTIVITY, activity).putLong(PAUSE, time).apply();
    }

    private static boolean isExpired(Context context, long now) {
        long pause = store(context).getLong(PAUSE, 0L);
        long timeout = AppContext.getSessionTimeout(context) * 60L * 1000L;
        return pause > 0 && now - pause > timeout;
    }

    private static String begin(Context context, long startTime) {
        SharedPreferences store = store(context);
        String old = store.getString(ID, null);
        if (old != null && store.getLong(DURATION, 0L) > 0) {
            try {
                JSONObject terminate = new JSONObject();
                terminate.put("session", old);
                terminate.put("start_millis", store.getLong(START, 0L));
                terminate.put("end_millis", store.getLong(PAUSE, 0L));
                terminate.put("duration", store.getLong(DURATION, 0L));
                terminate.put("activities", store.getString(ACTIVITY, ""));
                ReportFacade.reportTerminate(context, terminate);
            } catch (Throwable t) {
                Logger2.error("SessionManager", "terminate", t);
            }
        }
        String id = UUID.randomUUID().toString();
        store.edit().putString(ID, id).putLong(START, startTime).putLong(PAUSE, 0L)
                .putLong(DURATION, 0L).remove(ACTIVITY).commit();
        return id;
    }

    private static SharedPreferences store(Context context) {
        return AppContext.getStore(context);
    }
}
