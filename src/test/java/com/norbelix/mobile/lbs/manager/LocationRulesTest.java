package com.norbelix.mobile.lbs.manager;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.norbelix.mobile.lbs.activity.MapActivity;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.AppSignature;
import host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The network location's other ways: cells only, an unknown place, the offline cache. */
@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {
    private ActivityController<MapActivity> controller;
    private Application app;
    private WifiManager wifi;
    private final List<Object> heard = Collections.synchronizedList(new ArrayList<Object>());

    @Before
    public void setUp() {
        StandInServer.start();
        FreshLocation.prepare();
        app = RuntimeEnvironment.getApplication();
        AppSignature.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void startMap() {
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        LocationManager.getInstance().registerObserver(IQHLocationListener.class.getName(), new IQHLocationListener() {
            @Override public void onReceiveLocation(QHLocation location) { heard.add(location); }
            @Override public void onLocationError(int errorCode) { heard.add(errorCode); }
            @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
        });
        LocationManager.getInstance().start(LocationManager.LocationMode.IDLE);
    }

    @Test
    public void cellsAloneAreLocatedByTheNetwork() throws InterruptedException {
        wifi.setWifiEnabled(false);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperator("46000");
        CellInfo cell = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00").setTac(4189).setCi(12345).build())
                .build();
        shadowOf(phone).setAllCellInfo(Collections.singletonList(cell));
        startMap();
        QHLocation fix = (QHLocation) next(QHLocation.class);
        assertEquals(39.9950, fix.getLatitude(), 1e-4);
        assertEquals(116.4790, fix.getLongitude(), 1e-4);
        assertEquals(600, fix.getAccuracy(), 1);
    }

    @Test
    public void anUnknownPlaceIsAnErrorAndAKnownOneIsLaterFoundOffline() throws InterruptedException {
        scan("00:11:22:33:44:55");
        startMap();
        assertEquals(30008, next(Integer.class));

        scan("a4:56:02:11:20:03");
        LocationManager.getInstance().start(LocationManager.LocationMode.IDLE);
        QHLocation online = (QHLocation) next(QHLocation.class);
        assertEquals(39.9930, online.getLatitude(), 1e-4);

        // no network: the scan that was located before is found in the offline cache
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        int requests = StandInServer.received("api.map.so.com", "/local").size();
        LocationManager.getInstance().start(LocationManager.LocationMode.IDLE);
        QHLocation offline = (QHLocation) next(QHLocation.class);
        assertEquals(6, offline.getType());
        assertEquals(online.getLatitude(), offline.getLatitude(), 1e-9);
        assertEquals(requests, StandInServer.received("api.map.so.com", "/local").size());
    }

    @Test
    public void aPlaceFoundAfterAnUnknownOneIsFoundAgainOnTheNextRound() throws InterruptedException {
        // a street with many hotspots and cells, so no scan is sparse; none of them is known
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperator("46000");
        List<CellInfo> cells = new ArrayList<>();
        for (int ci = 70001; ci <= 70003; ci++) {
            cells.add(CellInfoLteBuilder.newBuilder().setRegistered(ci == 70001)
                    .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00").setTac(4189).setCi(ci).build())
                    .build());
        }
        shadowOf(phone).setAllCellInfo(cells);
        scan(hotspot("00:11:22:33:44:51", -55), hotspot("00:11:22:33:44:52", -55),
                hotspot("00:11:22:33:44:53", -55), hotspot("00:11:22:33:44:54", -55));
        startMap();
        assertEquals(30008, next(Integer.class));

        // walking on among known hotspots: the next round locates
        scan(hotspot("a4:56:02:11:20:01", -55), hotspot("a4:56:02:11:20:02", -55),
                hotspot("a4:56:02:11:20:03", -55), hotspot("00:11:22:33:44:54", -55));
        QHLocation found = (QHLocation) next(QHLocation.class);

        // a few steps on, the same hotspots at other strengths: the round after locates again
        scan(hotspot("a4:56:02:11:20:01", -55), hotspot("a4:56:02:11:20:02", -55),
                hotspot("a4:56:02:11:20:03", -85), hotspot("00:11:22:33:44:54", -55));
        Object again = next(Object.class);
        assertTrue("located again, not " + again, again instanceof QHLocation);
        assertTrue(((QHLocation) again).distanceTo(found) > 10);
    }

    private void scan(String bssid) {
        scan(hotspot(bssid, -55));
    }

    private void scan(ScanResult... hotspots) {
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(hotspots));
    }

    private ScanResult hotspot(String bssid, int level) {
        ScanResult hotspot = new ScanResult();
        hotspot.BSSID = bssid;
        hotspot.SSID = "ap";
        hotspot.level = level;
        hotspot.timestamp = SystemClock.elapsedRealtime() * 1000;
        return hotspot;
    }

    /** The next fix or error the location manager passes on, of the given kind. */
    private Object next(Class<?> kind) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            synchronized (heard) {
                while (!heard.isEmpty()) {
                    Object o = heard.remove(0);
                    if (kind.isInstance(o)) {
                        heard.clear();
                        return o;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing heard of " + kind.getSimpleName());
    }
}
