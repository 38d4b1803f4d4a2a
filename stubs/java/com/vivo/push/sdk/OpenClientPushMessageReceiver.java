package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.push.model.UPSNotificationMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vivo push SDK's receiver (that SDK is served by no registry): the push service
 * reaches the app's subclass with a broadcast whose "type" extra is "regid" (extra "regid") or
 * "notification_clicked" (extras "skip_content" and the "params" bundle), and this hands it to
 * onReceiveRegId or onNotificationMessageClicked.
 */
public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);

    public abstract void onReceiveRegId(Context context, String regId);

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        if ("regid".equals(type)) {
            onReceiveRegId(context, intent.getStringExtra("regid"));
        } else if ("notification_clicked".equals(type)) {
            Map<String, String> params = null;
            Bundle bundle = intent.getBundleExtra("params");
            if (bundle != null) {
                params = new HashMap<String, String>();
                for (String key : bundle.keySet()) {
                    params.put(key, String.valueOf(bundle.get(key)));
                }
            }
            onNotificationMessageClicked(context, new UPSNotificationMessage(intent.getStringExtra("skip_content"), params));
        }
    }
}
