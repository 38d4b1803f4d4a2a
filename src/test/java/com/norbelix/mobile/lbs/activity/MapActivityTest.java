package com.norbelix.mobile.lbs.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.map.CameraPosition;
import com.norbelix.mobile.lbs.map.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.AppSignature;
import host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private ActivityController<MapActivity> controller;

    @Before
    public void setUp() {
        StandInServer.start();
        AppSignature.install(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void theMapComesUpAndZoomAndDragMoveTheCamera() {
        MapView mapView = BaseMapManger.getInstance().getMapView();
        assertNotNull("the main map was created", mapView);
        CameraPosition start = copy(mapView.getMap().getCameraPosition());
        assertEquals(13, start.zoom, 0.01);

        BaseMapManger.getInstance().getMap().zoomIn();
        assertEquals(14, mapView.getMap().getCameraPosition().zoom, 0.01);

        View surface = mapView.getMap().getSurfaceView();
        drag(surface, 200, 300, 260, 300);
        CameraPosition after = mapView.getMap().getCameraPosition();
        assertTrue("dragging right moves the centre west", after.targetLng < start.targetLng);
        assertEquals(start.targetLat, after.targetLat, 1e-6);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            float x = fromX + (toX - fromX) * i / 4, y = fromY + (toY - fromY) * i / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** getCameraPosition refills one shared object, so the start is kept as a parcelled copy. */
    private static CameraPosition copy(CameraPosition c) {
        android.os.Parcel p = android.os.Parcel.obtain();
        c.writeToParcel(p, 0);
        p.setDataPosition(0);
        CameraPosition out = CameraPosition.CREATOR.createFromParcel(p);
        p.recycle();
        return out;
    }
}
