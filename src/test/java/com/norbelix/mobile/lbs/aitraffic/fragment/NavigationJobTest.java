package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.norbelix.mobile.lbs.aitraffic.TrafficScreens;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.service.NaviForegroundService;
import com.norbelix.mobile.lbs.location.CoordConverter;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Navigation with its foreground notification, simulated navigation to the end, the lite mode, a dragged map returning to guidance, and the arrival summary of a drive. */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobTest {

    private ActivityController<QTrafficActivity> planned() {
        ActivityController<QTrafficActivity> screen = TrafficScreens.open(SearchResultFragment.class, SearchScreenJobTest.from("HomeTrafficFragment"));
        TrafficScreens.gps(39.9830, 116.4910);
        TrafficScreens.settle(1000);
        Object before = RouteJobTest.lastPlan();
        RoutineResultFragment.jump(RouteJobTest.current(screen), new LatLng(39.9830, 116.4910), new LatLng(39.9780, 116.4680),
                NaviManager.DestType.typeNone, "我的位置", "望京医院");
        assertTrue(TrafficScreens.await(() -> RouteJobTest.plannedAnew(screen, before)));
        return screen;
    }

    @Test
    public void navigationRunsWithItsNotificationAndTheSimulationReachesTheDestination() {
        ActivityController<QTrafficActivity> screen = planned();
        View root = screen.get().getWindow().getDecorView();
        Application app = RuntimeEnvironment.getApplication();

        TrafficScreens.find(root, "tv_navigate").performClick();
        TrafficScreens.settle(1000);
        assertTrue(RouteJobTest.current(screen) instanceof NavigationFragment);
        assertTrue(NaviManager.getInstance().isNavigating());
        // The system starts the service the screen asked for; it shows the navigation notification.
        Intent started = startedService(app, NaviForegroundService.class);
        assertNotNull(started);
        NaviForegroundService service = Robolectric.buildService(NaviForegroundService.class, started).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals("正在为您导航", shadowOf(shown).getContentText().toString());

        // Back on the route page, the route detail's simulation drives to the destination.
        screen.get().onBackPressed();
        TrafficScreens.settle(500);
        final List<Float> arrived = new ArrayList<>();
        final List<Integer> remaining = new ArrayList<>();
        NaviManager.getInstance().registerObserver(IQNaviListener.class.getName(), new Guidance() {
            @Override public void onGuideInfoChanged(QHGuideInfo info) { remaining.add(info.getTargetDist()); }
            @Override public void onArrivedDest(float distance) { arrived.add(distance); }
        });
        RoutineResultFragment route = (RoutineResultFragment) RouteJobTest.current(screen);
        DetailFragment4Car.jump(route);
        TrafficScreens.settle(1000);
        TrafficScreens.find(root, "tv_simu_navi").performClick();
        TrafficScreens.settle(500);
        assertTrue(RouteJobTest.current(screen) instanceof NavigationFragment);
        assertTrue(NaviManager.getInstance().isSimulate());
        for (int s = 0; s < 900 && arrived.isEmpty(); s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(1, arrived.size());
        assertTrue(remaining.get(0) > 1000);
        assertTrue(remaining.get(remaining.size() - 1) < 50);
    }

    @Test
    public void theLiteModeFollowsTheDrive() {
        ActivityController<QTrafficActivity> screen = planned();
        View root = screen.get().getWindow().getDecorView();
        TrafficScreens.find(root, "tv_fly_navigate").performClick();
        TrafficScreens.settle(1000);
        assertTrue(RouteJobTest.current(screen) instanceof FlyNavigateFragment);
        assertEquals(com.norbelix.mobile.lbs.aitraffic.control.NaviState.state_LiteNavi, NaviManager.getInstance().getNaviState());
    }

    @Test
    public void aNavigationThatArrivesOpensTheArrivalSummaryWithTheTrip() {
        ActivityController<QTrafficActivity> screen = planned();
        View root = screen.get().getWindow().getDecorView();
        TrafficScreens.find(root, "tv_navigate").performClick();
        TrafficScreens.settle(1000);
        assertTrue(RouteJobTest.current(screen) instanceof NavigationFragment);

        // the car drives the route to its end, a fix every 10 s (the device gives WGS84, the map GCJ02)
        int length = NaviManager.getInstance().getRouteDistance();
        long began = android.os.SystemClock.uptimeMillis(), last = began;
        for (QHRouteSegment segment : NaviManager.getInstance().getRouteLines()) {
            for (LatLng p : segment.getShapes()) {
                CoordConverter.LatLng fix = new CoordConverter().from(CoordConverter.CoordType.GCJ02)
                        .setCoordType(CoordConverter.CoordType.WGS84).coord(new CoordConverter.LatLng(p.latitude, p.longitude)).convert();
                last = android.os.SystemClock.uptimeMillis();
                TrafficScreens.gps(fix.latitude, fix.longitude);
                ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            }
        }
        TrafficScreens.settle(2000);
        assertTrue(RouteJobTest.current(screen) instanceof NavigationEndFragment);
        QHNavi.QHistoryRoute trip = ((NavigationEndFragment) RouteJobTest.current(screen)).mHistoryRoute;
        assertEquals(length, trip.totalDist, 100);
        assertEquals((last - began) / 1000.0, trip.totalTime, 15);
        String texts = TrafficScreens.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains(String.format("%.1f\n 里程(km)", trip.totalDist / 1000.0)));
        assertTrue(texts, texts.contains(trip.totalTime / 60 + "\n用时(min)"));
    }

    @Test
    public void aMapDraggedDuringNavigationReturnsToGuidanceAfterTheQuitViewIsCancelled() {
        ActivityController<QTrafficActivity> screen = planned();
        View root = screen.get().getWindow().getDecorView();
        TrafficScreens.find(root, "tv_navigate").performClick();
        TrafficScreens.settle(1000);
        assertTrue(RouteJobTest.current(screen) instanceof NavigationFragment);

        // the finger drags the map, then opens the quit view and cancels it
        View map = com.norbelix.mobile.lbs.manager.BaseMapManger.getInstance().getMapView().getMap().getSurfaceView();
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            map.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, action, 200, 300 + 20 * i, 0));
        }
        TrafficScreens.settle(200);
        assertEquals(View.VISIBLE, TrafficScreens.find(root, "continue_navigate").getVisibility());
        TrafficScreens.find(root, "bottom_bar_left").performClick();
        TrafficScreens.settle(500);
        TrafficScreens.find(root, "btn_close_dialog").performClick();

        TrafficScreens.settle(9000);
        assertEquals(View.INVISIBLE, TrafficScreens.find(root, "continue_navigate").getVisibility());
    }

    private static Intent startedService(Application app, Class<?> service) {
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** Guidance the screens observe through NaviManager. */
    static class Guidance implements IQNaviListener {
        @Override public void onNaviLocationChanged(QHNaviLocation location) { }
        @Override public void onGuideInfoChanged(QHGuideInfo guideInfo) { }
        @Override public void onYawed() { }
        @Override public void onArrivedDest(float distance) { }
        @Override public void onWayPoint(int index) { }
        @Override public void onAvoidJamAuto(int reason) { }
        @Override public void onRangeSpeedLimit(int type, int speed, int start, int length, double lon, double lat) { }
        @Override public void onSwitchOptionalRoute(String routeId) { }
        @Override public void onOptionalRouteYawed(String routeId) { }
        @Override public boolean onPlayText(String text, int promptType, int duration) { return true; }
    }
}
