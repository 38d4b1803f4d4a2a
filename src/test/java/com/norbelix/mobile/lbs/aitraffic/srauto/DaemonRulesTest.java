package com.norbelix.mobile.lbs.aitraffic.srauto;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.sharedpreference.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the driving daemon starts and judges "recently driving" by. */
@RunWith(RobolectricTestRunner.class)
public class DaemonRulesTest {
    private Application app;
    private SharedPreferenceUtils prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = QLockScreenTrafficManager.getInstance().getSharedPref();
        prefs.putLong(QDaemonService.APP_CURR_ACTIVITY, 0);
        prefs.putLong(QDaemonService.APP_LATEST_DRIVING, 0);
        while (shadowOf(app).getNextStartedService() != null) { }
    }

    @Test
    public void drivingCountsAsRecentWhileItLastsAndForFiveMinutesAfter() {
        assertFalse(QDaemonService.isLatestDriving());
        prefs.putLong(QDaemonService.APP_LATEST_DRIVING, System.currentTimeMillis() - 4 * 60 * 1000);
        assertTrue(QDaemonService.isLatestDriving());
        prefs.putLong(QDaemonService.APP_LATEST_DRIVING, System.currentTimeMillis() - 6 * 60 * 1000);
        assertFalse(QDaemonService.isLatestDriving());
        // still driving now, however old the stamp
        prefs.putLong(QDaemonService.APP_CURR_ACTIVITY, 6);
        assertTrue(QDaemonService.isLatestDriving());
    }

    @Test
    public void anUnlockStartsTheDaemonOnlyWhileTheDrivingModeIsOn() {
        QLockScreenTrafficManager.getInstance().enableDrivingmode(false);
        while (shadowOf(app).getNextStartedService() != null) { }
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(daemonStart());

        prefs.putBoolean(QDaemonService.APP_DRIVINGMODE_ENABLE, true);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = daemonStart();
        assertEquals("1001", start.getStringExtra(QDaemonService.SERVICE_SRC_VALUE));
    }

    private Intent daemonStart() {
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent() != null && QDaemonService.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }
}
