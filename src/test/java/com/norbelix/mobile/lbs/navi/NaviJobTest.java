package com.norbelix.mobile.lbs.navi;

import android.os.Looper;

import com.norbelix.mobile.lbs.activity.MapActivity;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.RouteLine;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.utils.SpatialDistance;

import org.junit.After;
import org.junit.Before;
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

import host.AppSignature;
import host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Route planning by car, on foot and by bike, and guidance to the destination. */
@RunWith(RobolectricTestRunner.class)
public class NaviJobTest {
    static final LatLng ORIGIN = LatLng.make(39.9830, 116.4910);
    static final LatLng WAYPOINT = LatLng.make(39.9966, 116.4809);
    static final LatLng DESTINATION = LatLng.make(39.9780, 116.4680);

    private ActivityController<MapActivity> controller;
    private QHNavi navi;
    private Listener listener;

    static class Listener implements IQRoutingListener, IQNaviListener {
        QHRouteInfo[] routes;
        long sender;
        int planError = -1;
        final List<QHGuideInfo> guides = new ArrayList<>();
        final List<String> spoken = new ArrayList<>();
        int waypoints;
        boolean arrived;

        @Override public void onRoutePlanSuccess(long handle, int planType, QHRouteInfo[] r) { sender = handle; routes = r; }
        @Override public void onRoutePlanFail(int planType, int errorCode) { planError = errorCode; }
        @Override public void onTrafficUpdated() { }
        @Override public void onNaviLocationChanged(QHNaviLocation location) { }
        @Override public void onGuideInfoChanged(QHGuideInfo guideInfo) { guides.add(guideInfo); }
        @Override public void onYawed() { }
        @Override public void onArrivedDest(float distance) { arrived = true; }
        @Override public void onWayPoint(int index) { waypoints++; }
        @Override public void onAvoidJamAuto(int reason) { }
        @Override public void onRangeSpeedLimit(int type, int speed, int start, int length, double lon, double lat) { }
        @Override public void onSwitchOptionalRoute(String routeId) { }
        @Override public void onOptionalRouteYawed(String routeId) { }
        @Override public boolean onPlayText(String text, int promptType, int duration) { spoken.add(text); return true; }
    }

