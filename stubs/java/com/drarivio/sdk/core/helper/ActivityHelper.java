package com.drarivio.sdk.core.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Stand-in for the keep-alive library's activity starter, which no registry serves: starts an
 * activity from a service, and where the system refuses the start from the background, posts a
 * full-screen notification with the given icon that opens it.
 */
public class ActivityHelper {

    private static final String CHANNEL_ID = "keep_alive_start";
    private static final int NOTIFICATION_ID = 0x4b41;

    public static void startActivity(Context context, Intent intent, int icon) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            notifyStart(context, intent, icon);
        }
    }

    private static void notifyStart(Context context, Intent intent, int icon) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, flags);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon).setContentIntent(pending).setFullScreenIntent(pending, true).setAutoCancel(true);
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
