/*
 * Keeps a navigation notification in the foreground while navigation runs, and brings the traffic
 * activity to the front when that notification is tapped. Callers start and stop the service
 * through the two static helpers. onCreate registers a click receiver and, if enabled, takes a
 * partial wake lock. onStartCommand posts the foreground notification. onDestroy releases the wake
 * lock, unregisters the receiver and removes the notification, tearing down what onCreate set up.
 */
package com.norbelix.mobile.lbs.aitraffic.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.aitraffic.utils.NotificationUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.SystemUtils;

public class NaviForegroundService extends Service {

    /**
     * Action suffixes: the broadcast action is the package name plus one of these, and the
     * receiver strips the package prefix before matching.
     */
    public static final String NOTIFY_CLICK_ACTION_LITE_NAVI = ".cl_noticepush_litenavi";
    public static final String NOTIFY_CLICK_ACTION_PROF_NAVI = ".cl_noticepush_profnavi";

    private static final String Tag = "NaviForeService";

    private static final String TAG_CHANNEL_ID_FOREGROUND_NAVI = ".navigate_mode";
    private static final String TAG_CHANNEL_NAME_FOREGROUND_NAVI = "导航";
    /**
     * The same id is used both for startForeground and as the notifyId handed to getClickIntent.
     */
    private final int NOTIFICATION_ID_NAVI = 0x1001;

    private PowerManager pm;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Gates the wake lock in onCreate; while false, wakeLock stays null and onDestroy has nothing
     * to release.
     */
    private boolean useWakeLock = false;

    private NotifyBroadcastReceiver mNotifyReceiver = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IOUtils.log(Tag, "---- onCreate");
        // One receiver instance is registered with two filters, one per click action; the null
        // check stops a second registration.
        if (mNotifyReceiver == null) {
            mNotifyReceiver = new NotifyBroadcastReceiver();
            IntentFilter litefilter = new IntentFilter(getPackageName() + NOTIFY_CLICK_ACTION_LITE_NAVI);
            IntentFilter proffilter = new IntentFilter(getPackageName() + NOTIFY_CLICK_ACTION_PROF_NAVI);

            registerReceiver(mNotifyReceiver, litefilter);
            registerReceiver(mNotifyReceiver, proffilter);
        }

        try {
            // A partial wake lock keeps the CPU running with the screen off; it is acquired
            // without a timeout, so it is held until onDestroy releases it.
            if (useWakeLock) {
                wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NaviForegroundService.class.getName());
                wakeLock.acquire();
            }
        } catch (Exception e) {
            IOUtils.log(Tag, e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        IOUtils.log(Tag, "---- onStartCommand");

        try {
            // Each start request reposts the notification under the same id, so repeated starts
            // replace it rather than stacking, and the lite action is the one used here.
            showNotify(NOTIFICATION_ID_NAVI, NOTIFY_CLICK_ACTION_LITE_NAVI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated until something
        // starts it again.
        return START_NOT_STICKY;

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        IOUtils.log(Tag, "---- onTaskRemoved");
    }

    @Override
    public void onDestroy() {
        IOUtils.log(Tag, "---- onDestroy");
        try {
            // These steps share one try, so an exception in an earlier step skips the later ones,
            // while super.onDestroy still runs.
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            if (mNotifyReceiver != null) {
                unregisterReceiver(mNotifyReceiver);
                mNotifyReceiver = null;
            }
            LogUtils.d(Tag, "  Service: onDestroy");
            // Passing true also removes the notification that showNotify posted.
            stopForeground(true);
        } catch (Exception e) {
            IOUtils.log(Tag, e.getMessage());
        }
        super.onDestroy();
    }

    private void showNotify(int notifyId, String srcAction) {
        String channelName;
        String title = "快路况";
        String content = "正在为您导航";

        try {
            // The value returned here is what createNotification receives as its channel argument.
            channelName = NotificationUtils.createNotificationChannel(getApplicationContext(), TAG_CHANNEL_ID_FOREGROUND_NAVI, TAG_CHANNEL_NAME_FOREGROUND_NAVI, NotificationManager.IMPORTANCE_DEFAULT, Notification.DEFAULT_SOUND, false, false, false);
            PendingIntent clickIntent = NotificationUtils.getClickIntent(getApplicationContext(), notifyId, srcAction);

            Notification builder = NotificationUtils.createNotification(getApplicationContext(), channelName, clickIntent, null,
                    title, content, System.currentTimeMillis(),
                    Notification.DEFAULT_SOUND, true, true, 0, R.drawable.ic_dm_notify);

            // If anything above throws, the error is only logged and the service keeps running
            // without foreground status.
            startForeground(notifyId, builder);
        } catch (Exception e) {
            IOUtils.log(Tag, e.getMessage());
        }
    }

    /**
     * Uses plain startService; the service promotes itself with startForeground in onStartCommand,
     * and any Throwable is printed rather than passed to the caller.
     */
    public static void startForegroundService(Context context) {
        try {
            Intent intent = new Intent(context, NaviForegroundService.class);
            context.startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void stopForegroundService(Context context) {
        try {
            Intent intent = new Intent(context, NaviForegroundService.class);
            context.stopService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so it can call the service's getPackageName to strip the action prefix.
     */
    private class NotifyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String pkgName = getPackageName();
                String action = intent.getAction();
                // For package "a.b" and action "a.b.cl_noticepush_litenavi", the substring starts
                // at index 3 and gives ".cl_noticepush_litenavi"; a null action throws, and the
                // catch below logs it.
                String cmd = action.substring(pkgName.length());
                switch (cmd) {
                    case NOTIFY_CLICK_ACTION_LITE_NAVI:
                    case NOTIFY_CLICK_ACTION_PROF_NAVI: {
                        IOUtils.log(Tag, " !!! notify click: " + action);
                        // Both actions do the same thing: the task holding QTrafficActivity is
                        // moved to the front.
                        SystemUtils.moveTaskToFrontEx(context, QTrafficActivity.class.getName());
                        break;
                    }

                    default: {
                        IOUtils.log(Tag, " !!! unknown notify click !!! " + action);
                        break;
                    }
                }
            } catch (Throwable e) {
                IOUtils.log(Tag, e.getMessage());
            }
        }
    }

}
