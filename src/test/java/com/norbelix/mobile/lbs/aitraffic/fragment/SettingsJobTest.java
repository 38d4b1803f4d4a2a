package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.TrafficScreens;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.aitraffic.manager.MapAudioManager;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The navigation settings (route preferences the next route follows) and the Bluetooth voice choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void theRoutePreferencesChosenInTheSettingsAreKeptAndTheNextRouteFollowsThem() {
        ActivityController<QTrafficActivity> screen = TrafficScreens.open(SettingNavigateFragment.class, new android.os.Bundle());
        View root = screen.get().getWindow().getDecorView();
        CheckBox highways = TrafficScreens.find(root, "rb_elude_highway");
        CheckBox tolls = TrafficScreens.find(root, "rb_elude_toll_station");
        assertFalse(highways.isChecked());
        highways.performClick();
        tolls.performClick();
        // stored as a set of bits: 2 no highways, 4 no tolls
        assertEquals(6, SettingManager.getInstance().getInt(SettingManager.KEY_CAR_POLICY114, 0));
        TrafficScreens.find(root, "rb_light").performClick();

        TrafficScreens.gps(39.9830, 116.4910);
        TrafficScreens.settle(500);
        Object before = RouteJobTest.lastPlan();
        RoutineResultFragment.jump(RouteJobTest.current(screen), new LatLng(39.9830, 116.4910), new LatLng(39.9780, 116.4680),
                NaviManager.DestType.typeNone, "我的位置", "望京医院");
        assertTrue(TrafficScreens.await(() -> RouteJobTest.plannedAnew(screen, before)));
        QHNavi planner = ReflectionHelpers.getField(NaviManager.getInstance(), "mNavi");
        assertTrue(planner.isAvoidHighway());
        assertTrue(planner.isAvoidFee());
        assertFalse(planner.isAvoidJam());

        // the settings page opened again shows what was chosen
        SettingNavigateFragment.jump(RouteJobTest.current(screen));
        TrafficScreens.settle(500);
        View page = RouteJobTest.current(screen).getView();
        assertTrue(TrafficScreens.<CheckBox>find(page, "rb_elude_highway").isChecked());
        assertTrue(TrafficScreens.<CheckBox>find(page, "rb_elude_toll_station").isChecked());
        assertFalse(TrafficScreens.<CheckBox>find(page, "rb_elude_block").isChecked());
        // a new settings page shows the day look chosen
        View again = TrafficScreens.open(SettingNavigateFragment.class, new android.os.Bundle()).get().getWindow().getDecorView();
        assertTrue(TrafficScreens.<RadioButton>find(again, "rb_light").isChecked());
    }

    @Test
    public void theVoiceGoesToThePhoneWhenThatIsChosenAndTheChoiceShowsWhenTheScreenOpensAgain() {
        ActivityController<QTrafficActivity> screen = TrafficScreens.open(BluetoothVoiceFragment.class, new android.os.Bundle());
        View root = screen.get().getWindow().getDecorView();
        assertEquals("蓝牙声道选择", TrafficScreens.<TextView>find(root, "tv_title").getText().toString());
        // the Bluetooth channel is the first choice
        assertSame(MapAudioManager.VoiceSelect.BLUETOOTHVOICE, MapAudioManager.getInstance().getCuVoiceSelect());
        assertTrue(TrafficScreens.find(root, "tv_bluetooth_policy_detail").isSelected());

        TrafficScreens.find(root, "tv_bluetooth_policy_simple").performClick();
        assertSame(MapAudioManager.VoiceSelect.PHONEVOICE, MapAudioManager.getInstance().getCuVoiceSelect());
        assertFalse(TrafficScreens.find(root, "tv_bluetooth_policy_detail").isSelected());

        BluetoothVoiceFragment.jump(RouteJobTest.current(screen));
        TrafficScreens.settle(500);
        View page = RouteJobTest.current(screen).getView();
        assertTrue(TrafficScreens.find(page, "tv_bluetooth_policy_simple").isSelected());
        assertFalse(TrafficScreens.find(page, "tv_bluetooth_policy_detail").isSelected());
    }
}
