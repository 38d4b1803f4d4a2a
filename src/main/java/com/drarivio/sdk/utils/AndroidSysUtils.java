package com.drarivio.sdk.utils;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.util.Log;

import com.drarivio.sdk.api.AppEnv;
import com.drarivio.sdk.core.activity.KeepLiveActivity;
import com.drarivio.sdk.core.helper.ActivityHelper;
import com.drarivio.sdk.core.helper.SilentAudioKeeper;

/**
 * 安卓系统工具类
 */
public class AndroidSysUtils {
    private static final String TAG = "AndroidSysUtils";

    /**
     * 屏幕是否被锁定
     */
    public static boolean isKeyguardLocked(Context context) {
        // inKeyguardRestrictedInputMode reports true whenever the keyguard restricts input, so any
        // shown keyguard counts as locked here.
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
    }

    /**
     * Returns true once the launch call returns without throwing. Any exception is swallowed and
     * yields false, and it is logged only in debug builds.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        boolean ok = false;

        try {
            // While KeepLiveActivity.alive is set, the launch goes through ActivityHelper and the
            // component check below is skipped.
            if (KeepLiveActivity.alive) {
                if (AppEnv.DEBUG) Log.d(TAG, "使用通知栏后台启动activity");

                // 使用通知栏启动
                ActivityHelper.startActivity(context, intent);
                ok = true;
            } else {
                if (AppEnv.DEBUG) Log.d(TAG, "使用普通方式启动activity");

                PackageManager packageManager = context.getPackageManager();
                ComponentName componentName = new ComponentName(context, KeepLiveActivity.class);

                // Only an explicitly DISABLED KeepLiveActivity is reset to DEFAULT. DONT_KILL_APP
                // keeps the running process alive across the state change.
                if (packageManager.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    // 组件被禁用时恢复为默认状态
                    packageManager.setComponentEnabledSetting(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
                }

                // 开启临时后台保活
                SilentAudioKeeper.getInstance().keepAliveTemporarily();

                context.startActivity(intent);
                ok = true;
            }
        } catch (Exception e) {
            if (AppEnv.DEBUG) Log.e(TAG, e.toString(), e);
        }

        return ok;
    }

    public static boolean isScreenOn2(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    public static boolean startServiceSafely(Context context, Intent intent) {
        boolean ok = false;

        try {
            context.startService(intent);
            ok = true;
        } catch (Exception e) {
            if (AppEnv.DEBUG) Log.e(TAG, e.toString(), e);
        }

        return ok;
    }
}
