package com.qihoo.srautosdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The step counter's persisted values (today's count, the sensor baseline and their times), one
 * shared preferences file for the process.
 */
final class PreferenceStore {
    private static PreferenceStore instance;
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("srauto_steps", Context.MODE_PRIVATE);
    }

    static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