    @Before
    public void setUp() {
        StandInServer.start();
        AppSignature.install(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        navi = new QHNavi();
        assertTrue(navi.create() != 0);
        listener = new Listener();
        navi.setRoutingListener(listener);
        navi.setNaviListener(listener);
    }

    @After
    public void tearDown() {
        navi.release();
        controller.pause().stop().destroy();
    }

    @Test
    public void carWalkAndBikeRoutesThroughAWaypointAreTimedAndDrawn() {
        double straight = SpatialDistance.calLineDistance(ORIGIN.latitude, ORIGIN.longitude, DESTINATION.latitude, DESTINATION.longitude);
        int[] times = new int[3];
        int[] modes = {QHNavi.kTravelByCar, QHNavi.kTravelByBike, QHNavi.kTravelByWalking};
        for (int i = 0; i < modes.length; i++) {
            QHRouteInfo route = plan(modes[i], 3)[0];
            assertTrue("the route goes by the waypoint", route.getTotalDistance() > straight * 1.5);
            times[i] = route.getTotalTime();
            boolean passes = false;
            for (QHRouteSegment seg : navi.getRouteSegList()) {
                for (LatLng p : seg.getShapes()) {
                    passes |= SpatialDistance.calLineDistance(p.latitude, p.longitude, WAYPOINT.latitude, WAYPOINT.longitude) < 1;
                }
            }
            assertTrue(passes);
        }
        assertTrue("a bike is slower than a car", times[1] > times[0]);
        assertTrue("walking is slowest", times[2] > times[1]);

        QHRouteInfo[] car = plan(QHNavi.kTravelByCar, 3);
        assertEquals(3, car.length);
        // drawn the way the app draws a planned route: a route overlay with the route's bound,
        // then the camera showing it
        MapCtrl map = BaseMapManger.getInstance().getMapCtrl();
        QHRouteBound bound = navi.getRouteBound(0);
        RouteLine line = new RouteLine(listener.sender, car[0].getRouteId());
        line.setBound(bound.getMinLon(), bound.getMaxLat(), bound.getMaxLon(), bound.getMinLat());
        BaseMapManger.getInstance().getMap().addOrUpdateOverlay(line);
        assertTrue(line.getOverlayID() > 0);
        map.viewOverlayInScreen(line);
        for (LatLng p : new LatLng[]{ORIGIN, WAYPOINT, DESTINATION}) {
            assertTrue(map.isPtInScreen(p));
        }
    }

    @Test
    public void simulatedAndRealNavigationReachTheDestination() throws InterruptedException {
        plan(QHNavi.kTravelByCar, 1);
        navi.startSimulation();
        for (int i = 0; i < 600 && !listener.arrived; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertTrue("simulation arrives", listener.arrived);
        assertEquals(1, listener.waypoints);
        QHGuideInfo first = listener.guides.get(0);
        assertTrue(first.getTargetDist() > first.getCrossDist());
        assertEquals(QHNavi.kGuideDestination, listener.guides.get(listener.guides.size() - 1).getGuideType());
        assertTrue(listener.spoken.toString(), listener.spoken.get(listener.spoken.size() - 1).contains("目的地"));

        // navigation: fixes along the route drive the guidance
        navi.stopSimulation();
        listener.arrived = false;
        listener.guides.clear();
        navi.startNavigation();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        int total = navi.getRouteDistance();
        for (int d = 0; d <= total + 50 && !listener.arrived; d += 50) {
            LatLng p = navi.getPointByDistance(Math.min(d, total - 1));
            navi.updateLocation(0, p.longitude, p.latitude, 0, 12, 0, 5, System.currentTimeMillis());
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue("navigation arrives", listener.arrived);
        assertTrue(listener.guides.size() > 10);
    }

    @Test
    public void avoidingJamsAndHighwaysChangesThePlan() {
        // south along the Jingcheng expressway, past its jammed cameras
        LatLng from = LatLng.make(39.9900, 116.4930), to = LatLng.make(39.9600, 116.4880);
        QHRouteInfo usual = plan(from, new ArrayList<>(), to, 1)[0];
        assertTrue(worstTraffic(0) >= QHNaviTrafficStatus.kTrafficStatusVerySlow);
        assertTrue(roads().contains("京承高速"));

        navi.setAvoidJam(true);
        QHRouteInfo roundJams = plan(from, new ArrayList<>(), to, 1)[0];
        assertTrue(roundJams.getTotalDistance() > usual.getTotalDistance());
        assertTrue(worstTraffic(0) < QHNaviTrafficStatus.kTrafficStatusVerySlow);

        navi.setAvoidJam(false);
        navi.setAvoidHighway(true);
        plan(from, new ArrayList<>(), to, 1);
        assertTrue(roads().toString(), !roads().contains("京承高速"));
    }

    @Test
    public void withoutARouteTheSpeedTheRoadAndTheCameraAheadAreReported() {
        List<QHNaviLocation> fixes = new ArrayList<>();
        List<QHSignInfo> cameras = new ArrayList<>();
        navi.setNaviListener(new Listener() {
            @Override public void onNaviLocationChanged(QHNaviLocation location) { fixes.add(location); }
            @Override public boolean onPlayText(String text, int promptType, int duration) { return listener.spoken.add(text); }
        });
        navi.setNoRouteListener(new IQNoRouteListener() {
            @Override public void onNoRouteWarnInfo(QHSignInfo info, QHSignInfo next) { cameras.add(info); }
            @Override public void onNoRouteTrafficInfo(QHTrafficInstruction[] instructions) { }
        });
        navi.setEEyePromptEnable(true);
        // eastwards onto Futong East Street at 110 km/h (30.56 m/s), towards its camera
        long now = System.currentTimeMillis();
        navi.updateLocation(0, 116.4720, 39.9966, 90, 30.56f, 0, 5, now);
        navi.updateLocation(0, 116.4756, 39.9966, 90, 30.56f, 0, 5, now + 10000);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(110, Math.round(fixes.get(1).getSpeed()));
        QHSignInfo camera = cameras.get(1);
        assertEquals(60, camera.speedLimit);
        assertTrue(String.valueOf(camera.signDist), camera.signDist > 350 && camera.signDist < 400);
        String told = listener.spoken.toString();
        assertTrue(told, told.contains("阜通东大街") && told.contains("限速60"));
    }

    private int worstTraffic(int route) {
        int worst = 0;
        for (QHNaviTrafficStatus status : navi.getTrafficStatus(route)) {
            worst = Math.max(worst, status.getTrafficStatus());
        }
        return worst;
    }

    private List<String> roads() {
        List<String> names = new ArrayList<>();
        for (QHRouteSegment seg : navi.getRouteSegList()) {
            names.add(seg.getCurRoadName());
        }
        return names;
    }

    private QHRouteInfo[] plan(int mode, int routes) {
        ArrayList<LatLng> waypoints = new ArrayList<>();
        waypoints.add(WAYPOINT);
        navi.setTravelMode(mode);
        return plan(ORIGIN, waypoints, DESTINATION, routes);
    }

    private QHRouteInfo[] plan(LatLng origin, ArrayList<LatLng> waypoints, LatLng destination, int routes) {
        listener.routes = null;
        navi.setOrigin(origin, true);
        navi.setWayPoints(waypoints);
        navi.setDestination(destination, true);
        navi.setRouteNum(routes);
        navi.planRoute();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("planned, error " + listener.planError, listener.routes);
        return listener.routes;
    }
}
