package com.norbelix.mobile.lbs.manager;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.activity.MapActivity;
import com.norbelix.mobile.lbs.control.CommonMapController;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import host.AppSignature;
import host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A fix from the device's GPS, and a network position when there is none. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {
    private ActivityController<MapActivity> controller;
    private Application app;

    @Before
    public void setUp() {
        StandInServer.start();
        FreshLocation.prepare();
        app = RuntimeEnvironment.getApplication();
        AppSignature.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aGpsFixIsShownOnTheMapAndWithoutGpsTheNetworkAnswers() throws Exception {
        android.location.LocationManager system = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ScanResult hotspot = new ScanResult();
        hotspot.BSSID = "a4:56:02:11:20:01";
        hotspot.SSID = "soho";
        hotspot.level = -50;
        hotspot.timestamp = SystemClock.elapsedRealtime() * 1000;
        shadowOf(wifi).setScanResults(Collections.singletonList(hotspot));

        controller = Robolectric.buildActivity(MapActivity.class).setup();
        MapView mapView = BaseMapManger.getInstance().getMapView();
        CommonMapController onMap = new CommonMapController();
        onMap.attachMainView(mapView);
        LocationManager.getInstance().start(LocationManager.LocationMode.IDLE);

        // no GPS yet: the position comes from the Wi-Fi scan, answered by the location server
        QHLocation network = waitForFix("network", () -> { });
        assertEquals("network", network.getProvider());
        assertEquals(39.9965, network.getLatitude(), 0.0005);
        assertEquals(116.4808, network.getLongitude(), 0.0005);
        assertEquals("北京市", network.getCity());
        assertTrue(StandInServer.received("api.map.so.com", "/local").size() > 0);

        // the receiver gives a fix every second, as long as the app listens
        QHLocation fix = waitForFix("gps", () -> {
            Location gps = new Location(android.location.LocationManager.GPS_PROVIDER);
            gps.setLatitude(39.9800);
            gps.setLongitude(116.4900);
            gps.setAccuracy(8);
            gps.setTime(System.currentTimeMillis());
            gps.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(system).simulateLocation(gps);
        });
        assertEquals("gps", fix.getProvider());
        // a fix in China is moved from WGS84 to the map's GCJ02
        assertEquals(39.9800 + 0.0013, fix.getLatitude(), 0.0005);
        assertEquals(116.4900 + 0.0062, fix.getLongitude(), 0.0005);

        MapCtrl map = mapView.getMap();
        assertEquals(fix.getLatitude(), map.getLocationData().latitude, 1e-9);
        assertEquals(fix.getLongitude(), map.getLocationData().longitude, 1e-9);
    }

    /** Idles the main looper until LocationManager holds a fix from the provider; device runs once a second. */
    private static QHLocation waitForFix(String provider, Runnable device) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        for (int tick = 0; System.currentTimeMillis() < end; tick++) {
            if (tick % 10 == 0) {
                device.run();
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            QHLocation latest = LocationManager.getInstance().getLatestLocation();
            if (latest != null && provider.equals(latest.getProvider())) {
                return latest;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no fix");
    }
}
