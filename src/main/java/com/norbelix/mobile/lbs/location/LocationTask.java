/*
 * Computes positions for a listener, one attempt per run() call. Each attempt scans hotspots
 * through the manager, then takes its result from the first source that gives one: a cached engine
 * fix while the scan looks unchanged, an offline cell lookup, a network request, an offline Wi-Fi
 * lookup, then a CDMA position. processLocation filters each fix by minimum distance, keeps a
 * five-entry history to count stationary fixes and feeds the offline cache, and notifyLocation
 * hands results or errorCode to the listener, through a LocationNotifier when a Handler exists.
 * System fixes enter through onSystemLocation and take the same processLocation path, and while
 * those are recent, run() drops its own result. start posts the first run; after that the task
 * stops itself in once mode or is reposted by scheduleNext, and stop sets the cancelled flag that
 * run, scheduleNext and notifyLocation check.
 */
package com.norbelix.mobile.lbs.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.location.device.HotspotManager;
import com.norbelix.mobile.lbs.location.device.LocationLog;
import com.norbelix.mobile.lbs.location.device.ScanResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

final class LocationTask implements Runnable
{

    /**
     * With a null looper the manager's location thread looper is used; handler stays null only
     * when that is null too, and then notifyLocation calls the listener on the calling thread.
     * onceLocationMode starts true, so a task stops after one run unless a caller clears the flag
     * before start.
     */
    LocationTask(IQHLocationListener listener, QHLocationClientOption option, QHLocationManager manager, Looper looper)
    {
        cancelled = false;
        // 180000 ms is three minutes; getOfflineLocation skips the offline lookup while the
        // hotspot manager reports a GPS fix newer than this.
        offlineCacheTime = 180000;
        recentLocations = new LinkedList();
        onceLocationMode = true;
        staticCount = 0;
        stopScanDelay = 8000;
        this.listener = listener;
        this.option = option;
        this.manager = manager;
        if(looper == null)
            looper = manager.locationThread.getLooper();
        if(looper != null)
            handler = new Handler(looper);
        this.looper = looper;
        if(LocationLog.isDebug())
            LocationLog.log((new StringBuilder()).append("").append(option).toString());
    }

