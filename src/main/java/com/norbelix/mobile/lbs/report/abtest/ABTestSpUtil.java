/*
 * Reads and writes per-appKey SharedPreferences. Each appKey gets its own private file named
 * abtest_base_sp_filename followed by the appKey, and an empty or null appKey uses the base name
 * alone. Getters fetch the file on each call and return the default when the key is absent, while
 * put picks the editor method from the value's runtime type.
 */
package com.norbelix.mobile.lbs.report.abtest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.report.support.AppContext;

final class ABTestSpUtil {

    public static String getString(Context context, String appKey, String key, String defVal) {
        SharedPreferences prefs = getPrefs(context, appKey);
        return prefs.getString(key, defVal);
    }

    public static boolean getBoolean(Context context, String appKey, String key, boolean defVal) {
        SharedPreferences prefs = getPrefs(context, appKey);
        return prefs.getBoolean(key, defVal);
    }

    public static long getLong(Context context, String appKey, String key, long defVal) {
        SharedPreferences prefs = getPrefs(context, appKey);
        return prefs.getLong(key, defVal);
    }

    /**
     * Synchronized so concurrent puts do not interleave, though a caller's get followed by put is
     * not atomic. An Integer is widened to long so getLong can read it back, null removes the key,
     * and unknown types are stored as their toString text. apply updates memory at once and writes
     * to disk in the background; failures are logged, not thrown.
     */
    public static synchronized void put(Context context, String appKey, String key, Object e) {

        ABTestLog.debug("ABTestSPUtil.put appkey: " + appKey + " key: " + key + " value: " + e);

        try {
            SharedPreferences prefs = getPrefs(context, appKey);
            SharedPreferences.Editor editor = prefs.edit();
            if (e == null) {
                editor.putString(key, null);
            } else if (e instanceof String) {
                editor.putString(key, (String)e);
            } else if (e instanceof Integer) {
                editor.putLong(key, (Integer) e);
            } else if (e instanceof Boolean) {
                editor.putBoolean(key, (Boolean) e);
            } else if (e instanceof Float) {
                editor.putFloat(key, (Float) e);
            } else if (e instanceof Long) {
                editor.putLong(key, (Long) e);
            } else {
                editor.putString(key, e.toString());
            }
            editor.apply();

        } catch (Throwable t) {
            ABTestLog.error("put", t);
        }
    }

    @SuppressLint("InlinedApi")
    static SharedPreferences getPrefs(Context context, String appKey) {

        String baseKey = "abtest_base_sp_filename";
        String key = baseKey;
        if (!TextUtils.isEmpty(appKey)) {
            key = baseKey + appKey;
        }

        Context c = AppContext.getAppContext(context);
        return c.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

}
