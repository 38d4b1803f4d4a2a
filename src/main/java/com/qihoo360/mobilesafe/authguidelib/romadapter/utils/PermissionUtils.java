package com.qihoo360.mobilesafe.authguidelib.romadapter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;

import java.lang.reflect.Method;

/**
 * Runtime permission checks and requests (API 23 and up), and the two special grants the library
 * treats as auth codes: drawing over other apps (66) and writing system settings (71).
 */
public class PermissionUtils {

    public static boolean isAlertWindowRequestSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isWriteSettingsRequestSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Granted below API 23, where the grant came with the install. */
    public static boolean checkSystemAlert(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean checkWriteSettings(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static int invokeCheckSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static boolean isPermissionGrantedByCheckSelfPermission(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return false;
        }
        return invokeCheckSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void invokeRequestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Whether the system would still show its dialog with a rationale for the permission. An
     * activity answers itself; for any other context the package manager's answer is asked for,
     * and false is the answer when that can't be had.
     */
    public static boolean invokeShouldShowRequestPermissionRationale(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || TextUtils.isEmpty(permission)) {
            return false;
        }
        if (context instanceof Activity) {
            return ((Activity) context).shouldShowRequestPermissionRationale(permission);
        }
        try {
            PackageManager pm = context.getPackageManager();
            Method method = pm.getClass().getMethod("shouldShowRequestPermissionRationale", String.class);
            return (Boolean) method.invoke(pm, permission);
        } catch (Throwable e) {
            LogUtils.logDebug(SdkEnv.TAG, "rationale unknown for " + permission + ": " + e);
            return false;
        }
    }
}
