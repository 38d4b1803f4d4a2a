package com.norbelix.mobile.lbs.aitraffic.srauto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;

import com.norbelix.mobile.lbs.bean.MyCarMarkerStyle;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.location.QHLocationClientOption;
import com.norbelix.mobile.lbs.location.QHLocationManager;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.map.BitmapDescriptor;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.utils.IOUtils;

/**
 * Runs location requests in rounds. A type 1 fix is forwarded and ends the round at once. Other
 * fix types leave the round open for up to 5 s, and the last fix is forwarded when that time runs
 * out. Between rounds, updates are stopped for a pause chosen from the map zoom.
 */
public class QLocationSchedule implements IQHLocationListener {

    private static String TAG = "QLocationSchedule";
    protected IScheduleLocationListener mActivityListener;
    private QHLocationManager mLocationClient;
    /**
     * Scan interval in ms passed to the request options. This is separate from
     * mDynamicLocationSpan, which is the pause between rounds.
     */
    private static final int mScanSpanIdle = 10000;
    private final int MSG_LOCATION_START = 1;
    private final int MSG_LOCATION_STOP = 2;
    /**
     * Pause in ms before the next round, recomputed from the zoom each time a round ends.
     */
    private int mDynamicLocationSpan = 10000;
    /**
     * Last fix of any type, null until the first one arrives. The timeout path forwards it.
     */
    private QHLocation mLatestLocation = null;
    /**
     * Set by the first fix, so the marker style is applied only once.
     */
    private boolean mHasMyLocationMarker = false;
    private QHLocationClientOption locationOptionIdle;

    public QLocationSchedule(Context context, IScheduleLocationListener activityListener) {
        mActivityListener = activityListener;

        locationOptionIdle = new QHLocationClientOption();
        // 定位最小移动距离
        locationOptionIdle.setMinDistance(50);

        // 是否打开GPS
        locationOptionIdle.setOpenGps(true);

        locationOptionIdle.setGpsSatellitesEnable(false);

        // 设置扫描间隔，单位是毫秒
        locationOptionIdle.setScanSpan(mScanSpanIdle);

        // 设置是否需要地址信息
        locationOptionIdle.setNeedAddress(true);

        locationOptionIdle.setOfflineLocationEnable(true);

        // GPS定位超时时间，单位毫秒
        locationOptionIdle.setGpsTimeOut(8000);

        // 设置自定义定位精度，单位（米）
        locationOptionIdle.setCustomAccuracy(200);

        // 不做室内判断
        locationOptionIdle.setIndoorLoc(false);

        // Created last. destroy() sets it to null, which start() and stop() check for.
        mLocationClient = QHLocationManager.makeInstance(context);

    }


    /**
     * start
     *
     */
    public void start() {
        // Clearing queued messages first keeps a delayed restart or timeout from opening a second
        // round.
        locationHandler.removeMessages(MSG_LOCATION_START);
        locationHandler.removeMessages(MSG_LOCATION_STOP);
        IOUtils.log(TAG, "!!!! start !!!! ");
        if (mLocationClient != null) {
            mLocationClient.requestLocationUpdates(locationOptionIdle, this, Looper.getMainLooper());
        }else{
            IOUtils.log(TAG, "!!!! start FAIL !!!! ");
        }
    }

    /**
     * stop
     *
     */
    public void stop() {
        // Queued messages are removed as well, so no delayed restart follows a stop.
        locationHandler.removeMessages(MSG_LOCATION_START);
        locationHandler.removeMessages(MSG_LOCATION_STOP);
        if (mLocationClient != null) {
            mLocationClient.removeUpdates(this);
        }
        IOUtils.log(TAG, "!!!! stop !!!! ");
    }


    /**
     * destroy
     *
     */
    public void destroy() {
        // After destroy the client is null, and start() only logs a failure.
        locationHandler.removeMessages(MSG_LOCATION_START);
        locationHandler.removeMessages(MSG_LOCATION_STOP);
        if (mLocationClient != null) {
            mLocationClient.removeUpdates(this);
            mLocationClient.destroy();
        }
        mLocationClient = null;
        IOUtils.log(TAG, "!!!! destroy !!!! ");
    }


