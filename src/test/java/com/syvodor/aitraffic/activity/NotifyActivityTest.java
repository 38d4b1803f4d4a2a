package com.syvodor.aitraffic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {

    private static PushMessageModel message(String jumpData) {
        PushMessageModel model = new PushMessageModel();
        model.messageId = "m-7";
        model.messageType = PushMessageModel.TYPE_NOTIFICATION_ARRIVED;
        model.messageSource = "qihoo";
        model.title = "前方拥堵";
        model.description = "京藏高速出京方向拥堵";
        model.jumpData = jumpData;
        return model;
    }

    @Test
    public void aTappedPushOpensTheTrafficScreenThroughItsDeepLink() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        PushMessageManager.getInstance().sendMessage(app, message("[{\"type\":\"jam\",\"road\":\"G6\"}]"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        try {
            notification.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent tap = shadowOf(app).getNextStartedActivity();

        NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class, tap).setup().get();

        Intent link = shadowOf(activity).getNextStartedActivity();
        Uri uri = link.getData();
        assertEquals("openapp", uri.getScheme());
        assertEquals("com.norbelix.mobile.lbs.aitraffic", uri.getHost());
        assertEquals("notify_qihoo", uri.getQueryParameter("action"));
        assertEquals("jam", uri.getQueryParameter("type"));
        assertEquals("G6", uri.getQueryParameter("road"));
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals("com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity", target.activityInfo.name);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPushTitleWithAHashOrAmpersandReachesTheTrafficScreenWhole() {
        PushMessageModel model = message("[{\"type\":\"jam\"}]");
        model.title = "#3号线 A&B口临时关闭";
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), NotifyActivity.class);
        tap.putExtra("key_message", model);

        NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class, tap).setup().get();

        Uri uri = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("#3号线 A&B口临时关闭", uri.getQueryParameter("notify_title"));
        assertEquals("jam", uri.getQueryParameter("type"));
    }

    @Test
    public void aPushWhoseJumpDataIsNoJsonArrayStillOpensTheTrafficScreen() {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), NotifyActivity.class);
        tap.putExtra("key_message", message("{not json"));

        NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class, tap).setup().get();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNull(opened.getData());
        assertEquals("com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity", opened.getComponent().getClassName());
    }
}
