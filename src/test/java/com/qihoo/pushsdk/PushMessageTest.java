package com.qihoo.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.example.qpushsdk.BadgeControl;
import com.taldalor.TaldaLorActivity;
import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.norbelix.mobile.lbs.sharedpreference.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static PushMessageModel notificationMessage() {
        PushMessageModel model = new PushMessageModel();
        model.messageId = "m-1";
        model.messageType = PushMessageModel.TYPE_NOTIFICATION_ARRIVED;
        model.messageSource = "qihoo";
        model.title = "前方拥堵";
        model.description = "京藏高速出京方向拥堵 3 公里";
        model.jumpData = "[{\"type\":\"jam\"}]";
        return model;
    }

    private static String lastUiMessage(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ((app.getPackageName() + ".action.updateUI").equals(sent.get(i).getAction())) {
                return sent.get(i).getStringExtra("msg");
            }
        }
        return null;
    }

    @Test
    public void aPushedNotificationReachesTheReceiverAndItsTapOpensNotifyActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();

        PushMessageManager.getInstance().sendMessage(app, notificationMessage());
        shadowOf(Looper.getMainLooper()).idle();

        // The app's receiver got it: it tells its screen and raises the launcher badge
        assertTrue(lastUiMessage(app), lastUiMessage(app).startsWith("接收到通知栏消息"));
        assertEquals(1, BadgeControl.getBadgeNum(app));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("前方拥堵", shadowOf(notification).getContentTitle().toString());

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(lastUiMessage(app).startsWith("接收到通知栏消息被点击"));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        ResolveInfo target = app.getPackageManager().resolveActivity(opened, 0);
        assertEquals("com.syvodor.aitraffic.activity.NotifyActivity", target.activityInfo.name);
        PushMessageModel message = (PushMessageModel) opened.getSerializableExtra("key_message");
        assertEquals("m-1", message.messageId);
        assertEquals("[{\"type\":\"jam\"}]", message.jumpData);
    }

    @Test
    public void atTheAppsStartThePushClientConnectsAndRegistersTheDeviceAlias() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();

        String token = new SharedPreferenceUtils(app).getString("token", null);
        assertTrue(String.valueOf(token), token != null && token.contains("注册成功的Token:"));
        String alias = lastUiMessage(app);
        assertTrue(alias, alias.startsWith("qihoo  set-alias :") && alias.endsWith("Success"));
    }

    @Test
    public void aMakersTapIsTakenOnlyWithAMessageId() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        String before = lastUiMessage(app);

        // An OPPO notification tap without a message id
        Intent tap = new Intent(app, TaldaLorActivity.class).putExtra("title", "前方拥堵")
                .putExtra("oppo_click_action_type", "0");
        Robolectric.buildActivity(TaldaLorActivity.class, tap).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, lastUiMessage(app));
        assertNull(shadowOf(app).getNextStartedActivity());

        tap.putExtra("message_id", "o-1");
        Robolectric.buildActivity(TaldaLorActivity.class, tap).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertClickTakenAndAppOpened(app, "oppo");
    }

    @Test
    public void aVivoTapReachesTheVivoReceiverWithItsParametersAndOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        String before = lastUiMessage(app);

        // vivo's push client hands the tap to the app's receiver; one without parameters is dropped
        Intent tap = new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(app.getPackageName())
                .putExtra("type", "notification_clicked").putExtra("skip_content", new JSONObject()
                        .put("message_id", "v-1").put("title", "限行提醒").put("description", "明日尾号3和8限行")
                        .put("jump_data", "[{\"type\":\"limit\"}]").put("vivo_notify_effect", "1").toString());
        app.sendBroadcast(tap);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, lastUiMessage(app));
        assertNull(shadowOf(app).getNextStartedActivity());

        Bundle params = new Bundle();
        params.putString("type", "limit");
        app.sendBroadcast(tap.putExtra("params", params));
        shadowOf(Looper.getMainLooper()).idle();
        assertClickTakenAndAppOpened(app, "vivo");
    }

    /** The app's push receiver got the click from that maker's channel, and the app opened on it. */
    private static void assertClickTakenAndAppOpened(Application app, String source) {
        assertTrue(lastUiMessage(app), lastUiMessage(app).startsWith("接收到通知栏消息被点击"));
        assertTrue(lastUiMessage(app).contains("source:" + source));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.syvodor.aitraffic.activity.NotifyActivity",
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }
}
