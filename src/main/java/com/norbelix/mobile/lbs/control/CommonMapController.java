/*
 * Connects one map view, looked up by mMapViewTag through the BaseMapManger singleton, to system
 * location fixes and to camera, scroll and my-location-mode events. onAttachObj registers this
 * object for all of these callbacks and onDetachObj unregisters the same set, so the two must stay
 * paired. Each fix is stored in mLatestLocation and pushed to the map view. Once a fix exists, the
 * first fix, every resume and every location mode change reapply a round-dot marker.
 * switchMyLocationCarMarker separately turns a marker style into a location configuration on the
 * global map control.
 */
package com.norbelix.mobile.lbs.control;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewTreeObserver;

import com.norbelix.mobile.lbs.bean.MyCarMarkerStyle;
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

public class CommonMapController extends ViewController<MapView> implements IQHLocationListener, MapCtrl.OnCameraChangeListener, MapCtrl.OnMapScrollListener,MapCtrl.OnMyLocationListener{

    /**
     * Log tag used by every IOUtils.log call in this class.
     */
    private final String Tag = CommonMapController.class.getSimpleName();
    /**
     * Latest fix from onReceiveLocation. It stays null until the first fix arrives, and
     * updateMyLocationStyle does nothing while it is null.
     */
    protected QHLocation mLatestLocation;

    public CommonMapController() {
    }

