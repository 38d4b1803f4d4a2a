package com.qihoo360.mobilesafe.authguidelib.pref;

/**
 * State of the permission request screen (is it showing, for which code, when each permission
 * group's dialog last showed) and status updates that keep the change times with the status.
 */
public class AuthGuidePrefWrapper {

    /**
     * A showing flag older than this is left over from a screen that died without onDestroy, and
     * no longer holds requests back.
     */
    static final long SHOWING_EXPIRY_MS = 10 * 60 * 1000L;

    public static boolean checkRequestPermissionActivityStatus() {
        if (!AuthGuidePref.prefs().getBoolean("request_activity_showing", false)) {
            return false;
        }
        long since = AuthGuidePref.getLong("request_activity_time");
        return since == 0 || Math.abs(System.currentTimeMillis() - since) < SHOWING_EXPIRY_MS;
    }

    public static void setActivityShow() {
        AuthGuidePref.prefs().edit().putBoolean("request_activity_showing", true).apply();
    }

    public static void setRequestAuthTimestamp() {
        AuthGuidePref.putLong("request_activity_time", System.currentTimeMillis());
    }

    public static void setRequestActivityDestory() {
        AuthGuidePref.prefs().edit().putBoolean("request_activity_showing", false)
                .putInt("request_activity_code", 0).putLong("request_activity_time", 0L).apply();
    }

    public static void setRequestActivityShowingCode(int authCode) {
        AuthGuidePref.putInt("request_activity_code", authCode);
    }

    public static int getActivityShowingAuthCode() {
        return AuthGuidePref.getInt("request_activity_code");
    }

    public static long getRequestPermGroupDialogLastShow(String permGroup) {
        return AuthGuidePref.getLong("group_dialog_show_" + permGroup);
    }

    public static void setRequestPermGroupDialogLastShow(String permGroup, long time) {
        AuthGuidePref.putLong("group_dialog_show_" + permGroup, time);
    }

    /** Stores the status; a status that changes also stamps the code's and the library's change time. */
    public static void updateAuthStatusAndUpdateRelatedParams(int authCode, int status) {
        int old = AuthGuidePref.getAuthStatus(authCode);
        AuthGuidePref.setAuthStatus(authCode, status);
        if (old != status) {
            long now = System.currentTimeMillis();
            AuthGuidePref.setAuthLastChange(authCode, now);
            AuthGuidePref.setAnyAuthLastChange(now);
        }
    }
}
