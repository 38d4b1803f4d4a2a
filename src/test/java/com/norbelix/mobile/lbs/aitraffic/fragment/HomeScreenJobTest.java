package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.TrafficScreens;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.syvodor.aitraffic.fragment.HomeTrafficFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.List;

import host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen as the app opens on it: the weather and the plate restriction of where the
 * user is, home and company set from the map and a route home, the search box and the driving
 * mode entry.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenJobTest {

    /** The app launched from its icon, positioned by a Wi-Fi scan near Wangjing (Chaoyang, Beijing). */
    private ActivityController<QTrafficActivity> launch() {
        return launch("a4:56:02:11:20:01");
    }

    private ActivityController<QTrafficActivity> launch(String bssid) {
        Application app = TrafficScreens.prepare();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TrafficScreens.wifi(bssid);
        ActivityController<QTrafficActivity> screen = Robolectric.buildActivity(QTrafficActivity.class,
                new Intent(app, QTrafficActivity.class)).setup();
        TrafficScreens.settle(500);
        assertTrue(SearchScreenJobTest.current(screen) instanceof HomeTrafficFragment);
        assertTrue("a position arrives", TrafficScreens.await(() -> LocationManager.getInstance().getLatestLocation() != null));
        return screen;
    }

    @Test
    public void theHomeScreenShowsTheWeatherAndThePlateRestrictionWhereTheUserIs() {
        ActivityController<QTrafficActivity> screen = launch();
        View root = screen.get().getWindow().getDecorView();
        TextView temperature = TrafficScreens.find(root, "weather_title2");
        assertTrue("the weather arrives", TrafficScreens.await(() -> temperature.getText().length() > 0));
        assertTrue(temperature.getText().toString(), temperature.getText().toString().matches("-?\\d+~-?\\d+℃"));
        String washing = ((TextView) TrafficScreens.find(root, "weather_title1")).getText().toString();
        assertTrue(washing, washing.equals("适宜洗车") || washing.equals("不宜洗车"));
        // asked for the district the position lies in
        assertEquals("110105", StandInServer.received("map.so.com", "/weather").get(0).param("adcode"));

        View banner = TrafficScreens.find(root, "ll_xianxing");
        assertTrue("the restriction arrives", TrafficScreens.await(() -> banner.getVisibility() == View.VISIBLE));
        // Beijing restricts by weekday (the stand-in's rule: Monday 1 and 6 ... Friday 5 and 0,
        // none at the weekend); from 20:00 the banner shows tomorrow.
        Calendar day = Calendar.getInstance();
        boolean tomorrow = day.get(Calendar.HOUR_OF_DAY) >= 20;
        if (tomorrow) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        String[] rule = {"不限", "1,6", "2,7", "3,8", "4,9", "5,0", "不限"};
        String expected = rule[day.get(Calendar.DAY_OF_WEEK) - 1];
        List<String> shown = TrafficScreens.texts(banner);
        String when = tomorrow ? "明日" : "今日";
        if (expected.equals("不限")) {
            assertEquals(java.util.Arrays.asList(when, "不限"), shown);
        } else {
            String[] digits = expected.split(",");
            assertEquals(java.util.Arrays.asList(digits[0], digits[1], when, "限行"), shown);
        }
    }

    @Test
    public void inShanghaiTheHomeScreenShowsItsWeatherAndNoRestriction() {
        // a Wi-Fi scan across the river from the Bund (nearest Huangpu district, Shanghai)
        ActivityController<QTrafficActivity> screen = launch("a4:56:02:31:00:01");
        View root = screen.get().getWindow().getDecorView();
        TextView temperature = TrafficScreens.find(root, "weather_title2");
        assertTrue("the weather arrives", TrafficScreens.await(() -> temperature.getText().length() > 0));
        assertEquals("17~25℃", temperature.getText().toString());
        List<StandInServer.Request> asked = StandInServer.received("map.so.com", "/weather");
        assertEquals("310101", asked.get(asked.size() - 1).param("adcode"));
        TrafficScreens.settle(1000);
        assertEquals(View.GONE, TrafficScreens.find(root, "ll_xianxing").getVisibility());
    }

    @Test
    public void theWeatherAndTheRestrictionRulesOpenTheirPagesInTheBrowser() {
        ActivityController<QTrafficActivity> screen = launch();
        View root = screen.get().getWindow().getDecorView();
        TextView temperature = TrafficScreens.find(root, "weather_title2");
        assertTrue(TrafficScreens.await(() -> temperature.getText().length() > 0));
        TrafficScreens.find(root, "ll_weather").performClick();
        assertTrue(TrafficScreens.await(() -> SearchScreenJobTest.current(screen) instanceof BrowserFragment));
        View page = SearchScreenJobTest.current(screen).getView();
        assertEquals("天气", TrafficScreens.<TextView>find(page, "title").getText().toString());
        android.webkit.WebView web = TrafficScreens.find(page, "my_webView");
        assertEquals("https://m.map.so.com/weather.html?adcode=110105", shadowOf(web).getLastLoadedUrl());

        screen.get().onBackPressed();
        assertTrue(TrafficScreens.await(() -> SearchScreenJobTest.current(screen) instanceof HomeTrafficFragment));
        View banner = TrafficScreens.find(root, "ll_xianxing");
        assertTrue(TrafficScreens.await(() -> banner.getVisibility() == View.VISIBLE));
        banner.performClick();
        android.app.Dialog days = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(days.isShowing());
        View rules = null;
        for (View v : days.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().contains("限行规定")) {
                rules = v;
            }
        }
        assertNotNull(TrafficScreens.texts(days.getWindow().getDecorView()).toString(), rules);
        rules.performClick();
        assertTrue(TrafficScreens.await(() -> SearchScreenJobTest.current(screen) instanceof BrowserFragment));
        page = SearchScreenJobTest.current(screen).getView();
        assertEquals("限行规定", TrafficScreens.<TextView>find(page, "title").getText().toString());
        assertEquals("https://limits.example/rule/beijing.html",
                shadowOf((android.webkit.WebView) TrafficScreens.find(page, "my_webView")).getLastLoadedUrl());
    }

    @Test
    public void theRulesButtonOfAnOpenRestrictionDialogOutlivesAMoveToACityWithoutRestrictions() {
        ActivityController<QTrafficActivity> screen = launch();
        View root = screen.get().getWindow().getDecorView();
        View banner = TrafficScreens.find(root, "ll_xianxing");
        assertTrue(TrafficScreens.await(() -> banner.getVisibility() == View.VISIBLE));
        banner.performClick();
        android.app.Dialog days = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View rules = null;
        for (View v : days.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().contains("限行规定")) {
                rules = v;
            }
        }
        assertNotNull(rules);

        // while the dialog is open the phone locates in Shanghai, which has no restriction
        TrafficScreens.wifi("a4:56:02:31:00:01");
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(11));
        assertTrue("the banner goes", TrafficScreens.await(() -> banner.getVisibility() == View.GONE));
        rules.performClick();
        TrafficScreens.settle(500);
        assertTrue(SearchScreenJobTest.current(screen) instanceof HomeTrafficFragment);
    }

    @Test
    public void homeIsSetOnTheMapAndTheHomeButtonThenPlansTheRouteHome() {
        assertNull(QLockScreenTrafficManager.getInstance().getHome());
        ActivityController<QTrafficActivity> screen = launch();
        View root = screen.get().getWindow().getDecorView();
        TrafficScreens.settle(500);

        // no home yet: the button opens the map to choose it
        TrafficScreens.find(root, "ll_home_click").performClick();
        assertTrue(TrafficScreens.await(() -> SearchScreenJobTest.current(screen) instanceof QSelectPoiOnMapFragment));
        TextView confirm = TrafficScreens.find(root, "tv_confirm");
        assertEquals("设为家", confirm.getText().toString());
        TextView place = TrafficScreens.find(root, "poi_neibour");
        assertTrue("the point under the pin is named", TrafficScreens.await(() -> place.getText().length() > 0
                && !place.getText().toString().equals("正在获取数据...")));
        confirm.performClick();
        assertNotNull(QLockScreenTrafficManager.getInstance().getHome());
        assertEquals(39.9965, QLockScreenTrafficManager.getInstance().getHome().lat, 0.01);
        // saved under the place's name, as the reverse geocoding gives it
        String home = QLockScreenTrafficManager.getInstance().getHome().name;
        assertTrue(home, home.matches("望京SOHO|\\D+\\d+号"));

        screen.get().onBackPressed();
        assertTrue(TrafficScreens.await(() -> SearchScreenJobTest.current(screen) instanceof HomeTrafficFragment));
        // the page takes the position anew when it comes back: the next fix
        TrafficScreens.gps(39.9830, 116.4910);
        TrafficScreens.settle(500);
        Object before = RouteJobTest.lastPlan();
        TrafficScreens.find(root, "ll_home_click").performClick();
        assertTrue(TrafficScreens.await(() -> RouteJobTest.plannedAnew(screen, before)));
        assertEquals(NaviManager.DestType.typeHome, NaviManager.getInstance().getDestType());
    }

    @Test
    public void theSearchBoxOpensTheSearchAndTheDrivingEntryOpensTheDrivingMode() {
        ActivityController<QTrafficActivity> screen = launch();
        View root = screen.get().getWindow().getDecorView();
        EditText search = TrafficScreens.find(root, "search_topbar_input");
        search.requestFocus();
        assertTrue(TrafficScreens.await(() -> SearchScreenJobTest.current(screen) instanceof SearchResultFragment));

        screen.get().onBackPressed();
        assertTrue(TrafficScreens.await(() -> SearchScreenJobTest.current(screen) instanceof HomeTrafficFragment));
        TrafficScreens.find(root, "ll_traffic_quick").performClick();
        assertTrue(TrafficScreens.await(() -> SearchScreenJobTest.current(screen) instanceof TrafficQuickOnlineFragment));
    }

    @Test
    public void afterTheScreenTurnsTheAppIconKeepsTheSearchAndBackReturnsHome() {
        ActivityController<QTrafficActivity> screen = launch();
        EditText search = TrafficScreens.find(screen.get().getWindow().getDecorView(), "search_topbar_input");
        search.requestFocus();
        assertTrue(TrafficScreens.await(() -> SearchScreenJobTest.current(screen) instanceof SearchResultFragment));

        // the phone is turned: the activity is made anew from its saved state
        screen.recreate();
        TrafficScreens.settle(500);
        assertTrue(SearchScreenJobTest.current(screen) instanceof SearchResultFragment);
        // the app icon tapped again: the launch screen hands its intent to the running activity
        screen.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(screen.get(), QTrafficActivity.class));
        TrafficScreens.settle(500);
        assertTrue(SearchScreenJobTest.current(screen) instanceof SearchResultFragment);

        screen.get().onBackPressed();
        assertTrue(TrafficScreens.await(() -> SearchScreenJobTest.current(screen) instanceof HomeTrafficFragment));
    }
}
