/*
 * Wraps a single location client, switching it between an idle configuration and faster fly or
 * navigation configurations, and keeps the received fixes as a bounded track. create must run
 * first: it builds the option sets and the client, and start, stop and locateNow do nothing useful
 * until it has run. Each fix with non-zero coordinates is appended to mLocationTrack. The track
 * backs the latest-location, average-speed and GNSS-signal queries, and each fix is forwarded to
 * observers registered under the IQHLocationListener class name. In FLY and NAVI modes a
 * self-rescheduling handler message inspects the track every second and tells IGnssSignListener
 * observers when the GPS signal state changes.
 */
package com.norbelix.mobile.lbs.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.location.QHLocationClientOption;
import com.norbelix.mobile.lbs.location.QHLocationManager;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//所有基于Location的封装操作在这里
public class LocationManager extends ObserverManager implements IQHLocationListener {
    /**
     * Lazily created by getInstance; release does not clear it, so a later create on the same
     * instance builds a fresh client.
     */
    static LocationManager intance;
    private static final String Tag = "LocationManager";
    private final static int mScanSpanIdle = 10000;//10s
    private final static int mScanSpanFly = 1000;//1s
    private final static int mScanSpanNavi = 1000;//1s
    public static final int GPS_WEAK_STAR_NUM = 3;//判断正常卫星数阈值
    private int mGpsFrequency = mScanSpanIdle;//gps请求定位频率

    private QHLocationClientOption locationOptionFly, locationOptionIdle,locationOptionNavi;
    private QHLocationManager mLocationClient;

    /**
     * Used both as the what-code of the periodic signal check and for the hasMessages test in
     * start.
     */
    final int MSG_GPSSIGN_CHECK = 100;
    /**
     * Accepted fixes, oldest first; writers synchronize on the list itself before changing it.
     */
    public List<QHLocation> mLocationTrack = new ArrayList<>();

    /**
     * Remembered so that locateNow can restart updates in the mode last passed to start.
     */
    private LocationMode currLocationMode = LocationMode.IDLE;

    static public LocationManager getInstance() {
        if (null == intance) {
            intance = new LocationManager();
        }
        return intance;
    }

    public void create(Context context) {
        create(context, false);
    }

    /**
     * Builds three option sets. Idle asks for an update every 10 s or 10 m with address, offline
     * location and a 200 m accuracy setting. Navi and fly update every 1 s with satellite counts
     * and a minimum distance of -1, so every fix is delivered. The method then creates the client
     * and requests one idle fix on the main looper, so a location can arrive before start is
     * called.
     */
    public void create(Context context, boolean proxyAsyn) {

        IOUtils.log(Tag, "********* create *********");
        locationOptionIdle = new QHLocationClientOption();
        locationOptionIdle.setOpenGps(true);
        locationOptionIdle.setMinDistance(10);//最小距离10m更新位置
        locationOptionIdle.setGpsSatellitesEnable(false);//不使用gps卫星个数
        locationOptionIdle.setScanSpan(mScanSpanIdle);
        locationOptionIdle.setNeedAddress(true);
        locationOptionIdle.setOfflineLocationEnable(true);
        locationOptionIdle.setGpsTimeOut(60000);
        locationOptionIdle.setCustomAccuracy(200);
        locationOptionIdle.setIndoorLoc(false);

        locationOptionNavi = new QHLocationClientOption();
        locationOptionNavi.setScanSpan(mScanSpanNavi);
        locationOptionNavi.setGpsSatellitesEnable(true);//使用gps卫星个数
        locationOptionNavi.setOpenGps(true);
        locationOptionNavi.setNeedAddress(false);
        locationOptionNavi.setMinDistance(-1);//最小距离-1m更新位置,实时更新
        locationOptionNavi.setIndoorLoc(false);


        locationOptionFly = new QHLocationClientOption();
        locationOptionFly.setScanSpan(mScanSpanFly);
        locationOptionFly.setGpsSatellitesEnable(true);//使用gps卫星个数
        locationOptionFly.setOpenGps(true);
        locationOptionFly.setMinDistance(-1);//最小距离-1m更新位置
        locationOptionFly.setNeedAddress(false);
        locationOptionFly.setIndoorLoc(false);

        mLocationClient=QHLocationManager.makeInstance(context);
        mLocationClient.requestOnceLocation(locationOptionIdle, this, Looper.getMainLooper());
    }

    public void start() {
        start(LocationMode.IDLE);
    }

