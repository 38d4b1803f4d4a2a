package com.syvodor.aitraffic.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device and app facts that the server requests carry: the device id, the app version and the
 * phone model (which the debug configuration may replace).
 */
public class SysUtil {

    private static String model;

    /**
     * The telephony device id where the app may read it, else the Android id; "" when neither
     * can be had.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI2(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (RuntimeException e) {
            id = null;
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    /** The installed version name, "" when the package can't be read. */
    public static String GetCurAppVer(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The model set by setModel, else the device's own. */
    public static String getModel() {
        return model != null ? model : Build.MODEL;
    }

    public static void setModel(String value) {
        model = value;
    }
}
