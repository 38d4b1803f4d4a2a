/*
 * Sets an app badge count by broadcasting an intent that names the caller's package, its launch
 * activity class and the count. getSupportLaunchers returns the two launcher packages this handler
 * targets.
 */
package com.qihoo360.mobilesafe.shortcutsdk.impl.launchers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.mobilesafe.shortcutsdk.utils.LauncherUtil;

import java.util.Arrays;
import java.util.List;

public class VIVOLauncher extends BaseLauncher {
    @Override
    public int setBadge(Context context, String packageName, Intent shortcutNameIntent, int number, Bundle bundle) {
        ComponentName launchComponent = LauncherUtil.getLaunchComponent(context, shortcutNameIntent);
        // Without a resolved launch component there is no class name to send, so nothing is
        // broadcast and 1 is returned.
        if (launchComponent == null) {
            return 1;
        }
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", launchComponent.getClassName());
        intent.putExtra("notificationNum", number);
        // The broadcast is not checked for receivers, so 0 means only that it was sent.
        context.sendBroadcast(intent);
        return 0;
    }

    @Override
    public List<String> getSupportLaunchers() {
        return Arrays.asList("com.vivo.launcher", "com.bbk.launcher2");
    }
}
