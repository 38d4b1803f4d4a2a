package com.qihoo.pushsdk.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.QPushReceiver;

import java.util.List;

/**
 * Stand-in for the push SDK's notification helpers: shows a notification message in the
 * notification bar and runs what its tap asks for. "Open the app" starts the app's activity that
 * handles ACTION_OPEN_NOTIFICATION (else its launcher activity) with the message as the extra
 * "key_message".
 */
public class NotificationUtil {

    public static final String ACTION_NOTIFICATION_CLICKED = "com.qihoo.pushsdk.action.NOTIFICATION_CLICKED";
    public static final String ACTION_OPEN_NOTIFICATION = "com.qihoo.pushsdk.action.OPEN_NOTIFICATION";

    private static final String TAG = "NotificationUtil";
    private static final String CHANNEL_ID = "qihoo_push";

    /** The tap goes to the app's QPushReceiver (the click callback), else straight to the app. */
    public static void showNotification(Context context, PushMessageModel model) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        PushMessageModel clicked = copyAsClicked(model);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent tap;
        List<ComponentName> receivers = PushMessageManager.appComponents(context, QPushReceiver.class, true);
        if (!receivers.isEmpty()) {
            Intent intent = new Intent(ACTION_NOTIFICATION_CLICKED);
            intent.setComponent(receivers.get(0));
            intent.putExtra(PushMessageManager.EXTRA_MESSAGE, clicked);
            tap = PendingIntent.getBroadcast(context, notificationId(model), intent, flags);
        } else {
            tap = PendingIntent.getActivity(context, notificationId(model), appIntent(context, clicked), flags);
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(model.title)
                .setContentText(model.description)
                .setContentIntent(tap)
                .setAutoCancel(true);
        manager.notify(TAG, notificationId(model), builder.build());
    }

    public static void cancel(Context context, PushMessageModel model) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(TAG, notificationId(model));
    }

    /** Runs the tap action the message carries; no action (0) opens the app. */
    public static void openByLaterAction(Context context, PushMessageModel model) {
        if (model.laterAction == 2 && !TextUtils.isEmpty(model.jumpTo)) {
            openAppActivityWithUri(context, model);
        } else if (model.laterAction == 3 && !TextUtils.isEmpty(model.jumpTo)) {
            openSystemWeb(context, model);
        } else {
            openApp(context, model);
        }
    }

    public static void openApp(Context context, PushMessageModel model) {
        context.startActivity(appIntent(context, model));
    }

    /** jumpTo is an intent URI ("intent:#Intent;component=pkg/.Activity;end"). */
    public static void openAppActivityWithUri(Context context, PushMessageModel model) {
        try {
            Intent intent = Intent.parseUri(model.jumpTo, Intent.URI_INTENT_SCHEME);
            intent.putExtra(PushMessageManager.EXTRA_MESSAGE, model);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.d(TAG, "bad intent uri " + model.jumpTo + ": " + e);
        }
    }

    public static void openSystemWeb(Context context, PushMessageModel model) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.jumpTo));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Intent appIntent(Context context, PushMessageModel model) {
        Intent intent = new Intent(ACTION_OPEN_NOTIFICATION);
        intent.setPackage(context.getPackageName());
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                intent = new Intent(ACTION_OPEN_NOTIFICATION).setPackage(context.getPackageName());
            }
        }
        intent.putExtra(PushMessageManager.EXTRA_MESSAGE, model);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static PushMessageModel copyAsClicked(PushMessageModel model) {
        PushMessageModel clicked = new PushMessageModel();
        clicked.messageId = model.messageId;
        clicked.messageType = PushMessageModel.TYPE_NOTIFICATION_CLICKED;
        clicked.messageSource = model.messageSource;
        clicked.passThrough = model.passThrough;
        clicked.title = model.title;
        clicked.description = model.description;
        clicked.content = model.content;
        clicked.jumpData = model.jumpData;
        clicked.laterAction = model.laterAction;
        clicked.jumpTo = model.jumpTo;
        return clicked;
    }

    private static int notificationId(PushMessageModel model) {
        return model.messageId == null ? 0 : model.messageId.hashCode();
    }
}
