package com.norbelix.mobile.lbs.report.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Days and times at which things last happened (a session started, data was sent, the cloud
 * control was asked), kept in the statistics' store under the key's name.
 */
public final class DateStore {

    public enum Key {
        StartDate,
        LastSendDate,
        SurvivalSendDate,
        SurvivalSendTime,
        SurvivalSaveDate,
        ControlUpdateTime
    }

    private DateStore() {
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static SharedPreferences store(Context context) {
        return AppContext.getStore(context);
    }

    /** Records today under the key. */
    public static void saveToday(Context context, String key) {
        store(context).edit().putString("date_" + key, today()).apply();
    }

    public static void saveDate(Context context, String key) {
        saveToday(context, key);
    }

    public static void updateDate(Context context, String key) {
        saveToday(context, key);
    }

    /** Whether the day recorded under the key is today. */
    public static boolean isToday(Context context, String key) {
        return today().equals(store(context).getString("date_" + key, null));
    }

    public static boolean isSameDay(Context context, String key) {
        return isToday(context, key);
    }

    /** Records now under the key. */
    public static void saveTime(Context context, String key) {
        store(context).edit().putLong("time_" + key, System.currentTimeMillis()).apply();
    }

    public static void updateTime(Context context, String key) {
        saveTime(context, key);
    }

    /** Whether at least the given seconds have passed since the time recorded under the key. */
    public static boolean isElapsed(Context context, String key, long seconds) {
        long last = store(context).getLong("time_" + key, 0L);
        return Math.abs(System.currentTimeMillis() - last) >= seconds * 1000L;
    }

    public static boolean isIntervalPassed(Context context, String key, long seconds) {
        return isElapsed(context, key, seconds);
    }
}
