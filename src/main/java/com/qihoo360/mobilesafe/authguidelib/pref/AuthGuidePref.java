package com.qihoo360.mobilesafe.authguidelib.pref;

import android.content.SharedPreferences;

import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;

/**
 * The library's stored state, per auth code (status, guide and dialog times and counts) and for
 * the whole library, in one preferences file reached through the host's SharedPrefInterface.
 */
public class AuthGuidePref {

    static final String FILE = "authguide_sdk";

    static SharedPreferences prefs() {
        return SdkEnv.prefProxy.getSharedPreferences(SdkEnv.context, FILE);
    }

    static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /** 0 while nothing is known about the code. */
    public static int getAuthStatus(int authCode) {
        return getInt("auth_status_" + authCode);
    }

    public static void setAuthStatus(int authCode, int status) {
        putInt("auth_status_" + authCode, status);
    }

    public static int getCurrentVersion() {
        return getInt("sdk_version");
    }

    public static void setCurrentVersion(int version) {
        putInt("sdk_version", version);
    }

    public static long getAuthLastGuide(int authCode) {
        return getLong("last_guide_" + authCode);
    }

    public static void setAuthLastGuide(int authCode, long time) {
        putLong("last_guide_" + authCode, time);
    }

    public static long getAnyAuthLastGuide() {
        return getLong("last_guide_any");
    }

    public static void setAnyAuthLastGuide(long time) {
        putLong("last_guide_any", time);
    }

    public static long getAuthLastShow(int authCode) {
        return getLong("last_show_" + authCode);
    }

    public static void setAuthLastShow(int authCode, long time) {
        putLong("last_show_" + authCode, time);
    }

    public static long getAnyAuthLastShow() {
        return getLong("last_show_any");
    }

    public static void setAnyAuthLastShow(long time) {
        putLong("last_show_any", time);
    }

    public static void setAuthLastChange(int authCode, long time) {
        putLong("last_change_" + authCode, time);
    }

    public static void setAnyAuthLastChange(long time) {
        putLong("last_change_any", time);
    }

    public static int getAuthGuideCount(int authCode) {
        return getInt("guide_count_" + authCode);
    }

    public static void setAuthGuideCount(int authCode, int count) {
        putInt("guide_count_" + authCode, count);
    }

    public static int getAuthGuideTotalCount() {
        return getInt("guide_count_total");
    }

    public static void setAuthGuideTotalCount(int count) {
        putInt("guide_count_total", count);
    }

    /** When a request for the permission group last went out. */
    public static long getSameAuthTimestamp(String permGroup) {
        return getLong("group_request_" + permGroup);
    }

    public static void setSameAuthTimestamp(String permGroup) {
        putLong("group_request_" + permGroup, System.currentTimeMillis());
    }

    public static void setAuthTimingStart(int authCode, long time) {
        putLong("timing_start_" + authCode, time);
    }

    public static void setRomName(String name) {
        prefs().edit().putString("rom_name", name).apply();
    }

    public static void setRomVersion(String version) {
        prefs().edit().putString("rom_version", version).apply();
    }
}
