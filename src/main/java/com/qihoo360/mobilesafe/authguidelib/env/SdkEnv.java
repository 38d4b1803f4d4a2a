/*
 * Holds process-wide SDK state as public static fields: interface proxies and the Context supplied
 * by the host, flags such as DEBUG and sdkVerification, and fixed package, process and activity
 * names that other classes read. Nothing here is synchronized or validated, and the mutable fields
 * stay null, false or empty until they are assigned.
 */
package com.qihoo360.mobilesafe.authguidelib.env;

import android.content.Context;

import com.qihoo360.mobilesafe.authguidelib.AuthGuider;

public class SdkEnv {

    public static final int VERSION = 125;

    public static boolean isWorkingAsSdk;
    public static String PACKAGENAME = "";

    public static AuthGuider.BroadcastInterface broadcastProxy;
    public static AuthGuider.RootInterface rootProxy;
    public static AuthGuider.SharedPrefInterface prefProxy;
    public static AuthGuider.UICallbackInterface uiProxy;

    public static boolean sdkVerification = false;

    public static String LABEL = "";
    public static Context context;

    public static boolean DEBUG;
    /**
     * Evaluated when the class loads, while DEBUG still holds its default false, so TAG is always
     * AuthGuider's simple name.
     */
    public static final String TAG = DEBUG ? "AuthGuideSdk"
            : AuthGuider.class.getSimpleName();

    public static final String COMBO = "authguide";
    public static final String AD_COMBO = "ad";

    public static final boolean STRICTMODE_ENABLED = false;
    public static final String MOBILESAFE_PACKAGENAME = "com.qihoo360.mobilesafe";
    /**
     * Resolves to "com.qihoo360.mobilesafe:GuardService", which is the main package name followed
     * by the text of PERSIST_PROCESS_POSFIX.
     */
    public static final String PERSIST_PROCESS_NAME = MOBILESAFE_PACKAGENAME + ":GuardService";
    public static final String PERSIST_PROCESS_POSFIX = ":GuardService";
    public static final String MAIN_UI_PROCESS_NAME = MOBILESAFE_PACKAGENAME;
    public static final String MOBILESAFE_LABEL = " 360卫士";
    /**
     * Both activity names begin with a dot, so they are class-name suffixes rather than full
     * names.
     */
    public static final String REQUEST_TEXT_ACTIVITY = ".authguide.activity.PreGuideTextActivity";
    public static final String REQUEST_PERMISSION_ACTIVITY = ".authguide.activity.RequestPermissionActivity";
    /**
     * Written in package/class component form and, unlike the neighbouring names, not final.
     */
    public static String NL_SERVICE_NAME = "com.qihoo360.mobilesafe/com.qihoo360.mobilesafe.service.NLService";

    public static boolean isNewVersionFirstRun = false;

}
