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

import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.Random;

import host.StandInServer;

/**
 * A drive and a walk away from the car, fed to the service as sensor samples (one each 200 ms,
 * in real time: the recognizer judges 5 s windows by the wall clock).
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

    @Test
    public void driveThenWalkIsBroadcastAsDrivingStepsAndTheParkedCar() throws Exception {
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

        Intent start = new Intent("com.qihoo.srautosdk.QSRAutoService")
                .putExtra(QSRAutoService.OPTION_GPS, true)
                .putExtra(QSRAutoService.OPTION_STEPS, true);
        Robolectric.buildService(QSRAutoService.class, start).create().startCommand(0, 1);

        // upright in a holder at 54 km/h, shaken a little by the road
        Intent driving = feedUntil(QSRAutoService.ACTIVITY_UPDATE, 15f, 0.6, intent ->
                ((QMotionActivity) intent.getParcelableExtra(QSRAutoService.ACTIVITY_STATE)).getType()
                        == QMotionActivity.kActivityDriving);
        assertTrue(driving != null);
        assertTrue(!StandInServer.received("location-api.example", "/srauto").isEmpty());

        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter)
                .setValues(new float[]{1000f}).build(), stepCounter);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter)
                .setValues(new float[]{1040f}).build(), stepCounter);
        Intent steps = feedUntil(QSRAutoService.STEPS_UPDATE, 15f, 0.6,
                intent -> intent.getLongExtra(QSRAutoService.STEPS_NUM, 0) > 0);
        assertTrue(steps != null);

        // out of the car: walking pace, strong steps
        Intent parked = feedUntil(QSRAutoService.USER_PLACE_UPDATE, 1.2f, 2.5, intent -> true);
        QUserPlace place = parked.getParcelableExtra(QSRAutoService.USER_PLACE);
        assertEquals(QUserPlace.kPlaceParkedCar, place.getType());
        assertEquals(QUserPlace.kStatusEnter, place.getStatus());
        assertEquals(39.98, place.getLocation().getLatitude(), 0.01);
    }

    /** Feeds samples until a broadcast of the action matches; null after 60 s. */
    private Intent feedUntil(String action, float speed, double shake,
                             java.util.function.Predicate<Intent> matches) throws InterruptedException {
        int seen = shadowOf(app).getBroadcastIntents().size();
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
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
            java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (int i = seen; i < sent.size(); i++) {
                if (action.equals(sent.get(i).getAction()) && matches.test(sent.get(i))) {
                    return sent.get(i);
                }
            }
            seen = sent.size();
            Thread.sleep(200);
        }
        return null;
    }

    private float noise(double deviation) {
        return (float) (random.nextGaussian() * deviation);
    }
}