    /**
     * Existing updates are removed first, so only one request set is active at a time. IDLE,
     * DYNAMIC and any other mode use the idle options and stop the signal check. FLY and NAVI
     * start the check only if none is pending, so switching between them keeps the running state
     * machine instead of resetting it to -1.
     */
    public void start(LocationMode locationMode) {
        if (null == mLocationClient)
            return;
        IOUtils.log(Tag, "********* start mode *********," + locationMode);

        mLocationClient.removeUpdates(this);

        switch (locationMode) {
            case IDLE:{
                stopGpsSignCheck();
                mLocationClient.requestLocationUpdates(locationOptionIdle, this, Looper.getMainLooper());
                break;
            }
            case DYNAMIC:{
                stopGpsSignCheck();
                mLocationClient.requestLocationUpdates(locationOptionIdle, this, Looper.getMainLooper());
                break;
            }
            case FLY:{
                if(!mInnerHandler.hasMessages(MSG_GPSSIGN_CHECK))
                    startGpsSignCheck();

                mLocationClient.requestLocationUpdates(locationOptionFly, this, Looper.getMainLooper());
                break;
            }
            case NAVI:{
                if(!mInnerHandler.hasMessages(MSG_GPSSIGN_CHECK))
                    startGpsSignCheck();

                mLocationClient.requestLocationUpdates(locationOptionNavi, this, Looper.getMainLooper());
                break;
            }
            default:{
                stopGpsSignCheck();
                mLocationClient.requestLocationUpdates(locationOptionIdle, this, Looper.getMainLooper());
                break;
        }
        }

        currLocationMode = locationMode;
    }

    //不释放，但是终止定位
    public void stop() {
        // Keeps the client, the observers and the track, so start can resume without calling
        // create again; currLocationMode is left as it was.
        IOUtils.log(Tag, "********* stop *********");
        stopGpsSignCheck();
        if (null != mLocationClient)
            mLocationClient.removeUpdates(this);
    }

    //释放定位器，释放人工管线，释放轨迹
    public void release() {
        IOUtils.log(Tag, "********* release *********");
        stopGpsSignCheck();
        // Observer groups are dropped as well, so listeners must register again after a later
        // create.
        mAttachedObservers.clear();
        if (null != mLocationClient) {
            mLocationClient.removeUpdates(this);
            mLocationClient.destroy();
        }
        // With the client null, start and the restart in locateNow return at once until create
        // runs again.
        mLocationClient = null;
        releaseTracks();
    }

    public void locateNow() {
        IOUtils.log(Tag, "!!!! locateNow");
        QHLocation result = getLatestLocation();
        long currTime = System.currentTimeMillis();
        // A missing fix or one at least 5 s old restarts updates in the current mode. For example,
        // a fix stamped at t=0 is reused when queried at t=4999 ms, but a query at t=5000 ms
        // restarts the updates.
        if (null == result || currTime - result.getTime() >= 5000) {

            start(currLocationMode);
        }
    }

    /**
     * Returns a copy of the newest fix, so callers cannot change the stored entry; null when the
     * track is empty.
     */
    public QHLocation getLatestLocation() {
        if (0 == mLocationTrack.size()) {
            return null;
        }

        synchronized (mLocationTrack) {
            return new QHLocation(mLocationTrack.get(mLocationTrack.size() - 1));
        }
    }

