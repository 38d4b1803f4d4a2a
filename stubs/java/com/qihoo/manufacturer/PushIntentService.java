package com.qihoo.manufacturer;

import android.app.IntentService;
import android.content.Intent;

/**
 * Stand-in for the push SDK's service base class: the SDK's hub starts the app's subclass with
 * each message (when the app declares no QPushReceiver), and the message reaches the callback of
 * its type on the service's worker thread.
 */
public abstract class PushIntentService extends IntentService {

    public PushIntentService() {
        super("PushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Object extra = intent.getSerializableExtra(PushMessageManager.EXTRA_MESSAGE);
        if (!(extra instanceof PushMessageModel)) {
            return;
        }
        PushMessageModel model = (PushMessageModel) extra;
        String type = model.messageType;
        if (PushMessageModel.TYPE_CONNECTED.equals(type)) {
            onConnected();
        } else if (PushMessageModel.TYPE_DISCONNECTED.equals(type)) {
            onDisconnected();
        } else if (PushMessageModel.TYPE_PASS_THROUGH.equals(type)) {
            onReceivePassThroughMessage(model);
        } else if (PushMessageModel.TYPE_NOTIFICATION_ARRIVED.equals(type)) {
            onNotificationMessageArrived(model);
        } else if (PushMessageModel.TYPE_NOTIFICATION_CLICKED.equals(type)) {
            onNotificationMessageClicked(model);
        } else if (PushMessageModel.TYPE_TOKEN.equals(type)) {
            onToken(model);
        } else if (PushMessageModel.TYPE_ALIAS.equals(type)) {
            onSetAlias(model);
        }
    }

    public abstract void onConnected();

    public abstract void onDisconnected();

    public abstract void onReceivePassThroughMessage(PushMessageModel model);

    public abstract void onNotificationMessageClicked(PushMessageModel model);

    public abstract void onNotificationMessageArrived(PushMessageModel model);

    public abstract void onToken(PushMessageModel model);

    public abstract void onSetAlias(PushMessageModel model);
}
