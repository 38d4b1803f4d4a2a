/*
 * Reads device identifiers and the screen size for the common parameters. getPhoneImei,
 * getDeviceSerial, getAndroidId and getDisplayMetrics each catch failures and fall back to an
 * empty string. getDeviceM2 concatenates the first three, in the order IMEI, Android ID, serial,
 * and hashes the text with MD5Util, so its value changes whenever any one of them changes.
 */
package com.qihoo.mqtt.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 设备信息类
 */

public class DeviceUtils {
    /**
     * 获得设备M2
     */
    public static String getDeviceM2(Context context) {
        String tm = getPhoneImei(context);
        String androidId = getAndroidId(context);
        String serial = getDeviceSerial();
        StringBuffer sb = new StringBuffer("");
        // StringBuffer.append writes a null String as the four letters "null", so a missing
        // Android ID still changes the hashed text.
        sb.append(tm).append(androidId).append(serial);
        String code = MD5Util.getMD5code(sb.toString());
        return code;
    }

    /**
     * 获得手机的IMEI码如果没有则为空字符串
     */
    public static String getPhoneImei(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // A missing service, a denied permission or any other Throwable leaves deviceId as "".
            // A null or empty result is also normalised to "".
            deviceId = tm.getDeviceId();
            if (TextUtils.isEmpty(deviceId))
                deviceId = "";
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return deviceId;
    }

    public static String getDeviceSerial() {
        String ret = "";
        Class Await = null;
        try {
            // SystemProperties is reached by reflection. Any lookup or invoke failure leaves ret
            // as "". The class is passed as the receiver, which a static method ignores.
            Await = Class.forName("android.os.SystemProperties");
            Method m = Await.getMethod("get", String.class);
            ret = (String) m.invoke(Await, "ro.serialno");
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 获取androidId
     */
    public static String getAndroidId(Context context) {
        try {
            // Reads through Settings.System using the Secure key name. A thrown error gives "",
            // but an absent setting can return null.
            return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 获取屏幕分辨率
     */
    public static String getDisplayMetrics(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // Width comes first, for example 1080 by 1920 pixels gives "1080x1920". A null service
            // or display throws and yields "".
            return dm.widthPixels + "x" + dm.heightPixels;
        } catch (Exception e) {
            return "";
        }
    }
}
