package com.norbelix.mobile.lbs.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.norbelix.mobile.lbs.report.support.AppContext;
import com.norbelix.mobile.lbs.report.support.DefaultHttpProvider;

import java.util.Collection;
import java.util.Collections;

/**
 * Settings of the statistics: the app key, the version reported, the safe and manual modes (kept
 * in the statistics' own preferences, so a mode set by broadcast holds across starts) and the
 * switches that have no setter here and keep their defaults.
 */
public final class QHConfig {

    private static String appKey;
    private static String versionName;
    private static boolean fileNameUseAppkey;
    private static int performanceLevel;
    private static boolean recorderMode;
    private static boolean collectGoogleId;
    private static boolean autoInitABTest;
    private static Bundle abTestSetting;
    private static final HttpBufferedProvider networkProvider = new DefaultHttpProvider();

    private QHConfig() {
    }

    public static void setAppkey(Context context, String key) {
        appKey = key;
    }

    public static String getAppkey() {
        return appKey;
    }

    public static void setVersionName(String name) {
        versionName = name;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static void setFileNameUseAppkey(boolean use) {
        fileNameUseAppkey = use;
    }

    public static boolean isFileNameUseAppkey() {
        return fileNameUseAppkey;
    }

    /** A debuggable build runs the statistics in debug mode: each record is sent at once. */
    public static boolean isDebugMode(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Safe mode sends nothing and collects no device ids. */
    public static boolean isSafeModel(Context context) {
        return AppContext.getStore(context).getBoolean("safe_model", false);
    }

    public static void setDefaultSafeModel(Context context, boolean enable) {
        AppContext.getStore(context).edit().putBoolean("safe_model", enable).apply();
    }

    /** Manual mode sends only when the app calls QHStatAgent.upload. */
    public static boolean isManualMode(Context context) {
        return AppContext.getStore(context).getBoolean("manual_model", false);
    }

    public static void setDefaultManualModel(Context context, boolean enable) {
        AppContext.getStore(context).edit().putBoolean("manual_model", enable).apply();
    }

    public static boolean isPerformanceLevel(int level) {
        return performanceLevel == level;
    }

    public static boolean isRecorderMode() {
        return recorderMode;
    }

    public static boolean isCollectGoogleId() {
        return collectGoogleId;
    }

    public static boolean isAutoInitABTest() {
        return autoInitABTest;
    }

    public static Bundle getABTestSetting() {
        return abTestSetting;
    }

    /** A version name with "beta" in it marks a beta build, which the cloud settings tell apart. */
    public static boolean isBetaVersion(Context context) {
        String name = AppContext.getVersionName();
        return name != null && name.toLowerCase().contains("beta");
    }

    /** SHA-256 fingerprints of the certificates the upload accepts; none pins nothing. */
    public static Collection<String> getSSLAuthCerts() {
        return Collections.emptySet();
    }

    public static HttpBufferedProvider getNetworkProvider() {
        return networkProvider;
    }
}
