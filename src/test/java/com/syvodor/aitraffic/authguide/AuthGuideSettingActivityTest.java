package com.syvodor.aitraffic.authguide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.syvodor.aitraffic.authguide.activity.AuthGuideSettingActivity;
import com.syvodor.aitraffic.authguide.manager.AuthGuideManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthGuideSettingActivityTest {

    @Test
    public void theFloatWindowGuideOpensTheSystemOverlaySettingOfThisApp() {
        // The traffic screen sets the guide up when it opens (QTrafficActivity.onCreate).
        AuthGuideManager.getInstance().init(RuntimeEnvironment.getApplication(), null);
        AuthGuideSettingActivity activity = Robolectric.buildActivity(AuthGuideSettingActivity.class).setup().get();

        activity.findViewById(R.id.btn_xuanfu_setting).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        assertEquals("package:" + activity.getPackageName(), next.getDataString());
    }
}
