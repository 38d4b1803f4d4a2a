package com.qihoo360.accounts.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Package manager helpers.
 */
public class PmUtils {
    /**
     * Points the intent at the first of the preferred packages that can handle it. When none can,
     * the intent is left open for the default handler (preferDefault) or any handler (acceptAny).
     * Returns whether some activity will handle the intent.
     */
    public static boolean updateIntentPriorityPackage(Context context, Intent intent, boolean preferDefault,
                                                      boolean acceptAny, String... packages) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> handlers = pm.queryIntentActivities(intent, 0);
        if (handlers == null || handlers.isEmpty()) {
            return false;
        }
        if (packages != null) {
            for (String pkg : packages) {
                for (ResolveInfo info : handlers) {
                    if (info.activityInfo != null && pkg.equals(info.activityInfo.packageName)) {
                        intent.setPackage(pkg);
                        return true;
                    }
                }
            }
        }
        if (preferDefault && pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            return true;
        }
        return acceptAny;
    }
}
