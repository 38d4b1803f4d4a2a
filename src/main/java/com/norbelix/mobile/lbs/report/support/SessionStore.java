package com.norbelix.mobile.lbs.report.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Named key-value files of the statistics (the session's pause time, the cloud-controlled event
 * list), each a private preferences file.
 */
public final class SessionStore {

    private SessionStore() {
    }

    private static SharedPreferences prefs(Context context, String name) {
        return AppContext.getAppContext(context).getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putValue(Context context, String name, String key, Object value) {
        prefs(context, name).edit().putString(key, value == null ? null : String.valueOf(value)).apply();
    }

    public static void putAll(Context context, String name, Map<String, Object> values) {
        SharedPreferences.Editor editor = prefs(context, name).edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        editor.apply();
    }

    /** The value as text, or null. */
    public static String getValue(Context context, String name, String key) {
        return prefs(context, name).getString(key, null);
    }

    public static void clear(Context context, String name) {
        prefs(context, name).edit().clear().apply();
    }
}
