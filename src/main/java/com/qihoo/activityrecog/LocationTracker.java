/*
 * Collects GPS fixes and turns them into an integer motion code. startUpdates registers this
 * object as a GPS listener, clears the fix list and stamps startTime. It does so only when active
 * is set, GPS is enabled and the keyguard is locked. onLocationChanged then appends each fix.
 * classifyMotion combines the last known GPS fix with the fixes gathered in the first 20 seconds
 * after start, and stopUpdates unregisters. startTime is the shared clock for classifyMotion,
 * isLocationStale and isStartupExpired.
 */
package com.qihoo.activityrecog;

import android.app.KeyguardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.norbelix.mobile.lbs.location.CoordConverter;

import java.util.ArrayList;
import java.util.List;

//=================================================================================//
//LocationTracker : Location helper class
//=================================================================================//
final class LocationTracker implements LocationListener
{
    private LocationManager locationManager;
    private Context context;
    private boolean active = false;
    /**
     * Set only when startUpdates registers successfully; every timing window in this class counts
     * from it, and it stays 0 before the first start.
     */
    private long startTime = 0;
    /**
     * Compared with startTime so removeUpdates runs once per start; further stop calls do nothing
     * until the next start.
     */
    private long stopTime = 0;
    /**
     * Raw Location fixes in arrival order, emptied at each start.
     */
    private List locations = new ArrayList();

    LocationTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) this.context.getSystemService(
                Context.LOCATION_SERVICE);
    }

    /**
     * Returns 0, 1, 2 or 5; the last-fix rules run first, and the collected fixes can then
     * override that result while inside the start window.
     */
    public final int classifyMotion()
    {
        long loctime = 0;
        float speed = 0.0f;
        long now = System.currentTimeMillis();

        Location location = getLastGpsLocation();
        if (location != null) {
            loctime = location.getTime();
            speed = location.getSpeed();
        }

        // With no fix, loctime stays 0, so the result counts as out of date.
        boolean outofdate = (now >  loctime + 20 * 1000);

        int motion = 0;
        if (outofdate)
        {
            //Check if gps is ready after started
            if (now > startTime + 6 * 1000 && now < startTime + 20 * 1000)
                motion = 5;
        }
        else
        {
            // A fix younger than 20 s gives 2, upgraded to 1 when speed exceeds 8 m/s with
            // accuracy under 30 m.
            motion = 2;

            if (speed > 8 && location.getAccuracy() < 30)
                motion = 1;
        }

        // The collected fixes are used only with at least three of them and only during the first
        // 20 seconds after start.
        if (locations.size() < 3 || now <= startTime || now >= startTime + 20 * 1000)
            return motion;

        float speedGot = 0.0f;
        for (int i = 0 ; i < locations.size(); i++)
        {
            Location loc1 = (Location) locations.get(i);
            speedGot += loc1.getSpeed();

            // The last fix adds its speed but has no successor to compare bearings with.
            if (i == locations.size() - 1)
                break;

            float bearing1 = loc1.getBearing();
            Location loc2 = (Location) locations.get(i + 1);
            float bearing2 = loc2.getBearing();

            float offset = bearing2 - bearing1;
            if (offset < 0.0f)
                offset = -offset;

            // Folds the bearing difference into 0..180 degrees, e.g. bearings 10 and 350 give 340,
            // then 20.
            if (offset > 180.0f)
                offset = 360.0f - offset;

            if (offset <= 45.0f)
                continue;

            else
            {
                // Any consecutive pair turning by more than 45 degrees returns 2 at once, whatever
                // the earlier result.
                return 2;
            }
        }

        // Mean speed of all fixes, e.g. speeds 5, 4 and 6 average 5, which is above 4 and gives 1.
        speedGot = speedGot / locations.size();
        if (speedGot > 4)
            motion = 1;

        return motion;
    }

    public final void setActive(boolean isActive) {
        active = isActive;
    }

    /**
     * True once more than 90 seconds have passed since the last successful start.
     */
    public final boolean isLocationStale(int triggerID)
    {
        long now = System.currentTimeMillis();

        return now > startTime + 90 * 1000;
    }

    /**
     * True once more than 15 seconds have passed since the last successful start.
     */
    public final boolean isStartupExpired()
    {
        long now = System.currentTimeMillis();

        return now > startTime + 15 * 1000;
    }

    /**
     * Returns null when GPS has no last fix; exceptions are swallowed.
     */
    public final Location getLastGpsLocation() {
        Location location = null;
        try {
            location = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                //由WGS84坐标切换为国测局坐标。
                CoordConverter coordConverter = new CoordConverter();
                // Converter is set to read WGS84 and produce GCJ02; the result overwrites latitude
                // and longitude on the returned Location itself.
                coordConverter.from(CoordConverter.CoordType.WGS84);
                coordConverter.setCoordType(CoordConverter.CoordType.GCJ02);
                coordConverter.coord(new CoordConverter.LatLng(location.getLatitude(), location.getLongitude()));
                CoordConverter.LatLng latLng = coordConverter.convert();
                location.setLatitude(latLng.latitude);
                location.setLongitude(latLng.longitude);
            }

        } catch (Throwable e) {
        }
        return location;
    }

    public final boolean isActive() {
        return active;
    }

    public final void startUpdates() {
        try {
            KeyguardManager kg = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
            boolean keyguardLocked = kg.isKeyguardLocked();
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Updates are requested only when all three conditions hold; otherwise startTime and
            // the fix list are left untouched.
            if (!active || !gpsEnabled || !keyguardLocked)
                return;

            locations.clear();
            // Fixes arrive at most every 1000 ms and after at least 1 m of movement.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1.0F, this);
            // Stamped after registration, so a failed request leaves the previous start window in
            // place.
            startTime = System.currentTimeMillis();
        } catch (Throwable e) {
        }
    }

    public final void stopUpdates() {
        try {
            if(stopTime < startTime) {
                locationManager.removeUpdates(this);
                stopTime = System.currentTimeMillis();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (location != null)
        {
            // Null fixes are ignored; the rest feed classifyMotion's bearing and speed checks.
            locations.add(location);
            Log.d("QLocationStatus", location.toString());
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras)
    {
    }
}
