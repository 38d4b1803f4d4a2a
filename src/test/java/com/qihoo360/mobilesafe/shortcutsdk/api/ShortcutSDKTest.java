package com.qihoo360.mobilesafe.shortcutsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.example.qpushsdk.BadgeControl;
import com.norbelix.mobile.lbs.sharedpreference.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutSDKTest {

    private static void setHomeLauncher(Application app, String packageName) {
        ComponentName home = new ComponentName(packageName, packageName + ".Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
    }

    @Test
    public void aNewMessageRaisesTheBadgeOnTheHomeLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        setHomeLauncher(app, "com.vivo.launcher");
        new SharedPreferenceUtils(app).putInt("BADGENUM", 6);

        BadgeControl.addBadge(app);

        List<Intent> sent = badgeBroadcasts(app);
        assertEquals(1, sent.size());
        Intent badge = sent.get(0);
        assertEquals(app.getPackageName(), badge.getStringExtra("packageName"));
        assertEquals("com.syvodor.aitraffic.activity.LaunchActivity", badge.getStringExtra("className"));
        assertEquals(7, badge.getIntExtra("notificationNum", -1));
    }

    @Test
    public void aLauncherWithoutAdapterGetsNoBadge() {
        Application app = RuntimeEnvironment.getApplication();
        setHomeLauncher(app, "com.example.otherlauncher");

        assertEquals(ShortcutSDK.RESULT_LAUNCHER_NOT_SUPPORTED,
                ShortcutSDK.setBadge(app, "traffic", new Intent(), 7, null));
        assertTrue(badgeBroadcasts(app).isEmpty());
    }

    private static List<Intent> badgeBroadcasts(Application app) {
        List<Intent> badges = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(intent.getAction())) {
                badges.add(intent);
            }
        }
        return badges;
    }
}
