package com.norbelix.mobile.lbs.aitraffic.srauto;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;
import android.view.WindowManager;

import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;

import java.lang.ref.WeakReference;

/**
 * 辅助 activity ，拉服务
 */
class DummyHelper {
    /**
     * Held weakly so the helper never keeps a destroyed activity alive. It is null when nothing is
     * registered.
     */
    private static WeakReference<DummyActivity> WEAK_ACTIVITY_INSTANCE;
    /**
     * True on API 20 and above, where display state and PowerManager.isInteractive() exist.
     */
    private static final boolean USE_KITKAT_POLICY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;

    static void setInstance(DummyActivity activity) {
        WEAK_ACTIVITY_INSTANCE = new WeakReference<>(activity);
    }

    static void clear(DummyActivity activity) {
        // Identity check: a late destroy of an older activity must not clear a newer activity's
        // registration.
        if (WEAK_ACTIVITY_INSTANCE != null && WEAK_ACTIVITY_INSTANCE.get() == activity) {
            WEAK_ACTIVITY_INSTANCE.clear();
            WEAK_ACTIVITY_INSTANCE = null;
        }
    }

    /**
     * Before API 17 only the default display is reachable, so a one-element array is returned.
     */
    private static Display[] getDisplays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            return displayManager.getDisplays();
        } else {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            return new Display[]{display};
        }
    }

    private static boolean isInteractive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (USE_KITKAT_POLICY) {
            return powerManager.isInteractive();
        }

        return powerManager.isScreenOn();
    }

    /**
     * True means the activity should stay shown. On API 20+ that is when the first display reports
     * STATE_OFF; earlier, when the screen is not interactive. No displays, or any exception, gives
     * false.
     */
    static boolean keepShow(Context context) {
        try {
            if (USE_KITKAT_POLICY) {
                DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                Display[] displays = displayManager.getDisplays();
                if (displays == null || displays.length == 0) {
                    return false;
                }

                // 主屏幕关闭时保持显示
                return Display.STATE_OFF == displays[0].getState();
            }

            return !isInteractive(context);
        } catch (Throwable ignore) {

        }

        return false;
    }

    static void ensureServiceAlive(Context context) {

        //尝试拉服务保活

        QLockScreenTrafficManager.getInstance().start();
    }

    static void start(Context context) {
        // A null context is ignored. NEW_TASK is required because the context may not be an
        // activity, and start failures are only printed.
        if (context == null) {
            return;
        }

        try {

            // 尝试启动锁屏界面 activity
            Intent intent = new Intent(context, DummyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭当前的 activity，当 activity 也不需要显示的时候必须要被关闭.
     */
    static void finish() {
        // Does nothing if nothing is registered, the reference was collected, or the activity is
        // already finishing.
        if (WEAK_ACTIVITY_INSTANCE != null) {
            DummyActivity activity = WEAK_ACTIVITY_INSTANCE.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

}
