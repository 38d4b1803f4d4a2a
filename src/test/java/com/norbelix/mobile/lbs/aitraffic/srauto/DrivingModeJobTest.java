package com.norbelix.mobile.lbs.aitraffic.srauto;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.norbelix.mobile.lbs.aitraffic.TrafficScreens;
import com.norbelix.mobile.lbs.aitraffic.activity.QTrafficActivity;
import com.norbelix.mobile.lbs.aitraffic.fragment.TrafficQuickOnlineFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.qihoo.activityrecog.ActivityRecognizer;
import com.qihoo.srautosdk.QSRAutoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Driving mode: opened by its link, and opened by itself when the phone, unlocked once so the
 * daemon runs, finds the user driving with the screen off.
 */
@RunWith(RobolectricTestRunner.class)
public class DrivingModeJobTest {

    static final String DRIVE_LINK = "openapp://com.norbelix.mobile.lbs.aitraffic/drive?action=driving";

    private final Random random = new Random(7);

    @Test
    public void theDrivingLinkOpensTheDrivingMode() {
        ActivityController<QTrafficActivity> screen = drive(Uri.parse(DRIVE_LINK));
        assertTrue(current(screen) instanceof TrafficQuickOnlineFragment);
        assertTrue(screen.get().isDriving());
        View root = screen.get().getWindow().getDecorView();
        assertTrue(TrafficScreens.texts(root).toString(), TrafficScreens.texts(root).containsAll(java.util.Arrays.asList("回家", "去公司")));
    }

    @Test
    public void afterAnUnlockTheDaemonOpensTheDrivingModeWhenTheUserDrivesWithTheScreenOff() throws Exception {
        freshRecognition();
        Application app = TrafficScreens.prepare();
        // the user's window for the automatic driving mode: all day
        QLockScreenTrafficManager.getInstance().setWorkBegin("0:00");
        QLockScreenTrafficManager.getInstance().setWorkEnd("23:59");
        ShadowSettings.setCanDrawOverlays(true);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // the phone's sensors (AppHost)
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor proximity = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        drain(app);

        // the phone is unlocked: the daemon is started and says so in its notification
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        Intent daemonStart = started(app, QDaemonService.class);
        assertNotNull("the unlock starts the daemon", daemonStart);
        QDaemonService daemon = Robolectric.buildService(QDaemonService.class, daemonStart).create().startCommand(0, 1).get();
        Notification shown = shadowOf(daemon).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals("智能驾驶助手服务已开启，有消息会及时通知您", shadowOf(shown).getContentText().toString());

        // the daemon has the motion recognition started
        Intent recognizer = started(app, QSRAutoService.class);
        assertNotNull(recognizer);
        Robolectric.buildService(QSRAutoService.class, recognizer).create().startCommand(0, 1);

        // screen off, the phone in its holder (nothing in front of it), then the car drives off
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity)
                .setValues(new float[]{5f}).build(), proximity);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Intent opened = null;
        long end = System.currentTimeMillis() + 60000;
        while (opened == null && System.currentTimeMillis() < end) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.98);
            fix.setLongitude(116.49);
            fix.setSpeed(15f);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{noise(), 9.8f + noise(), noise()}).build(), accelerometer);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setValues(new float[]{0f, 20f, -40f}).build(), magnetometer);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(200);
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (i.getData() != null && "openapp".equals(i.getData().getScheme())) {
                    opened = i;
                }
            }
        }
        assertNotNull("driving opens the driving mode", opened);
        assertEquals("driving", opened.getData().getQueryParameter("action"));
        assertEquals("true", opened.getData().getQueryParameter("isLocked"));
        assertEquals(app.getPackageName(), opened.getPackage());

        ActivityController<QTrafficActivity> screen = drive(opened.getData());
        assertTrue(current(screen) instanceof TrafficQuickOnlineFragment);
    }

    @Test
    public void theDaemonsNotificationShowsTheTimeItStarted() {
        freshRecognition();
        Application app = TrafficScreens.prepare();
        drain(app);
        long unlocked = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        QDaemonService daemon = Robolectric.buildService(QDaemonService.class, started(app, QDaemonService.class)).create().startCommand(0, 1).get();
        Notification shown = shadowOf(daemon).getLastForegroundNotification();
        assertTrue("shown at " + shown.when, shown.when >= unlocked);
    }

    @Test
    public void aCarKitConnectedBeforeTheRecognitionStartsIsSeen() {
        freshRecognition();
        Application app = TrafficScreens.prepare();
        // the car's hands-free kit is connected before the recognition starts
        BluetoothDevice kit = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(kit).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE)));
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(kit);
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        adapter.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        adapter.setProfileProxy(BluetoothProfile.HEADSET, headset);

        ActivityRecognizer recognizer = ActivityRecognizer.getInstance(app);
        recognizer.start(null);
        try {
            assertTrue(recognizer.isBluetoothConnected());
        } finally {
            recognizer.stop();
        }
    }

    /**
     * The motion recognition as a freshly started phone has it: its process-wide singletons made by
     * an earlier test keep that test's application and sensors, so they are let go.
     */
    private static void freshRecognition() {
        for (String holder : new String[]{"com.qihoo.srautosdk.SRAutoManager", "com.qihoo.srautosdk.QSRAutoHistory",
                "com.qihoo.srautosdk.StepDatabase", "com.qihoo.srautosdk.PreferenceStore"}) {
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(DrivingModeJobTest.class.getClassLoader(), holder), "instance", null);
        }
        ReflectionHelpers.setStaticField(com.qihoo.activityrecog.ActivityRecognizer.class, "initialized", false);
    }

    private static ActivityController<QTrafficActivity> drive(Uri link) {
        Application app = TrafficScreens.prepare();
        Intent intent = new Intent(Intent.ACTION_VIEW, link).setPackage(app.getPackageName());
        ActivityController<QTrafficActivity> screen = Robolectric.buildActivity(QTrafficActivity.class, intent).setup();
        TrafficScreens.settle(1000);
        return screen;
    }

    private static Object current(ActivityController<QTrafficActivity> screen) {
        return screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Intent started(Application app, Class<?> service) {
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private static void drain(Application app) {
        while (shadowOf(app).getNextStartedService() != null) { }
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    private float noise() {
        return (float) (random.nextGaussian() * 0.6);
    }
}
