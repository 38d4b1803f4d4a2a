package com.syvodor.aitraffic.settingActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.syvodor.aitraffic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchSettingsTest {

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
