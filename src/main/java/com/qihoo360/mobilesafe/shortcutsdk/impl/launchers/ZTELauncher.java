/*
 * Sets a badge count by calling a launcher content provider with the count and the flattened
 * launch component. It returns 1 when no component resolves, 2 on older platforms or when the call
 * returns null or throws, and 0 otherwise. It reports an empty launcher list.
 */
package com.qihoo360.mobilesafe.shortcutsdk.impl.launchers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.qihoo360.mobilesafe.shortcutsdk.utils.LauncherUtil;

import java.util.ArrayList;
import java.util.List;

public class ZTELauncher extends BaseLauncher {
    @Override
    public List<String> getSupportLaunchers() {
        return new ArrayList<>(0);
    }

    @Override
    public int setBadge(Context context, String packageName, Intent launchName, int number, Bundle bundle) {
        ComponentName launchComponent = LauncherUtil.getLaunchComponent(context, launchName);
        if (launchComponent == null) {
            return 1;
        }
        Bundle bundle2 = new Bundle();
        bundle2.putInt("app_badge_count", number);
        bundle2.putString("app_badge_component_name", launchComponent.flattenToString());
        // ContentResolver.call needs API 11
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 2;
        }
        try {
            // A non-null reply Bundle counts as acceptance; its contents are not read.
            if (context.getContentResolver().call(Uri.parse("content://com.android.launcher3.cornermark.unreadbadge"), "setAppUnreadCount", (String) null, bundle2) != null) {
                return 0;
            }
        } catch (Exception ignored) {
        }
        // Reached after a null reply or a caught exception, so both give code 2.
        return 2;
    }
}
