package com.qihoo360.mobilesafe.authguidelib.romadapter.utils;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Which ROM the device runs (from its system properties and build fields), and the checks of
 * grants that have no runtime permission: shared storage and notification access.
 */
public class RomUtils {

    public static boolean isMiuiRom() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isFuntouchRom() {
        return !TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version"));
    }

    public static boolean isFlymeRom() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    public static boolean isNokiaRom() {
        return "nokia".equalsIgnoreCase(Build.BRAND) || "hmd global".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** True when a file can be made (and removed) in shared storage. */
    public static boolean checkSdcardAuth() {
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null) {
            return false;
        }
        File probe = new File(dir, ".authguide_" + android.os.Process.myPid());
        try {
            dir.mkdirs();
            boolean created = probe.createNewFile() || probe.exists();
            return created && probe.delete();
        } catch (Exception e) {
            return false;
        } finally {
            probe.delete();
        }
    }

    /** Whether the notification listener service ("package/class") has notification access. */
    public static boolean isNotificationEnable(Context context, String serviceName) {
        ComponentName service = ComponentName.unflattenFromString(serviceName);
        String enabled = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (service == null || TextUtils.isEmpty(enabled)) {
            return false;
        }
        for (String name : enabled.split(":")) {
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    static String getSystemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable e) {
            return "";
        }
    }
}
