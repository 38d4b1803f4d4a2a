package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the push SDK's settings store, over one SharedPreferences file: tokens, alias,
 * the maker channel's state and the commands meant for the push server.
 */
public class SharePreferenceUtils {

    private static final String FILE = "qihoo_push_sdk";
    private static SharePreferenceUtils instance;

    private final SharedPreferences prefs;

    private SharePreferenceUtils(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized SharePreferenceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharePreferenceUtils(context);
        }
        return instance;
    }

    public void setManufacturerDeviceToken(String token) {
        prefs.edit().putString("manufacturer_token", token).apply();
    }

    public int getOppoPushVersionCode() {
        return prefs.getInt("oppo_push_version_code", 0);
    }

    public void setOppoPushVersionCode(int versionCode) {
        prefs.edit().putInt("oppo_push_version_code", versionCode).apply();
    }

    /** The Umeng channel is off until the app turns it on. */
    public boolean getUmengOpenStatus() {
        return prefs.getBoolean("umeng_open", false);
    }

    public String getDeviceToken() {
        return prefs.getString("device_token", "");
    }

    public void setDeviceToken(String token) {
        prefs.edit().putString("device_token", token).apply();
    }

    public void setAlias(String alias) {
        prefs.edit().putString("alias", alias).apply();
    }

    /** A command for the push server, kept until the connection sends it. */
    public void putCommand(String command, String value) {
        prefs.edit().putString("command_" + command, value).apply();
    }
}
