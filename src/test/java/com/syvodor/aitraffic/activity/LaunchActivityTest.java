package com.syvodor.aitraffic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.sharedpreference.SharedPreferenceUtils;
import com.syvodor.aitraffic.R;
import com.syvodor.aitraffic.fragment.SplashFragment;
import com.syvodor.base.bean.SplashConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.AppHost;
import host.StandInServer;

/** The start: the first-run agreement, then the main screen; on later runs the splash ad. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppHost.prepare(app);
    }

    private LaunchActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private boolean firstRun() {
        return new SharedPreferenceUtils(app).getBoolean(LaunchActivity.FRIST_OPEN_APP, true);
    }

    @Test
    public void firstRunShowsTheAgreementAndDisagreeingCloses() {
        LaunchActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MapProtocalDialog && dialog.isShowing());

        dialog.findViewById(R.id.btn_disagree).performClick();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(firstRun());
    }

    @Test
    public void agreeingOpensTheTrafficScreenAndClearsTheFirstRunFlag() {
        LaunchActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QTrafficActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(firstRun());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterRunsFetchTheSplashConfigAndShowTheAdOfToday() throws Exception {
        new SharedPreferenceUtils(app).putBoolean(LaunchActivity.FRIST_OPEN_APP, false);
        launch();
        waitFor(() -> !SplashConfig.loadSplashJson(app).isEmpty());

        LaunchActivity activity = launch();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof SplashFragment);
        assertFalse(activity.isFinishing());
        // Of the two ads, only the one whose date window holds today is fetched and shown.
        waitFor(() -> !StandInServer.received("config.example", "/img/season.png").isEmpty());
        assertTrue(StandInServer.received("config.example", "/img/winter.png").isEmpty());

        // A tap on the loaded ad opens the main page and the ad's link over it.
        waitFor(() -> shown.getView().hasOnClickListeners());
        shown.getView().performClick();
        assertTrue(activity.isFinishing());
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://config.example/season.html", link.getDataString());
    }

    @Test
    public void aStoredSplashConfigWithNoAdListStillOpensTheTrafficScreen() {
        new SharedPreferenceUtils(app).putBoolean(LaunchActivity.FRIST_OPEN_APP, false);
        // fetched a moment ago: the channel is listed, with no list of ads under it
        new SharedPreferenceUtils(app).putLong(LaunchActivity.SPLASH_REQUEST_STAMP, System.currentTimeMillis());
        SplashConfig.saveSplashJson(app, "{\"data\":[{\"ch\":\"official\",\"verAllow\":\"\",\"verAllowNo\":\"\",\"subdata\":null}]}");

        LaunchActivity activity = launch();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QTrafficActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEntryWithNoChannelIsSkippedAndTheOfficialAdShows() {
        new SharedPreferenceUtils(app).putBoolean(LaunchActivity.FRIST_OPEN_APP, false);
        new SharedPreferenceUtils(app).putLong(LaunchActivity.SPLASH_REQUEST_STAMP, System.currentTimeMillis());
        SplashConfig.saveSplashJson(app, "{\"data\":[{\"ch\":null,\"subdata\":[]},"
                + "{\"ch\":\"official\",\"subdata\":[{\"img\":\"https://config.example/img/season.png\"}]}]}");

        LaunchActivity activity = launch();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof SplashFragment);
        assertFalse(activity.isFinishing());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
