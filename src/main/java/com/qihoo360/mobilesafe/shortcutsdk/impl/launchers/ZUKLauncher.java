/*
 * Sets a badge count by calling a badge content provider with a Bundle that holds only the count,
 * with no package or component. A non-null reply gives 0, and a null reply or any exception gives
 * 2.
 */
package com.qihoo360.mobilesafe.shortcutsdk.impl.launchers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public class ZUKLauncher extends BaseLauncher {
    /**
     * Parsed once when the class loads and shared by every setBadge call.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://com.android.badge/badge");

    @TargetApi(11)
    @Override
    public int setBadge(Context context, String packageName, Intent shortcutNameIntent, int number, Bundle bundle) {
        Bundle bundle2 = new Bundle();
        bundle2.putInt("app_badge_count", number);
        try {
            if (context.getContentResolver().call(CONTENT_URI, "setAppBadgeCount", (String) null, bundle2) != null) {
                return 0;
            }
        } catch (Exception ignored) {
        }
        return 2;
    }

    @Override
    public List<String> getSupportLaunchers() {
        return Arrays.asList("com.zui.launcher");
    }
}