    public synchronized LatLng getLatestLatLng() {
        if (0 == mLocationTrack.size()) {
            return null;
        }
        // getLatestLocation runs under the list lock; this method's own synchronized guards only
        // against other synchronized methods of this instance.
        QHLocation location = getLatestLocation();
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    private void releaseTracks() {
        synchronized (mLocationTrack) {
            mLocationTrack.clear();
        }
    }

    @Override
    public void onReceiveLocation(QHLocation location) {
        if (null == location) {
            return;
        }
        // Fixes within 0.000001 degrees of 0,0 on both axes are only logged, never stored or
        // forwarded.
        if (Math.abs(location.getLatitude()) < 0.000001 && Math.abs(
                        location.getLongitude()) < 0.000001) {
            IOUtils.log(Tag, "!!!! onReceiveLocation *ORGIN*" + String.format("%d,%.5f,%.5f,%.2f,%.2f,%.1f,%d",
                    location.getType(),
                    location.getLongitude(),
                    location.getLatitude(), location.getAccuracy(),
                    location.getSpeed(), location.getBearing(), location.getSatellites()));
            return;
        }

        synchronized (mLocationTrack) {
            // Bounds the track: once it holds more than 18000 fixes, the 9000 oldest are removed
            // before the add, e.g. 18001 entries become 9001, then 9002.
            if (mLocationTrack.size() > 18000) {
                for (int i = 0; i < 9000; ++i) {
                    mLocationTrack.remove(0);
                }
            }
            mLocationTrack.add(location);
        }

        // Observers are looked up by the listener interface's class name, and entries that do not
        // implement it are skipped, so one group can be shared safely with other object types.
        ConcurrentHashMap<Integer, Object> observers = mAttachedObservers.get(
                        IQHLocationListener.class.getName());
        if (null != observers && observers.size() > 0) {
            for (Map.Entry<Integer, Object> entry : observers.entrySet()) {
                Object object = entry.getValue();
                if (!IQHLocationListener.class.isInstance(object))
                    continue;
                IQHLocationListener observer = (IQHLocationListener) object;
                if (null != observer) {
                    observer.onReceiveLocation(location);
                }
            }
        }
    }

    @Override
    public void onLocationError(int error) {
        // Errors are only logged and forwarded; the track and the current mode are unchanged.
        IOUtils.log(Tag, "!!!! onLocationError,error code:" + error);
        ConcurrentHashMap<Integer, Object> observers = mAttachedObservers.get(
                IQHLocationListener.class.getName());
        if (null != observers && observers.size() > 0) {
            for (Map.Entry<Integer, Object> entry : observers.entrySet()) {
                Object object = entry.getValue();
                if (!IQHLocationListener.class.isInstance(object))
                    continue;
                IQHLocationListener observer = (IQHLocationListener) object;
                if (null != observer) {
                    observer.onLocationError(error);
                }
            }
        }
    }

    @Override
    public void onStatusChanged(String locationStatus, int error,Bundle bundle) {

        // Status changes are passed through unchanged to the same listener group, without logging.
        ConcurrentHashMap<Integer, Object> observers = mAttachedObservers.get(
                IQHLocationListener.class.getName());
        if (null != observers && observers.size() > 0) {
            for (Map.Entry<Integer, Object> entry : observers.entrySet()) {
                Object object = entry.getValue();
                if (!IQHLocationListener.class.isInstance(object))
                    continue;
                IQHLocationListener observer = (IQHLocationListener) object;
                if (null != observer) {
                    observer.onStatusChanged(locationStatus,error,bundle);
                }
            }
        }
    }

    /**
     * DYNAMIC is handled exactly like IDLE in start.
     */
    public enum LocationMode {
        IDLE,
        DYNAMIC,
        FLY,
        NAVI
    }

    /**
     * -1 means no GPS fix was found or the check was just reset, 0 means the newest GPS fix is
     * stale or weak, and 1 means it is good. start and stop of the check reset it to -1.
     */
    private int gpsSatelliteState = -1;

    public interface IGnssSignListener {
        /**
         * Start is sent once when a check run begins; Run, Lose and Restore are the transitions
         * made in checkGpsSign. Unknown is only its initial placeholder and is never delivered.
         */
        public enum GnssState {
            Unknown, Start, Run, Lose, Restore
        }

        ;

        void onStateChanged(GnssState state);
    }

    @Override
    protected void onReceivedMessage(Message msg) {
        if (msg.what == MSG_GPSSIGN_CHECK) {
            // arg1 is 1 only for the first message posted by startGpsSignCheck; the rescheduled
            // messages carry 0.
            checkGpsSign(msg.arg1);
        }
    }

    private void startGpsSignCheck() {
        // Clears any pending check before posting, so at most one check loop runs at a time.
        mInnerHandler.removeMessages(MSG_GPSSIGN_CHECK);
        gpsSatelliteState = -1;
        Message msg = Message.obtain();
        msg.what = MSG_GPSSIGN_CHECK;
        msg.arg1 = 1;
        mInnerHandler.sendMessage(msg);
    }

    private void stopGpsSignCheck() {
        gpsSatelliteState = -1;
        mInnerHandler.removeMessages(MSG_GPSSIGN_CHECK);
    }

    private void checkGpsSign(int what) {
        int locationCount = mLocationTrack.size();

        long timeNow = System.currentTimeMillis();

        boolean bSign = false;
        IGnssSignListener.GnssState thisStateTmp = IGnssSignListener.GnssState.Unknown;

        // Announced only on the first run of a loop, before any classification of the track.
        if (what == 1) {
            ConcurrentHashMap<Integer, Object> observers = mAttachedObservers.get(
                            IGnssSignListener.class.getName());
            if (null != observers && observers.size() > 0) {
                for (Map.Entry<Integer, Object> entry : observers.entrySet()) {
                    Object object = entry.getValue();
                    if (!IGnssSignListener.class.isInstance(object))
                        continue;
                    IGnssSignListener observer = (IGnssSignListener) object;
                    if (null != observer) {
                        observer.onStateChanged(IGnssSignListener.GnssState.Start);
                    }
                }
            }
            IOUtils.log(Tag, "**********  START GNSS ********** ");
        }

        QHLocation gpsLocation = null;
        // Scans backwards for the newest GPS-type fix, ignoring network or other fixes that may be
        // newer.
        for (int idx = locationCount - 1; idx >= 0; --idx) {
            QHLocation locItem = mLocationTrack.get(idx);
            if (locItem.getType() == QHLocation.eLocation_Type_Gps) {
                gpsLocation = locItem;
                break;
            }
        }

        int tmpGpsSatelliteState = -1;
        // Classification example: a fix 6 s old with 8 satellites gives 0, a fix 2 s old with 2
        // satellites gives 0, and a fix 2 s old with 3 satellites gives 1.
        if (null == gpsLocation) {
            tmpGpsSatelliteState = -1;
        } else if ((timeNow - gpsLocation.getTime() > 5000 /*5s*/)
                || (gpsLocation.getSatellites() < GPS_WEAK_STAR_NUM/*3*/)) {
            tmpGpsSatelliteState = 0;
        } else {
            tmpGpsSatelliteState = 1;
        }

        // Transitions: 1 to 0 or -1 sends Lose, 0 to 1 sends Restore, and -1 to 1 sends Run. Other
        // changes keep the old state, so -1 stays -1 through weak fixes and later reports Run
        // rather than Restore.
        if (gpsSatelliteState == 1) {
            if (tmpGpsSatelliteState == -1 || tmpGpsSatelliteState == 0) {
                gpsSatelliteState = tmpGpsSatelliteState;

                bSign = true;
                thisStateTmp = IGnssSignListener.GnssState.Lose;
                IOUtils.log(Tag, "********** LOSE GNSS ********** ");
            }
        } else if (gpsSatelliteState == 0) {
            if (tmpGpsSatelliteState == 1) {
                gpsSatelliteState = tmpGpsSatelliteState;
                bSign = true;
                thisStateTmp = IGnssSignListener.GnssState.Restore;
                IOUtils.log(Tag, "********** Restore GNSS ********** ");
            }
        } else if (gpsSatelliteState == -1) {
            if (tmpGpsSatelliteState == 1) {
                gpsSatelliteState = tmpGpsSatelliteState;
                bSign = true;
                thisStateTmp = IGnssSignListener.GnssState.Run;
                IOUtils.log(Tag, "********** RUN GNSS ********** ");
            }
        }

        // The next check is scheduled before observers are notified, so an exception thrown by an
        // observer, which the handler catches and logs, does not end the loop.
        mInnerHandler.sendEmptyMessageDelayed(MSG_GPSSIGN_CHECK, mScanSpanNavi/*1s*/);

        if (!bSign)
            return;

        ConcurrentHashMap<Integer, Object> observers = mAttachedObservers.get(
                        IGnssSignListener.class.getName());

        if (null != observers && observers.size() > 0) {
            for (Map.Entry<Integer, Object> entry : observers.entrySet()) {
                Object object = entry.getValue();
                if (!IGnssSignListener.class.isInstance(object))
                    continue;
                IGnssSignListener observer = (IGnssSignListener) object;
                if (null != observer) {
                    observer.onStateChanged(thisStateTmp);
                }
            }
        }

    }

    //传入参数：ms
    public synchronized float getAvgSpeed(long lastPeriod) {
        // Averages the speed of GPS fixes no older than lastPeriod ms, scanning the whole track,
        // and converts m/s to km/h. For example, fixes at 5 and 7 m/s give 6 × 3.6 = 21.6 km/h.
        // The result is 0 when no fix qualifies.
        long timeNow = System.currentTimeMillis();
        int gpsCount = 0;
        float speed = 0;
        for (int idx = mLocationTrack.size() - 1; idx >= 0; --idx) {
            QHLocation pointLoc = mLocationTrack.get(idx);
            if (pointLoc.getType() != QHLocation.eLocation_Type_Gps) {
                continue;
            }
            if (timeNow - pointLoc.getTime() <= lastPeriod) {
                ++gpsCount;

                speed += pointLoc.getSpeed();
            }
        }

        if (gpsCount > 0) {
            speed = speed * 3.6f/*m/s=>km/h*/ / gpsCount;
        } else {
            speed = 0.f;
        }
        return speed;
    }

    public synchronized float getAvgSpeed() {
        // Default window is the last 10 s.
        return getAvgSpeed(10000/*ms*/);
    }
}
