/*
 * Static helpers for status-bar notifications: they build broadcast PendingIntents for taps and
 * dismissals, create and delete channels and cancel notifications through the system
 * NotificationManager, assemble Notification objects, and send a launcher badge-count broadcast.
 * Channel creation prefixes the given id with the package name. The id later passed to
 * createNotification or deleteNotificationChannel must therefore be the prefixed one, taken from
 * the returned String or from NotificationChannel.getId(). A usual order is to create the channel,
 * then the click and cancel intents, then call createNotification. The class keeps no state.
 */
package com.norbelix.mobile.lbs.aitraffic.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.utils.IOUtils;

public class NotificationUtils {

    private NotificationUtils() {
    }

    /**
     * 创建点击事件的Intent
     */
    public static PendingIntent getClickIntent(Context context, int notificationId, String addAction) {
        // The action is the package name followed by addAction; for example, addAction ".CLICK"
        // gives "<package>.CLICK". A receiver must register for that full string.
        Intent intent = new Intent(context.getPackageName() + addAction);
        intent.putExtra("notificationId", notificationId);
        // The request code is always 0, and extras are ignored when PendingIntents are matched, so
        // calls with the same addAction return one shared PendingIntent. FLAG_UPDATE_CURRENT
        // overwrites its notificationId extra with the latest value, so earlier notifications
        // using that action then deliver the newest id.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 创建NotificationChannel
     *
     * @param id   channelId
     * @param name channelName
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(Context mContext, String id, String name, int importance) {
        // Below Android 8.0 there are no channels and null is returned, so callers must handle
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            id = mContext.getPackageName() + id;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Sound, vibration and lights are switched off for channels made by this overload. A
            // channel that already exists under this id keeps its own sound, vibration and light
            // settings.
            mChannel.setSound(null, null);
            mChannel.enableVibration(false);
            mChannel.enableLights(false);
            mNotificationManager.createNotificationChannel(mChannel);

            IOUtils.log("QDaemonService", "createNotificationChannel 1:" + id + "," + name);
            return mChannel;
        }
        return null;
    }

    /**
     * 创建NotificationChannel
     *
     * @param id   channelId
     * @param name channelName
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static String createNotificationChannel(Context mContext, String id, String name, int importance, int setLockscreenVisibility, boolean setSound, boolean enableVibration, boolean show_badge) {
        // Returns the prefixed channel id rather than the channel, or null below Android 8.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            id = mContext.getPackageName() + id;
            String description = name.toString();
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.enableVibration(enableVibration);
            mChannel.setLockscreenVisibility(setLockscreenVisibility);
            mChannel.setShowBadge(show_badge);
            // Sound is cleared only when setSound is false; otherwise the new channel keeps the
            // system default sound.
            if (!setSound) mChannel.setSound(null, null);
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
            return id;
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void deleteNotificationChannel(Context mContext, String channelId) {
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // There is no SDK check here, and deleteNotificationChannel exists only from Android 8.0,
        // so callers must guard the call. channelId must be the full prefixed id.
        mNotificationManager.deleteNotificationChannel(channelId);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void deleteNotificationChannel(Context mContext, NotificationChannel mNotificationChannel) {
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel's own id already holds the package prefix, so it can be passed straight
        // through.
        mNotificationManager.deleteNotificationChannel(mNotificationChannel.getId());
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void cancelNotificationChannel(Context mContext, int id) {
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the posted notification with this id; no channel is touched.
        mNotificationManager.cancel(id);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static Notification createNotification(Context mContext, String mNotificationChannelId, PendingIntent mClickIntent, PendingIntent mCancelIntent, String title, String content, long when, int visibility, boolean setAutoCancel, boolean setOngoing, int setPriority, int smallIcon) {
        Notification.Builder mNotificationBuilder;
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8.0 and later the builder is tied to the channel id, which must be the
        // prefixed one. On older versions there is no channel, and setPriority is what sets the
        // notification's importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationBuilder = new Notification.Builder(mContext, mNotificationChannelId);
        } else {
            mNotificationBuilder = new Notification.Builder(mContext);
        }
        if (mNotificationBuilder == null) return null;
        mNotificationBuilder
                .setContentText(content)
                .setContentIntent(mClickIntent)
                .setDeleteIntent(mCancelIntent)
                .setSmallIcon(smallIcon)
                .setPriority(setPriority)
                .setOngoing(setOngoing)
                .setVisibility(visibility)
                .setCategory(Notification.CATEGORY_STATUS)
                .setAutoCancel(setAutoCancel);
        // A positive value is shown as the notification time, and zero or a
        // negative value hides it.
        if (when > 0)
            mNotificationBuilder.setWhen(when);
        else
            mNotificationBuilder.setWhen(0).setShowWhen(false);

        // A null or empty title leaves the title unset.
        if (title != null && title.length() > 0)
            mNotificationBuilder.setContentTitle(title);
        return mNotificationBuilder.build();
    }

    private static NotificationCompat.Builder createBuilder(Context context, PendingIntent mClickIntent, PendingIntent mCancelIntent) {
        // This builder has no channel id; its title, text and time are fixed, and its icon is the
        // launcher icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        //设置builder的属性
        builder.setContentTitle("屏保路况")
                .setContentText("正在为您导航")
                        .setContentIntent(mClickIntent)
                        .setDeleteIntent(mCancelIntent)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setAutoCancel(true) //true点击搭载PendingIntent后，状态栏中的Notification自动删除
                        .setOngoing(true) //true可以避免左右滑动删除Notification
                        .setSmallIcon(R.drawable.ic_launcher);
        return builder;
    }

    // 设置角标(针对三星)
    public static boolean setSamsungBadge(int badgeCount, Context context) {
        // Returns false when the app has no launcher activity or when any step throws. True only
        // means the broadcast was sent, not that a launcher applied the count.
        try {
            String mLauncherClassName = getLauncherClassName(context);
            if (TextUtils.isEmpty(mLauncherClassName)) {
                return false;
            }
            // The badge count, package name and launcher activity class are sent as extras on this
            // fixed action.
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", badgeCount);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", mLauncherClassName);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String getLauncherClassName(Context context) {
        // Returns "" instead of null when there is no launcher component, so the caller's
        // TextUtils.isEmpty check covers both cases.
        ComponentName componentName = getLauncherComponentName(context);
        if (componentName == null) {
            return "";
        }
        return componentName.getClassName();
    }

    private static ComponentName getLauncherComponentName(Context context) {
        String pkgName = context.getPackageName();
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // that gives a null ComponentName.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        ComponentName componentName = (launchIntent != null) ? launchIntent.getComponent() : null;
        return componentName;
    }
}
