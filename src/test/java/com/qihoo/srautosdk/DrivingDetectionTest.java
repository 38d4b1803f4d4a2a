package com.qihoo.srautosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.norbelix.mobile.lbs.location.QHLocationManager;
import com.norbelix.mobile.lbs.location.QHSRClientOption;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.activityrecog.QUserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import host.StandInServer;

/**
 * A drive and a walk away from the car, fed as sensor samples (one each 200 ms, in real time: the
 * recognizer judges 5 s windows by the wall clock) to the service the location manager starts, as
 * the driving service has it start; the app hears the results through the location manager.
 */
@RunWith(RobolectricTestRunner.class)
public class DrivingDetectionTest {
    private final Random random = new Random(7);
    private Application app;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private Sensor stepCounter;
    private LocationManager locations;
    private final Heard heard = new Heard();

    @Test
    public void driveThenWalkReachesTheAppAsDrivingStepsAndTheParkedCar() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        sensors.addSensor(stepCounter);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.sensor.stepcounter", true);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        // as QDaemonService.startSRService: the location manager starts the service with the options
        QHLocationManager.init(app);
        QHSRClientOption option = new QHSRClientOption();
        option.setSRActivity(true);
        option.setSRPlaces(true);
        option.setSRSteps(true);
        Map<String, Object> extras = new LinkedHashMap<>();
        extras.put(QSRAutoService.OPTION_GPS, true);
        option.setSRExtras(extras);
        QHLocationManager manager = QHLocationManager.makeInstance(app);
        manager.startSRService(option);
        manager.requestSRUpdates(heard);
        Intent started = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null && QSRAutoService.class.getName().equals(intent.getComponent().getClassName())) {
                started = intent;
            }
        }
        assertTrue("the service is started", started != null);
        ServiceController<QSRAutoService> service = Robolectric.buildService(QSRAutoService.class, started)
                .create().startCommand(0, 1);
        try {
            driveThenWalk();
        } finally {
            // as the driving service leaves: the process's location manager and recognizer stop
            manager.stopSRService();
            service.destroy();
            manager.destroy();
        }
    }

    private void driveThenWalk() throws Exception {
        // upright in a holder at 54 km/h, shaken a little by the road
        feedUntil(15f, 0.6, () -> heard.activityTypes.contains(QMotionActivity.kActivityDriving));
        assertTrue(!StandInServer.received("location-api.example", "/srauto").isEmpty());

        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter)
                .setValues(new float[]{1000f}).build(), stepCounter);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter)
                .setValues(new float[]{1040f}).build(), stepCounter);
        feedUntil(15f, 0.6, () -> heard.steps > 0);

        // out of the car: walking pace, strong steps
        feedUntil(1.2f, 2.5, () -> !heard.places.isEmpty());
        QUserPlace place = heard.places.get(0);
        assertEquals(QUserPlace.kPlaceParkedCar, place.getType());
        assertEquals(QUserPlace.kStatusEnter, place.getStatus());
        assertEquals(39.98, place.getLocation().getLatitude(), 0.01);
    }

    /** Feeds samples until the condition holds; fails after 60 s. */
    private void feedUntil(float speed, double shake, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.98);
            fix.setLongitude(116.49);
            fix.setSpeed(speed);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{noise(shake), 9.8f + noise(shake), noise(shake)}).build(), accelerometer);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setValues(new float[]{0f, 20f, -40f}).build(), magnetometer);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(200);
        }
    }

    /** What the app hears from the service. */
    private static final class Heard implements QHLocationManager.IQHSRListener {
        final List<Integer> activityTypes = new CopyOnWriteArrayList<>();
        final List<QUserPlace> places = new CopyOnWriteArrayList<>();
        volatile long steps;

        public void onReceiveActivity(QMotionActivity activity) {
            activityTypes.add(activity.getType());
        }

        public void onReceiveUserPlace(QUserPlace place) {
            places.add(place);
        }

        public void onReceiveSteps(long steps) {
            this.steps = steps;
        }

        public void onReceiveCurrentPlaceType(int placeType) {
        }

        public void onReceiveFavaritePlace(QFavoritePlace[] places, boolean updated) {
        }

        public void onReceiveUpdateDebug(QMotionActivity[] activities) {
        }

        public void onReceiveUserProfile(QUserProfile profile) {
        }
    }

    private float noise(double deviation) {
        return (float) (random.nextGaussian() * deviation);
    }
}
