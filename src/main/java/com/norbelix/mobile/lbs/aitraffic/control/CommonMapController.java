/*
 * Base controller that connects a view to one map view (mMapViewTag) and to the location service.
 * On attach it registers itself with BaseMapManger for scroll, camera and my-location callbacks,
 * and with LocationManager for location updates; on detach it removes the same four registrations.
 * Each received location is passed to the map view for the tag. On resume and on my-location mode
 * changes, the marker is reset to a round dot. switchMyLocationCarMarker lets subclasses pick
 * among the marker styles, and messages sent to mMapCtrlHandler reach the overridable
 * onReceiveMapMessage.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.ViewTreeObserver;

import com.norbelix.mobile.lbs.bean.MyCarMarkerStyle;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.map.BitmapDescriptor;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.utils.IOUtils;

public class CommonMapController<T extends android.view.View> extends ViewController<T>
        implements IQHLocationListener,
        MapCtrl.OnCameraChangeListener,
        MapCtrl.OnMapScrollListener,
        MapCtrl.OnMyLocationListener {

    private final String Tag = CommonMapController.class.getSimpleName();

    protected final int
            MSG_RESTORE_STATE = 0x1;




    /**
     * Created without a Looper, so it runs on the looper of the thread that builds the controller.
     * Any exception from onReceiveMapMessage is logged and swallowed, so one bad message does not
     * stop later ones.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mMapCtrlHandler = new Handler() {

        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void handleMessage(Message msg) {
            try {
                CommonMapController.this.onReceiveMapMessage(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
                IOUtils.log(Tag, ex.getMessage());
            }
        }
    };


    @Override
    protected void onBeginLayout() {

        if (mainView != null) {
            // A one-shot listener: on the first global layout it removes itself, using the newer
            // method name on API 16 and up and the older one below.
            mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mainView == null) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        mainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                }
            });
        }
    }

    @Override
    protected void onEndLayout() {

        IOUtils.log(Tag, "onEndLayout");
    }

    @Override
    protected void onAttachObj() {

        IOUtils.log(Tag, "onAttachObj," + getClass().getSimpleName());
        // Registrations are keyed by mMapViewTag plus the listener interface name, so only
        // callbacks for this controller's map view arrive.
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnMapScrollListener.class.getName(), this);
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnCameraChangeListener.class.getName(), this);
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnMyLocationListener.class.getName(), this);
        LocationManager.getInstance().registerObserver(IQHLocationListener.class.getName(), this);
    }

    @Override
    protected void onDetachObj() {

        IOUtils.log(Tag, "onDetachObj," + getClass().getSimpleName());
        // Must mirror onAttachObj key for key, or the manager keeps calling a detached controller.
        LocationManager.getInstance().unregisterObserver(IQHLocationListener.class.getName(), this);
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnMapScrollListener.class.getName(), this);
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnCameraChangeListener.class.getName(), this);
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnMyLocationListener.class.getName(), this);
    }


    @Override
    public void onViewResume() {

        // Reapplies the default marker style each time the view comes back.
        updateMyLocationStyle();
    }

    void switchMyLocationCarMarker(MyCarMarkerStyle carMarkerStyle) {


        // Works on the manager's global MapCtrl rather than the map view for mMapViewTag.
        MapCtrl mapCtrl = BaseMapManger.getInstance().getMapCtrl();
        // DISAPPEAR only turns the location layer off. Every other style turns it on, then reuses
        // the current configuration or builds one from the current location mode.
        if (carMarkerStyle == MyCarMarkerStyle.DISAPPEAR) {

            mapCtrl.setMyLocationEnabled(false);
        }
        else {
            mapCtrl.setMyLocationEnabled(true);

            MyLocationConfiguration config = mapCtrl.getLocationConfigeration();

            if (config == null) {

                config = new MyLocationConfiguration(mapCtrl.getMyLocationMode());
            }
            if (carMarkerStyle == MyCarMarkerStyle.DOT_ARROW) {
                config.setMyLocationImage(BitmapDescriptorFactory.fromAsset("app/dot_arrow.png")).setShowCompass(false);
            }
            else if (carMarkerStyle == MyCarMarkerStyle.DOT_INDOOR) {
                config.setMyLocationImage(BitmapDescriptorFactory.fromAsset("app/walk_gps_strong.png")).setShowCompass(false);
            }
            else if (carMarkerStyle == MyCarMarkerStyle.DOT_GRAY) {
                config.setMyLocationImage(BitmapDescriptorFactory.fromAsset("app/dot_gray.png")).setShowCompass(false);
            }
            else if (carMarkerStyle == MyCarMarkerStyle.DOT_ROUND) {

                config.setMyLocationImage(BitmapDescriptorFactory.fromAsset("app/dot_round.png")).setShowCompass(false);
            }
            else if (carMarkerStyle == MyCarMarkerStyle.TRIANGLE) {


                // TRIANGLE and CAR_GPS_WEAK set the same compass mode, direction and compass
                // image, and differ only in the marker asset.
                BitmapDescriptor carMarker = BitmapDescriptorFactory.fromAsset("app/headup.png");
                config.setLocationMode(MyLocationConfiguration.LocationMode.COMPASS.ordinal()).setEnableDirection(true).setMyLocationImage(carMarker).
                        setShowCompass(true).setCompassImage(BitmapDescriptorFactory.fromAsset("app/orientation@2x.png")).setShowGuideArc(false).setShowGuideArcRadius(43);
            }
            else if (carMarkerStyle == MyCarMarkerStyle.CAR_GPS_WEAK) {


                BitmapDescriptor carMarker = BitmapDescriptorFactory.fromAsset("app/car_gps_weak.png");
                config.setLocationMode(MyLocationConfiguration.LocationMode.COMPASS.ordinal()).setEnableDirection(true).setMyLocationImage(carMarker).
                        setShowCompass(true).setCompassImage(BitmapDescriptorFactory.fromAsset("app/orientation@2x.png")).setShowGuideArc(false).setShowGuideArcRadius(43);
            }
            else if (carMarkerStyle == MyCarMarkerStyle.CAR_GPS_WEAK_QUICK) {
                BitmapDescriptor carMarker = BitmapDescriptorFactory.fromAsset("app/car_gps_weak.png");

                // The two quick styles change the marker and compass but leave the location mode
                // as it was.
                config.setGuideLine(false).setShowCompass(true).setCompassImage(BitmapDescriptorFactory.fromAsset("app/orientation@2x.png")).setMyLocationImage(carMarker);
            }
            else if (carMarkerStyle == MyCarMarkerStyle.CAR_GPS_STRONG_QUICK) {
                BitmapDescriptor carMarker = BitmapDescriptorFactory.fromAsset("app/walk_gps_strong.png");

                config.setGuideLine(false).setShowCompass(true).setCompassImage(BitmapDescriptorFactory.fromAsset("app/orientation@2x.png")).setMyLocationImage(carMarker);
            }
            else if (carMarkerStyle == MyCarMarkerStyle.CAR_GPS_SCREEN_AUTO) {


                BitmapDescriptor carMarker = BitmapDescriptorFactory.fromAsset("app/dot_screen.png");

                // Screen-auto shows an accuracy circle and turns direction off, unlike the
                // compass-based styles.
                config.setMyLocationImage(carMarker).setShowCompass(false).setShowAccuracy(true).setEnableDirection(false);


            }
            else if (carMarkerStyle == MyCarMarkerStyle.WALK_NAVI) {


                BitmapDescriptor carMarker = BitmapDescriptorFactory.fromAsset("app/walk_gps_strong.png");         //设置定位图标
                BitmapDescriptor compass = BitmapDescriptorFactory.fromAsset("app/orientation_walk.png");        // 罗盘图标
                // The walking styles are the only ones that show the guide arc.
                config.setLocationMode(MyLocationConfiguration.LocationMode.COMPASS.ordinal()).setEnableDirection(true).
                        setMyLocationImage(carMarker).        //设置定位图标
                        setShowCompass(true).setCompassImage(compass).
                        setShowGuideArc(true).            //显示导航诱导线圈
                        setShowGuideArcRadius(43);//设置诱导线圈半径

            }
            else if (carMarkerStyle == MyCarMarkerStyle.WALK_GPS_WEAK) {


                BitmapDescriptor carMarker = BitmapDescriptorFactory.fromAsset("app/walk_gps_weak.png");         //设置定位图标
                BitmapDescriptor compass = BitmapDescriptorFactory.fromAsset("app/orientation_walk.png");        // 罗盘图标
                config.setLocationMode(MyLocationConfiguration.LocationMode.COMPASS.ordinal()).setEnableDirection(true).
                        setMyLocationImage(carMarker).        //设置定位图标
                        setShowCompass(true).setCompassImage(compass).
                        setShowGuideArc(true).            //显示导航诱导线圈
                        setShowGuideArcRadius(43);
            }
            // Styles not matched above still get the reused or new configuration re-applied.
            mapCtrl.setMyLocationConfiguration(config, 800);
        }
    }

    @Override
    public void onCameraChangeFinish(int flag) {


    }

    @Override
    public void onCameraChange() {


    }

    @Override
    public void onMapScroll() {


    }

    @Override
    public void onLocationError(int errorCode) {


    }

    @Override
    public void onReceiveLocation(QHLocation location) {
        // If no map view is registered for the tag, the location is dropped.
        BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap(mMapViewTag);
        if (mapView != null) {
            mapView.updateMapLocation(location);
        }

    }

    /**
     * Hook for subclasses; it runs on mMapCtrlHandler, and any exception it throws is caught
     * there.
     */
    protected void onReceiveMapMessage(Message msg) {

    }


    @Override
    public void onMyLocationModeChanged(MyLocationConfiguration.LocationMode locationType) {
        IOUtils.log(Tag,"onMyLocationModeChanged "+locationType);
        // A mode change resets the marker to the round dot, overriding any style chosen through
        // switchMyLocationCarMarker.
        updateMyLocationStyle();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Returns quietly if no map view exists for the tag yet.
     */
    protected void updateMyLocationStyle() {

        IOUtils.log(Tag,"updateMyLocationStyle");

        BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap(mMapViewTag);
        if (mapView == null) {
            return;
        }

        mapView.getCurrMapMode();

        // Starts from the view's current configuration, so only the image, compass and guide arc
        // are changed before it is set back.
        MyLocationConfiguration config = mapView.getMyLocation();
        config.setMyLocationImage(BitmapDescriptorFactory.fromAsset("app/dot_round.png")).setShowCompass(false).setShowGuideArc(false);
        mapView.setMyLocation(config, 800);
    }

}
