package com.qihoo360.mobilesafe.shortcutsdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class LauncherUtil {

    /**
     * The activity the badge belongs to: the intent's own component when it names one, else this
     * app's launcher activity. Null when neither exists.
     */
    public static ComponentName getLaunchComponent(Context context, Intent intent) {
        if (intent != null && intent.getComponent() != null) {
            return intent.getComponent();
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launch != null ? launch.getComponent() : null;
    }
}
