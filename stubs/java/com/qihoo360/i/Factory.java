package com.qihoo360.i;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the plug-in host's activity factory. This app runs as its own host, so an
 * activity of the named plug-in is started directly in the given context.
 */
public class Factory {

    /**
     * Starts the activity that the intent names (or {@code activity} when the intent names none).
     * Returns false when it cannot be started.
     */
    public static boolean startActivity(Context context, Intent intent, String plugin, String activity, int process) {
        try {
            if (intent.getComponent() == null) {
                intent.setClassName(context, activity);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
