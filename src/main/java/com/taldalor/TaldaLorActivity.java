/*
 * Handles a tap on a pushed notification: onCreate reads the message fields from the launching
 * Intent, builds a notification-clicked PushMessageModel, and checks it with PushMessageVerify.
 * Only a message that passes the check is forwarded to PushMessageManager and followed by its
 * click action: open the app, open an activity, or open a web URL. The activity calls finish
 * within onCreate, and every failure is caught and swallowed.
 */
package com.taldalor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.safe.PushMessageVerify;
import com.qihoo.pushsdk.utils.NotificationUtil;

public class TaldaLorActivity extends Activity {
    /**
     * 获取Intent中的数据
     */
    private void getDataFromNotification() {
        // The outer catch takes any Throwable, so a malformed intent never crashes the activity;
        // onCreate still finishes it.
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            PushMessageModel pushMessageModel = new PushMessageModel();
            pushMessageModel.messageSource = "oppo";
            pushMessageModel.messageType = "key_notification_clicked";
            pushMessageModel.passThrough = 0;

            pushMessageModel.messageId = intent.getStringExtra("message_id");
            pushMessageModel.title = intent.getStringExtra("title");
            pushMessageModel.description = intent.getStringExtra("description");
            pushMessageModel.jumpData = intent.getStringExtra("jump_data");

            try {
                // The action-type extra is mapped only when isSupportNewQs is true: "0" to 1, "1"
                // to 2, "2" to 3; any other value leaves laterAction at the model's default.
                if (PushClientConfig.isSupportNewQs()) {
                    String laterAction = intent.getStringExtra("oppo_click_action_type");
                    if (TextUtils.equals(laterAction, "0")) {
                        pushMessageModel.laterAction = 1;
                    } else if (TextUtils.equals(laterAction, "1")) {
                        pushMessageModel.laterAction = 2;
                    } else if (TextUtils.equals(laterAction, "2")) {
                        pushMessageModel.laterAction = 3;
                    }
                    // jumpTo holds the raw activity or URL extra here; for the activity case
                    // openNotificationLaterAction later replaces it with an intent URI.
                    if (pushMessageModel.laterAction == 2) {
                        String key = "oppo_click_action_activity";
                        pushMessageModel.jumpTo = intent.getStringExtra(key);
                    } else if (pushMessageModel.laterAction == 3) {
                        String key = "oppo_click_action_url";
                        pushMessageModel.jumpTo = intent.getStringExtra(key);
                    }
                }
            } catch (Throwable e) {
            }
            if (!PushMessageVerify.oppoMessageVerify(pushMessageModel)) {
                return;
            }
            // jumpData is rewritten only after verification, so the check sees the value exactly
            // as it arrived in the intent.
            pushMessageModel.jumpData = PushMessageVerify.getManufacturerStringResult(pushMessageModel.jumpData);
            PushMessageManager.getInstance().sendMessage(getApplicationContext(), pushMessageModel);
            // Runs after the message is forwarded, so the click is reported even when no follow-up
            // action applies.
            openNotificationLaterAction(intent, pushMessageModel);
        } catch (Throwable e) {
        }
    }

    /**
     * Re-reads the action type straight from the intent, so it acts even when isSupportNewQs was
     * false. Example: activity extra "com.example/.Main" becomes
     * "intent:#Intent;component=com.example/.Main;end". An empty extra or an unknown type opens
     * nothing.
     */
    private void openNotificationLaterAction(Intent intent, PushMessageModel pushMessageModel) {
        if (intent == null || pushMessageModel == null) {
            return;
        }
        String laterAction = intent.getStringExtra("oppo_click_action_type");
        if (TextUtils.equals(laterAction, "0")) {
            NotificationUtil.openApp(getApplicationContext(), pushMessageModel);
        } else if (TextUtils.equals(laterAction, "1")) {
            String uri = intent.getStringExtra("oppo_click_action_activity");
            if (TextUtils.isEmpty(uri)) {
                return;
            }
            pushMessageModel.jumpTo = "intent:#Intent;component=" + uri + ";end";
            NotificationUtil.openAppActivityWithUri(getApplicationContext(), pushMessageModel);
        } else if (TextUtils.equals(laterAction, "2")) {
            String uri = intent.getStringExtra("oppo_click_action_url");
            if (TextUtils.isEmpty(uri)) {
                return;
            }
            pushMessageModel.jumpTo = uri;
            NotificationUtil.openSystemWeb(getApplicationContext(), pushMessageModel);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataFromNotification();
        // finish is called in the same onCreate, so the activity closes right after handling the
        // click.
        finish();
    }
}
