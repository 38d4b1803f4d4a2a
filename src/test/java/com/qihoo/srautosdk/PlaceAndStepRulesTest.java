package com.qihoo.srautosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.norbelix.mobile.lbs.location.QHLocation;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import host.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlaceAndStepRulesTest {

    /** A located place scores by the fix's accuracy; below the service's minimum it is dropped. */
    @Test
    public void parkedCarIsReportedOnlyWithAnAccurateFix() {
        SRAutoManager manager = SRAutoManager.getInstance(RuntimeEnvironment.getApplication());
        final List<QUserPlace> entered = new ArrayList<>();
        SRAutoManager.SRAutoListener listener = new SRAutoManager.SRAutoListener() {
            public void onStepsChanged(long steps) { }
            public void onRecognized(QMotionActivity activity, int pitch, int roll) { }
            public void onPlaceEntered(QUserPlace place) { entered.add(place); }
            public void onFavoritesChanged(List activities) { }
            public void onPlaceExited(QUserPlace place) { }
        };
        manager.addListener(listener);
        try {
            manager.setSampleInterval(60);
            DetectedResultListener results = new DetectedResultListener(manager);
            results.onResult(parkedCar(), fix(25f), 0, "", "", "", "");
            results.onResult(parkedCar(), fix(100f), 0, "", "", "", "");

            assertEquals(1, entered.size());
            assertEquals(60, entered.get(0).getConfidence());
            assertEquals(39.98, entered.get(0).getLocation().getLatitude(), 1e-9);
        } finally {
            manager.removeListener(listener);
        }
    }

    /** The night alarm keeps the day's count, so it can be read once a new day has begun. */
    @Test
    public void stepsOfAPastDayOutliveTheDailyReset() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        long yesterday = now - 24 * 3600000L;
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        preferences.putLong("lastStepsTime", yesterday);
        preferences.putLong("CurrentSteps", 4321L);
        new QAlarmManagerReceiver().onReceive(context, new Intent());
        // the counter starts the new day
        preferences.putLong("lastStepsTime", now);
        preferences.putLong("CurrentSteps", 12L);

        SRAutoManager manager = SRAutoManager.getInstance(context);
        assertEquals(4321L, manager.getStepsnum(yesterday));
        assertEquals(12L, manager.getStepsnum(now));
    }

    /** The service sets both daily alarms of the step count, 23:30 and 00:30, side by side. */
    @Test
    public void theServiceSetsBothDailyStepAlarms() {
        Context context = RuntimeEnvironment.getApplication();
        ServiceController<QSRAutoService> service = Robolectric.buildService(QSRAutoService.class).create();
        try {
            List<String> times = new ArrayList<>();
            Calendar at = Calendar.getInstance();
            for (ShadowAlarmManager.ScheduledAlarm alarm
                    : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                at.setTimeInMillis(alarm.getTriggerAtMs());
                times.add(at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
            }
            assertTrue(times.toString(), times.contains("23:30") && times.contains("0:30"));
        } finally {
            service.destroy();
        }
    }

    /** The server's answer for a Wi-Fi scan it knows: where, how exact, what city, and the action it confirms. */
    @Test
    public void aReportWithAKnownHotspotComesBackLocated() {
        StandInServer.start();
        SrAutoClient.ActivityRecord record = new SrAutoClient.ActivityRecord();
        record.wifi = "v=4.2.3&net=1&wifi=00:11:22:33:44:55,-48";
        record.action = QMotionActivity.kActivityDriving;
        List<SrAutoClient.ActivityRecord> records = new ArrayList<>();
        records.add(record);

        SrAutoClient.SrAutoResult result = new SrAutoClient().requestLocation(records, "device-1");

        assertEquals(QMotionActivity.kActivityDriving, result.actionType);
        assertEquals(39.983215, result.location.getLatitude(), 1e-6);
        assertEquals(116.490821, result.location.getLongitude(), 1e-6);
        assertEquals(30f, result.location.getAccuracy(), 0f);
        assertEquals(QHLocation.eLocation_Type_Wifi, result.location.getType());
        assertEquals("北京市", result.location.getCity());
        assertEquals(21000000, result.aoiTypeCode);
    }

    private static QUserPlace parkedCar() {
        QUserPlace place = new QUserPlace(QUserPlace.kPlaceParkedCar, 80, System.currentTimeMillis(), null);
        place.setStatus(QUserPlace.kStatusEnter);
        return place;
    }

    private static QHLocation fix(float accuracy) {
        QHLocation location = new QHLocation("network");
        location.setLatitude(39.98);
        location.setLongitude(116.49);
        location.setAccuracy(accuracy);
        return location;
    }
}