    /**
     * Reads index 0 as latitude and index 1 as longitude from extraInfo's position array; returns
     * null when extraInfo is null, the array has fewer than two entries, either value is exactly
     * 0.0, or getPosition throws.
     */
    private static QHLocation getCdmaLocation(LocationRequest request)
    {
        if(request.extraInfo != null)
        {
            try
            {
                double ld[] = request.extraInfo.getPosition();
                if(ld != null && ld.length > 1)
                {
                    double latitude = ld[0];
                    double longitude = ld[1];
                    if(latitude != 0.0D && longitude != 0.0D)
                    {
                        QHLocation loc = new QHLocation("network");
                        loc.setLatitude(latitude);
                        loc.setLongitude(longitude);
                        // Base-station fixes are skipped by updateOfflineData, so these fixes never
                        // enter the offline cache.
                        loc.setType(QHLocation.eLocation_Type_BaseStation);
                        loc.updateTimestamps();
                        return loc;
                    }
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Matches the scan against the local engine using keys tagged with dataSource. A positive
     * custom accuracy rejects worse matches, e.g. a limit of 50 drops a match with accuracy 80,
     * while 0 turns the check off. A matched fix with no coordinate type of its own takes
     * dataSource as its type.
     */
    private QHLocation getNetworkLocation(LocationRequest request, String dataSource)
    {
        List wifiList = buildKeys(request.wifiList, dataSource);
        List cellList = buildKeys(request.cellList, dataSource);
        QHLocation location = new QHLocation("network");
        if(manager.locationEngine.matchAndFill(wifiList, cellList, location, option.getNeedAddress()))
        {
            if(option.getCustomAccuracy() > 0 && location.getAccuracy() > option.getCustomAccuracy())
                return null;
            location.updateTimestamps();
            if(location.getCoorType() == null || location.getCoorType().length() <= 0)
                location.setCoorType(dataSource);
            return location;
        }
        return null;
    }

    /**
     * Each key is the scan id, "@", then coorType, e.g. id abc with GCJ02 gives abc@GCJ02;
     * updateOfflineData builds cache keys the same way, so a lookup finds an entry only when the
     * coordinate types match. A null coorType is appended as the text null.
     */
    private static List buildKeys(List scanList, String coorType)
    {
        List keyList = new ArrayList();
        Iterator iterator = scanList.iterator();
        while(iterator.hasNext())
            keyList.add((new StringBuilder()).append(((ScanResult)iterator.next()).getId()).append("@").append(coorType).toString());
        return keyList;
    }

    /**
     * A configured coordinate type is looked up alone; without one, GCJ02 keys are tried first and
     * WGS84 keys only when GCJ02 finds nothing.
     */
    private QHLocation getOfflineLocation(LocationRequest request)
    {
        if(LocationLog.isDebug())
            LocationLog.log((new StringBuilder()).append("getOfflineLocation:").append(request).toString());
        boolean isGpsFresh = manager.hotspotManager.isGpsFresh(offlineCacheTime);
        if(isGpsFresh)
        {
            if(LocationLog.isDebug())
                LocationLog.log((new StringBuilder()).append("getOfflineLocation loc :").append(isGpsFresh).toString());
            return null;
        }
        String coorType = option.getCoorType();
        if(coorType != null)
            return getNetworkLocation(request, coorType);
        String coorTypeGcj02 = "GCJ02";
        QHLocation coorTypeGcj02Loc = getNetworkLocation(request, coorTypeGcj02);
        if(coorTypeGcj02Loc != null)
        {
            if(LocationLog.isDebug())
                LocationLog.log((new StringBuilder()).append("getOfflineLocation coorTypeGcj02 l = ").append(coorTypeGcj02Loc).toString());
            return coorTypeGcj02Loc;
        }
        String coorTypeWgs84 = "WGS84";
        QHLocation coorTypeWgs84Loc = getNetworkLocation(request, coorTypeWgs84);
        if(LocationLog.isDebug())
            LocationLog.log((new StringBuilder()).append("getOfflineLocation coorTypeWgs84 l = ").append(coorTypeWgs84Loc).toString());
        return coorTypeWgs84Loc;
    }

    /**
     * Compares the fix with the oldest entry of the history and counts it stable within a distance
     * of 30. The fix is appended either way, dropping the oldest once five are held, so the
     * history never exceeds five and the first fix ever seen returns false.
     */
    private boolean isLocationStable(QHLocation l)
    {
        boolean succ = false;
        if(!recentLocations.isEmpty())
        {
            QHLocation firstLocation = (QHLocation)recentLocations.getFirst();
            double dis;
            if(l == firstLocation)
                dis = 0.0D;
            else
                dis = l.distanceTo(firstLocation);
            // Written as a negated comparison, so a NaN distance also counts as stable.
            if(!(dis > 30D))
                succ = true;
        }
        if(recentLocations.size() >= 5)
            recentLocations.removeFirst();
        recentLocations.addLast(l);
        return succ;
    }

    /**
     * A null fix reports the current errorCode; NaN coordinates first set errorCode to 100. A fix
     * missing a needed address borrows the static cachedLocation's address when that lies within
     * 500, and every valid fix becomes the last known location even when its notification is
     * suppressed below.
     */
    private void processLocation(QHLocation location)
    {
        try {
            if(location == null)
            {
                notifyLocation(null);
                return;
            }
            else if(Double.isNaN(location.getLatitude()) || Double.isNaN(location.getLongitude()))
            {
                errorCode = 100;
                notifyLocation(null);
                return;
            }
    
            if(option.getNeedAddress() && !location.hasAddress() && QHLocationManager.cachedLocation != null && QHLocationManager.cachedLocation.distanceTo(location) < 500F)
                location.setAddress(QHLocationManager.cachedLocation.getAddress());
            QHLocationManager.setLastKnownLocation(location);
            // With no notified fix yet, the distance starts at the largest int value, so the first
            // fix passes any smaller minDistance and also goes to updateOfflineData.
            double dis = 2147483647D;
            if(lastLocation != null)
            {
                if(location == lastLocation)
                    dis = 0.0D;
                else
                    dis = location.distanceTo(lastLocation);
                if(LocationLog.isDebug())
                    LocationLog.log((new StringBuilder()).append("distance to last location:").append(dis).toString());
            }
            // lastLocation moves only when a fix is notified, so small steps add up against it:
            // with minDistance 50 and steps of 20 in one direction, the third step, 60 away, is
            // notified. GPS fixes bypass the distance test.
            if(location.isGps() || dis >= option.getMinDistance())
            {
                lastLocation = location;
                notifyLocation(location);
            } else
            if(LocationLog.isDebug())
                LocationLog.log((new StringBuilder()).append("discard notify location: distance=").append(dis).append(", minDistance=").append(option.getMinDistance()).toString());
            // dis is measured from the last notified fix, not from the previous fix.
            if(dis > 30D)
                updateOfflineData(location);
            // Runs for every valid fix, notified or not, so staticCount counts consecutive fixes
            // near the history's oldest entry and drops to 0 at the first one farther than 30.
            if(isLocationStable(location))
            {
                staticCount++;
                if(LocationLog.isDebug())
                    LocationLog.log((new StringBuilder()).append("staticCount=").append(staticCount).toString());
            } else
            {
                staticCount = 0;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isLowAccuracyMode()
    {
        return option.getLocationMode() != com.norbelix.mobile.lbs.location.QHLocationClientOption.LocationMode.Hight_Accuracy;
    }

    /**
     * After stop nothing is delivered. With a handler the result is posted as a LocationNotifier
     * that reads errorCode only when it runs, so a change made in between is what the listener
     * sees; without a handler the listener is called directly here.
     */
    private void notifyLocation(QHLocation l)
    {
        try
        {
            if(cancelled)
                return;
            if(LocationLog.isDebug() && l != null)
            {
                LocationLog.log((new StringBuilder()).append("-->notifyReceivedLocation: ").append(l.getProvider()).append(",").append(l.toString()).append(",errorCode:").append(errorCode).toString());
            }
            if(handler != null)
            {
                handler.post(new LocationNotifier(this, l));
            } else
            if(l != null)
            {
                attachSRInfo(l);
                listener.onReceiveLocation(l);
            } else
            {
                listener.onLocationError(errorCode);
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts are consecutive stable fixes: more than 10 in any mode other than Hight_Accuracy,
     * more than 35 in Hight_Accuracy.
     */
    private boolean isStationary()
    {
        if(isLowAccuracyMode())
            return staticCount > 10;
        return staticCount > 35;
    }

    /**
     * elapsed is the interval less 3000, floored at 0. With interval 5000: GPS active while moving
     * in Hight_Accuracy gives 12000; GPS active in any other case, or stationary, gives 22000;
     * moving without GPS gives 5000. The final floor keeps every delay at least the interval.
     */
    private void scheduleNext()
    {
        if(onceLocationMode)
            return;
        if(cancelled)
        {
            LocationLog.log("locaiton task canceled");
            return;
        }
        long delay = 3000L;
        long elapsed = option.getInterval() - 3000L;
        if(elapsed < 0L)
            elapsed = 0L;
        if(isGpsActive()) {
            if(!isStationary() && !isLowAccuracyMode())
                delay = elapsed + 10000L;
            else
                delay = elapsed + 20000L;
        }
        else if(!isStationary()) {
            long interval = option.getInterval();
            // Intervals under 3000 keep the 3000 default, e.g. interval 1000 gives 3000, which the
            // floor below leaves unchanged.
            if(interval >= 3000L)
                delay = interval;
            // errorCode 30008 from this run stretches the delay to the same value as the
            // stationary case.
            if(errorCode == 30008)
                delay = elapsed + 20000L;
        } 
        else {
            delay = elapsed + 20000L;
        }
        if(delay < option.getInterval())
            delay = option.getInterval();
        if(LocationLog.isDebug())
            LocationLog.log((new StringBuilder()).append("schedule interval:").append(delay).toString());
        try {
            manager.getHandler().postDelayed(this, delay);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Writes the fix into the engine cache under the last kept scan's keys, only when offline
     * location is enabled, the fix is neither offline nor base-station, and that scan is at most
     * 7000 ms old by elapsedRealtime. Keys use the fix's own coordinate type.
     */
    private void updateOfflineData(QHLocation location)
    {
        int type = location.getType();
        if(type == QHLocation.eLocation_Type_Offline || type == QHLocation.eLocation_Type_BaseStation)
            return;
        if(!option.isOfflineLocationEnable())
            return;
        if(lastScanResult == null)
            return;
        long now = SystemClock.elapsedRealtime();
        if(now - lastScanResult.lastUpdateTime > 7000L)
            return;
        List wifiList;
        List cellList;
        String coordType;
        coordType = location.getCoorType();
        wifiList = buildKeys(lastScanResult.wifiList, coordType);
        cellList = buildKeys(lastScanResult.cellList, coordType);
        if(LocationLog.isDebug())
            LocationLog.log("update offlineLocaiton");
        manager.locationEngine.updateCache(wifiList, cellList, location);
    }

    /**
     * Needs a GpsMonitor, GPS enabled in the options and an accepted system fix within the GPS
     * timeout; lastGpsTime starts at 0, so before any fix the test compares elapsedRealtime itself
     * with the timeout.
     */
    private boolean isGpsActive()
    {
        if(gpsTask == null)
            return false;
        long now = SystemClock.elapsedRealtime();
        return option.isOpenGps() && now - lastGpsTime < option.getGpsTimeOut();
    }

    /**
     * A GpsMonitor is created only for repeating tasks with GPS enabled; in once mode isGpsActive
     * therefore stays false and run reports its own result.
     */
    public final void start()
    {
        if(!onceLocationMode && option.isOpenGps())
            gpsTask = new GpsMonitor(this, looper, manager);
        try {
            manager.getHandler().post(this);
        } 
        catch (Throwable e) {
            e.printStackTrace();
        }
        if(LocationLog.isDebug())
            LocationLog.log((new StringBuilder()).append("LocationTask start, onceLocationMode=").append(onceLocationMode).toString());
        return;
    }

    /**
     * Wraps a system fix as WGS84. Filtering always applies for GCJ02 and never for any other
     * requested type. Without a requested type, a known network country code (getWifiCount gives
     * the MCC) filters only at 460; an unknown one (0) filters inside the longitude
     * 72.004–137.8347 / latitude 0.8293–55.8271 box.
     */
    final void onSystemLocation(Location location, int satelliteCount)
    {
        QHLocation converted = new QHLocation(location.getProvider());
        converted.set(location);
        converted.setCoorType("WGS84");
        String coordType = option.getCoorType();
        // GCJ02 is always converted; without a requested type only fixes inside China are
        boolean needFilter = true;
        if(!"GCJ02".equals(coordType))
        {
            if(coordType != null)
            {
                needFilter = false;
            } else
            {
                boolean succ = false;
                int wifiCount = manager.hotspotManager.getWifiCount();
                if(wifiCount != 0)
                {
                    if(wifiCount == 460)
                        succ = true;
                } else
                if(!(location.getLongitude() < 72.004D) && !(location.getLongitude() > 137.8347D) && !(location.getLatitude() < 0.8293D) && !(location.getLatitude() > 55.8271D))
                    succ = true;
                needFilter = succ;
            }
        }
        if(needFilter && !CoordFilter.accept(converted))
            converted = null;
        if(converted == null) {
            return;
        }
        // Set only for fixes that survive filtering, so a rejected fix does not extend
        // isGpsActive.
        lastGpsTime = SystemClock.elapsedRealtime();
        converted.setSatellites(satelliteCount);
        converted.setType(QHLocation.eLocation_Type_Gps);
        processLocation(converted);
        return;
    }

    /**
     * The activity, place and step values are read before refreshSRState runs, so the fix carries
     * the values from before that refresh. When an SR option exists, each kind it disables is
     * cleared to an empty string or 0 steps.
     */
    final void attachSRInfo(QHLocation location)
    {
        if(location != null && manager != null)
        {
            String activity = manager.getSRActivity();
            String place = manager.getSRPlace();
            long steps = manager.getSRSteps();
            manager.refreshSRState();
            QHSRClientOption srOption = manager.getSRClientOption();
            if(srOption != null)
            {
                if(!srOption.isSRActivity())
                    activity = "";
                if(!srOption.isSRPlaces())
                    place = "";
                if(!srOption.isSRSteps())
                    steps = 0L;
            }
            location.setSRActivity(activity);
            location.setSRUserPlace(place);
            location.setSRStepsnum(steps);
        }
    }

    /**
     * Only the GPS interval is copied from opt, and only when a GpsMonitor exists, which is then
     * reopened; without a monitor the call changes nothing.
     */
    public final void updateOption(QHLocationClientOption opt)
    {
        if(gpsTask == null)
        {
            return;
        } else
        {
            option.setGpsInterval(opt.getGpsInterval());
            gpsTask.openGps(true);
            return;
        }
    }

    /**
     * Setting cancelled first makes an already posted run return early, stops notifyLocation from
     * delivering and keeps scheduleNext from posting; closing and clearing the monitor turns
     * isGpsActive false.
     */
    public final void stop()
    {
        cancelled = true;
        if(gpsTask != null)
        {
            gpsTask.close();
            gpsTask = null;
        }
        LocationLog.log("LocationTask close");
    }

    /**
     * One attempt: start the engines, reopen GPS when the monitor has no fix within 60000 ms plus
     * the GPS interval (interval 1000 checks 61000), scan, choose a location, then report it
     * unless GPS is active. The inner finally stops or reschedules even when the lookup throws.
     */
    @Override
    public final void run()
    {
        try {
            LocationLog.log("########################");
            LocationLog.log("run locaiton task");
            if(cancelled)
            {
                LocationLog.log("locaiton task canceled");
                return;
            
            }
            // Age limit for reusing a cached offline or base-station fix; other cached types get a
            // day below.
            long cacheTime = 60000L;
            try {
                manager.startEngines();
                if(!onceLocationMode && option.isOpenGps())
                {
                    long elapsed = 60000L + option.getGpsInterval();
                    if(gpsTask != null && !gpsTask.hasRecentFix(elapsed))
                    {
                        LocationLog.log("gps reset");
                        gpsTask.openGps(true);
                    }
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
                LocationLog.log((new StringBuilder()).append("locaiton start fail, ***exception: ").append(e.getMessage()).toString());
            }
            try {
                if(LocationLog.isDebug())
                {
                    long t3 = SystemClock.elapsedRealtime();
                    LocationLog.log((new StringBuilder()).append("netlocation ---- sdk startTime_test ==== ").append(System.currentTimeMillis()).append(" (").append(t3).append(")").toString());
                }
                LocationRequest request = new LocationRequest();
                // No scan has been kept yet on the first run, and the fetch is told so.
                boolean noData = lastScanResult == null;
                long locInterval = option.getInterval();
                option.isIndoorLoc();
                manager.hotspotManager.fetchHotspots(request, noData, locInterval);
                // Later checks overwrite earlier ones, so no data wins over cell sparse, which
                // wins over Wi-Fi sparse.
                if(request.isWifiSparse())
                    errorCode = 30007;
                if(request.isCellSparse())
                    errorCode = 30006;
                if(request.hasNoData())
                    errorCode = 30005;
                QHLocation location;
                if(!request.hasLocationData())
                {
                    errorCode = 30005;
                    location = null;
                } else
                if(errorCode != 30008 || lastScanResult == null || !request.isSimilarTo(lastScanResult, 0.99F, 0.99F))
                {
                    // Reached unless errorCode, which carries over between runs, is 30008 and this
                    // scan passes isSimilarTo against the last kept scan at 0.99; in that case no
                    // location is produced. The scan kept here is the one updateOfflineData writes
                    // under.
                    lastScanResult = request;
                    LocationLog.isDebug();
                    if("WGS84".equals(option.getCoorType()))
                        request.coordTransformed = true;
                    else
                        request.coordTransformed = false;
                    request.language = option.getLanguage();
                    if(cancelled)
                    {
                        LocationLog.log("locaiton task canceled");
                        location = null;
                    } else
                    {
                        if(option.isIndoorLoc())
                        {
                            // Quick scans in repeating mode shorten the delay to 5000.
                            if(!onceLocationMode && option.isQuickScan())
                                stopScanDelay = 5000;
                            else
                                stopScanDelay = 8000;
                            if(LocationLog.isDebug())
                                LocationLog.log((new StringBuilder()).append("ibeacon ---- stop_scan_delay ===== ").append(stopScanDelay).toString());
                        }
                        option.isIndoorLoc();
                        // The engine's cached request and location are reused only when both exist
                        // and the new scan is similar enough; the saving factor applies in
                        // low-accuracy mode once a fix has been notified, the high factor
                        // otherwise.
                        LocationRequest cachedRequest = manager.getEngineCallback();
                        location = manager.getCurrentLocation();
                        if(cachedRequest != null && location != null)
                        {
                            float cachedRequestFactor;
                            if(lastLocation != null && isLowAccuracyMode())
                                cachedRequestFactor = option.getSavingFactor();
                            else
                                cachedRequestFactor = option.getSavingFactorHigh();
                            // reuse the cached location while the surroundings look unchanged
                            if(request.isSimilarTo(cachedRequest, cachedRequestFactor, cachedRequestFactor))
                            {
                                // 86400000 ms is one day.
                                if(location.getType() != QHLocation.eLocation_Type_Offline && location.getType() != QHLocation.eLocation_Type_BaseStation)
                                    cacheTime = 86400000L;
                                if(HotspotManager.getLocationAge(location) < cacheTime)
                                {
                                    if(LocationLog.isDebug())
                                        LocationLog.log("wifi no changed");
                                    location.updateTimestamps();
                                } else
                                {
                                    if(LocationLog.isDebug())
                                        LocationLog.log((new StringBuilder()).append("cache outdate:").append(cacheTime).toString());
                                    location = null;
                                }
                            } else
                            {
                                if(LocationLog.isDebug())
                                    LocationLog.log((new StringBuilder()).append("nochangedFactor:").append(cachedRequestFactor).toString());
                                location = null;
                            }
                        } else
                        {
                            location = null;
                        }
                        if(LocationLog.isDebug() && location != null && location.getIndoorLocInfo() != null)
                            LocationLog.log((new StringBuilder()).append("ibeacon ----  beaconsLike is true  Cache Beacon Location ---- ").append(location.getIndoorLocInfo().toString()).toString());
                        // A reused fix survives only with indoor info; any other falls through to
                        // a fresh lookup below.
                        if(location != null && location.getIndoorLocInfo() == null)
                            location = null;
                        if(location != null)
                        {
                            if(LocationLog.isDebug())
                                LocationLog.log((new StringBuilder()).append("netlocation ---- sdk endTime_test 1 ==== ").append(System.currentTimeMillis()).toString());
                        } else
                        if(cancelled)
                        {
                            LocationLog.log("locaiton task canceled");
                            location = null;
                        } else
                        {
                            manager.hotspotManager.fillLocationInfo(request, true);
                            // Cell-only scans try the offline cache before the network, and a hit
                            // skips the network request; a miss leaves location null for the steps
                            // that follow.
                            if(option.isOfflineLocationEnable() && request.hasOnlyCell() && (location = getOfflineLocation(request)) != null)
                            {
                                LocationLog.log("offlineLocation cell");
                            } else
                            {
                                if(manager.hotspotManager.isNetworkAvailable())
                                {
                                    // errorCode becomes 0 on a network fix, the client's static
                                    // errorCode on failure, and 20001 when no network is
                                    // available.
                                    location = (new NetLocationClient(option.getTimeout())).requestLocation(request, option.getNeedAddress(), option.getUseIpLoc(), manager.hotspotManager.isCellScanning(), option.isIndoorLoc());
                                    if(LocationLog.isDebug())
                                        LocationLog.log((new StringBuilder()).append("netlocation ---- sdk endTime_test 2 ==== ").append(System.currentTimeMillis()).toString());
                                    if(location == null)
                                        errorCode = NetLocationClient.errorCode;
                                    else
                                        errorCode = 0;
                                } else
                                {
                                    errorCode = 20001;
                                }
                                if(location == null)
                                {
                                    // The offline Wi-Fi lookup is skipped for cell-only scans,
                                    // which tried it above, and after 30008; the CDMA position is
                                    // tried only when that branch yields nothing and extraInfo
                                    // reports itself available.
                                    if(option.isOfflineLocationEnable() && !request.hasOnlyCell() && errorCode != 30008 && (location = getOfflineLocation(request)) != null)
                                    {
                                        LocationLog.log("offlineLocation wifi");
                                        errorCode = 0;
                                    } else
                                    if(request.extraInfo != null && request.extraInfo.isAvailable())
                                    {
                                        location = getCdmaLocation(request);
                                        if(location != null)
                                        {
                                            LocationLog.log("cdma location");
                                            errorCode = 0;
                                        }
                                    }
                                }
                            }
                            if(location != null)
                            {
                                // Any found fix is bound to the engine with this request; one with
                                // an address becomes the static cachedLocation that
                                // processLocation borrows addresses from within 500.
                                manager.bindEngine(location, request);
                                if(location.hasAddress())
                                    QHLocationManager.cachedLocation = location;
                            }
                        }
                    }
                } else
                {
                    location = null;
                }
                // While GPS is active the network result is dropped, since onSystemLocation
                // reports the GPS fixes.
                if(!isGpsActive())
                    processLocation(location);
            } 
            catch (Exception e) {
                e.printStackTrace();
                // Any failure in the lookup is reported as an error with the current errorCode.
                processLocation(null);
            }
            finally {
                // Once mode stops after a single attempt; repeating mode reposts through
                // scheduleNext, which returns early once cancelled.
                if(onceLocationMode)
                    stop();
                else
                    scheduleNext();
            }
            
            // Provider and network states are logged for debugging only.
            if(LocationLog.isDebug())
                try {
                    LocationManager m = manager.systemLocationManager;
                    LocationLog.log((new StringBuilder()).append("LocationManager status gps=").append(m.isProviderEnabled("gps")).append(",network=").append(m.isProviderEnabled("network")).toString());
                    LocationLog.log((new StringBuilder()).append("LocationManager status isNetAvailable=").append(manager.hotspotManager.isNetworkAvailable()).append(",isWifiEnable=").append(manager.hotspotManager.isCellScanning()).toString());
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
        }
        catch (Throwable e) {
            // A failure outside the inner blocks ends the task, since stop sets cancelled and
            // closes GPS.
            e.printStackTrace();
            LocationLog.log((new StringBuilder()).append("locaiton task will closed, ***exception: ").append(e.getMessage()).toString());
            stop();
        }
        finally {
            LocationLog.log("@@@@@@@@@@@@@@@@@@@@@@@@");
            LocationLog.log("");
        }
    }

    private boolean cancelled;
    /**
     * Kept across runs and read by LocationNotifier; 0 after a successful source, otherwise the
     * last failure code set during run, or 100 for NaN coordinates.
     */
    int errorCode;
    QHLocationClientOption option;
    IQHLocationListener listener;
    private Handler handler;
    private GpsMonitor gpsTask;
    private long lastGpsTime;
    private QHLocationManager manager;
    /**
     * Last fix actually notified, the reference point for the minDistance test.
     */
    private QHLocation lastLocation;
    /**
     * Last scan accepted in run; updateOfflineData uses it only while it is at most 7000 ms old.
     */
    private LocationRequest lastScanResult;
    private int offlineCacheTime;
    private Looper looper;
    /**
     * Holds at most five recent fixes, oldest first, for isLocationStable.
     */
    private LinkedList recentLocations;
    boolean onceLocationMode;
    /**
     * Consecutive stable fixes; isStationary compares it with 10 or 35 to lengthen scheduleNext's
     * delay.
     */
    private int staticCount;
    private int stopScanDelay;
}
