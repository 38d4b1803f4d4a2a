package com.qihoo.pushsdk.cx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.utils.NotificationUtil;

/**
 * Stand-in for the push SDK's receiver base class. The SDK's hub sends each message to the app's
 * subclass, which gets it at the callback of the message's type. A tap on one of the SDK's
 * notifications comes here too: after onNotificationMessageClicked the tap's action runs (open the
 * app with the message, an activity by intent URI, or a web page).
 */
public abstract class QPushReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object extra = intent.getSerializableExtra(PushMessageManager.EXTRA_MESSAGE);
        if (!(extra instanceof PushMessageModel)) {
            return;
        }
        PushMessageModel model = (PushMessageModel) extra;
        if (NotificationUtil.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            NotificationUtil.cancel(context, model);
            onNotificationMessageClicked(context, model);
            NotificationUtil.openByLaterAction(context, model);
            return;
        }
        String type = model.messageType;
        if (PushMessageModel.TYPE_CONNECTED.equals(type)) {
            onConnected(context);
        } else if (PushMessageModel.TYPE_DISCONNECTED.equals(type)) {
            onDisconnected(context);
        } else if (PushMessageModel.TYPE_PASS_THROUGH.equals(type)) {
            onReceivePassThroughMessage(context, model);
        } else if (PushMessageModel.TYPE_NOTIFICATION_ARRIVED.equals(type)) {
            onNotificationMessageArrived(context, model);
        } else if (PushMessageModel.TYPE_NOTIFICATION_CLICKED.equals(type)) {
            onNotificationMessageClicked(context, model);
        } else if (PushMessageModel.TYPE_TOKEN.equals(type)) {
            onToken(context, model);
        } else if (PushMessageModel.TYPE_ALIAS.equals(type)) {
            onSetAlias(context, model);
        }
    }

    public abstract void onConnected(Context context);

    public abstract void onDisconnected(Context context);

    public abstract void onReceivePassThroughMessage(Context context, PushMessageModel model);

    public abstract void onNotificationMessageClicked(Context context, PushMessageModel model);

    public abstract void onNotificationMessageArrived(Context context, PushMessageModel model);

    public abstract void onToken(Context context, PushMessageModel model);

    public abstract void onSetAlias(Context context, PushMessageModel model);
}
