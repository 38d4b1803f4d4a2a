package com.norbelix.mobile.lbs.control;

import android.content.Intent;
import android.os.Bundle;

import com.norbelix.mobile.lbs.QMapSuitePlugin;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.activity.MapActivity;
import com.norbelix.mobile.lbs.fragment.VideoPlayFragment;
import com.norbelix.mobile.lbs.manager.ViewControllerManager;
import com.norbelix.mobile.lbs.map.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import host.AppSignature;
import host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The traffic-video page puts the cameras around the map's position on the map as markers. */
@RunWith(RobolectricTestRunner.class)
public class VideoMarkersJobTest {
    private ActivityController<MapActivity.SingleTask> controller;

    @Before
    public void setUp() {
        StandInServer.start();
        AppSignature.install(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void trafficVideosNearThePositionAppearAsMarkers() throws InterruptedException {
        Bundle args = new Bundle();
        args.putBoolean("key.PanelCollapsed", true);
        Intent intent = Host.getIntent(RuntimeEnvironment.getApplication(), MapActivity.SingleTask.class,
                QMapSuitePlugin.Map_PLUGIN, VideoPlayFragment.class.getName(), args);
        controller = Robolectric.buildActivity(MapActivity.SingleTask.class, intent).setup();

        VideoMarkerClickController markers = null;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            markers = (VideoMarkerClickController) ViewControllerManager.getInstance()
                    .getViewController(VideoMarkerClickController.class.getName());
            if (markers != null && markers.url_markers.size() > 0) {
                break;
            }
            Thread.sleep(20);
        }
        assertNotNull(markers);
        // a zoom-13 view asks for the cameras within about 20 km: every camera of the data
        Set<String> keys = new HashSet<>();
        for (Marker marker : markers.url_markers.values()) {
            assertTrue("marker is on the map", marker.getOverlayID() > 0);
            keys.add(marker.getExtraInfo().getString("video_key"));
        }
        assertEquals(7, keys.size());
        assertTrue(keys.contains("/V001.mp4"));
        assertTrue(StandInServer.received("api.map.example", "/offline/map/jam_video").size() > 0);
    }
}
