package com.norbelix.mobile.lbs.map;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norbelix.mobile.lbs.activity.MapActivity;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import host.AppSignature;
import host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map controller's rules: camera updates, gestures against the my-location mode, taps. */
@RunWith(RobolectricTestRunner.class)
public class MapCtrlRulesTest {
    private ActivityController<MapActivity> controller;
    private MapCtrl map;

    @Before
    public void setUp() {
        StandInServer.start();
        AppSignature.install(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        map = BaseMapManger.getInstance().getMapCtrl();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void cameraUpdatesMoveZoomAndScrollTheCamera() {
        map.setCameraPosition(CameraUpdateFactory.newLatLngZoom(LatLng.make(39.9087, 116.3975), 15));
        CameraPosition c = map.getCameraPosition();
        assertEquals(39.9087, c.targetLat, 1e-9);
        assertEquals(116.3975, c.targetLng, 1e-9);
        assertEquals(15, c.zoom, 0.01);

        // zoomIn is relative to the current level, zoomTo is absolute
        map.animateCamera(CameraUpdateFactory.zoomIn(), 0);
        assertEquals(16, map.getCameraPosition().zoom, 0.01);
        map.setCameraPosition(CameraUpdateFactory.zoomTo(12));
        assertEquals(12, map.getCameraPosition().zoom, 0.01);

        // scrolling by pixels moves the point that was there to the centre
        Point before = map.getProjection().toScreenLocation(LatLng.make(39.9087, 116.3975));
        map.setCameraPosition(CameraUpdateFactory.scrollBy(100, 0));
        Point after = map.getProjection().toScreenLocation(LatLng.make(39.9087, 116.3975));
        assertEquals(before.x - 100, after.x, 1);
        assertEquals(before.y, after.y, 1);

        map.setCameraPosition(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(LatLng.make(39.98, 116.49)).zoom(14).rotate(30).build()));
        assertEquals(30, map.getCameraPosition().rotate, 0.01);
    }

    @Test
    public void aDragLeavesFollowingAndRefollowingReturnsToIt() {
        map.onReceiveLocation(gps(39.9830, 116.4910));
        map.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL), 0);
        assertTrue(map.setMyLocationMode(MyLocationConfiguration.LocationMode.FOLLOWING, 0));
        assertEquals(39.9830, map.getCameraPosition().targetLat, 1e-6);

        drag(map.getSurfaceView(), 300, 300, 300, 400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyLocationConfiguration.LocationMode.NORMAL, map.getMyLocationMode());
        assertTrue(map.getCameraPosition().targetLat > 39.9830);

        assertEquals(MyLocationConfiguration.LocationMode.FOLLOWING, map.refollowMyLocationMode(0));
        assertEquals(39.9830, map.getCameraPosition().targetLat, 1e-6);
    }

    @Test
    public void aTapOnAMarkerClicksTheMarkerAndElsewhereTheMap() {
        final List<Object> clicks = new ArrayList<>();
        map.setOnMarkerClickListener(new MapCtrl.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                clicks.add(marker);
                return true;
            }
        });
        map.setOnMapClickListener(new MapCtrl.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng ll) {
                clicks.add(ll);
            }

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }

            @Override
            public boolean onDtiPointClick(double lon, double lat, int category, int aoi, int type, int alter) {
                return false;
            }
        });
        Marker marker = new Marker();
        marker.setPosition(39.9830, 116.4910);
        marker.setIcon(new BitmapDescriptor("marker.png"));
        map.addOverlay(marker);
        map.moveTo(LatLng.make(39.9830, 116.4910), 0);

        Point at = map.getProjection().toScreenLocation(LatLng.make(39.9830, 116.4910));
        tap(map.getSurfaceView(), at.x, at.y);
        SystemClock.sleep(1000);
        tap(map.getSurfaceView(), at.x + 200, at.y + 200);
        assertEquals(2, clicks.size());
        assertSame(marker, clicks.get(0));
        LatLng where = (LatLng) clicks.get(1);
        assertTrue(where.latitude < 39.9830 && where.longitude > 116.4910);

        marker.remove();
        assertNull(marker.getBound());
    }

    private static android.location.Location gps(double lat, double lng) {
        android.location.Location l = new android.location.Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        return l;
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
