package com.norbelix.mobile.lbs.report.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values in the statistics' store (AppContext.getStore): the signed-in account, the report
 * policy, the upload level, the version last sent. A value is kept under prefix + key when the
 * prefixed flag is set; a null value removes the key.
 */
public final class ReportState {

    private ReportState() {
    }

    public static void init(Context context) {
        AppContext.init(context);
        load(context);
    }

    /** Reads the store in, so later reads on other threads don't wait for the file. */
    public static void load(Context context) {
        AppContext.getStore(context).getAll();
    }

    public static void putValue(Context context, String key, Object value) {
        putValue(null, AppContext.getStore(context), key, value, true);
    }

    public static void put(Context context, String key, Object value) {
        putValue(context, key, value);
    }

    public static void putValue(String prefix, SharedPreferences store, String key, Object value, boolean prefixed) {
        String name = name(prefix, key, prefixed);
        SharedPreferences.Editor editor = store.edit();
        if (value == null) {
            editor.remove(name);
        } else if (value instanceof Long || value instanceof Integer) {
            editor.putLong(name, ((Number) value).longValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else {
            editor.putString(name, String.valueOf(value));
        }
        editor.apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString(null, AppContext.getStore(context), key, defaultValue, true);
    }

    public static String readString(Context context, String key, String defaultValue) {
        return getString(context, key, defaultValue);
    }

    /** The value as text; the default itself when the key is missing. */
    public static String getString(String prefix, SharedPreferences store, String key, String defaultValue, boolean prefixed) {
        Object value = store.getAll().get(name(prefix, key, prefixed));
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static long getLong(SharedPreferences store, String key, Long defaultValue) {
        Object value = store.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    public static void remove(SharedPreferences store, String key) {
        store.edit().remove(key).apply();
    }

    /** The level of the data now waiting (L9 asks for an upload at once). */
    public static void setUploadLevel(Context context, String level) {
        putValue(context, "upload_level", level);
    }

    private static String name(String prefix, String key, boolean prefixed) {
        return prefixed && prefix != null ? prefix + key : key;
    }
}