    /**
     * Adds a one-shot global layout listener that removes itself on the first layout pass and does
     * nothing else.
     */
    @Override
    protected void onBeginLayout() {
        if (mainView != null) {
            final ViewTreeObserver treeObserver = mainView.getViewTreeObserver();
            treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // The controller may lose its view before the layout pass runs, so the
                    // callback checks mainView again.
                    if (mainView == null)
                        return;
                    // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean); older
                    // devices need the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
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

        // The observers are keyed by this controller's map view tag and by listener class name, so
        // only events from that map view reach here. These keys must match the ones used in
        // onDetachObj.
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnMapScrollListener.class.getName(), this);
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnCameraChangeListener.class.getName(), this);
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnMyLocationListener.class.getName(), this);
        //注册系统定位的回调
        LocationManager.getInstance().registerObserver(IQHLocationListener.class.getName(), this);
    }

    @Override
    protected void onDetachObj() {
        IOUtils.log(Tag, "onDetachObj," + getClass().getSimpleName());
        //反注册系统定位的回调
        LocationManager.getInstance().unregisterObserver(IQHLocationListener.class.getName(), this);
        // Uses the same tag and keys as onAttachObj. Any mismatch would leave this controller
        // receiving map callbacks after it is detached.
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnMapScrollListener.class.getName(), this);
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnCameraChangeListener.class.getName(), this);
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnMyLocationListener.class.getName(), this);
    }

    @Override
    public void onViewResume() {
        // Reapplies the round-dot marker on resume. This is a no-op until the first fix has
        // arrived.
        updateMyLocationStyle();
    }


    /**
     * DISAPPEAR turns the my-location layer off. Any other style turns it on, edits the map
     * control's current configuration and reapplies it. This method works on the global map
     * control, not on the view found by mMapViewTag.
     */
    void switchMyLocationCarMarker(MyCarMarkerStyle style) {
        MapCtrl mapCtrl = BaseMapManger.getInstance().getMapCtrl();
        if (style == MyCarMarkerStyle.DISAPPEAR) {
            mapCtrl.setMyLocationEnabled(false);
        } else {
            mapCtrl.setMyLocationEnabled(true);
            MyLocationConfiguration config = mapCtrl.getLocationConfigeration();
            // When the control has no configuration yet, a new one is built from the current
            // location mode so the branches below have an object to write to.
            if (config == null) {
                config = new MyLocationConfiguration(mapCtrl.getMyLocationMode());
            }
            // The dot styles (arrow, indoor, gray, round) only swap the marker image and hide the
            // compass. Location mode, direction and the guide arc keep their current settings.
            if (style == MyCarMarkerStyle.DOT_ARROW) {
                config.setMyLocationImage(BitmapDescriptorFactory.fromAsset("app/dot_arrow.png"));
                config.setShowCompass(false);
            } else if (style == MyCarMarkerStyle.DOT_INDOOR) {
                config.setMyLocationImage(BitmapDescriptorFactory.fromAsset("app/walk_gps_strong.png"));
                config.setShowCompass(false);
            } else if (style == MyCarMarkerStyle.DOT_GRAY) {
                config.setMyLocationImage(BitmapDescriptorFactory.fromAsset("app/dot_gray.png"));
                config.setShowCompass(false);
            } else if (style == MyCarMarkerStyle.DOT_ROUND) {
                config.setMyLocationImage(BitmapDescriptorFactory.fromAsset("app/dot_round.png"));
                config.setShowCompass(false);
            } else if (style == MyCarMarkerStyle.TRIANGLE) {
                BitmapDescriptor currentMarker = BitmapDescriptorFactory.fromAsset("app/headup.png");
                // The mode is passed as its enum ordinal. TRIANGLE forces compass mode, turns
                // direction on and shows the orientation compass, and hides the guide arc while
                // still setting its radius to 43.
                config.setLocationMode(MyLocationConfiguration.LocationMode.COMPASS.ordinal());
                config.setEnableDirection(true);
                config.setMyLocationImage(currentMarker);
                config.setShowCompass(true);
                config.setCompassImage(BitmapDescriptorFactory.fromAsset("app/orientation@2x.png"));
                config.setShowGuideArc(false);
                config.setShowGuideArcRadius(43);
            } else if (style == MyCarMarkerStyle.CAR_GPS_WEAK) {

                // Same settings as TRIANGLE; only the marker image differs.
                BitmapDescriptor currentMarker = BitmapDescriptorFactory.fromAsset("app/car_gps_weak.png");
                config.setLocationMode(MyLocationConfiguration.LocationMode.COMPASS.ordinal());
                config.setEnableDirection(true);
                config.setMyLocationImage(currentMarker);
                config.setShowCompass(true);
                config.setCompassImage(BitmapDescriptorFactory.fromAsset("app/orientation@2x.png"));
                config.setShowGuideArc(false);
                config.setShowGuideArcRadius(43);
            } else if (style == MyCarMarkerStyle.CAR_GPS_WEAK_QUICK) {
                // The quick variants leave the location mode and direction as they are. They only
                // turn the guide line off, show the compass and set the marker.
                BitmapDescriptor currentMarker = BitmapDescriptorFactory.fromAsset("app/car_gps_weak.png");
                config.setGuideLine(false);
                config.setShowCompass(true);
                config.setCompassImage(BitmapDescriptorFactory.fromAsset("app/orientation@2x.png"));
                config.setMyLocationImage(currentMarker);
            } else if (style == MyCarMarkerStyle.CAR_GPS_STRONG_QUICK) {
                BitmapDescriptor currentMarker = BitmapDescriptorFactory.fromAsset("app/walk_gps_strong.png");
                config.setGuideLine(false);
                config.setShowCompass(true);
                config.setCompassImage(BitmapDescriptorFactory.fromAsset("app/orientation@2x.png"));
                config.setMyLocationImage(currentMarker);
            } else if (style == MyCarMarkerStyle.CAR_GPS_SCREEN_AUTO) {
                // Shows the accuracy area and turns direction off, so the marker does not rotate
                // with heading.
                config.setMyLocationImage(BitmapDescriptorFactory.fromAsset("app/dot_screen.png"));
                config.setShowCompass(false);
                config.setShowAccuracy(true);
                config.setEnableDirection(false);

            } else if (style == MyCarMarkerStyle.WALK_NAVI) {
                // Like TRIANGLE, but it uses the walking compass image and shows the guide arc
                // with radius 43.
                BitmapDescriptor currentMarker = BitmapDescriptorFactory.fromAsset("app/walk_gps_strong.png");
                BitmapDescriptor compass = BitmapDescriptorFactory.fromAsset("app/orientation_walk.png");

                config.setLocationMode(MyLocationConfiguration.LocationMode.COMPASS.ordinal());
                config.setEnableDirection(true);
                config.setMyLocationImage(currentMarker);
                config.setShowCompass(true);
                config.setCompassImage(compass);
                config.setShowGuideArc(true);
                config.setShowGuideArcRadius(43);

            } else if (style == MyCarMarkerStyle.WALK_GPS_WEAK) {
                // Same as WALK_NAVI; only the weak-signal marker image differs.
                BitmapDescriptor currentMarker = BitmapDescriptorFactory.fromAsset("app/walk_gps_weak.png");
                BitmapDescriptor compass = BitmapDescriptorFactory.fromAsset("app/orientation_walk.png");
                config.setLocationMode(MyLocationConfiguration.LocationMode.COMPASS.ordinal());
                config.setEnableDirection(true);
                config.setMyLocationImage(currentMarker);
                config.setShowCompass(true);
                config.setCompassImage(compass);
                config.setShowGuideArc(true);
                config.setShowGuideArcRadius(43);

            }
            // A style that matches no branch, including null, still enables the layer and
            // reapplies the configuration unchanged. 800 is the same second argument that
            // updateMyLocationStyle passes.
            mapCtrl.setMyLocationConfiguration(config, 800);
        }
    }

    /**
     * Empty hooks required by the listener interfaces. Because onAttachObj registers them, a
     * subclass override receives these events from the map view.
     */
    @Override
    public void onCameraChange() {

    }

    @Override
    public void onCameraChangeFinish(int reason) {

    }


    @Override
    public void onMapScroll() {
    }

    /**
     * 定位模式切换
     *
     * @param mode
     */
    @Override
    public void onMyLocationModeChanged(MyLocationConfiguration.LocationMode mode) {
        IOUtils.log(Tag, "onMyLocationModeChanged " + mode);
        // The mode change reapplies the round dot, so the marker stays the same whatever mode the
        // map switches to.
        updateMyLocationStyle();
    }

    /**
     * 通用定位Marker样式
     */
    protected void updateMyLocationStyle() {
        // Before the first fix there is nothing to style. onReceiveLocation calls this again once
        // that fix arrives.
        if (mLatestLocation == null)
            return;
        IOUtils.log(Tag, "updateMyLocationStyle");
        BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap(mMapViewTag);
        if (mapView == null)
            return;
        mapView.getCurrMapMode();
        MyLocationConfiguration config = mapView.getMyLocation();

        // The round dot with no compass and no guide arc is applied whatever the map's current
        // mode is, overriding any marker set on the same configuration.
        BitmapDescriptor markerBmp = BitmapDescriptorFactory.fromAsset("app/dot_round.png");
        config.setMyLocationImage(markerBmp);
        config.setShowCompass(false);
        config.setShowGuideArc(false);
        mapView.setMyLocation(config, 800);

    }

    @Override
    public void onReceiveLocation(QHLocation location) {
        IOUtils.log(Tag, "onReceiveLocation:" + location.toString());
        // This must be read before mLatestLocation is overwritten, because afterwards the field is
        // never null. For example, the first fix gives true and every later fix gives false.
        boolean firstLoc = (mLatestLocation == null);
        mLatestLocation = location;
        BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap(mMapViewTag);
        // Every fix moves the map's location, but the marker style is applied only on the first
        // fix.
        if (mapView != null)
            mapView.updateMapLocation(location);
        if (firstLoc) {
            updateMyLocationStyle();
        }
    }

    /**
     * Empty hook for subclasses to override.
     */
    protected void onReceiveMapMessage(Message msg) {
    }

    /**
     * 定位错误回调
     */
    @Override
    public void onLocationError(int error) {
    }

    /**
     * 定位状态变化
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
