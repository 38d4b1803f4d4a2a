/*
 * Draws and maintains the navigation map layer: route polylines, origin/destination and pass-point
 * markers, a highlighted route segment, and an info window for deleting a pass point. It listens
 * to NaviManager for routing and guidance events and to the map for marker and overlay clicks,
 * registering in onAttachObj and unregistering and clearing everything in onDetachObj. Planned
 * routes are kept as RouteLine overlays keyed by route id, with mActiveRouteId naming the one
 * drawn active. Each navigation fix moves the location icon, refits the view to the
 * remaining-route bound, and advances the active line's current segment. Guide updates pick a zoom
 * level from distance to the next guide point and recent speed.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.os.Build;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.fragment.RoutineResultFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.map.BitmapDescriptor;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.InfoWindow;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.Overlay;
import com.norbelix.mobile.lbs.map.Polyline;
import com.norbelix.mobile.lbs.map.RouteLine;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.IQRoutingListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHRouteBound;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.NetworkUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;
import com.qihoo.wallet.plugin.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import com.norbelix.mobile.lbs.navi.QHNavi;

/**
 * 导航地图控制器
 */
public class NaviMapController extends TrafficMapController implements MapCtrl.OnMarkerClickListener, MapCtrl.OnOverlayClickListener, IQRoutingListener {

    /**
     * Distance thresholds in metres used by getZoomLevel against the distance to the next guide
     * point: within kZoomDistNear always zoom 17, within kZoomDistNormal depends on the guide
     * image, and kZoomDistHighway applies only to interchange and junction guide types.
     */
    protected static final int kZoomDistNear = 120 /* m */;
    protected static final int kZoomDistNormal = 200 /* m */;
    protected static final int kZoomDistHighway = 600 /* m */;

    private final String Tag = NaviMapController.class.getSimpleName();

    /**
     * Route overlays currently on the map, keyed by route id; addRoutineLines rebuilds it for each
     * plan and removeRoutineLines empties it.
     */
    private ConcurrentHashMap<String, RouteLine> mRouteOverlay = new ConcurrentHashMap<String, RouteLine>();
    /**
     * An empty string means no route is active, so lookups with it find no overlay.
     */
    private String mActiveRouteId = "";                                 // 当前选中(active)的route
    /**
     * Envelope of the whole planned route; rebuilt on each successful plan and cleared to null in
     * removeRoutineLines.
     */
    private LatLngBounds mFullRouteBound;                               // 全程路线

    private Marker mMarkerOrigin;                                       // 起点
    private Marker mMarkerDest;                                         // 目的地
    /**
     * Envelope of the route still ahead; reset to the full bound on a new plan, then narrowed from
     * the forward bound on each navigation fix and used to fit the map view.
     */
    private LatLngBounds mRestRouteBound;                               // 剩余路线
    /**
     * The one highlighted segment polyline drawn by displayRoutineSegment, or null when none is
     * shown.
     */
    private Polyline highFenDuan;//选中的分断
    /**
     * Pass-point markers now on the map, kept so they can be removed together and matched against
     * clicked markers.
     */
    public ArrayList<Marker> passPointMarkers = new ArrayList();            //存放所有途经点



    /**
     * Numbered pass-point icons, indexed by a pass point's position in NaviManager's list when
     * there is more than one point.
     */
    private int[] passPointsArray = new int[]{R.drawable.pass_point_1,
            R.drawable.pass_point_2,
            R.drawable.pass_point_3,

    };

