package com.syvodor.aitraffic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.activity.MapActivity;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.syvodor.aitraffic.R;
import com.syvodor.aitraffic.manager.TrafficManager;
import com.syvodor.aitraffic.settingActivity.DebugInfoSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.AppSignature;
import host.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private ActivityController<MapActivity> controller;
    private MapActivity activity;

    @After
    public void closeTheScreens() {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        TrafficManager.getInstance().uninit();
        ReflectionHelpers.setField(QLockScreenTrafficManager.getInstance(), "mSharedPref", null);
        Host.setHomeFragment("");
    }

    @Before
    public void openSettingsFromTheHomeScreen() {
        StandInServer.start();
        // The start-up steps of the traffic home page and the traffic manager (see the README: they
        // join AtApplication.onCreate once the other parts' tests allow for them).
        Host.setHomeFragment(HomeTrafficFragment.class.getName());
        TrafficManager.getInstance().init(RuntimeEnvironment.getApplication());
        // The traffic manager keeps its preferences of the first context it saw: each test starts it anew.
        ReflectionHelpers.setField(QLockScreenTrafficManager.getInstance(), "mSharedPref", null);
        AppSignature.install(RuntimeEnvironment.getApplication());
        SearchHistoryItem home = new SearchHistoryItem();
        home.name = "望京西园";
        QLockScreenTrafficManager.getInstance().setHome(home);

        // The home page as the traffic screen shows it: the map screen with the app's home fragment.
        Intent homeScreen = Host.getIntent(RuntimeEnvironment.getApplication(), MapActivity.class, "MapPlugin", Host.getHomeFragment(), null);
        controller = Robolectric.buildActivity(MapActivity.class, homeScreen).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment top = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(String.valueOf(top), top instanceof HomeTrafficFragment);
        top.getView().findViewById(R.id.rl_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View settings() {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(String.valueOf(top), top instanceof SettingFragment);
        return top.getView();
    }

    @Test
    public void settingsShowHomeAndSetWorkHoursAndOpenDeveloperOptionsAfterTenTaps() {
        View view = settings();
        assertEquals("望京西园", ((TextView) view.findViewById(R.id.tv_home_addr)).getText().toString());

        view.findViewById(R.id.ll_work_begin_set).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8:30", ((TextView) view.findViewById(R.id.tv_work_begin_time)).getText().toString());
        assertEquals("8:30", QLockScreenTrafficManager.getInstance().getWorkBegin());

        View title = view.findViewById(R.id.tv_title);
        for (int i = 0; i < 9; i++) {
            title.performClick();
        }
        assertNull("nine taps open nothing", shadowOf(activity).getNextStartedActivity());
        title.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DebugInfoSettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginFromSettingsOpensTheAccountScreens() {
        settings().findViewById(R.id.ll_user_login).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo360.accounts.sso.SsoAddAccountActivity", next.getComponent().getClassName());
        assertEquals("qihoo_account_sms_phone_login_view", next.getStringExtra("qihoo_account_first_page"));
    }
}
