package com.norbelix.mobile.lbs.navi;

import android.os.Looper;

import com.norbelix.mobile.lbs.activity.MapActivity;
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
import java.util.concurrent.TimeUnit;

import host.AppSignature;
import host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A failed plan keeps the routes there were; leaving the route replans, and stopping goes back to the user's routes. */
@RunWith(RobolectricTestRunner.class)
public class NaviRulesTest {
    private ActivityController<MapActivity> controller;
    private QHNavi navi;
    private Recorder listener;

    static class Recorder extends NaviJobTest.Listener {
        int planType = -1;
        int yaws;

        @Override public void onRoutePlanSuccess(long handle, int type, QHRouteInfo[] r) { planType = type; super.onRoutePlanSuccess(handle, type, r); }
        @Override public void onRoutePlanFail(int type, int errorCode) { planType = type; super.onRoutePlanFail(type, errorCode); }
        @Override public void onYawed() { yaws++; }
    }

    @Before
    public void setUp() {
        StandInServer.start();
        AppSignature.install(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        navi = new QHNavi();
        assertTrue(navi.create() != 0);
        listener = new Recorder();
        navi.setRoutingListener(listener);
        navi.setNaviListener(listener);
        navi.setTravelMode(QHNavi.kTravelByCar);
        navi.setRouteNum(2);
    }

    @After
    public void tearDown() {
        navi.release();
        controller.pause().stop().destroy();
    }

    @Test
    public void aPlanWithoutOriginFailsAndTheRoutesBeforeStay() {
        plan(NaviJobTest.ORIGIN);
        assertNotNull(listener.routes);
        String route = navi.getRouteID();
        int distance = navi.getRouteDistance();

        listener.routes = null;
        plan(LatLng.make(0, 0));
        assertEquals(4001, listener.planError);
        assertEquals(QHRouteInfo.kPlanTypeUser, listener.planType);
        assertEquals(null, listener.routes);
        assertEquals(route, navi.getRouteID());
        assertEquals(distance, navi.getRouteDistance());
    }

    @Test
    public void leavingTheRouteReplansFromThereAndStoppingGoesBackToTheUsersRoutes() {
        plan(NaviJobTest.ORIGIN);
        String userRoute = navi.getRouteID();
        navi.startNavigation();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // on the route: guided, no yaw
        LatLng on = navi.getPointByDistance(200);
        navi.updateLocation(0, on.longitude, on.latitude, 0, 12, 0, 5, System.currentTimeMillis());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, listener.yaws);

        // a street away from it, twice: off the route, planned again from there
        LatLng off = LatLng.make(on.latitude + 0.004, on.longitude + 0.004);
        listener.routes = null;
        for (int i = 0; i < 2; i++) {
            navi.updateLocation(0, off.longitude, off.latitude, 0, 12, 0, 5, System.currentTimeMillis());
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.yaws);
        assertNotNull(listener.routes);
        assertEquals(1, listener.planType);
        String newRoute = navi.getRouteID();
        assertNotEquals(userRoute, newRoute);
        LatLng start = navi.getPointByDistance(0);
        assertTrue(SpatialDistance.calLineDistance(start.latitude, start.longitude, off.latitude, off.longitude) < 1);

        navi.stopNavigation();
        navi.activeRoute(0);
        assertEquals(userRoute, navi.getRouteID());
    }

    private void plan(LatLng origin) {
        navi.setOrigin(origin, true);
        ArrayList<LatLng> waypoints = new ArrayList<>();
        waypoints.add(NaviJobTest.WAYPOINT);
        navi.setWayPoints(waypoints);
        navi.setDestination(NaviJobTest.DESTINATION, true);
        navi.planRoute();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
