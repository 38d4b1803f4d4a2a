package com.norbelix.mobile.lbs.aitraffic;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.aitraffic.media.MediaService;
import com.norbelix.mobile.lbs.qdas.StatAgentProxy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.AppHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * Brings up the traffic screens as the app does: what the device gives the app (AppHost: the
 * stand-in servers, the signature, the app's bound services), the traffic managers the app's
 * start-up sets up (preferences, the lock-screen manager with recorded statistics), then
 * QTrafficActivity showing a fragment.
 */
public final class TrafficScreens {

    /** Statistics events the screens reported, "page/event". */
    public static final List<String> EVENTS = new ArrayList<>();

    private TrafficScreens() {
    }

    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.prepare(app);
        // the user has allowed what the app asked for
        try {
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        freshLocation();
        // a fresh process has no navigation state: no routes planned, no trip under way
        org.robolectric.util.ReflectionHelpers.setStaticField(com.norbelix.mobile.lbs.aitraffic.manager.NaviManager.class, "intance", null);
        SettingManager.getInstance().create(app);
        QLockScreenTrafficManager.getInstance().init(app, new Stats());
        return app;
    }

    /**
     * The location stack as a freshly started phone has it (as the map part's location tests do):
     * the process-wide QHLocationManager an earlier test made keeps that test's application and
     * services, so it is let go; and the phone has been up a while.
     */
    private static void freshLocation() {
        com.norbelix.mobile.lbs.location.QHLocationManager left = com.norbelix.mobile.lbs.location.QHLocationManager.makeInstance(null);
        if (left != null) {
            int count = org.robolectric.util.ReflectionHelpers.getField(left, "refCount");
            for (int i = 0; i < count; i++) {
                left.destroy();
            }
            org.robolectric.util.ReflectionHelpers.setStaticField(com.norbelix.mobile.lbs.location.QHLocationManager.class, "instance", null);
        }
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(10));
    }

    /** QTrafficActivity opened on a fragment, as Host.jump asks for it. */
    public static ActivityController<QTrafficActivity> open(Class<?> fragment, Bundle args) {
        Context app = prepare();
        Intent intent = new Intent(app, QTrafficActivity.class);
        intent.putExtra("key.plugin.name", "MapPlugin");
        intent.putExtra("key.target", fragment.getName());
        intent.putExtra("key.args", args);
        ActivityController<QTrafficActivity> controller = Robolectric.buildActivity(QTrafficActivity.class, intent).setup();
        settle(200);
        return controller;
    }

    /** A GPS fix, as the location service would report it. */
    public static void gps(double lat, double lng) {
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setSpeed(0);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
    }

    /** A Wi-Fi scan the network location answers with a position and its address (adcode, city). */
    public static void wifi(String bssid) {
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        android.net.wifi.ScanResult hotspot = new android.net.wifi.ScanResult();
        hotspot.BSSID = bssid;
        hotspot.SSID = "hotspot";
        hotspot.level = -50;
        hotspot.timestamp = android.os.SystemClock.elapsedRealtime() * 1000;
        shadowOf(wifi).setScanResults(java.util.Collections.singletonList(hotspot));
    }

    /** Runs the main looper's tasks due within ms, letting background threads answer meanwhile. */
    public static void settle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (in real time, up to 20 s) until the condition holds, running the main looper meanwhile. */
    public static boolean await(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            if (condition.getAsBoolean()) {
                return true;
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    public static <T extends View> T find(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return root.findViewById(id);
    }

    /** The visible texts under root, for reading a screen. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** The texts of every row of a list, each row drawn by the list's adapter. */
    public static List<String> rows(android.widget.AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        android.widget.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list instanceof ViewGroup ? (ViewGroup) list : null);
            row.setVisibility(View.VISIBLE);
            collect(row, out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The app's statistics, recorded. */
    static final class Stats implements StatAgentProxy {
        @Override public void onPageStart(Context context, String pageId) { }
        @Override public void onPageEnd(Context context, String pageId) { }
        @Override public void onResume(Context context) { }
        @Override public void onPause(Context context) { }
        @Override public void onPushEvent(String messageId, long type) { }
        @Override public void onEvent(String eventId) { EVENTS.add(eventId); }
        @Override public void onEvent(String pageId, String eventId) { EVENTS.add(pageId + "/" + eventId); }
        @Override public void onEvent(String pageId, String eventId, String key, String value) { EVENTS.add(pageId + "/" + eventId); }
        @Override public void onEvent(String pageId, String eventId, String key, String value, String key1, String value1) { EVENTS.add(pageId + "/" + eventId); }
        @Override public void onEvent(String pageId, String eventId, String key, String value, String key1, String value1,
                                      String key2, String value2, String key3, String value3) { EVENTS.add(pageId + "/" + eventId); }
    }
}