    @SuppressLint("HandlerLeak")
    private Handler locationHandler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void handleMessage(Message msg) {
            try {
                // START opens a new round after the pause. STOP is the 5 s timeout after a fix of
                // another type: it forwards the last fix and schedules the next round. Exceptions
                // are only printed.
                if (msg.what == MSG_LOCATION_START) {
                    IOUtils.log(TAG, " -------------- requestLocationUpdates: " + mDynamicLocationSpan);
                    mLocationClient.requestLocationUpdates(locationOptionIdle, QLocationSchedule.this, Looper.getMainLooper());
                } else if (msg.what == MSG_LOCATION_STOP) {
                    IOUtils.log(TAG, " -------------- gps location timeout: ");
                    if (mLatestLocation != null) {
                        mActivityListener.onLocationSchedule(mLatestLocation);
                    }
                    scheduleNextLocation();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public void locateNow() {

        // Call only after isLocationSucc() returns true. A fix younger than 5000 ms is kept; an
        // older one triggers a fresh request.
        if (System.currentTimeMillis() - mLatestLocation.getTime() >= 5 * 1000) {
            locationHandler.removeMessages(MSG_LOCATION_START);
            locationHandler.removeMessages(MSG_LOCATION_STOP);
            mLocationClient.removeUpdates(this);
            mLocationClient.requestLocationUpdates(locationOptionIdle, this, Looper.getMainLooper());
        }
    }


    /**
     * Never reset, so it stays true after the first fix.
     */
    public boolean isLocationSucc() {
        return mLatestLocation != null;
    }

    @Override
    public void onReceiveLocation(QHLocation location) {
        if (location == null) {
            return;
        }

        // The marker style is switched on the first fix only.
        if (!mHasMyLocationMarker) {
            mHasMyLocationMarker = true;
            switchMyLocationCarMarker(MyCarMarkerStyle.CAR_GPS_SCREEN_AUTO);
        }


        IOUtils.log(TAG, " -------------- onReceiveLocation: " + String.format("%d:%.6f,%.6f,%.0f,%.2f",
                location.getType(),
                location.getLongitude(),
                location.getLatitude(),
                location.getAccuracy(), location.getBearing()));

        // A GPS fix is forwarded and ends the round immediately.
        if (location.getType() == QHLocation.eLocation_Type_Gps) {

            IOUtils.log(TAG, " -------------- updateLocation: " + String.format("%d:%.6f,%.6f,%.0f,%.2f",
                    location.getType(),
                    location.getLongitude(),
                    location.getLatitude(),
                    location.getAccuracy(), location.getBearing()));

            mActivityListener.onLocationSchedule(location);

            scheduleNextLocation();

        } else {

            // For other types, only the very first fix is forwarded at once. Each such fix queues
            // a 5 s timeout; the stop() inside scheduleNextLocation removes any still pending.
            if (mLatestLocation == null) {
                IOUtils.log(TAG, " -------------- updateLocation: " + String.format("%d:%.6f,%.6f,%.0f,%.2f",
                        location.getType(),
                        location.getLongitude(),
                        location.getLatitude(),
                        location.getAccuracy(), location.getBearing()));

                mActivityListener.onLocationSchedule(location);

            }
            locationHandler.sendEmptyMessageDelayed(MSG_LOCATION_STOP,5 * 1000);

        }


        // Assigned after the branches so the null check above still sees the previous fix.
        mLatestLocation = location;
    }


    @Override
    public void onLocationError(int error) {
        IOUtils.log(TAG, " -------------- onLocationError: " + String.format("%d", error));
        // An error also ends the round; the next attempt follows after the zoom-based pause.
        scheduleNextLocation();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Pause from the zoom: 3 gives 470 s, 12.5 falls into "<= 13" and gives 26 s, and above 16
     * gives 10 s. Without a listener the previous span is kept and 0 is logged as zoom. stop()
     * clears updates and messages before the single START is queued.
     */
    private void scheduleNextLocation() {

        float zoom = 0;
        if (mActivityListener != null) {
            zoom = mActivityListener.getMapZoomCallback();
            if (zoom <= 4) {
                mDynamicLocationSpan = 470 * 1000;
            } else if (zoom <= 5) {
                mDynamicLocationSpan = 426 * 1000;
            } else if (zoom <= 6) {
                mDynamicLocationSpan = 362 * 1000;
            } else if (zoom <= 7) {
                mDynamicLocationSpan = 298 * 1000;
            } else if (zoom <= 8) {
                mDynamicLocationSpan = 234 * 1000;
            } else if (zoom <= 9) {
                mDynamicLocationSpan = 170 * 1000;
            } else if (zoom <= 10) {
                mDynamicLocationSpan = 106 * 1000;
            } else if (zoom <= 11) {
                mDynamicLocationSpan = 74 * 1000;
            } else if (zoom <= 12) {
                mDynamicLocationSpan = 42 * 1000;
            } else if (zoom <= 13) {
                mDynamicLocationSpan = 26 * 1000;
            } else if (zoom <= 14) {
                mDynamicLocationSpan = 16 * 1000;
            } else if (zoom <= 15) {
                mDynamicLocationSpan = 14 * 1000;
            } else if (zoom <= 16) {
                mDynamicLocationSpan = 12 * 1000;
            } else {
                mDynamicLocationSpan = 10 * 1000;
            }
        }

        stop();
        IOUtils.log(TAG, String.format(" -------------- scheduleNextLocation:%.1f -- %d ", zoom, mDynamicLocationSpan));
        locationHandler.sendEmptyMessageDelayed(MSG_LOCATION_START, mDynamicLocationSpan);
    }

    /**
     * 自车位标Marker设置
     *
     * @param style
     */
    void switchMyLocationCarMarker(MyCarMarkerStyle style) {
        MapCtrl mapCtrl = BaseMapManger.getInstance().getMapCtrl();
        // DISAPPEAR hides the marker. Other styles reuse the current configuration, or build one
        // from the current mode. A style with no branch reapplies the configuration unchanged.
        if (style == MyCarMarkerStyle.DISAPPEAR) {
            mapCtrl.setMyLocationEnabled(false);
        } else {
            mapCtrl.setMyLocationEnabled(true);
            MyLocationConfiguration locationConfig = mapCtrl.getLocationConfigeration();
            if (locationConfig == null) {
                locationConfig = new MyLocationConfiguration(mapCtrl.getMyLocationMode());
            }
            if (style == MyCarMarkerStyle.DOT_ARROW) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromAsset("app/dot_arrow.png");
                locationConfig.setMyLocationImage(descriptor).setShowCompass(false);
            } else if (style == MyCarMarkerStyle.DOT_INDOOR) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromAsset("app/walk_gps_strong.png");
                locationConfig.setMyLocationImage(descriptor).setShowCompass(false);
            } else if (style == MyCarMarkerStyle.DOT_GRAY) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromAsset("app/dot_gray.png");
                locationConfig.setMyLocationImage(descriptor).setShowCompass(false);
            } else if (style == MyCarMarkerStyle.DOT_ROUND) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromAsset("app/dot_round.png");
                locationConfig.setMyLocationImage(descriptor).setShowCompass(false);
            } else if (style == MyCarMarkerStyle.TRIANGLE) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromAsset("app/headup.png");
                locationConfig.setLocationMode(MyLocationConfiguration.LocationMode.COMPASS.ordinal()).setEnableDirection(true).setMyLocationImage(descriptor)
                        .setShowCompass(true)
                        .setCompassImage(BitmapDescriptorFactory.fromAsset("app/orientation@2x.png")).setShowGuideArc(false).setShowGuideArcRadius(43);
            } else if (style == MyCarMarkerStyle.CAR_GPS_WEAK) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromAsset("app/car_gps_weak.png");
                locationConfig.setLocationMode(MyLocationConfiguration.LocationMode.COMPASS.ordinal()).setEnableDirection(true).setMyLocationImage(descriptor)
                        .setShowCompass(true)
                        .setCompassImage(BitmapDescriptorFactory.fromAsset("app/orientation@2x.png")).setShowGuideArc(false).setShowGuideArcRadius(43);
            } else if (style == MyCarMarkerStyle.CAR_GPS_WEAK_QUICK) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromAsset("app/car_gps_weak.png");
                locationConfig.setGuideLine(false).setShowCompass(true)
                        .setCompassImage(BitmapDescriptorFactory.fromAsset("app/orientation@2x.png")).setMyLocationImage(descriptor);
            } else if (style == MyCarMarkerStyle.CAR_GPS_STRONG_QUICK) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromAsset("app/walk_gps_strong.png");
                locationConfig.setGuideLine(false).setShowCompass(true)
                        .setCompassImage(BitmapDescriptorFactory.fromAsset("app/orientation@2x.png")).setMyLocationImage(descriptor);
            } else if (style == MyCarMarkerStyle.CAR_GPS_SCREEN_AUTO) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromAsset("app/dot_screen.png");
                locationConfig.setMyLocationImage(descriptor).setShowCompass(false).setShowAccuracy(true).setEnableDirection(false);
            } else if (style == MyCarMarkerStyle.WALK_NAVI) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromAsset("app/walk_gps_strong.png");
                BitmapDescriptor walkCompassDescriptor = BitmapDescriptorFactory.fromAsset("app/orientation_walk.png");
                locationConfig.setLocationMode(MyLocationConfiguration.LocationMode.COMPASS.ordinal()).setEnableDirection(true).setMyLocationImage(descriptor)
                        .setShowCompass(true)
                        .setCompassImage(walkCompassDescriptor).setShowGuideArc(true).setShowGuideArcRadius(43);
            } else if (style == MyCarMarkerStyle.WALK_GPS_WEAK) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromAsset("app/walk_gps_weak.png");
                BitmapDescriptor walkCompassDescriptor = BitmapDescriptorFactory.fromAsset("app/orientation_walk.png");
                locationConfig.setLocationMode(MyLocationConfiguration.LocationMode.COMPASS.ordinal()).setEnableDirection(true).setMyLocationImage(descriptor)
                        .setShowCompass(true)
                        .setCompassImage(walkCompassDescriptor).setShowGuideArc(true).setShowGuideArcRadius(43);
            }
            mapCtrl.setMyLocationConfiguration(locationConfig, 800);
        }
    }

    /**
     * getMapZoomCallback is read each time a round ends, and its value picks the pause before the
     * next round.
     */
    public interface IScheduleLocationListener {
        /**
         * onLocationSchedule
         * @param location qhlocation
         */
        void onLocationSchedule(QHLocation location);

        /**
         *  getMapZoomCallback
         * @return
         */
        float getMapZoomCallback();
    }


}
