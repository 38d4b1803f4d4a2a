/*
 * Wraps the system GPS provider for one LocationTask. openGps registers this object for GPS fixes
 * on the given looper, using the task option's interval and minimum distance, and also for GPS
 * status events when the option enables satellites; close removes both registrations. Each fix
 * records the elapsed-realtime time and is passed to the task together with the used-satellite
 * count, which onGpsStatusChanged refreshes from satellite-status events. hasRecentFix lets
 * callers ask whether a fix or an open happened within a window. Exceptions from the location
 * manager or the task are caught and printed rather than thrown.
 */
package com.norbelix.mobile.lbs.location;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.location.device.LocationLog;

import java.util.Iterator;

final class GpsMonitor implements GpsStatus.Listener, LocationListener {
    private LocationTask listener;
    private Looper looper;
    private LocationManager locationManager;
    /**
     * Elapsed-realtime milliseconds of the last fix or the last openGps call; zero until one of
     * them runs, which hasRecentFix reads as no fix.
     */
    private long lastFixTime;
    private boolean gpsOpened;
    /**
     * Satellites used in the fix, as last counted from a status event; it stays zero when
     * satellite status is not enabled in the task's option.
     */
    private int satelliteCount;
    private long lastSatelliteCheck;
    /**
     * Filled by the location manager on the first satellite event and refilled in place on later
     * ones, so one object is reused.
     */
    private GpsStatus gpsStatus;

    GpsMonitor(LocationTask task, Looper looper, QHLocationManager manager) {
        this.gpsOpened = false;
        this.satelliteCount = 0;
        this.listener = task;
        this.locationManager = manager.systemLocationManager;
        this.looper = looper;
    }

    public final void close() {
        try {
            this.gpsOpened = false;
            this.locationManager.removeUpdates(this);
            this.locationManager.removeGpsStatusListener(this);
            LocationLog.debug("GpsMonitor close");
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public final void openGps(boolean enable) {
        try {
            // Closing first stops a second call from stacking a new registration on top of the old
            // one.
            if(this.gpsOpened) {
                this.close();
            }

            // Setting the time at open makes hasRecentFix return true right after opening, until
            // the interval passes without a fix.
            this.lastFixTime = SystemClock.elapsedRealtime();
            this.locationManager.requestLocationUpdates("gps", this.listener.option.getGpsInterval(), this.listener.option.getMinDistance(), this, this.looper);
            this.gpsOpened = true;
            if(this.listener.option.isGpsSatellitesEnable()) {
                this.locationManager.addGpsStatusListener(this);
            }

            LocationLog.debug("GpsMonitor openGps");
        } catch (Throwable e) {
            LocationLog.debug("start gps error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public final boolean hasRecentFix(long interval) {
        // For example, with the last fix at 10,000 ms, now at 13,000 ms and an interval of 5000,
        // the age of 3000 is under 5000, so the result is true.
        return this.lastFixTime == 0L?false:SystemClock.elapsedRealtime() - this.lastFixTime < interval;
    }

    @Override
    public final void onGpsStatusChanged(int event) {
        try {
            String message;
            // Events 1 to 3 only log a name, 4 recounts satellites, and any other code returns
            // without logging.
            switch(event) {
                case 1:
                    message = "GPS_EVENT_STARTED";
                    break;
                case 2:
                    message = "GPS_EVENT_STOPPED";
                    break;
                case 3:
                    message = "GPS_EVENT_FIRST_FIX";
                    break;
                case 4:
                    long now = SystemClock.elapsedRealtime();
                    // satellite status is refreshed at most every 3 seconds
                    if(now - this.lastSatelliteCheck <= 3000L) {
                        return;
                    }

                    this.lastSatelliteCheck = now;
                    if(this.gpsStatus == null) {
                        this.gpsStatus = this.locationManager.getGpsStatus((GpsStatus) null);
                    } else {
                        this.locationManager.getGpsStatus(this.gpsStatus);
                    }

                    int maxSatellites = this.gpsStatus.getMaxSatellites();
                    int usedCount = 0;

                    // Each satellite adds one and unused ones take it back, so three satellites
                    // with two used in the fix give 2; the loop also stops once the count passes
                    // getMaxSatellites.
                    for(Iterator iterator = this.gpsStatus.getSatellites().iterator(); iterator.hasNext() && usedCount <= maxSatellites; ++usedCount) {
                        if(!((GpsSatellite) iterator.next()).usedInFix()) {
                            --usedCount;
                        }
                    }

                    this.satelliteCount = usedCount;
                    message = "GpsSatelliteStatusChanged:" + usedCount;
                    break;
                default:
                    return;
            }

            LocationLog.debug(message);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onLocationChanged(Location location) {
        try {
            if(LocationLog.isDebug()) {
                LocationLog.debug("onGpsLocationChanged:" + location);
            }

            // The fix time is updated before the task is called, so a failure in the task still
            // counts as a recent fix.
            this.lastFixTime = SystemClock.elapsedRealtime();
            this.listener.onSystemLocation(location, this.satelliteCount);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onProviderDisabled(String provider) {
        if(LocationLog.isDebug()) {
            LocationLog.debug("onProviderDisabled:" + provider);
        }

    }

    @Override
    public final void onProviderEnabled(String provider) {
        if(LocationLog.isDebug()) {
            LocationLog.debug("onProviderEnabled:" + provider);
        }

    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        try {
            if(LocationLog.isDebug()) {
                String message;
                switch(status) {
                    case 0:
                        message = "onStatusChanged--" + provider + "状态为服务区外状态";
                        LocationLog.debug(message);
                        break;
                    case 1:
                        message = "onStatusChanged--" + provider + "状态为暂停服务状态";
                        LocationLog.debug(message);
                        break;
                    case 2:
                        message = "onStatusChanged--" + provider + "状态为可见状态";
                        LocationLog.debug(message);
                }
            }

            // The status is forwarded to the task's listener whether or not debug logging is on.
            this.listener.listener.onStatusChanged(provider, status, extras);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
