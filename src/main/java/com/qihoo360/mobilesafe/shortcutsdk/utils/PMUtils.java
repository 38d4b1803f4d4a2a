/*
 * Package-manager queries on intents: the first-install time of the package whose activity
 * resolves an intent, whether no activity matches an intent, and whether any broadcast receiver
 * matches. Each method asks the PackageManager directly and keeps no state.
 */
package com.qihoo360.mobilesafe.shortcutsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

public class PMUtils {
    public static long queryIntentFirstInstallTime(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        long defaultTime = -1;
        // This call sits outside the try block, so an exception it throws reaches the caller
        // instead of becoming -1.
        ResolveInfo resolveActivity = packageManager.resolveActivity(intent, 65536);
        try {
            if (!(resolveActivity == null || resolveActivity.activityInfo == null || TextUtils.isEmpty(resolveActivity.activityInfo.packageName))) {
                return packageManager.getPackageInfo(resolveActivity.activityInfo.packageName, 0).firstInstallTime;
            }
            // An unresolved intent or an empty package name gives -1, and so does any Throwable
            // from getPackageInfo, such as a package that is not installed.
            return -1L;
        } catch (Throwable e) {
            return defaultTime;
        }
    }

    public static boolean queryIntentIsUninstalled(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, 65536).size() == 0;
    }

    public static boolean canResolveBroadcast(Context context, Intent broadcastIntent) {
        List<ResolveInfo> queryBroadcastReceivers = context.getPackageManager().queryBroadcastReceivers(broadcastIntent, 0);
        // A null list and an empty list both give false.
        return queryBroadcastReceivers != null && queryBroadcastReceivers.size() > 0;
    }
}