    @Override
    protected void onBeginLayout() {
        // Adds a global layout listener that detaches itself on its first callback and does
        // nothing else.
        super.onBeginLayout();

        if (mainView != null) {
            mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (mainView == null)
                        return;

                    // The listener removal method was renamed at API 16, so older devices need the
                    // deprecated name.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                        mainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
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

        IOUtils.log(Tag, "onAttachObj");

        // The controller registers itself under three NaviManager listener kinds and two map click
        // kinds for the map named by mMapViewTag; onDetachObj removes the same five registrations.
        NaviManager mng = NaviManager.getInstance();
        mng.registerObserver(IQRoutingListener.class.getName(), this);
        mng.registerObserver(IQNaviListener.class.getName(), this);
        mng.registerObserver(NaviManager.GenNaviListener.class.getName(), this);

        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnOverlayClickListener.class.getName(), this);
        BaseMapManger.getInstance().registerObserver(mMapViewTag, MapCtrl.OnMarkerClickListener.class.getName(), this);

        BaseMapManger.getInstance().getMap(mMapViewTag);

        // Draws the origin and destination markers for any endpoints NaviManager already holds.
        resetStartEndMarker();
    }

    @Override
    protected void onDetachObj() {
        // Teardown order: stop receiving callbacks first, then remove route lines, clear the
        // manager's route and drop all markers, so no event can redraw an overlay after it is
        // removed.
        super.onDetachObj();

        IOUtils.log(Tag, "onDetachObj");

        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnOverlayClickListener.class.getName(), this);
        BaseMapManger.getInstance().unregisterObserver(mMapViewTag, MapCtrl.OnMarkerClickListener.class.getName(), this);

        NaviManager mng = NaviManager.getInstance();
        mng.unregisterObserver(IQRoutingListener.class.getName(), this);
        mng.unregisterObserver(IQNaviListener.class.getName(), this);
        mng.unregisterObserver(NaviManager.GenNaviListener.class.getName(), this);

        // 删除路线覆盖物
        removeRoutineLines();

        NaviManager.getInstance().clearRoute();

        if (mMarkerOrigin != null) {
            mMarkerOrigin.remove();
            mMarkerOrigin = null;
        }
        if (mMarkerDest != null) {
            mMarkerDest.remove();
            mMarkerDest = null;
        }

