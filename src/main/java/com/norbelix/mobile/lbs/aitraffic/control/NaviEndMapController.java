/*
 * Shows the end of a trip: origin and destination markers from NaviManager, the travelled route as
 * a blue polyline, and a camera fitted to all of them. onAttachObj places the markers and
 * registers for history-route callbacks, and onHistoryRoute draws the line and stores the bounds.
 * onViewResume reuses those bounds, or rebuilds from the route NaviManager holds. onDetachObj
 * removes every overlay and unregisters. onBeginLayout also has MapUtil record the origin and
 * destination as a car trip.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.Polyline;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.IOUtils;

public class NaviEndMapController extends CommonMapController<com.norbelix.mobile.lbs.map.MapView> implements QHNavi.OnHistoryRouteListener {
    private final String Tag = NaviEndMapController.class.getSimpleName();

    @Override
    protected void onBeginLayout() {
        super.onBeginLayout();
        MapUtil.writeContinueNaviInfoToSdCard(NaviManager.getInstance().getOrigin(),
                NaviManager.getInstance().getDestination(), QHNavi.kTravelByCar);
        if (mainView != null) {
            // The listener only removes itself on the first layout pass. The older method name is
            // used below API 16, where removeOnGlobalLayoutListener is not available.
            mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (null == mainView) {
                        return;
                    }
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
        super.onEndLayout();
    }

    @Override
    protected void onAttachObj() {
        super.onAttachObj();
        NaviManager manager = NaviManager.getInstance();
        manager.registerObserver(QHNavi.OnHistoryRouteListener.class.getName(), this);
        BaseMapManger.WrapperMapView map = BaseMapManger.getInstance().getMap(mMapViewTag);
        SearchResult.PoiInfo origin = manager.getOrigin();
        if (null != origin) {
            mMarkerOrigin = new Marker();
            // PoiInfo keeps latitude in y and longitude in x, so LatLng takes (y, x).
            mMarkerOrigin.setPosition(new LatLng(origin.y, origin.x));
            mMarkerOrigin.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.qidianmarker));
            mMarkerOrigin.setzIndex(72);
            mMarkerOrigin.startMarkerAnimate(300);
            map.addOrUpdateOverlay(mMarkerOrigin);
        }
        SearchResult.PoiInfo dest = manager.getDestination();
        if (null != dest) {
            mMarkerDest = new Marker();
            mMarkerDest.setPosition(new LatLng(dest.y, dest.x));
            mMarkerDest.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.zhongdianmarker));
            mMarkerDest.setzIndex(73);
            mMarkerDest.startMarkerAnimate(300);
            map.addOrUpdateOverlay(mMarkerDest);
        }
    }

    @Override
    protected void onDetachObj() {
        super.onDetachObj();
        NaviManager.getInstance().unregisterObserver(QHNavi.OnHistoryRouteListener.class.getName(), this);
        if (null != mRoutePolyline) {
            mRoutePolyline.remove();
        }
        mRoutePolyline = null;
        if (null != mMarkerOrigin) {
            mMarkerOrigin.remove();
            mMarkerOrigin = null;
        }
        if (null != mMarkerDest) {
            mMarkerDest.remove();
            mMarkerDest = null;
        }
    }

    @Override
    public void onHistoryRoute(QHNavi.QHistoryRoute hRoute) {
        if (hRoute == null) {
            return;
        }
        IOUtils.log(Tag, "onHistoryRoute,avgspeed: " + hRoute.avgSpeed);

        try {
            // Any earlier line is removed first so repeated callbacks never stack routes. On
            // failure the field is left null, which makes onViewResume try to rebuild.
            if (null != mRoutePolyline) {
                mRoutePolyline.remove();
            }
            mRoutePolyline = null;
            mRoutePolyline = new Polyline();
            mRoutePolyline.setPoints(hRoute.polyline);
            mRoutePolyline.setColor(0xff398aff);
            BaseMapManger.getInstance().getMap(mMapViewTag).addOrUpdateOverlay(mRoutePolyline);
        } catch (Exception e) {
            mRoutePolyline = null;
            e.printStackTrace();
        }

        // The bounds cover origin, destination and every route point, so the camera shows the
        // whole trip even where the route misses an endpoint.
        LatLngBounds.Builder bb = new LatLngBounds.Builder();
        SearchResult.PoiInfo origin = NaviManager.getInstance().getOrigin();
        if (origin != null)
            bb.include(new LatLng(origin.y, origin.x));

        SearchResult.PoiInfo dest = NaviManager.getInstance().getDestination();
        if (dest != null)
            bb.include(new LatLng(dest.y, dest.x));

        if (hRoute != null) {
            for (LatLng pt : hRoute.polyline) {
                bb.include(pt);
            }
        }
        mRouteBounds = bb.build();
        // The location icon is restyled before the camera moves to the bounds.
        updateMyLocationStyle();
        BaseMapManger.getInstance().getMap(mMapViewTag).updateMapBound(mRouteBounds);
    }

    @Override
    public void onViewResume() {
        // Both a drawn line and stored bounds are needed to reuse the fit. Otherwise the route is
        // rebuilt from NaviManager, and a null route there makes onHistoryRoute return without
        // drawing.
        if (null != mRoutePolyline && null != mRouteBounds) {
            IOUtils.log(Tag, "onViewResume-updateMapBound ...");
            BaseMapManger.getInstance().getMap(mMapViewTag).updateMapBound(mRouteBounds);
        } else {
            IOUtils.log(Tag, "onViewResume-rebuild ...");
            onHistoryRoute(NaviManager.getInstance().getHistoryRoute());
        }
    }

    @Override
    protected void updateMyLocationStyle() {
        IOUtils.log(Tag, "updateMyLocationStyle ...");
        BaseMapManger.WrapperMapView map = BaseMapManger.getInstance().getMap(mMapViewTag);
        if (map == null) {
            return;
        }
        map.getCurrMapMode();
        MyLocationConfiguration myConf = map.getMyLocation();
        // Replaces the location icon with a round dot and hides the compass and guide arc.
        myConf.setMyLocationImage(BitmapDescriptorFactory.fromAsset("app/dot_round.png"))
                .setShowCompass(false)
                .setShowGuideArc(false);
        map.setMyLocation(myConf, 800);
    }

    /**
     * Markers are created in onAttachObj and the line in onHistoryRoute; onDetachObj removes all
     * three and nulls them. mRouteBounds is not cleared, so onViewResume uses it only while a line
     * also exists.
     */
    private Marker mMarkerOrigin, mMarkerDest;
    private Polyline mRoutePolyline;
    private LatLngBounds mRouteBounds;

}
