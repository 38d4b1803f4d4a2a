package com.syvodor.aitraffic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.activity.MapActivity;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.syvodor.aitraffic.R;
import com.syvodor.aitraffic.manager.TrafficManager;
import com.syvodor.aitraffic.util.PingYinUtil;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;

import host.AppSignature;
import host.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingDownloadFragmentTest {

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

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Before
    public void openOfflineMapsFromSettings() {
        StandInServer.start();
        // The start-up steps of the traffic home page and the traffic manager (see the README: they
        // join AtApplication.onCreate once the other parts' tests allow for them).
        Host.setHomeFragment(HomeTrafficFragment.class.getName());
        TrafficManager.getInstance().init(RuntimeEnvironment.getApplication());
        // The traffic manager keeps its preferences of the first context it saw: each test starts it anew.
        ReflectionHelpers.setField(QLockScreenTrafficManager.getInstance(), "mSharedPref", null);
        AppSignature.install(RuntimeEnvironment.getApplication());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device on Wi-Fi with 4 GB free on its storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent homeScreen = Host.getIntent(RuntimeEnvironment.getApplication(), MapActivity.class, "MapPlugin", Host.getHomeFragment(), null);
        controller = Robolectric.buildActivity(MapActivity.class, homeScreen).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        top().getView().findViewById(R.id.rl_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        top().getView().findViewById(R.id.add_setting_download).performClick();
        // The list is built once the data engine is verified (it polls every 100 ms).
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertTrue(String.valueOf(top()), top() instanceof SettingDownloadFragment);
    }

    private static View row(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.main_title)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void theRegionsAreListedByPinyinAndOneDownloads() {
        ListView list = (ListView) top().getView().findViewById(R.id.detail_listView02);
        ListAdapter adapter = list.getAdapter();
        String previous = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            String name = ((TextView) adapter.getView(i, null, list).findViewById(R.id.main_title)).getText().toString();
            String key = PingYinUtil.getPingYin(name.replace("重", "c"));
            assertTrue(previous + " before " + key, previous.compareTo(key) <= 0);
            previous = key;
        }
        assertTrue("regions are listed", adapter.getCount() > 1);

        row(list, "天津市").findViewById(R.id.iv_icon2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(120, TimeUnit.SECONDS);

        ListView local = (ListView) top().getView().findViewById(R.id.detail_listView01);
        assertTrue("the downloaded city is among the local data", row(local, "天津市") != null);
    }

    @Test
    public void aLongPressOnADownloadedCityAsksToDeleteItAndOpensNothingElse() {
        ListView list = (ListView) top().getView().findViewById(R.id.detail_listView02);
        row(list, "上海市").findViewById(R.id.iv_icon2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(120, TimeUnit.SECONDS);
        ListView local = (ListView) top().getView().findViewById(R.id.detail_listView01);
        View city = null;
        for (int i = 0; i < local.getChildCount(); i++) {
            View child = local.getChildAt(i);
            if ("上海市".equals(((TextView) child.findViewById(R.id.main_title)).getText().toString())) {
                city = child;
            }
        }

        // a finger held on the row past the long-press timeout, then lifted
        long down = SystemClock.uptimeMillis();
        city.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, city.getWidth() / 2f, city.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        city.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, city.getWidth() / 2f, city.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(String.valueOf(top()), top() instanceof SettingDownloadFragment);
    }

    @Test
    public void theDownloadConditionPageKeepsTheWifiOnlyChoice() {
        top().getView().findViewById(R.id.iv_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View condition = top().getView();
        assertTrue(top() instanceof SettingDownloadConditionFragment);
        assertTrue("Wi-Fi only is the default", ((RadioButton) condition.findViewById(R.id.rb_wifi_download)).isChecked());

        ((RadioButton) condition.findViewById(R.id.rb_all_download)).performClick();

        assertEquals(1, SettingManager.getInstance().getInt("downloadtype", 0));
    }
}
