package com.qihoo360.mobilesafe.shortcutsdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.qihoo360.mobilesafe.shortcutsdk.impl.ILauncher;
import com.qihoo360.mobilesafe.shortcutsdk.impl.launchers.VIVOLauncher;
import com.qihoo360.mobilesafe.shortcutsdk.impl.launchers.ZTELauncher;
import com.qihoo360.mobilesafe.shortcutsdk.impl.launchers.ZUKLauncher;

public class ShortcutSDK {

    /** setBadge result when no adapter serves the device's home launcher. */
    public static final int RESULT_LAUNCHER_NOT_SUPPORTED = 3;

    private static final ILauncher[] LAUNCHERS = {new VIVOLauncher(), new ZUKLauncher(), new ZTELauncher()};

    /**
     * Sets the app's launcher badge to number through the adapter of the device's home launcher.
     * Returns the adapter's result (0 when the request went out), or RESULT_LAUNCHER_NOT_SUPPORTED.
     */
    public static int setBadge(Context context, String name, Intent intent, int number, Bundle bundle) {
        String home = homeLauncherPackage(context);
        if (home != null) {
            for (ILauncher launcher : LAUNCHERS) {
                if (launcher.getSupportLaunchers().contains(home)) {
                    return launcher.setBadge(context, context.getPackageName(), intent, number, bundle);
                }
            }
        }
        return RESULT_LAUNCHER_NOT_SUPPORTED;
    }

    private static String homeLauncherPackage(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null ? info.activityInfo.packageName : null;
    }
}
