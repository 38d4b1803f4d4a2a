package com.qihoo360.mobilesafe.authguidelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePref;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePrefWrapper;
import com.syvodor.aitraffic.authguide.R;
import com.syvodor.aitraffic.authguide.activity.RequestPermissionActivity;
import com.syvodor.aitraffic.authguide.manager.AuthGuideManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AuthGuiderTest {

    private static final String REQUEST_ACTIVITY = "com.syvodor.aitraffic.authguide.activity.RequestPermissionActivity";

    private Application app;
    private AuthGuider guider;
    private final int[] jumpCode = {0};
    private final String[] jumpTip = {null};

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        guider = new AuthGuider(app, false, null, null, new AuthGuider.UICallbackInterface() {
            @Override
            public void onUIJump(int type, int authCode, String extraParam) {
                jumpCode[0] = authCode;
                jumpTip[0] = extraParam;
            }
        }, null);
    }

    @Test
    public void theGuideAsksForThePermissionThroughTheRequestScreen() throws Exception {
        AuthGuideManager.getInstance().init(app, null);
        try {
            AuthGuideManager.getInstance().guideAuth(13);
            Intent request = shadowOf(app).getNextStartedActivity();
            assertEquals(REQUEST_ACTIVITY, request.getComponent().getClassName());

            RequestPermissionActivity screen = Robolectric.buildActivity(RequestPermissionActivity.class, request)
                    .setup().get();
            String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
            assertTrue(Arrays.asList(asked).contains("android.permission.CALL_PHONE"));

            // The user allows it: the library stores the code as granted
            shadowOf(app).grantPermissions(asked);
            int[] results = new int[asked.length];
            screen.onRequestPermissionsResult(0, asked, results);
            long end = System.currentTimeMillis() + 5000;
            while (AuthGuidePref.getAuthStatus(13) != 1 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(1, AuthGuidePref.getAuthStatus(13));
            assertTrue(screen.isFinishing());
        } finally {
            AuthGuideManager.getInstance().uninit();
        }
    }

    @Test
    public void aRuntimePermissionRequestOpensTheRequestScreenForTheWholeGroup() {
        assertTrue(guider.requestAuthForUI(13));

        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(REQUEST_ACTIVITY, request.getComponent().getClassName());
        assertEquals(13, request.getIntExtra("auth_code", 0));
        assertArrayEquals(new String[]{"PHONE"}, request.getStringArrayExtra("perm_group_array"));
        assertTrue(new HashSet<>(Arrays.asList(request.getStringArrayExtra("perm_string_array")))
                .containsAll(Arrays.asList("android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE")));
    }

    @Test
    public void aGrantedPermissionIsNotAskedFor() {
        shadowOf(app).grantPermissions("android.permission.CALL_PHONE");

        assertFalse(guider.requestAuthForUI(13));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, guider.queryAuthStatus2(13));
    }

    @Test
    public void aGroupIsAskedForAtMostOnceADay() {
        assertTrue(guider.requestAuth(19));
        shadowOf(app).getNextStartedActivity();
        AuthGuidePrefWrapper.setRequestActivityDestory();

        assertFalse(guider.requestAuth(41));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void requestsWhileTheScreenShowsWaitAndGoWhenItCloses() throws Exception {
        assertTrue(guider.requestAuthForUI(13));
        assertNotNull(shadowOf(app).getNextStartedActivity());

        assertTrue(guider.requestAuthForUI(19));
        assertNull(shadowOf(app).getNextStartedActivity());

        // What the request screen does when it closes
        AuthGuidePrefWrapper.setRequestActivityDestory();
        app.sendBroadcast(new Intent("action_start_request_auth_in_queue"));

        Intent next = null;
        long end = System.currentTimeMillis() + 5000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(next);
        assertEquals(new HashSet<>(Arrays.asList("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION")),
                new HashSet<>(Arrays.asList(next.getStringArrayExtra("perm_string_array"))));
        assertArrayEquals(new int[]{19}, next.getIntArrayExtra("auth_code_record_array"));
    }

    @Test
    public void theGuideOpensTheSettingsScreenAndNamesItsTip() throws Exception {
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.AppNotificationSettings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings,
                filter(Settings.ACTION_APP_NOTIFICATION_SETTINGS));

        assertTrue(guider.isActivityJumpSupported(28));
        assertTrue(guider.startAuthGuide(28));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.getAction());
        assertEquals(app.getPackageName(), opened.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals(28, jumpCode[0]);
        // The host looks the tip up by name among its strings
        assertEquals(app.getString(R.string.authguide_tip_notification),
                app.getString(R.string.class.getField(jumpTip[0]).getInt(null)));
        assertEquals(1, AuthGuidePref.getAuthGuideCount(28));
    }

    @Test
    public void aCodeWithoutASettingsScreenIsNotGuided() throws Exception {
        assertFalse(guider.isActivityJumpSupported(28));
        assertFalse(guider.startAuthGuide(28));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A maker's own switch (auto-start) does not exist on a stock ROM
        assertEquals(6, guider.queryAuthStatus(11));
    }

    private static IntentFilter filter(String action) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }
}