        hideAllPassPointsMarkers();
    }

    @Override
    public void onSwitchOptionalRoute(String strRouteId) {
        IOUtils.log(Tag, "onSwitchOptionalRoute: " + strRouteId);
        selectRoute(strRouteId);
    }

    @Override
    public void onOptionalRouteYawed(String strRouteId) {
        if (StringUtils.isEmpty(strRouteId))
            return;

        IOUtils.log(Tag, "onOptionalRouteYawed: " + strRouteId);
        RouteLine overlay = mRouteOverlay.get(strRouteId);//获取偏航路线
        if (null != overlay) {
            overlay.remove();//地图上清除偏航路线
            mRouteOverlay.remove(strRouteId);//移除路线
        }

        if (strRouteId.equalsIgnoreCase(mActiveRouteId)) {
            mActiveRouteId = "";
        }
    }

    @Override
    public void onNaviLocationChanged(QHNaviLocation naviLoc) {
        if (null == naviLoc) {
            return;
        }

        BaseMapManger.WrapperMapView map = BaseMapManger.getInstance().getMap(mMapViewTag);
        if (null != map) {
            // 导航定位更新
            QHLocation loc = new QHLocation("gps");
            loc.setType(1);
            loc.setLongitude(naviLoc.getLon());
            loc.setLatitude(naviLoc.getLat());
            loc.setBearing(naviLoc.getBearing());
            loc.setSpeed(naviLoc.getSpeed());

            map.updateMapLocation(loc);
        }

        // 剩余路线范围
        QHRouteBound forwardBound = NaviManager.getInstance().getForwardRouteBound();
        // The existing bound object is updated in place when present; LatLngBounds keeps latitude
        // in Y and longitude in X.
        if ((null != forwardBound) && !forwardBound.isEmpty()) {
            if (null == mRestRouteBound) {
                mRestRouteBound = new LatLngBounds(
                        forwardBound.getMaxLat(), forwardBound.getMaxLon(), forwardBound.getMinLat(), forwardBound.getMinLon());
            } else {
                mRestRouteBound.maxY = forwardBound.getMaxLat();
                mRestRouteBound.maxX = forwardBound.getMaxLon();
                mRestRouteBound.minY = forwardBound.getMinLat();
                mRestRouteBound.minX = forwardBound.getMinLon();
            }
        }

        // If no forward bound has ever arrived and no plan set one, the view is not refitted and
        // only a log line is written.
        if (null != map && null != mRestRouteBound) {
            map.updateMapBound(mRestRouteBound);
        } else {
            IOUtils.log(Tag, "--------- updateMapBound: *NULL");
        }

        // 更新RouteLine当前段，以便调整动地图段颜色显示(active or inactive)
        RouteLine overlay = mRouteOverlay.get(mActiveRouteId);
        // Only an overlay still marked active is advanced; after selectRoute demotes a line, it
        // stops following the matched segment.
        if (null != map && null != overlay && overlay.isActive()) {
            overlay.setCurSegPos(naviLoc.getMatchedSeg());

            map.addOrUpdateOverlay(overlay);
        }
    }

    /**
     * Chooses a zoom level from the distance to the next guide point, its guide type, whether a
     * guide image exists, and the average speed over the last 10 seconds. Example: 500 m ahead on
     * an ordinary guide at 40 average becomes 45 after the bump, which falls in the 50 bucket and
     * gives 16; at 30 exactly there is no bump and the result is 17.
     */
    protected int getZoomLevel(QHGuideInfo guideInfo) {
        int nZoom = 16;

        int nDistToGuide = guideInfo.getCrossDist();//返回到下一个诱导点的距离
        int nGuideType = guideInfo.getGuideType();
        boolean bImgExist = guideInfo.hasGuideImg();

        float avgSpeed = LocationManager.getInstance().getAvgSpeed(10*1000);
        // Speeds above 30 are raised by 5 before bucketing, so 31 to 45 land in the 50 bucket and
        // 66 to 85 in the 90 bucket.
        if( avgSpeed > 30 )
            avgSpeed += 5;

        if (nDistToGuide <= kZoomDistNear) {
            // 接近引导点
            nZoom = 17;
        } else if (nDistToGuide <= kZoomDistNormal) {
            // 进入图标范围
            nZoom = bImgExist ? 16 : 17;
        } else if ((nDistToGuide <= kZoomDistHighway)
                && ((nGuideType == QHNavi.kGuideIC) || (nGuideType == QHNavi.kGuideJCT))) {
            // 高速口设置的金字塔级别
            nZoom = bImgExist ? 16 : 17;
        } else {
            if (avgSpeed <= 30)
                nZoom = 17;
            else if (avgSpeed <= 50)
                nZoom = 16;
            else if (avgSpeed <= 70)
                nZoom = 15;
            else if (avgSpeed <= 90)
                nZoom = 14;
            else if (avgSpeed <= 110)
                nZoom = 13;
            else
                nZoom = 12;
        }

        return nZoom;
    }

    @Override
    public void onGuideInfoChanged(QHGuideInfo guideInfo) {
        BaseMapManger.WrapperMapView map = BaseMapManger.getInstance().getMap(mMapViewTag);

        // Auto-scaling is on unless the navi_scale setting is false.
        if (SettingManager.getInstance().getBoolean("navi_scale", true)) {
            long nCurrTime = SystemClock.uptimeMillis();

            MyLocationConfiguration.LocationMode locMode = map.getCurrMapMode();
            // Rescales only when more than 6 seconds have passed since the last zoom and the map
            // is not in NORMAL location mode; storing the time below also limits automatic
            // rescaling to once per 6 seconds.
            if ((nCurrTime - mLastUserZoomTime) > 6000L
                    && locMode != MyLocationConfiguration.LocationMode.NORMAL) {
                // 地图级别按照下一个诱导点的距离调整
                map.scaleTo(getZoomLevel(guideInfo), 1000);

                mLastUserZoomTime = nCurrTime;
            }
        }
    }

    @Override
    public void onReceiveLocation(QHLocation loc) {
    }

    @Override
    public void onRoutePlanSuccess(long id, int nFirstIndex, QHRouteInfo[] infos) {
        IOUtils.log(Tag, "------ onRoutePlanSuccess:");

        // 添加路线覆盖物
        addRoutineLines(id, nFirstIndex, infos);


        // 计算全程路线范围
        QHRouteBound bound = NaviManager.getInstance().getRouteBound();
        if ((null != bound) && !bound.isEmpty()) {
            if (null == mFullRouteBound) {
                mFullRouteBound = new LatLngBounds(
                        bound.getMaxLat(), bound.getMaxLon(), bound.getMinLat(), bound.getMinLon());
            } else {
                mFullRouteBound.maxY = bound.getMaxLat();
                mFullRouteBound.maxX = bound.getMaxLon();
                mFullRouteBound.minY = bound.getMinLat();
                mFullRouteBound.minX = bound.getMinLon();
            }

            // A new plan resets the remaining-route bound to the full route's extent.
            if (null == mRestRouteBound) {
                mRestRouteBound = mFullRouteBound.clone();
            } else {
                mRestRouteBound.maxY = bound.getMaxLat();
                mRestRouteBound.maxX = bound.getMaxLon();
                mRestRouteBound.minY = bound.getMinLat();
                mRestRouteBound.minX = bound.getMinLon();
            }
        }

        // 地图居中
        if (null != mRestRouteBound) {
            IOUtils.log(Tag, "--------- restBound:" + String.format("%.5f,%.5f,%.5f,%.5f", mRestRouteBound.minX, mRestRouteBound.minY, mRestRouteBound.maxX, mRestRouteBound.maxY));

            // The format prints minX, minY, maxX, maxY, that is longitude and latitude of the
            // lower corner then of the upper corner.
            BaseMapManger.getInstance().getMap(mMapViewTag).updateMapBound(mRestRouteBound);
        } else {
            IOUtils.log(Tag, "--------- updateMapBound: *NULL");
        }

        //设置 途经点
        resetPassPointsMarker();


        resetStartEndMarker();
    }

    @Override
    public void onRoutePlanFail(int nRequestId, int nError) {
        IOUtils.log(Tag, "route plan fail !!! ");
    }

    /**
     * 添加route覆盖物
     */
    protected synchronized void addRoutineLines(long id, int nFirstIndex, QHRouteInfo[] infos) {



        // 先全部删掉
        if (mRouteOverlay != null) {
            // Each old line is removed from the map before the map is cleared, otherwise its
            // overlay would stay drawn with nothing tracking it.
            for (ConcurrentHashMap.Entry<String, RouteLine> entry : mRouteOverlay.entrySet()) {
                RouteLine loader = entry.getValue();
                if (null != loader) {
                    loader.remove();
                }
            }
            mRouteOverlay.clear();
        } else
            mRouteOverlay = new ConcurrentHashMap<String, RouteLine>();

        int n = infos.length;

        //分段信息路线覆盖物层
        for (int i = n - 1; i >= 0; i--)
        {
            QHRouteInfo jrRoutePlan = infos[i];
            QHRouteBound bound = NaviManager.getInstance().getRouteBound(i);

            // A route is skipped when it has no bound, or when both its minimum longitude and
            // latitude truncate to 0, such as an empty bound.
            if (bound != null
                    && ((int) bound.getMinLon() != 0 || (int) bound.getMinLat() != 0)) {
                RouteLine rlOverlay = new RouteLine(id,
                        jrRoutePlan.getRouteId());
                // The bound is passed as left, top, right, bottom: minimum longitude, maximum
                // latitude, maximum longitude, minimum latitude.
                rlOverlay.setBound(bound.getMinLon(), bound.getMaxLat(),
                        bound.getMaxLon(), bound.getMinLat());

                rlOverlay.setShowLabel(true);
                rlOverlay.setShowGuideArrow(true);

                if (0 == i) {
                    rlOverlay.setActive(true);

                    mActiveRouteId = jrRoutePlan.getRouteId();
                } else {
                    rlOverlay.setActive(false);
                }

                // addOrUpdateOverlay both adds a new overlay and redraws an existing one after its
                // style changes.
                BaseMapManger.getInstance().getMap(mMapViewTag).addOrUpdateOverlay(rlOverlay);

                mRouteOverlay.put(jrRoutePlan.getRouteId(), rlOverlay);
                IOUtils.log(Tag, "addRoutineLines :" + jrRoutePlan.getRouteId() + "," + jrRoutePlan.getTotalTime());
            }
        }
    }

    /**
     * 删除route覆盖物
     */
    protected synchronized void removeRoutineLines() {
        // Also resets the active id and both bounds so the next plan starts fresh.
        if (mRouteOverlay == null) {
            IOUtils.log(Tag, "removeRoutineLines ** FAIL **");
            return;
        }

        IOUtils.log(Tag, "removeRoutineLines,num: " + mRouteOverlay.size());

        for (ConcurrentHashMap.Entry<String, RouteLine> entry : mRouteOverlay.entrySet()) {
            RouteLine loader = entry.getValue();
            if (null != loader) {
                loader.remove();
            }
        }

        mRouteOverlay.clear();

        mActiveRouteId = "";
        mFullRouteBound = null;
        mRestRouteBound = null;
    }

    @Override
    public boolean onOverlayClick(List<Overlay> overlays) {
        if (null == overlays || 0 == overlays.size())
            return true;
        Overlay overlay = overlays.get(0);
        if (overlay != null && overlay instanceof RouteLine) {//点击路线
            String routeId = ((RouteLine) overlay).getRouteID();
            NaviManager.getInstance().switchRoute(routeId, true);
        }
        return true;
    }

    /**
     * Demotes the previously active line to the inactive style without labels or guide arrows,
     * then promotes routeID to the active style. If routeID has no overlay, the old line stays
     * demoted and mActiveRouteId keeps its old value.
     */
    private void selectRoute(String routeID) {
        IOUtils.log(Tag, "onOverlayClick,num: " + mRouteOverlay.size());

        BaseMapManger.WrapperMapView sharedMap = BaseMapManger.getInstance().getMap(mMapViewTag);

        // 设置之前的为灰色
        RouteLine overlay = mRouteOverlay.get(mActiveRouteId);//之前的路线
        if (overlay != null) {
            overlay.setActive(false);//非现在导航的路线设为inactive
            overlay.setShowLabel(false);
            overlay.setShowGuideArrow(false);
            sharedMap.addOrUpdateOverlay(overlay);
        }

        // 设置新选择的路线颜色
        overlay = mRouteOverlay.get(routeID);//要切换的路线
        if (overlay != null) {
            overlay.setActive(true);//切换路线设为active
            overlay.setShowLabel(true);
            overlay.setShowGuideArrow(true);

            sharedMap.addOrUpdateOverlay(overlay);//刷新

            mActiveRouteId = routeID;
        }
    }

    @Override
    public void onNaviStarted(NaviState state, boolean bEmu) {
    }

    @Override
    public void onNaviChanged(NaviState state) {
        IOUtils.log(Tag, "onNaviChanged:" + state);
    }

    @Override
    public void onNaviStopped() {
        IOUtils.log(Tag, "onNaviStopped");
    }

    @Override
    public void onDestChanged() {
        //重设起终点标记
        resetStartEndMarker();
    }


    @Override
    public void onRouteChange(int index) {
        //选定：切换路线覆盖物
        QHRouteInfo[] mRouteInfos = NaviManager.getInstance().getPlanedRoutes();
        if (null != mRouteInfos) {
            selectRoute(mRouteInfos[index].getRouteId());

            //选定：修改当前路线
            NaviManager.getInstance().switchRoute(mRouteInfos[index].getRouteId(), true);
        }
    }

    @Override
    public void onTrafficUpdated() {
    }

    /**
     * 地图定位风格(导航时)
     */
    @Override
    protected void updateMyLocationStyle() {
        BaseMapManger.WrapperMapView map = BaseMapManger.getInstance().getMap(mMapViewTag);
        if (null == map)
            return;

        MyLocationConfiguration.LocationMode mode = map.getCurrMapMode();
        BaseMapManger.MapState state = map.getCurrState();

        IOUtils.log(Tag, "updateMyLocationStyle:" + mode + "," + state);

        MyLocationConfiguration config = map.getMyLocation();
        if (mode == MyLocationConfiguration.LocationMode.NORMAL) {
            if (map.is3D() && (state != BaseMapManger.MapState.state_Bound)) {
                BitmapDescriptor ic = BitmapDescriptorFactory.fromAsset("app/headup.png");
                BitmapDescriptor ic2 = BitmapDescriptorFactory.fromAsset("app/orientation_all.png");
                config.setMyLocationImage(ic)
                        .setEnableDirection(true)
                        .setShowCompass(true)
                        .setCompassImage(ic2)
                        .setShowGuideArc(false);
            } else {
                BitmapDescriptor ic = BitmapDescriptorFactory.fromAsset("app/headup_small.png");
                config.setMyLocationImage(ic).setShowCompass(false).setShowGuideArc(false);
            }
        } else if (mode == MyLocationConfiguration.LocationMode.COMPASS) {
            BitmapDescriptor ic = BitmapDescriptorFactory.fromAsset("app/headup.png");
            BitmapDescriptor ic2 = BitmapDescriptorFactory.fromAsset("app/orientation_all.png");
            config.setMyLocationImage(ic).setEnableDirection(true).setShowCompass(true).setCompassImage(ic2).setShowGuideArc(false);
        } else if (mode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            BitmapDescriptor ic = BitmapDescriptorFactory.fromAsset("app/headup_small.png");
            config.setMyLocationImage(ic).setShowCompass(false).setShowGuideArc(false);
        }

        //设置MyLocation
        map.setMyLocation(config, 800);
    }

    /**
     * Removes any existing origin and destination markers and recreates them from NaviManager's
     * current endpoints, so repeated calls never stack markers. PoiInfo y is passed as latitude
     * and x as longitude; the destination sits one z-index above the origin.
     */
    private void resetStartEndMarker() {

        // 重置起点
        SearchResult.PoiInfo naviOrigin = NaviManager.getInstance().getOrigin();
        if (mMarkerOrigin != null) {
            mMarkerOrigin.remove();
            mMarkerOrigin = null;
        }
        if (null != naviOrigin) {
            mMarkerOrigin = new Marker();
            mMarkerOrigin.setPosition(naviOrigin.y, naviOrigin.x);
            mMarkerOrigin.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.qidianmarker));
            mMarkerOrigin.setzIndex(72);
            mMarkerOrigin.startMarkerAnimate(300L);


            BaseMapManger.getInstance().getMapCtrl().addOrUpdateOverlay(mMarkerOrigin);

        }

        // 重设终点
        if (mMarkerDest != null) {
            mMarkerDest.remove();
            mMarkerDest = null;
        }
        SearchResult.PoiInfo naviDest = NaviManager.getInstance().getDestination();
        if (null != naviDest) {
            mMarkerDest = new Marker();
            mMarkerDest.setPosition(naviDest.y, naviDest.x);
            mMarkerDest.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.zhongdianmarker));
            mMarkerDest.setzIndex(73);
            mMarkerDest.startMarkerAnimate(300L);

            BaseMapManger.getInstance().getMapCtrl().addOrUpdateOverlay(mMarkerDest);
        }
    }


    /**
     * @Description: 途经点
     */
    private void resetPassPointsMarker() {
        IOUtils.log(Tag, "resetPassPointsMarker");
        try {
            // 先清除所有途经点
            hideAllPassPointsMarkers();
            if (NaviManager.getInstance().getPassPointsList().size() < 1)
                return;

            if (NaviManager.getInstance().getPassPointsList().size() == 1) {
                setOnePassPointMarker();
            } else {
                for (int i = 0; i < NaviManager.getInstance().getPassPointsList().size(); i++) {
                    // 途经点marker 设置
                    Marker mPassPointIcon = new Marker();
                    LatLng latlng = NaviManager.getInstance().getPassPointsList().get(i);
                    mPassPointIcon.setPosition(latlng.latitude, latlng.longitude);
                    mPassPointIcon.setIcon(BitmapDescriptorFactory.fromResource(passPointsArray[i]));
                    mPassPointIcon.setObject(NaviManager.getInstance().getPointsNameList().get(i));
                    addOrUpdateOverlay(mPassPointIcon);

                    passPointMarkers.add(mPassPointIcon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes each marker from the map before clearing the list, so the list never loses track of
     * a drawn marker.
     */
    public void hideAllPassPointsMarkers() {

        if (passPointMarkers != null) {
            for (Marker marker : passPointMarkers) {
                marker.remove();
            }
        }
        passPointMarkers.clear();
    }

    /**
     * @Description: 只有一个途经点
     */
    private void setOnePassPointMarker() {
        IOUtils.log(Tag, "setOnePassPointMarker");
        hideAllPassPointsMarkers();

        LatLng latlng = NaviManager.getInstance().getPassPointsList().get(0);

        Marker mPassPointIcon = new Marker();

        mPassPointIcon.setObject(NaviManager.getInstance().getPointsNameList().get(0));

        mPassPointIcon.setPosition(latlng.latitude, latlng.longitude);
        mPassPointIcon.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pass_point_icon));
        passPointMarkers.add(mPassPointIcon);
        addOrUpdateOverlay(mPassPointIcon);

    }

    private void addOrUpdateOverlay(Marker mPassPointIcon) {
        BaseMapManger.getInstance().getMap(mMapViewTag).addOrUpdateOverlay(mPassPointIcon);
    }

    //具体的 infowindow 显示

    public void hideInfowindow() {
        BaseMapManger.getInstance().getMapCtrl().hideInfoWindow();
    }

    /**
     * Builds an info window for a pass point with its title and a delete action, then opens it
     * offset 125 by 70 dp up and left of the point, switches to NORMAL location mode, and centres
     * at zoom 16 over 300. NORMAL mode also stops onGuideInfoChanged from rescaling the map
     * meanwhile.
     */
    public void showDelPassPointInfoWindow(final LatLng latLng, String title) {
        IOUtils.log(Tag, "showDelPassPointInfoWindow");

        LayoutInflater inflater = LayoutInflater.from(mHostFragment.getActivity());
        View markerView = inflater.inflate(R.layout.infowindow_pass_points_del, new LinearLayout(mHostFragment.getActivity()), false);

        TextView tvTitle = (TextView) markerView.findViewById(R.id.tv_setting);
        tvTitle.setText(title);
        View ll_all = markerView.findViewById(R.id.ll_infowindow);
        // An empty click handler on the whole window keeps taps on it from doing anything.
        ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        TextView tv_del = markerView.findViewById(R.id.tv_del_pass_pionts);

        tv_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Deletion needs the network because the route is replanned afterwards; without it
                // only a toast is shown and nothing changes.
                if (!NetworkUtils.isNetworkAvailable(mHostFragment.getContext())) {
                    ToastUtils.show(mHostFragment.getContext(), mHostFragment.getContext().getString(R.string.network_failure));
                    return;
                }
                NaviManager.getInstance().delPassPoints(latLng);
                resetPassPointsMarker();
                hideInfowindow();
                // Replanning works only when the host fragment is a RoutineResultFragment;
                // otherwise the cast fails and the exception is printed.
                try {
                    ((RoutineResultFragment) mHostFragment).startPlanRoute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        int x = -DisplayUtils.toPixel(125);
        int y = -DisplayUtils.toPixel(70);
        InfoWindow infowindow = new InfoWindow(markerView, latLng, x, y);
        BaseMapManger.getInstance().getMapCtrl().showInfoWindow(infowindow);
        BaseMapManger.getInstance().getMapCtrl().setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL, 0);
        BaseMapManger.getInstance().getMapCtrl().moveTo(latLng.longitude, latLng.latitude, 300);
        BaseMapManger.getInstance().getMapCtrl().scaleTo(16, 300);

    }


    /**
     * @param marker 被点击的标记
     * @Description: 点击途经点时显示删除途经点的 infowindow
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        // 先全部隐藏
        hideInfowindow();
        IOUtils.log(Tag, "onMarkerClick");

        if (passPointMarkers != null) {
            for (int i = 0; i < passPointMarkers.size(); i++) {
                Marker markerPassPoint = passPointMarkers.get(i);
                if (markerPassPoint.getPosition().latitude == marker.getPosition().latitude && markerPassPoint.getPosition().longitude == marker.getPosition().longitude) {
                    String title = (String) markerPassPoint.getObject();
                    showDelPassPointInfoWindow(markerPassPoint.getPosition(), title);

                }
            }
        }


        return false;
    }


    /**
     * @Description: 移动地图到指定点并清除分段高亮。
     */

    public void mapLocateTo(LatLng loc) {

        // Removes any highlighted segment, then moves the map to loc with no animation and rotates
        // to 0.
        MapCtrl map = BaseMapManger.getInstance().getMapCtrl(mMapViewTag);
        if (map == null)
            return;

        if (highFenDuan != null) {
            highFenDuan.remove();
            highFenDuan = null;
        }

        map.moveTo(loc.longitude, loc.latitude, 0);
        map.rotateTo(0, 0);
    }


    /**
     * 根据点集合，设置地图中心（安全区）
     */
    public void displayRoutineSegment(List<LatLng> points, boolean bShowHighlight) {

        displayRoutineSegment(points, bShowHighlight, true);
    }

    /**
     * Fits the map to the points' bound, enlarged by paddingScale's four fractions, and optionally
     * draws them as the highlighted segment. The previous highlight is always removed first, so at
     * most one is drawn; with bShowHighlight false the map is left without a highlight.
     */
    public void displayRoutineSegment(List<LatLng> points, boolean bShowHighlight, boolean bReCenter) {
        MapCtrl map = BaseMapManger.getInstance().getMapCtrl(mMapViewTag);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng geo : points) {
            builder.include(geo);
        }

        if (bReCenter) {
            LatLngBounds safeBound = builder.build();
            safeBound.paddingScale(0.2, 0.2, 0.3, 0.5);

            map.moveToBound(safeBound, 0);
        }

        if (highFenDuan != null)
            highFenDuan.remove();

        if (bShowHighlight) {

            highFenDuan = new Polyline();
            highFenDuan.setPoints(points);
            // Opaque purple in ARGB; z-index 63 is below the 72 and 73 used for the endpoint
            // markers.
            highFenDuan.setColor(0xFF8433D7);
            highFenDuan.setzIndex(63);
            highFenDuan.setVisible(true);
            map.addOrUpdateOverlay(highFenDuan);

        }
    }

    /**
     * Removes the highlight from the map; the field keeps the polyline reference.
     */
    public void removeFenduanHighlight() {
        if (highFenDuan != null)
            highFenDuan.remove();
    }

}
