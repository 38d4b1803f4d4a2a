/*
 * Handles vivo push callbacks. On a notification click it builds a PushMessageModel from the
 * notification's skip-content JSON, verifies it and dispatches it through PushMessageManager, then
 * opens the app, an activity or a web page as chosen by vivo_notify_effect. On a new registration
 * id it forwards, stores and broadcasts that token. Any exception inside either callback is
 * swallowed, so a malformed payload just ends the callback without effect.
 */
package com.lanvavan;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.safe.PushMessageVerify;
import com.qihoo.pushsdk.utils.NotificationUtil;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import org.json.JSONObject;

public class LanvaVanReceiver extends OpenClientPushMessageReceiver {
    private static final String logTag = "LanvaVanReceiver";

    /**
     * Chooses the action from vivo_notify_effect: "1" opens the app, "2" opens an activity and "3"
     * opens a web page; any other value, or a missing URI for "2" or "3", does nothing.
     */
    private void handleNotifyEffect(Context context, JSONObject extraJsonObject, PushMessageModel pushMessageModel) {
        if (context == null || extraJsonObject == null || pushMessageModel == null) {
            return;
        }

        String vivo_notify_effect = extraJsonObject.optString("vivo_notify_effect");
        if (TextUtils.equals(vivo_notify_effect, "1")) {
            NotificationUtil.openApp(context.getApplicationContext(), pushMessageModel);
        } else if (TextUtils.equals(vivo_notify_effect, "2")) {
            String vivo_intent_uri = extraJsonObject.optString("vivo_intent_uri");
            if (TextUtils.isEmpty(vivo_intent_uri)) {
                return;
            }

            // The value is wrapped as a component in intent-URI syntax; for "com.x/.Main" jumpTo
            // becomes "intent:#Intent;component=com.x/.Main;end".
            pushMessageModel.jumpTo = "intent:#Intent;component=" + vivo_intent_uri + ";end";
            NotificationUtil.openAppActivityWithUri(context.getApplicationContext(), pushMessageModel);
        } else if (TextUtils.equals(vivo_notify_effect, "3")) {
            String vivo_web_uri = extraJsonObject.optString("vivo_web_uri");
            if (TextUtils.isEmpty(vivo_web_uri)) {
                return;
            }

            pushMessageModel.jumpTo = vivo_web_uri;
            NotificationUtil.openSystemWeb(context.getApplicationContext(), pushMessageModel);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        try {
            // Checks that params exist, although the fields below are read from the skip content
            // instead.
            if (upsNotificationMessage == null || upsNotificationMessage.getParams() == null) {
                return;
            }

            PushMessageModel pushMessageModel = new PushMessageModel();
            pushMessageModel.messageSource = "vivo";
            pushMessageModel.messageType = "key_notification_clicked";
            pushMessageModel.passThrough = 0;

            // Malformed skip content throws here, and the outer catch then ignores the click.
            JSONObject jsonObject = new JSONObject(upsNotificationMessage.getSkipContent());
            pushMessageModel.messageId = jsonObject.optString("message_id");
            pushMessageModel.title = jsonObject.optString("title");
            pushMessageModel.description = jsonObject.optString("description");
            pushMessageModel.jumpData = jsonObject.optString("jump_data");

            try {
                // laterAction and jumpTo are filled only when the new mode is supported; an
                // unknown effect leaves laterAction unset, so no jumpTo is copied. Errors here are
                // caught separately so that the click is still dispatched.
                if (PushClientConfig.isSupportNewQs()) {
                    String vivo_notify_effect = jsonObject.optString("vivo_notify_effect");
                    if (TextUtils.equals(vivo_notify_effect, "1")) {
                        pushMessageModel.laterAction = 1;
                    } else if (TextUtils.equals(vivo_notify_effect, "2")) {
                        pushMessageModel.laterAction = 2;
                    } else if (TextUtils.equals(vivo_notify_effect, "3")) {
                        pushMessageModel.laterAction = 3;
                    }

                    if (pushMessageModel.laterAction == 2) {
                        pushMessageModel.jumpTo = jsonObject.optString("vivo_intent_uri");
                    } else if (pushMessageModel.laterAction == 3) {
                        pushMessageModel.jumpTo = jsonObject.optString("vivo_web_uri");
                    }
                }
            } catch (Throwable e) {
            }

            // A model that fails vivo verification is neither dispatched nor acted on.
            if (!PushMessageVerify.vivoMessageVerify(pushMessageModel)) {
                return;
            }

            // The message is dispatched before jumpData is rewritten on the next line.
            PushMessageManager.getInstance().sendMessage(context.getApplicationContext(), pushMessageModel);

            // Converts jumpData before it is used by the notification action below.
            pushMessageModel.jumpData = PushMessageVerify.getManufacturerStringResult(pushMessageModel.jumpData);
            //处理notify_effect
            handleNotifyEffect(context, jsonObject, pushMessageModel);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        try {
            // Publishes the token through the same three steps as LanvaVanManager.turnOnPush; a
            // null context or an empty id does nothing.
            if (context != null && (!TextUtils.isEmpty(regId))) {
                PushMessageManager.getInstance().sendCommand(context, "manufacturer_token", regId);
                SharePreferenceUtils.getInstance(context).setManufacturerDeviceToken(regId);
                PushMessageModel pushMessageModel = new PushMessageModel();
                pushMessageModel.messageSource = "vivo";
                pushMessageModel.messageType = "key_on_token";
                pushMessageModel.token = regId;
                PushMessageManager.getInstance().sendMessage(context, pushMessageModel);
            }
        } catch (Throwable e) {
        }
    }
}
