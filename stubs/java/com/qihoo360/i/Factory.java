package com.qihoo360.i;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the plug-in framework's Factory (used when the guide library runs inside its own
 * host app rather than as an SDK): there are no plug-ins here, so the activity starts as an
 * ordinary one of this app.
 */
public class Factory {

    public static boolean startActivity(Context context, Intent intent, String plugin, String activity, int process) {
        try {
            intent.setClassName(context.getPackageName(), activity);
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
