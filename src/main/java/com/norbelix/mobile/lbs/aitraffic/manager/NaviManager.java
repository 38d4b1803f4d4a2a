/*
 * Wraps one QHNavi routing and guidance engine in a process-wide singleton and passes each engine
 * callback on to the observers registered under that listener's interface name in
 * mAttachedObservers. create() builds the engine, wires the listener fields into it, starts a
 * geocoder worker thread and subscribes to location fixes; release() undoes all of it. Callers set
 * the origin, destination and pass points, then call planRoute(), and the routes come back through
 * IQRoutingListener observers; start(), pause() and stop() then drive guidance and notify
 * GenNaviListener observers. While a navigation state is set, real GPS fixes are fed into the
 * engine and arm a delayed fatigue warning on mInnerHandler. Several methods use mNavi without a
 * null check, so create() must run first.
 */
package com.norbelix.mobile.lbs.aitraffic.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.norbelix.mobile.lbs.aitraffic.base.AddressInfo;
import com.norbelix.mobile.lbs.aitraffic.control.NaviState;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.aitraffic.utils.GeocoderThread;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.manager.ObserverManager;
import com.norbelix.mobile.lbs.manager.VideoDatasManager;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.AudioPlayerForTTS;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.IQNoRouteListener;
import com.norbelix.mobile.lbs.navi.IQRoutingListener;
import com.norbelix.mobile.lbs.navi.IQTrafficVideoListener;
import com.norbelix.mobile.lbs.navi.IQTransitGuideListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHNaviTrafficStatus;
import com.norbelix.mobile.lbs.navi.QHRouteBound;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;
import com.norbelix.mobile.lbs.navi.QHSignInfo;
import com.norbelix.mobile.lbs.navi.QHTrafficInstruction;
import com.norbelix.mobile.lbs.navi.QHTransitGuideInfo;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;
import com.qihoo.wallet.plugin.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NaviManager extends ObserverManager {
    private static final String Tag = "NaviManager";
    private static final int MSG_REPLAN_WHENFAILED = 1;
    private final static int MSG_DELAY_EXIT = 2;
    private final static int MSG_DELAY_EXIT_HISTORY = 3;
    private final static int MSG_DELAY_PLANROUTE = 4;
    private final static int MSG_DELAY_TIRED_DRIVING = 5;
    private final static int MSG_DELAY_TIRED_VOICE = 6;
    /**
     * Counts consecutive slow GPS fixes while a fatigue timer may be armed; it returns to zero on
     * any fast fix or once the 300-fix threshold in the location listener is crossed.
     */
    private int speedSmallNum = 0;
    /**
     * True while a fatigue warning is queued on mInnerHandler, so that a continuous drive arms the
     * four-hour message only once.
     */
    boolean isSendTiredDriving = false;
    /**
     * Singleton instance, created lazily by the synchronized getInstance(); volatile so other
     * threads see the published reference.
     */
    static volatile NaviManager intance;
    LocationManager.IGnssSignListener.GnssState mGnssState = LocationManager.IGnssSignListener.GnssState.Unknown;
    private boolean isFullView;
    private QHNavi mNavi = null;
    private Context mContext;
    private QHGuideInfo mLatestGuideInfo;
    private QHNaviLocation mLatestNaviLocation;
    /**
     * Fallback coordinate used as the origin for planning or as the video reference point when no
     * location fix exists; setMapPosition() overwrites its fields in place rather than replacing
     * the object.
     */
    private LatLng mMapPosition = new LatLng(39.98283386230469, 116.49093627929688);
    private RoutePoint mOrigin;
    private RoutePoint mDestination;
    private int mTravelMode = QHNavi.kTravelByCar;
    /**
     * Index of the route last activated through activeRoutine(); -1 means nothing has been
     * selected yet, which suppresses the switch prompt on the first activation. reset() does not
     * clear it.
     */
    private int mSelectIndex = -1;
    /**
     * Latest set of planned routes, stored as a copy of the array handed to onRoutePlanSuccess;
     * null or empty means no plan, which is what isRoutePlaned() checks.
     */
    private QHRouteInfo[] mRoutes = null;
    private AudioPlayerForTTS mTtsPlayerImpl = null;
    private NaviState mNaviState = NaviState.state_UNKNOWN;
    private boolean mSimulate = false;
    private long mLastGpsWeakPlayTime = 0;
    private long mLastInstructionTime = 0;
    /**
     * Forward instruction text refreshed on every guide-info update; replayForwardInstruction()
     * speaks it again, throttled through mLastInstructionTime.
     */
    private String mLastInstruction = "";
    private QHNavi.QHistoryRoute mHistoryRoute;

    /**
     * Three parallel lists of pass points: index i in each list describes the same point, so every
     * add, remove, set and reverse below touches all three together. The coordinate list is the
     * one handed to the engine in planRoute().
     */
    private ArrayList<LatLng> passPointsLatLng;
    private ArrayList<SearchResult.PoiInfo> passPointsPoiInfo;
    private ArrayList<String> passPointsNameList;
    /**
     * Worker thread that resolves coordinates to addresses; workHandler posts to its looper, and
     * the results are handled by uiHandler.
     */
    private GeocoderThread handlerThread;
    private Handler workHandler;

    /**
     * Synchronized lazy creation, so concurrent first calls still produce a single instance.
     */
    public synchronized static NaviManager getInstance() {
        if (intance == null) {
            intance = new NaviManager();
        }
        return intance;
    }

    /**
     * Callbacks for the manager's own lifecycle events: activeRoutine() fires onRouteChange,
     * start() fires onNaviStarted, stop() fires onNaviStopped and setDestination() fires
     * onDestChanged.
     */
    public interface GenNaviListener {

        void onRouteChange(int routeIndex);

        void onNaviStarted(NaviState naviState, boolean simulation);

        void onNaviStopped();

        void onNaviChanged(NaviState naviState);

        void onDestChanged();
    }

    /**
     * Receives planning results from the engine, records the chosen route and the route array, and
     * relays each event to the registered IQRoutingListener observers.
     */
    IQRoutingListener mRouteListener = new IQRoutingListener() {

        // Returns the index of the route with the smallest total time; ties keep the earlier
        // index, and an empty array gives -1. For example, times 900, 600, 600 give index 1.
        int getBestRoute(QHRouteInfo[] routes) {
            int bestIndex = -1;
            long bestTime = 0;
            for (int i = 0; i < routes.length; i++) {
                if (bestIndex == -1) {
                    bestTime = routes[i].getTotalTime();
                    bestIndex = i;
                } else if (bestTime > routes[i].getTotalTime()) {
                    bestTime = routes[i].getTotalTime();
                    bestIndex = i;
                }
            }
            return bestIndex;
        }

        @Override
        public void onRoutePlanSuccess(long dataId, int planType,
                                       QHRouteInfo[] routes) {
            IOUtils.log(Tag, "---- onRoutePlanSuccess :" + planType + ", nums:" + routes.length);
            // Cancels a pending retry scheduled by onRoutePlanFail; the literal 1 is the value of
            // MSG_REPLAN_WHENFAILED.
            mInnerHandler.removeMessages(1);
            int bestIndex = getBestRoute(routes);
            // Activation happens before mRoutes is replaced, so observers reacting to
            // onRouteChange still read the previous array through getRouteInfo(). If the best
            // index equals the current selection, no switch prompt or onRouteChange is sent.
            activeRoutine(bestIndex, false);
            // Only a user-requested plan made during active navigation is switched onto at once;
            // other plan types just update the active index.
            if (isNavigating() && planType == QHRouteInfo.kPlanTypeUser) {
                mNavi.switchActiveRoute();
            }
            // Observers receive the stored copy, so getPlanedRoutes() and the listeners see the
            // same array.
            mRoutes = routes.clone();
            Map<String, IQNaviListener> map = mAttachedObservers.get(IQRoutingListener.class.getName());
            if (map == null || map.size() == 0) {
                return;
            }
            for (Map.Entry<String, IQNaviListener> entry : map.entrySet()) {
                IQRoutingListener listener = (IQRoutingListener) entry.getValue();
                if (listener != null) {
                    listener.onRoutePlanSuccess(dataId, planType, mRoutes);
                }
            }
        }

        @Override
        public void onRoutePlanFail(int nPlanType, int errorcode) {
            IOUtils.log(Tag, "---- onRoutePlanFail: type= " + nPlanType + ", errorcode= "
                    + errorcode);
            Map<String, IQNaviListener> map = mAttachedObservers.get(IQRoutingListener.class.getName());
            if (map != null && map.size() != 0) {
                for (Map.Entry<String, IQNaviListener> entry : map.entrySet()) {
                    IQRoutingListener listener = (IQRoutingListener) entry.getValue();
                    if (listener != null) {
                        listener.onRoutePlanFail(nPlanType, errorcode);
                    }
                }
            }
            // Observers are told about the failure first. For this one error code, the origin is
            // then reset to the latest location fix, both in the manager and in the engine.
            if (errorcode == 4001) {
                QHLocation location = LocationManager.getInstance().getLatestLocation();
                if (location != null) {
                    IOUtils.log(Tag,
                            String.format("---- invalid origin,reset:%.5f,%.5f",
                                    location.getLongitude(),
                                    location.getLatitude()));
                    setOrigin(location.getLongitude(), location.getLatitude());
                    mNavi.setOrigin(location.getLongitude(), location.getLatitude(), true);
                }
            }
            // A failed user plan with no routes on hand is retried after 10 seconds through
            // onReceivedMessage; a successful plan in the meantime cancels the retry.
            if (!isRoutePlaned() && nPlanType == QHRouteInfo.kPlanTypeUser) {
                mInnerHandler.sendEmptyMessageDelayed(MSG_REPLAN_WHENFAILED, 10 * 1000);
            }
        }

        @Override
        public void onTrafficUpdated() {
            Map<String, IQNaviListener> map = mAttachedObservers.get(IQRoutingListener.class.getName());
            if (map == null || map.size() == 0) {
                return;
            }
            for (Map.Entry<String, IQNaviListener> entry : map.entrySet()) {
                IQRoutingListener listener = (IQRoutingListener) entry.getValue();
                if (listener != null) {
                    listener.onTrafficUpdated();
                }
            }
        }
    };

    /**
     * Relays guidance events from the engine to IQNaviListener observers, caching the latest
     * location and guide info so the getters can answer without waiting for a callback.
     */
    IQNaviListener mNaviListener = new IQNaviListener() {

        @Override
        public void onNaviLocationChanged(QHNaviLocation location) {
            synchronized (this) {
                mLatestNaviLocation = location;
            }
            Map<String, IQNaviListener> map = mAttachedObservers.get(IQNaviListener.class.getName());
            if (map == null || map.size() == 0) {
                return;
            }
            for (Map.Entry<String, IQNaviListener> entry : map.entrySet()) {
                if (!IQNaviListener.class.isInstance(entry.getValue())) {
                    continue;
                }
                IQNaviListener listener = entry.getValue();
                if (listener != null) {
                    listener.onNaviLocationChanged(location);
                }
            }
        }

        @Override
        public void onGuideInfoChanged(QHGuideInfo guideinfo) {
            if (guideinfo == null) {
                return;
            }
            // The cached guide info and its forward instruction back getLatestGuideInfo(),
            // getForwardInstruction() and replayForwardInstruction(); a null update is dropped and
            // leaves the previous cache in place.
            mLatestGuideInfo = guideinfo;
            mLastInstruction = guideinfo.genForwardInstruction();
            Map<String, IQNaviListener> map = mAttachedObservers.get(IQNaviListener.class.getName());
            if (map == null || map.size() == 0) {
                return;
            }
            for (Map.Entry<String, IQNaviListener> entry : map.entrySet()) {
                if (!IQNaviListener.class.isInstance(entry.getValue())) {
                    continue;
                }
                IQNaviListener listener = entry.getValue();
                if (listener != null) {
                    listener.onGuideInfoChanged(guideinfo);
                }
            }
        }

        @Override
        public void onYawed() {
            IOUtils.log(Tag, "---- onYawed");
            Map<String, IQNaviListener> map = mAttachedObservers.get(IQNaviListener.class.getName());
            if (map == null || map.size() == 0) {
                return;
            }
            for (Map.Entry<String, IQNaviListener> entry : map.entrySet()) {
                if (!IQNaviListener.class.isInstance(entry.getValue())) {
                    continue;
                }
                IQNaviListener listener = entry.getValue();
                if (listener != null) {
                    listener.onYawed();
                }
            }
        }

        @Override
        public void onArrivedDest(float arg0) {
            IOUtils.log(Tag, "---- onArrivedDest");
            Map<String, IQNaviListener> map = mAttachedObservers.get(IQNaviListener.class.getName());
            if (map == null || map.size() <= 0) {
                return;
            }
            for (Map.Entry<String, IQNaviListener> entry : map.entrySet()) {
                if (!IQNaviListener.class.isInstance(entry.getValue())) {
                    continue;
                }
                IQNaviListener listener = entry.getValue();
                if (listener != null) {
                    listener.onArrivedDest(arg0);
                }
            }
        }

        @Override
        public void onWayPoint(int left) {
            IOUtils.log(Tag, "---- onWayPoint");
            Map<String, IQNaviListener> map = mAttachedObservers.get(IQNaviListener.class.getName());
            if (map == null || map.size() == 0) {
                return;
            }
            for (Map.Entry<String, IQNaviListener> entry : map.entrySet()) {
                if (!IQNaviListener.class.isInstance(entry.getValue())) {
                    continue;
                }
                IQNaviListener listener = entry.getValue();
                if (listener != null) {
                    listener.onWayPoint(left);
                }
            }
        }

        @Override
        public void onAvoidJamAuto(int type) {
            IOUtils.log(Tag, "---- onAvoidJamAuto");
            Map<String, IQNaviListener> map = mAttachedObservers.get(IQNaviListener.class.getName());
            if (map == null || map.size() == 0) {
                return;
            }
            for (Map.Entry<String, IQNaviListener> entry : map.entrySet()) {
                if (!IQNaviListener.class.isInstance(entry.getValue())) {
                    continue;
                }
                IQNaviListener listener = entry.getValue();
                if (listener != null) {
                    listener.onAvoidJamAuto(type);
                }
            }
        }

        @Override
        public void onRangeSpeedLimit(int nSpeed, int nHisSpeed, int cameralinkIndex, int cameraIndex, double limitDistance, double tipDistance) {
            Map<String, IQNaviListener> map = mAttachedObservers.get(IQNaviListener.class.getName());
            if (map == null || map.size() == 0) {
                return;
            }
            for (Map.Entry<String, IQNaviListener> entry : map.entrySet()) {
                if (!IQNaviListener.class.isInstance(entry.getValue())) {
                    continue;
                }
                IQNaviListener listener = entry.getValue();
                if (listener != null) {
                    listener.onRangeSpeedLimit(nSpeed, nHisSpeed, cameralinkIndex, cameraIndex, limitDistance, tipDistance);
                }
            }
        }

        @Override
        public void onSwitchOptionalRoute(String routeIds) {
            // The fixed prompt is queued through playTextWithQuene with its default mute flag
            // before any observer hears of the switch.
            playTextWithQuene("已切换至备选线路");
            Map<String, IQNaviListener> map = mAttachedObservers.get(IQNaviListener.class.getName());
            if (map == null || map.size() == 0) {
                return;
            }
            for (Map.Entry<String, IQNaviListener> entry : map.entrySet()) {
                if (!IQNaviListener.class.isInstance(entry.getValue())) {
                    continue;
                }
                IQNaviListener listener = entry.getValue();
                if (listener != null) {
                    listener.onSwitchOptionalRoute(routeIds);
                }
            }
        }

        @Override
        public void onOptionalRouteYawed(String ids) {
            Map<String, IQNaviListener> map = mAttachedObservers.get(IQNaviListener.class.getName());
            if (map == null || map.size() == 0) {
                return;
            }
            for (Map.Entry<String, IQNaviListener> entry : map.entrySet()) {
                if (!IQNaviListener.class.isInstance(entry.getValue())) {
                    continue;
                }
                IQNaviListener listener = entry.getValue();
                if (listener != null) {
                    listener.onOptionalRouteYawed(ids);
                }
            }
        }

        @Override
        public boolean onPlayText(String text, int msgType, int msgDurationMs) {
            Map<String, IQNaviListener> map = mAttachedObservers.get(IQNaviListener.class.getName());
            if (map == null || map.size() == 0) {
                // Always reports the text as handled, whether or not observers exist; the
                // observers' own return values are ignored.
                return true;
            }
            for (Map.Entry<String, IQNaviListener> entry : map.entrySet()) {
                if (!IQNaviListener.class.isInstance(entry.getValue())) {
                    continue;
                }
                IQNaviListener listener = entry.getValue();
                if (listener != null) {
                    listener.onPlayText(text, msgType, msgDurationMs);
                }
            }
            return true;
        }

    };

    IQNoRouteListener mNoRouteListener = new IQNoRouteListener() {

        @Override
        public void onNoRouteWarnInfo(QHSignInfo signinfo,
                                      QHSignInfo signinfo2) {
            Map<String, IQNoRouteListener> map = mAttachedObservers.get(IQNoRouteListener.class.getName());
            if (map == null || map.size() == 0) {
                return;
            }
            for (Map.Entry<String, IQNoRouteListener> entry : map.entrySet()) {
                if (!IQNoRouteListener.class.isInstance(entry.getValue())) {
                    continue;
                }
                IQNoRouteListener listener = entry.getValue();
                if (listener != null) {
                    listener.onNoRouteWarnInfo(signinfo, signinfo2);
                }
            }
        }

        @Override
        public void onNoRouteTrafficInfo(QHTrafficInstruction[] instructions) {
            Map<String, IQNoRouteListener> map = mAttachedObservers.get(IQNoRouteListener.class.getName());
            if (map == null || map.size() == 0) {
                return;
            }
            for (Map.Entry<String, IQNoRouteListener> entry : map.entrySet()) {
                if (!IQNoRouteListener.class.isInstance(entry.getValue())) {
                    continue;
                }
                IQNoRouteListener listener = entry.getValue();
                if (listener != null) {
                    listener.onNoRouteTrafficInfo(instructions);
                }
            }
        }
    };

    IQTransitGuideListener mTransitGuideListener = new IQTransitGuideListener() {

        @Override
        public void onTransitYawing(LatLng arg0, double arg1) {

        }

        @Override
        public void onTransitGuideInfoChanged(QHTransitGuideInfo arg0) {

        }

        @Override
        public boolean onTransitPlayText(String arg0) {

            return false;
        }

        @Override
        public void onTransitArrivedDest() {

        }
    };

    /**
     * Caches the history route for getHistoryRoute() before relaying it. start() and reset() clear
     * the cache, so it belongs to the current navigation only.
     */
    QHNavi.OnHistoryRouteListener mHistoryRouteListener = new QHNavi.OnHistoryRouteListener() {

        @Override
        public void onHistoryRoute(QHNavi.QHistoryRoute historyRoute) {
            IOUtils.log(Tag, "onHistoryRoute:" + historyRoute.avgSpeed);
            mHistoryRoute = historyRoute;
            Map<String, QHNavi.OnHistoryRouteListener> map = mAttachedObservers.get(QHNavi.OnHistoryRouteListener.class.getName());
            if (map == null || map.size() == 0) {
                return;
            }
            for (Map.Entry<String, QHNavi.OnHistoryRouteListener> entry : map.entrySet()) {
                if (!QHNavi.OnHistoryRouteListener.class.isInstance(entry.getValue())) {
                    continue;
                }
                QHNavi.OnHistoryRouteListener listener = entry.getValue();
                if (listener != null) {
                    listener.onHistoryRoute(historyRoute);
                }
            }
        }
    };

    IQTrafficVideoListener mRouteVideoListener = new IQTrafficVideoListener() {

        @Override
        public void onTrafficVideoUpdate(String videos) {
            Map<String, IQTrafficVideoListener> map = mAttachedObservers.get(IQTrafficVideoListener.class.getName());
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, IQTrafficVideoListener> entry : map.entrySet()) {
                    if (!IQTrafficVideoListener.class.isInstance(entry.getValue())) {
                        continue;
                    }
                    IQTrafficVideoListener listener = entry.getValue();
                    if (listener != null) {
                        listener.onTrafficVideoUpdate(videos);
                    }
                }
            }
            // The reference point starts as the map position and is replaced by the latest fix
            // when one exists; the parsed list is used here only for its size in the log line.
            LatLng loc = LatLng.make(mMapPosition.latitude, mMapPosition.longitude);
            QHLocation location = LocationManager.getInstance().getLatestLocation();
            if (location != null) {
                loc.latitude = location.getLatitude();
                loc.longitude = location.getLongitude();
            }
            IOUtils.log(Tag, "video on route,num=" + VideoDatasManager.parseResult(videos, loc).size());
        }
    };

    IQHLocationListener mLocationListener = new IQHLocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onReceiveLocation(QHLocation location) {
            // Fixes are forwarded only after start() has set a state and while an engine exists.
            // Fixes of any type other than GPS are ignored, and none are forwarded while simulating.
            if (mNaviState == NaviState.state_UNKNOWN || mNavi == null) {
                return;
            }
            if (location.getType() != QHLocation.eLocation_Type_Gps) {
                return;
            }
            if (mSimulate) {
                return;
            }
            // Speed is treated as metres per second, as the 3.6 factor implies. Above 30 km/h
            // about 1.39 m/s (5 km/h) is added: 10 m/s is 36 km/h, so 11.39 is passed and
            // truncated to 11.
            float speed = location.getSpeed();
            if (speed * 3.6 > 30) {
                speed = (float) (speed + 1.3888888888888888);
            }
            // Bearing, speed, altitude and accuracy are truncated to int for the engine, and the
            // fix's own time is passed through.
            mNavi.updateLocation(0, location.getLongitude(),
                    location.getLatitude(),
                    (int) location.getBearing(),
                    (int) speed,
                    (int) location.getAltitude(),
                    (int) location.getAccuracy(),
                    location.getTime());
            //模拟疲劳驾驶提示
            if (((int) location.getSpeed()) * 3.6 > 10) {
                // The speed is cast to int before scaling, so 3.0 m/s gives 10.8 and counts as
                // moving, while 2.9 m/s truncates to 2, gives 7.2 and counts as slow. The
                // four-hour warning is armed only once per stretch of driving.
                if (!isSendTiredDriving) {
                    mInnerHandler.sendEmptyMessageDelayed(MSG_DELAY_TIRED_DRIVING, 4 * 60 * 60 * 1000);
                    isSendTiredDriving = true;
                }
                speedSmallNum = 0;
            } else {
                // This counts consecutive slow location fixes, not seconds. Each fast fix resets
                // the counter.
                speedSmallNum++;
                // After 300 consecutive slow fixes, every message on mInnerHandler is removed,
                // which cancels the fatigue warning, its 30-minute repeats and any pending replan
                // retry, and re-enables arming.
                if (speedSmallNum > 5 * 60) {
                    mInnerHandler.removeCallbacksAndMessages(null);
                    isSendTiredDriving = false;
                    speedSmallNum = 0;
                }
            }
        }

        public void onLocationError(int errorType) {
        }
    };

    /**
     * Records only a change of satellite signal state into mGnssState; the switch has no cases
     * that act.
     */
    LocationManager.IGnssSignListener mGnssListener = new LocationManager.IGnssSignListener() {

        @Override
        public void onStateChanged(GnssState state) {
            switch (state) {
                default:
                    break;
            }
            if (state != mGnssState) {
                mGnssState = state;
            }
        }
    };
    /**
     * Values carried in arg1 of geocoder messages, telling uiHandler whether a resolved address
     * names the origin or the destination.
     */
    final int MSG_START_ADDR = 1;
    final int MSG_DEST_ADDR = 2;
    private Handler uiHandler;

    @SuppressLint("HandlerLeak")
    public NaviManager() {
        // Created with the no-argument Handler, so it runs on the looper of the thread that
        // constructs the singleton. It writes the resolved address into the matching point's name
        // and ignores replies with no address.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AddressInfo addrInfo = (AddressInfo) msg.obj;
                if (addrInfo == null || addrInfo.poi_address == null) {
                    return;
                }
                int poiType = msg.what;
                int handleType = msg.arg1;
                if (handleType == MSG_START_ADDR) {
                    if (mOrigin != null) {
                        mOrigin.name = addrInfo.poi_address;
                    }
                } else if (handleType == MSG_DEST_ADDR) {
                    if (mDestination != null) {
                        mDestination.name = addrInfo.poi_address;
                    }
                }
            }
        };
    }

    /**
     * Runs once per engine: while mNavi exists, further calls return at once, and release() must
     * run before the engine can be built again. The context stored here is later used for toasts,
     * duplicate-point toasts and voice preferences.
     */
    public synchronized void create(Context context, int travelMode, AudioPlayerForTTS ttsPlayer) {
        if (mNavi != null) {
            return;
        }
        IOUtils.log(Tag, "********* create *********");
        mContext = context;
        mTtsPlayerImpl = ttsPlayer;
        mNavi = new QHNavi();
        mNavi.create(travelMode, ttsPlayer);
        mNavi.setNaviListener(mNaviListener);
        mNavi.setRoutingListener(mRouteListener);
        mNavi.setNoRouteListener(mNoRouteListener);
        mNavi.setOnHistoryRouteListener(mHistoryRouteListener);
        // With the debug flag DEBUG_NAVI_DIZHI set, the engine service is switched off
        // (SwitchService(false)); by default it is switched on.
        boolean useTrack = SettingManager.getInstance().getBoolean("DEBUG_NAVI_DIZHI", false);
        mNavi.SwitchService(!useTrack);
        mNavi.setTrafficVideoListener(mRouteVideoListener);
        if (SettingManager.getInstance().getBoolean("DEBUG_NAVI_VIDEO", false)) {
            mNavi.setTrafficVideoWithin(24 * 60);
        }

        passPointsLatLng = new ArrayList<LatLng>();
        passPointsPoiInfo = new ArrayList<SearchResult.PoiInfo>();
        passPointsNameList = new ArrayList<String>();


        // workHandler is built on the started thread's looper and uses the thread itself as the
        // callback, so getStartDestAddr() messages are processed off the UI thread.
        handlerThread = new GeocoderThread("360-longclick-dealer", uiHandler, mContext);
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper(), handlerThread);
        // Location and signal observers are registered last, after the engine and its listeners
        // are in place, so the first fix arrives at a fully wired engine.
        LocationManager.getInstance().registerObserver(IQHLocationListener.class.getName(), mLocationListener);
        LocationManager.getInstance().registerObserver(LocationManager.IGnssSignListener.class.getName(), mGnssListener);
    }

    /**
     * Unregisters location input first, so that no fix reaches the engine while it is being torn
     * down. stop() then runs while mNavi still exists, so the engine halts and GenNaviListener
     * observers get onNaviStopped before all observers are cleared.
     */
    public synchronized void release() {
        IOUtils.log(Tag, "********* release *********");
        LocationManager.getInstance().unregisterObserver(LocationManager.IGnssSignListener.class.getName(), mGnssListener);
        LocationManager.getInstance().unregisterObserver(IQHLocationListener.class.getName(), mLocationListener);
        stop();
        this.mAttachedObservers.clear();
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
            workHandler = null;
        }
        // Setting mNavi to null allows a later create() to build a fresh engine.
        if (mNavi != null) {
            mNavi.release();
            mNavi = null;
        }
    }

    /**
     * Returns 0 when no speech player was given to create().
     */
    public long getTextDuration(String text) {
        if (mTtsPlayerImpl == null) {
            return 0;
        }
        return this.mTtsPlayerImpl.getDuration(text);
    }

    /**
     * Clears only the data of one planning and navigation session; origin, destination, selection
     * index and pass points survive.
     */
    private void reset() {
        mRoutes = null;
        mLatestGuideInfo = null;
        mLatestNaviLocation = null;
        mHistoryRoute = null;
    }

    public void setMapPosition(LatLng position) {
        mMapPosition.longitude = position.longitude;
        mMapPosition.latitude = position.latitude;
    }

    /**
     * x is longitude and y latitude, matching the callers that pass getLongitude() before
     * getLatitude(). An empty name makes the full overload use a placeholder and look up the
     * address.
     */
    public void setOrigin(double x, double y) {

        setOrigin(x, y, "");
    }


    /**
     * Returns the live RoutePoint as a PoiInfo, so changes the caller makes to it reach the
     * planner.
     */
    public SearchResult.PoiInfo getOrigin() {
        if (mOrigin == null) {
            return null;
        }

        return mOrigin;
    }

    /**
     * Reuses the existing RoutePoint, so a reference obtained earlier from getOrigin() sees the
     * new values, and marks it valid for planRoute().
     */
    public synchronized void setOrigin(double x, double y, String name) {
        if (mOrigin == null) {
            mOrigin = new RoutePoint();
        }
        mOrigin.x = x;
        mOrigin.y = y;
        mOrigin.valid = true;
        // Without a name, a fixed placeholder is shown first and replaced later when the worker
        // thread's reverse lookup arrives through uiHandler.
        if (StringUtils.isEmpty(name)) {
            mOrigin.name = "我的位置";
            getStartDestAddr(mOrigin, MSG_START_ADDR);
        } else {
            mOrigin.name = name;
        }
        IOUtils.log(Tag, " ----- origin:" + String.format("%.5f,%.5f,%s", x, y, mOrigin.name));
    }

    public SearchResult.PoiInfo getDestination() {
        if (mDestination == null) {
            return null;
        }
        return mDestination;
    }

    /**
     * LatLng carries latitude first, so the fields are swapped into the x = longitude, y =
     * latitude order used by the overloads below.
     */
    public void setDestination(LatLng dest, DestType destType) {
        if (dest == null) {
            IOUtils.log(Tag, " ****** dest is null");
            return;
        }
        setDestination(dest.longitude, dest.latitude, destType);
    }

    public void setDestination(double x, double y, DestType destType) {
        setDestination(x, y, destType, "");
    }

    /**
     * Sets the destination point and its type, restarts planning if navigation is active, and
     * notifies GenNaviListener observers with onDestChanged.
     */
    public synchronized void setDestination(double x, double y, DestType destType, String name) {
        if (mDestination == null) {
            mDestination = new RoutePoint();
        }
        mDestination.x = x;
        mDestination.y = y;
        mDestination.valid = true;
        mDestination.destType = destType;
        if (StringUtils.isEmpty(name)) {
            // Home and work destinations get fixed labels and no address lookup; any other unnamed
            // destination starts empty and waits for the reverse lookup.
            if (destType == DestType.typeHome) {
                mDestination.name = "家";
            } else if (destType == DestType.typeWork) {
                mDestination.name = "公司";
            } else {
                mDestination.name = "";
                getStartDestAddr(mDestination, MSG_DEST_ADDR);
            }
        } else {
            mDestination.name = name;
        }
        IOUtils.log(Tag," -----   dest:" +
                String.format("%.5f,%.5f,%d:", x, y, destType.ordinal()) +
                mDestination.name);
        // During navigation, stop() ends guidance and clears the routes, then a new plan is
        // requested. Guidance is not restarted here; plan results arrive later through
        // mRouteListener.
        if (isNavigating()) {
            stop();
            planRoute();
        }
        Map<String, GenNaviListener> map = mAttachedObservers.get(GenNaviListener.class.getName());
        if (map == null || map.size() <= 0) {
            return;
        }
        for (Map.Entry<String, GenNaviListener> entry : map.entrySet()) {
            if (!GenNaviListener.class.isInstance(entry.getValue())) {
                continue;
            }

            GenNaviListener listener = entry.getValue();
            if (listener != null) {
                listener.onDestChanged();
            }
        }
    }

    public DestType getDestType() {
        if (mDestination == null) {
            return DestType.typeNone;
        }
        return mDestination.destType;
    }

    public void setTravelMode(int travel_mode) {
        mTravelMode = travel_mode;
    }


    public QHRouteBound getForwardRouteBound() {
        if (mNavi == null) {
            return null;
        }
        return mNavi.getForwardRouteBound();
    }

    public QHRouteBound getRouteBound(int routeindex) {
        if (mNavi == null) {
            return null;
        }
        return mNavi.getRouteBound(routeindex);
    }

    public QHRouteBound getRouteBound() {
        if (mNavi == null) {
            return null;
        }
        return mNavi.getRouteBound();
    }

    public NaviState getNaviState() {
        return mNaviState;
    }

    public void setNaviState(NaviState state) {
        mNaviState = state;
    }

    /**
     * Only the two guidance states count; state_Traffic and state_UNKNOWN do not.
     */
    public boolean isNavigating() {
        return mNaviState == NaviState.state_LiteNavi || mNaviState == NaviState.state_ProfNavi;
    }

    public void discardCurrentVoice() {
        IOUtils.log(Tag, "---- discardCurrentVoice");
        if (mNavi != null) {
            mNavi.discardCurrentVoice();
        }
    }

    public boolean isSimulate() {
        return mSimulate;
    }

    public void setSimulate(boolean simulate) {
        this.mSimulate = simulate;
    }

    public QHGuideInfo getLatestGuideInfo() {
        return mLatestGuideInfo;
    }

    public QHNaviLocation getLatestNaviLocation() {
        return mLatestNaviLocation;
    }


    /**
     * Reads the voice role from private preferences through the context stored in create(), so it
     * needs create() to have run.
     */
    public int getSpeakRole() {
        SharedPreferences sp = mContext.getSharedPreferences("voice_mode", Context.MODE_PRIVATE);
        return sp.getInt("key_voice_mode", QHNavi.kSpeakerFemaleChinese);
    }

    /**
     * Does nothing without an engine. Stores the role under key_voice_mode_old, and any exception
     * from the engine or the preferences is swallowed.
     */
    public void setSpeakRole(int speakRole) {
        if (mNavi != null) {

            try {
                SharedPreferences setting = AppGlobal.getBaseApplication().getSharedPreferences("voice_mode", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = setting.edit();
                mNavi.setSpeakerRole(speakRole);
                editor.putInt("key_voice_mode_old", speakRole).apply();
            } catch (Exception e) {

            }
        }
    }

    public void setGuidePromptEnable(boolean enable) {
        if (mNavi != null) {
            mNavi.setGuidePromptEnable(enable);
        }
    }

    public void setEEyePromptEnable(boolean enable) {
        if (mNavi != null) {
            mNavi.setEEyePromptEnable(enable);
        }
    }

    public void setTrafficPromptEnable(boolean enable) {
        if (mNavi != null) {
            mNavi.setTrafficPromptEnable(enable);
        }
    }

    public void setVoicePromptEnable(boolean enable) {
        if (mNavi != null) {
            mNavi.setVoicePromptEnable(enable);
        }
    }

    /**
     * Reports true when no engine exists.
     */
    public boolean isVoicePromptEnable() {
        if (mNavi != null) {
            return mNavi.isVoicePromptEnable();
        }
        return true;
    }

    /**
     * Activates route index on the engine, and for a changed index announces the switch and
     * notifies GenNaviListener observers with onRouteChange. Without an engine nothing happens and
     * no observer is told.
     */
    public void activeRoutine(int index, boolean playtip) {
        if (mNavi != null) {
            // The engine is told even when the index is unchanged; the early return below only
            // skips prompts and notifications.
            mNavi.activeRoute(index);
            if (index == mSelectIndex) {
                return;
            }
            if (mSelectIndex != -1) {//未选中状态下的不用提示
                if (isNavigating() && playtip) {
                    playTextWithQuene("已为您切换线路", false);
                }
                // The toast appears on every change away from an earlier selection, even outside
                // navigation; the voice prompt also needs active navigation and playtip. For
                // example, switching from 0 to 2 while navigating with playtip gives voice, toast
                // and onRouteChange(2).
                Toast.makeText(mContext, "已为您切换线路", Toast.LENGTH_SHORT).show();
            }
            mSelectIndex = index;
        } else {
            return;
        }
        Map<String, GenNaviListener> map = mAttachedObservers.get(GenNaviListener.class.getName());
        if (map == null || map.size() == 0) {
            return;
        }
        for (Map.Entry<String, GenNaviListener> entry : map.entrySet()) {
            if (!GenNaviListener.class.isInstance(entry.getValue())) {
                continue;
            }
            GenNaviListener listener = entry.getValue();
            if (listener != null) {
                listener.onRouteChange(index);
            }
        }
    }

    /**
     * Looks up the route by id in mRoutes, activates the first match and switches the engine onto
     * it at once, whatever the navigation state. An unknown id changes nothing.
     */
    public void switchRoute(String routeId, boolean playtip) {
        if (mNavi == null) {
            IOUtils.log(Tag, "********* switchRoute *********, NAVI instance is *NULL*");
            return;
        }
        if (mRoutes == null || mRoutes.length == 0) {
            IOUtils.log(Tag, "********* switchRoute *********, planned route is *NULL*");
            return;
        }
        for (int i = 0; i < mRoutes.length; i++) {
            if (routeId.equals(mRoutes[i].getRouteId())) {
                IOUtils.log(Tag, "********* switchRoute *********," + mNaviState + "," + routeId + " at= " + i);
                activeRoutine(i, playtip);
                mNavi.switchActiveRoute();
                break;
            }
        }
    }

    /**
     * Drops only the manager's copy; the engine's own routes are untouched, so isRoutePlaned()
     * turns false while the engine still holds its plan.
     */
    public void clearRoute() {
        mRoutes = null;
    }

    public boolean isRoutePlaned() {
        return mRoutes != null && mRoutes.length > 0;
    }

    /**
     * Returns a new array, but the QHRouteInfo elements are shared with mRoutes.
     */
    public QHRouteInfo[] getPlanedRoutes() {
        if (mRoutes != null) {
            return mRoutes.clone();
        }
        return null;
    }

    /**
     * An index at or beyond the array length, or a missing plan, gives null.
     */
    public QHRouteInfo getRouteInfo(int index) {
        if (mRoutes != null && index < mRoutes.length) {
            return mRoutes[index];
        }
        return null;
    }


    public void planRoute() {
        planRoute(0);
    }

    /**
     * Sets origin, destination, travel mode, policy, avoid flags and way points on the engine,
     * then asks it to plan; the result arrives asynchronously through mRouteListener. A missing or
     * unset destination, or a missing engine, only logs and returns.
     */
    public void planRoute(int mode) {
        IOUtils.log(Tag, "---- planRoute");
        try {
            if (mDestination == null || !mDestination.isValid()) {
                IOUtils.log(Tag, "------ ** dest is INVALID **");
                return;
            }
            if (mNavi == null) {
                IOUtils.log(Tag, "------ ** NAVI is NULL **");
                return;
            }
            synchronized (this) {
                // A nonzero mode replans from the engine's last matched location and bearing,
                // passing mode along; without such a location it falls back to the same origin
                // choice as mode 0.
                if (mode != 0 && mLatestNaviLocation != null) {
                    float bear = mLatestNaviLocation.getBearing();
                    mNavi.setOrigin(mLatestNaviLocation.getLon(), mLatestNaviLocation.getLat(), bear, mode);
                } else {
                    LatLng origin = LatLng.make(mMapPosition.latitude, mMapPosition.longitude);
                    // With no valid origin, the latest fix is used, else the map position;
                    // setOrigin() then stores it with the placeholder name and starts an address
                    // lookup.
                    if (mOrigin == null || !mOrigin.isValid()) {
                        QHLocation location = LocationManager.getInstance().getLatestLocation();
                        if (location != null) {
                            origin.latitude = location.getLatitude();
                            origin.longitude = location.getLongitude();
                        } else {
                            IOUtils.log(Tag, "------ ** use map position as origin **");
                        }
                        IOUtils.log(Tag, "------ ** patch origin** " +
                                String.format("%.5f,%.5f",
                                        origin.longitude,
                                        origin.latitude));
                        setOrigin(origin.longitude, origin.latitude);
                    } else {
                        origin.latitude = mOrigin.getLoc().latitude;
                        origin.longitude = mOrigin.getLoc().longitude;
                    }
                    mNavi.setOrigin(origin, true);
                }
                // The origin and destination calls sit under the manager's lock so that the
                // setters, which lock the same object, cannot change the points halfway through.
                mNavi.setDestination(mDestination.getLoc(), true);

            }
            mNavi.setTravelMode(mTravelMode);
            mNavi.setPolicy(QHNavi.kPolicyLessTime);
            // Asks for up to three routes with the shortest-time policy; getBestRoute() then picks
            // among those returned.
            mNavi.setRouteNum(3);
            // carpolicy114 is the bit mask the settings screens store: bit 0 avoids jams, bit 1
            // highways and bit 2 tolls. For example, 5 (binary 101) sets the jam and toll flags.
            int carpolicy = SettingManager.getInstance().getInt("carpolicy114", 0);
            boolean avoidJam = (carpolicy & 0x01) > 0;
            boolean avoidHighway = (carpolicy & 0x02) > 0;
            boolean avoidToll = (carpolicy & 0x04) > 0;

            IOUtils.log(Tag, "avoidJam: " + avoidJam + ",avoidhighway: " + avoidHighway + ",avoidfee:" + avoidToll);

            mNavi.setAvoidJam(avoidJam);
            mNavi.setAvoidHighway(avoidHighway);
            mNavi.setAvoidFee(avoidToll);
            // The engine gets the live coordinate list of pass points in their current order.
            mNavi.setWayPoints(passPointsLatLng);


            mNavi.planRoute();

        } catch (Exception e) {
            // Any exception thrown while setting up the plan is logged and swallowed, so callers
            // see no failure and no routing callback may follow.
            IOUtils.log(Tag, StringUtils.getException(e));
        }
    }

    public void start() {
        start(NaviState.state_ProfNavi);
    }

    /**
     * Configures prompts and video for the requested state, starts real or simulated guidance and
     * notifies observers with onNaviStarted. The automatic flag is only logged. The engine is used
     * without a check, so create() must come first.
     */
    public synchronized void start(final NaviState state, boolean automatic) {

        IOUtils.log(Tag, "********* start *********," + state + "," + automatic);

        mHistoryRoute = null;
        discardCurrentVoice();

        boolean openElectricEye = SettingManager.getInstance().getBoolean("key_electric_eye", true);
        int navivoice = SettingManager.getInstance().getInt("navivoicecontent", 0);
        // navivoicecontent values: 2 turns voice off, while 0 and 1 keep it on and choose the
        // detailed or normal guide mode in the ProfNavi case.
        if (navivoice == 2) {
            mNavi.setVoicePromptEnable(false);
        } else {
            mNavi.setVoicePromptEnable(true);
        }
        switch (state) {
            case state_Traffic:
                // The traffic state drops the engine's route, leaving only electronic-eye and
                // traffic prompts with a 2000 range and one video.
                mNavi.clearRoute();
                mNavi.setTrafficVideoRange(2000);
                mNavi.setTrafficVideoCount(1);
                if (openElectricEye) {
                    mNavi.setEEyePromptEnable(true);
                    mNavi.setTrafficPromptEnable(true);
                } else {
                    mNavi.setEEyePromptEnable(false);
                    mNavi.setTrafficPromptEnable(false);
                }
                break;
            case state_LiteNavi:
                if (openElectricEye) {
                    mNavi.setEEyePromptEnable(true);
                    mNavi.setTrafficPromptEnable(true);
                } else {
                    mNavi.setEEyePromptEnable(false);
                    mNavi.setTrafficPromptEnable(false);
                }
                mNavi.setTrafficVideoRange(8000);
                mNavi.setTrafficVideoCount(3);
                mNavi.setGuideImageEnable(false);
                mNavi.setGuidePromptEnable(false);
                mNavi.setGuidePromptMode(QHNavi.kPromptModeSimple);
                break;

            case state_ProfNavi:

                if (openElectricEye) {
                    mNavi.setEEyePromptEnable(true);
                    mNavi.setTrafficPromptEnable(true);
                } else {
                    mNavi.setEEyePromptEnable(false);
                    mNavi.setTrafficPromptEnable(false);
                }
                mNavi.setTrafficVideoRange(8000);
                mNavi.setTrafficVideoCount(3);
                // When navivoice is 2, guide prompt, image and mode are left as a previous start
                // set them.
                if (navivoice == 0) {
                    mNavi.setGuidePromptEnable(true);
                    mNavi.setGuideImageEnable(true);
                    mNavi.setGuidePromptMode(QHNavi.kPromptModeDetail);
                } else if (navivoice == 1) {
                    mNavi.setGuidePromptEnable(true);
                    mNavi.setGuideImageEnable(true);
                    mNavi.setGuidePromptMode(QHNavi.kPromptModeNormal);
                }
                break;

            default:
                break;
        }
        boolean saveGpsTrack = SettingManager.getInstance().getBoolean("DEBUG_GPSTRACK_SET", false);
        mNavi.setSaveGpsTrackEnable(saveGpsTrack);
        if (!mSimulate) {
            // mNaviState still holds the previous state here, so moving from LiteNavi to ProfNavi
            // reconfigures without restarting navigation. Simulation is always restarted, at speed
            // 110.
            if (mNaviState != NaviState.state_LiteNavi && mNaviState != NaviState.state_ProfNavi) {
                mNavi.startNavigation();
            }
        } else {
            mNavi.setSimulationSpeed(110);
            mNavi.startSimulation();
        }
        // Setting the state also opens the location listener gate, which ignores fixes while the
        // state is state_UNKNOWN.
        mNaviState = state;
        Map<String, GenNaviListener> map = mAttachedObservers.get(GenNaviListener.class.getName());
        if (map == null || map.size() == 0) {
            return;
        }
        for (Map.Entry<String, GenNaviListener> entry : map.entrySet()) {
            if (!GenNaviListener.class.isInstance(entry.getValue())) {
                continue;
            }
            GenNaviListener listener = entry.getValue();
            if (listener != null) {
                listener.onNaviStarted(state, mSimulate);
            }
        }
    }

    public synchronized void start(NaviState state) {
        start(state, false);
    }

    /**
     * Acts only on simulation: it stops it and resets the state. mSimulate is cleared either way,
     * so the next start() runs real navigation, and real guidance in progress keeps running.
     */
    public synchronized void pause() {
        if (mSimulate) {
            IOUtils.log(Tag, "********* pause *********," + mNaviState + "," + mSimulate);
            mNavi.stopSimulation();
            mNaviState = NaviState.state_UNKNOWN;
        }
        mSimulate = false;
    }

    /**
     * Ends real or simulated guidance according to mSimulate, which is left unchanged, clears the
     * session cache and notifies GenNaviListener observers with onNaviStopped.
     */
    public synchronized void stop() {
        IOUtils.log(Tag, "********* stop *********," + mNaviState + "," + mSimulate);
        // Removing every queued message cancels the replan retry and both fatigue-warning timers.
        mInnerHandler.removeCallbacksAndMessages(null);
        if (mNavi != null) {
            if (!mSimulate) {
                mNavi.stopNavigation();
            } else {
                mNavi.stopSimulation();
            }
            mNavi.discardCurrentVoice();
        }
        mNaviState = NaviState.state_UNKNOWN;
        reset();
        Map<String, GenNaviListener> map = mAttachedObservers.get(GenNaviListener.class.getName());
        if (map == null || map.size() == 0) {
            return;
        }
        for (Map.Entry<String, GenNaviListener> entry : map.entrySet()) {
            if (!GenNaviListener.class.isInstance(entry.getValue())) {
                continue;
            }
            GenNaviListener listener = entry.getValue();
            if (listener != null) {
                listener.onNaviStopped();
            }
        }
    }

    /**
     * Sums segment lengths by traffic level and maps the jam share and free share to one of five
     * fixed descriptions. Very slow counts as jam; unblocked and any unknown level count as free.
     * The engine is used without a check.
     */
    public String getTrafficStatusDesc() {
        QHNaviTrafficStatus[] status = mNavi.getTrafficStatus();
        if (status == null) {
            return "";
        }
        int total_length = 0;
        int jam_length = 0;
        int free_length = 0;
        for (QHNaviTrafficStatus seg : status) {
            if (seg == null) {
                continue;
            }
            int len = seg.getLength();
            int index = seg.getTrafficStatus();
            if (index == QHNaviTrafficStatus.kTrafficStatusBlocked) {
                jam_length += len;
            } else if (index == QHNaviTrafficStatus.kTrafficStatusVerySlow) {
                jam_length += len;
            } else if (index == QHNaviTrafficStatus.kTrafficStatusSlow) {
                // slow segments only count toward the total length
            } else if (index == QHNaviTrafficStatus.kTrafficStatusUnBlocked) {
                free_length += len;
            } else {
                free_length += len;
            }
            total_length += len;
        }
        // Checks run in order: jam share above 0.5 gives the first label, jam share of at least
        // 0.3 the second, then free share above 0.9 or above 0.8, else the last. For example, 200
        // blocked, 100 slow and 700 free metres give 0.2 and 0.7, so the last label.
        float jamPercent = jam_length * 1.0f / total_length;
        float freePercent = free_length * 1.0f / total_length;
        if (jamPercent >= 0.3f) {
            if (jamPercent > 0.5f) {
                return "非常堵";
            } else {
                return "比较堵";
            }
        }
        if (freePercent > 0.9f) {
            return "不堵车";
        } else if (freePercent > 0.8f) {
            return "比较畅通";
        }
        return "有点堵";
    }

    /**
     * Handles the message codes that this class posts with delays: the 10-second replan retry
     * after a failed user plan, and the fatigue warning followed by its 30-minute repeats.
     */
    @Override
    protected void onReceivedMessage(Message msg) {
        switch (msg.what) {
            case MSG_REPLAN_WHENFAILED:
                if (mNavi != null) {
                    IOUtils.log(Tag, "------ onRoutePlanFail, replaning");
                    // Replans with whatever inputs the engine already holds; planRoute() here is
                    // the engine's method, not this class's, so origin and options are not set
                    // again.
                    mNavi.planRoute();
                }
                break;
            case MSG_DELAY_TIRED_DRIVING:
                if (mNavi != null) {
                    mNavi.playText("您已疲劳驾驶,建议您休息一下", true);
                    // Each warning schedules the next repeat, so the voice recurs every 30 minutes
                    // until stop() or a long slow spell clears mInnerHandler.
                    mInnerHandler.sendEmptyMessageDelayed(MSG_DELAY_TIRED_VOICE, 30 * 60 * 1000);
                }
                break;
            case MSG_DELAY_TIRED_VOICE:
                if (mNavi != null) {
                    mNavi.playText("您已疲劳驾驶,建议您休息一下", true);
                    mInnerHandler.sendEmptyMessageDelayed(MSG_DELAY_TIRED_VOICE, 30 * 60 * 1000);
                }
            default:
                break;
        }
    }

    /**
     * Speaks the cached instruction again at most once per 3 seconds; a call 2 seconds after the
     * last replay does nothing. An empty instruction is never spoken, and the engine must exist.
     */
    public void replayForwardInstruction() {
        if (System.currentTimeMillis() - mLastInstructionTime > 3000 && !StringUtils.isEmpty(mLastInstruction)) {
            mNavi.playText(mLastInstruction, false);
            mLastInstructionTime = System.currentTimeMillis();
        }
    }

    public String getForwardInstruction() {
        return mLastInstruction;
    }

    public void playTextWithQuene(String text) {
        playTextWithQuene(text, true);
    }

    /**
     * Passes the text and mute flag straight to the engine; the one-argument overload uses true.
     */
    public void playTextWithQuene(String text, boolean mute) {
        if (mNavi == null) {
            IOUtils.log(Tag, "NAVI is null");
            return;
        }
        IOUtils.log(Tag, "---- playTextWithQuene:" + text);
        mNavi.playText(text, mute);

    }

    public QHNavi.QHistoryRoute getHistoryRoute() {
        return mHistoryRoute;
    }

    /**
     * Limits the weak-signal prompt to once per two minutes by comparing against the time of the
     * last play.
     */
    private void checkGpsWeakHint() {
        long time = System.currentTimeMillis();
        if (time - mLastGpsWeakPlayTime > 2 * 60 * 1000) {
            playTextWithQuene("GPS信号弱，位置更新可能不及时");
            mLastGpsWeakPlayTime = time;
        }
    }

    public boolean isFullView() {
        return isFullView;
    }

    public void setFullView(boolean isFullView) {
        this.isFullView = isFullView;
    }

    public int getCurrentStatus(int selectRouteIndex, QHNaviTrafficStatus qs) {
        return mNavi.getCurrentTrafficStatus(selectRouteIndex, qs);
    }

    public List<QHNaviTrafficStatus> getMergedTrafficStatus() {
        return mNavi.getMergedTrafficStatus();
    }

    public int getRouteDistance() {
        return mNavi.getRouteDistance();
    }

    /**
     * Sends the point's coordinates, as latitude y and longitude x, to the worker thread, with
     * arg1 naming origin or destination for uiHandler. Without a worker thread, before create() or
     * after release(), no lookup happens.
     */
    void getStartDestAddr(SearchResult.PoiInfo dest, int m) {
        LatLng latlng = new LatLng(dest.y, dest.x);
        Message msg = Message.obtain();
        msg.arg1 = m;
        msg.what = 1;
        msg.obj = latlng;
        if (workHandler != null) {
            // Clearing the queue first keeps only the newest request, so an origin lookup still
            // waiting when a destination lookup is queued is dropped.
            workHandler.removeCallbacksAndMessages(null);
            // 加入到工作线程去
            workHandler.sendMessage(msg);
        }
    }

    public void SwitchService(boolean b) {
        mNavi.SwitchService(b);
    }

    void isUsingTrackFile() {
        boolean isSimulate = isSimulate();
    }

    public int getTrafficLightNum(int index) {
        if (mNavi != null) {
            return mNavi.getTrafficLightNum(index);
        }
        return 0;
    }

    public QHNaviTrafficStatus[] getTrafficStatus() {
        if (mNavi != null)
            return mNavi.getTrafficStatus();
        return null;
    }

    /**
     * Returns segments only when the engine reports a current route id; otherwise null.
     */
    public ArrayList<QHRouteSegment> getRouteLines() {
        if (mNavi != null && mNavi.getRouteID() != null) {
            return mNavi.getRouteSegList();
        } else {
            return null;
        }
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    public String getSelectRouteViaRoad() {
        String res = "";
        // Empty when nothing is selected or the index is beyond the current route array.
        if (mRoutes != null && mRoutes.length > mSelectIndex && mSelectIndex >= 0) {
            res = mRoutes[mSelectIndex].getViaRoadsName();
        }
        return res;
    }

    /**
     * Checks a candidate origin against the pass points and the destination, showing a toast and
     * returning true at the first match. Coordinates match when equal after truncation to three
     * decimals.
     */
    public boolean startDuplicate(SearchResult.PoiInfo info) {
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {
            // (int)(x * 1000) truncates, so 116.4567 and 116.4562 both become 116456 and match,
            // while 116.4569 and 116.4571, only 0.0002 apart, become 116456 and 116457 and do not.
            if ((int) (passPointsPoiInfo.get(i).x * 1000) == ((int) (info.x * 1000))
                    && (int) (passPointsPoiInfo.get(i).y * 1000) == (int) (info.y * 1000)) {
                ToastUtils.show(mContext, "途经点与起终点不能相同");
                return true;
            }
        }
        if (mDestination != null) {
            if ((int) (mDestination.x * 1000) == ((int) (info.x * 1000))
                    && (int) (mDestination.y * 1000) == (int) (info.y * 1000)) {
                ToastUtils.show(mContext, "起点与终点不能相同");
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as startDuplicate() for a candidate destination, compared against the pass points
     * and the origin.
     */
    public boolean endDuplicate(SearchResult.PoiInfo info) {
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {
            if ((int) (passPointsPoiInfo.get(i).x * 1000) == ((int) (info.x * 1000))
                    && (int) (passPointsPoiInfo.get(i).y * 1000) == (int) (info.y * 1000)) {
                ToastUtils.show(mContext, "途经点与起终点不能相同");
                return true;
            }
        }
        if (mOrigin != null) {
            if ((int) (mOrigin.x * 1000) == ((int) (info.x * 1000))
                    && (int) (mOrigin.y * 1000) == (int) (info.y * 1000)) {
                ToastUtils.show(mContext, "起点与终点不能相同");
                return true;
            }
        }

        return false;
    }

    /**
     * Checks a new pass point against the existing pass points, then the destination, then the
     * origin, using the same three-decimal truncation.
     */
    public boolean passPointsDuplicate(SearchResult.PoiInfo info) {
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {
            if ((int) (passPointsPoiInfo.get(i).x * 1000) == ((int) (info.x * 1000))
                    && (int) (passPointsPoiInfo.get(i).y * 1000) == (int) (info.y * 1000)) {
                ToastUtils.show(mContext, "途经点不能相同");
                return true;
            }
        }
        if (mDestination != null) {
            if ((int) (mDestination.x * 1000) == ((int) (info.x * 1000))
                    && (int) (mDestination.y * 1000) == (int) (info.y * 1000)) {
                ToastUtils.show(mContext, "途经点与起终点不能相同");
                return true;
            }
        }
        if (mOrigin != null) {
            if ((int) (mOrigin.x * 1000) == ((int) (info.x * 1000))
                    && (int) (mOrigin.y * 1000) == (int) (info.y * 1000)) {
                ToastUtils.show(mContext, "途经点与起终点不能相同");
                return true;
            }
        }
        return false;
    }

    /**
     * Swaps the two RoutePoint objects, each keeping its own name, validity and destType, and
     * reverses all three pass-point lists together so they stay parallel.
     */
    public void reverseStartEnd() {
        RoutePoint tmp = this.mOrigin;
        mOrigin = this.mDestination;
        this.mDestination = tmp;

        Collections.reverse(passPointsLatLng);
        Collections.reverse(passPointsNameList);
        Collections.reverse(passPointsPoiInfo);
    }

    public void clearPassPointsInfo() {
        passPointsLatLng.clear();
        passPointsPoiInfo.clear();
        passPointsNameList.clear();
    }

    /**
     * Appends to all three lists at the same index; the coordinate entry is built as latitude y,
     * longitude x.
     */
    public void addPassPointsPoiInfo(SearchResult.PoiInfo poiInfo) {
        passPointsPoiInfo.add(poiInfo);
        passPointsLatLng.add(new LatLng(poiInfo.y, poiInfo.x));
        passPointsNameList.add(poiInfo.name);
    }

    /**
     * Removes only the first point whose coordinates match exactly as doubles, from all three
     * lists; no match changes nothing.
     */
    public void delPassPoints(LatLng passPoints) {
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {
            if (passPointsLatLng.get(i).latitude == passPoints.latitude
                    && passPointsLatLng.get(i).longitude == passPoints.longitude) {
                passPointsNameList.remove(i);
                passPointsLatLng.remove(i);
                passPointsPoiInfo.remove(i);
                break;
            }
        }
    }

    /**
     * Removes the first pass point with that name (TextUtils.equals, so two nulls match) from all
     * three lists.
     */
    public void delPassPointsName(String name) {
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {
            if (TextUtils.equals(passPointsPoiInfo.get(i).name, name)) {
                passPointsNameList.remove(i);
                passPointsLatLng.remove(i);
                passPointsPoiInfo.remove(i);
                break;
            }
        }
    }

    /**
     * Replaces the first pass point named passName in all three lists; the new point may carry a
     * different name.
     */
    public void updatePassPointsPoiInfo(String passName , SearchResult.PoiInfo poiInfo) {
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {
            if (TextUtils.equals(passPointsPoiInfo.get(i).name, passName)) {
                passPointsPoiInfo.set(i , poiInfo);
                passPointsLatLng.set(i , new LatLng(poiInfo.y, poiInfo.x));
                passPointsNameList.set(i , poiInfo.name);
                break;
            }
        }
    }

    //获取途径点列表
    public ArrayList<LatLng> getPassPointsList() {
        // Returns the live list, not a copy; changing it directly breaks the index pairing with
        // the other two lists.
        return passPointsLatLng;
    }

    //获取途径点名称列表
    public ArrayList<String> getPointsNameList() {
        return passPointsNameList;
    }

    //获取途径点POIInfo列表
    public ArrayList<SearchResult.PoiInfo> getPassPointsPoiInfoList() {
        return passPointsPoiInfo;
    }

    /**
     * Takes longitude first but hands the engine latitude first. The engine is used without a
     * check.
     */
    public int getDistanceToEnd(double lon, double lat) {
        return mNavi.getDistanceToEnd(lat, lon);
    }

    /**
     * Parcels as its ordinal, so the order of the constants is the wire format; reordering them
     * changes what old parcels decode to, and an out-of-range int throws when read.
     */
    public enum DestType implements Parcelable {
        typeNone, typeHome, typeWork;

        public static final Parcelable.Creator<DestType> CREATOR = new Parcelable.Creator<NaviManager.DestType>() {
            @Override
            public DestType createFromParcel(Parcel source) {
                return DestType.values()[source.readInt()];
            }

            @Override
            public DestType[] newArray(int size) {
                return new DestType[size];
            }
        };

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Origin or destination point, extending PoiInfo with a valid flag that planRoute() requires
     * and a destination type; only the setters change valid, and they set it true.
     */
    private class RoutePoint extends SearchResult.PoiInfo {
        boolean valid = false;
        DestType destType = DestType.typeNone;

        /**
         * Builds a new LatLng on each call, latitude from y and longitude from x, so callers
         * cannot change the point through it.
         */
        LatLng getLoc() {
            return new LatLng(this.y, this.x);
        }

        boolean isValid() {
            return valid;
        }
    }
}
