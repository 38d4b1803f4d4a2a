package com.syvodor.aitraffic.settingActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.syvodor.aitraffic.R;
import com.syvodor.aitraffic.manager.TrafficManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SwitchSettingsTest {

    @Before
    public void startTheTrafficManager() {
        // The start-up step of the traffic manager (see the README: it joins AtApplication.onCreate
        // once the other parts' tests allow for it).
        TrafficManager.getInstance().init(RuntimeEnvironment.getApplication());
        // The traffic manager keeps its preferences of the first context it saw: each test starts it anew.
        ReflectionHelpers.setField(QLockScreenTrafficManager.getInstance(), "mSharedPref", null);
    }

    @After
    public void stopTheTrafficManager() {
        TrafficManager.getInstance().uninit();
        ReflectionHelpers.setField(QLockScreenTrafficManager.getInstance(), "mSharedPref", null);
    }

    @Test
    public void extensionSwitchesAreKeptAndGpsFollowsDrivingMode() {
        boolean driving = QLockScreenTrafficManager.getInstance().isDrivingmodeEnabled();
        KuozhanSettingActivity first = Robolectric.buildActivity(KuozhanSettingActivity.class).setup().get();
        CheckBox auto = (CheckBox) first.findViewById(R.id.cb_open_auto);
        CheckBox gps = (CheckBox) first.findViewById(R.id.cb_jiache_GPS);
        assertTrue(auto.isChecked() == driving);

        auto.performClick();
        assertTrue(gps.isEnabled() == !driving);
        ((CheckBox) first.findViewById(R.id.cb_videoVisible)).performClick();

        KuozhanSettingActivity again = Robolectric.buildActivity(KuozhanSettingActivity.class).setup().get();
        assertTrue("the driving-mode switch is kept", ((CheckBox) again.findViewById(R.id.cb_open_auto)).isChecked() == !driving);
        assertTrue(QLockScreenTrafficManager.getInstance().isDrivingmodeEnabled() == !driving);
        assertFalse("home video off is kept", ((CheckBox) again.findViewById(R.id.cb_videoVisible)).isChecked());
    }

    @Test
    public void debugSwitchesAreKept() {
        DebugInfoSettingActivity first = Robolectric.buildActivity(DebugInfoSettingActivity.class).setup().get();
        CheckBox simulate = (CheckBox) first.findViewById(R.id.cb_navigate_debug);
        assertFalse(simulate.isChecked());

        simulate.performClick();

        assertTrue(SettingManager.getInstance().getBoolean("NAVIGATION_SIMULATE", false));
        DebugInfoSettingActivity again = Robolectric.buildActivity(DebugInfoSettingActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_navigate_debug)).isChecked());
    }
}
