/*
 * Keeps one map view in step with navigation: its home and company markers, the my-location marker
 * and its icon style, and the zoom level. On attach it subscribes to NaviManager under both
 * listener interfaces and places markers for the saved home and company. On detach it unsubscribes
 * and removes those markers. Plain location fixes move the my-location marker only outside
 * traffic, lite and professional navigation; navigation fixes move it through
 * onNaviLocationChanged, which may also rescale the map by average speed. mLastUserZoomTime is
 * shared by scaleToDetailed and that automatic scaling, so that a manual scale holds the automatic
 * one off for six seconds.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.os.SystemClock;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.map.BitmapDescriptor;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;

/**
 * 地图控制器
 * 负责动态设置地图的基础属性
 * 包括覆盖物
 * 我的位置样式
 * 等等
 * 
 */
public class TrafficMapController extends CommonMapController<com.norbelix.mobile.lbs.map.MapView> implements NaviManager.GenNaviListener, IQNaviListener {
	private final String Tag = TrafficMapController.class.getSimpleName(); 

	public TrafficMapController() {
	}

	@Override
	protected void onBeginLayout() {
		super.onBeginLayout();
	}

	@Override
	protected void onEndLayout() {
		super.onEndLayout();
	}

	@Override
	protected void onAttachObj() {
		super.onAttachObj();

		// The class implements both listener interfaces, so it registers under both names.
		// onDetachObj removes the same two keys, so any registration added here must be mirrored
		// there.
		NaviManager.getInstance().registerObserver(IQNaviListener.class.getName(), this);
		NaviManager.getInstance().registerObserver(NaviManager.GenNaviListener.class.getName(), this);

		try {
			// Any exception while fetching the map or the saved places is logged and stops the
			// rest of this block, so a marker field can stay null while attach still completes.
			BaseMapManger.WrapperMapView map = BaseMapManger.getInstance().getMap(mMapViewTag);
			SearchHistoryItem h = QLockScreenTrafficManager.getInstance().getHome();
			SearchHistoryItem c = QLockScreenTrafficManager.getInstance().getCompany();
			
			if (h != null) {
				// addMarker takes longitude before latitude.
				mHomeMarker = map.addMarker(h.lon, h.lat, R.drawable.ic_home_icon);
			}
			
			if (c != null) {
				mCompanyMarker = map.addMarker(c.lon, c.lat, R.drawable.ic_office_icon);
			}
		} catch (Exception e) {
			IOUtils.log(Tag, StringUtils.getException(e));
		} 
		
	}

	@Override
	protected void onDetachObj() {
		super.onDetachObj();
		
		NaviManager.getInstance().unregisterObserver(IQNaviListener.class.getName(), this);
		NaviManager.getInstance().unregisterObserver(NaviManager.GenNaviListener.class.getName(), this);		

		// Markers are removed from the map and the fields nulled, so the next attach adds fresh
		// ones instead of stacking duplicates.
		if (mHomeMarker != null) {
		    mHomeMarker.remove();
		    mHomeMarker = null;
		}
		
		if (mCompanyMarker != null) {
		    mCompanyMarker.remove();
		    mCompanyMarker = null;
		}
	}

	@Override
	public void onViewResume() {
		super.onViewResume();
	}

	@Override
	public void onViewPause() {
		super.onViewPause();
	}

	/// 非导航状态下更新我的位置(导航状态下由导航位置更新)
	@Override
	public void onReceiveLocation(QHLocation location) {
		// In these three states onNaviLocationChanged drives the marker, so skipping here keeps
		// two sources from moving it alternately.
		NaviState state = NaviManager.getInstance().getNaviState();

		if (state != NaviState.state_Traffic && state != NaviState.state_LiteNavi
				&& state != NaviState.state_ProfNavi) {
			BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap(mMapViewTag);
			if (mapView != null) {
				mapView.updateMapLocation(location);
			}
		}
	}

	/**
	 * Maps the average speed over the last 10000 ms to zoom 15 down to 10. Speeds above 30 get 5
	 * added before banding: 46 becomes 51 and gives 13 rather than 14, while 28 stays 28 and gives
	 * 15.
	 */
	protected int getZoomLevel() {
		int zoomLevel=15;
		float speed=LocationManager.getInstance().getAvgSpeed(10000);
		speed=speed> 30f?speed+5:speed;//如果速度大于30，则速度增加后再计算地图级别
		if (speed<=30){
			zoomLevel=15;
		}else if (speed<=50){
			zoomLevel=14;
		}else if (speed<=70){
			zoomLevel=13;
		}else if (speed<=90){
			zoomLevel=12;
		}else if (speed<=110){
			zoomLevel=11;
		}else {
			zoomLevel=10;
		}
		IOUtils.log(Tag, String.format("getZoomLeve:%.1f--->%d", speed, zoomLevel));
		return zoomLevel;
	}
	
	@Override
	public void onNaviLocationChanged(QHNaviLocation location) {
		if (location == null) {
			return;
		}

		BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap(mMapViewTag);
		if(mapView!=null){
			/// 用导航位置更新地图上的我的位置
			QHLocation ql = new QHLocation("gps");
			ql.setType(1);
			ql.setLongitude(location.getLon());
			ql.setLatitude(location.getLat());
			ql.setBearing(location.getBearing());
			ql.setSpeed(location.getSpeed());
			mapView.updateMapLocation(ql);
		}

		// The "navi_scale" setting, which defaults to true, turns off only the automatic scaling;
		// the marker update above has already run.
		if (!SettingManager.getInstance().getBoolean("navi_scale", true))
			return;

		/// 6秒内没有缩放且不在全览状态时,按速度自动调整地图级别
		long time = SystemClock.uptimeMillis();
		BaseMapManger.WrapperMapView mapView2 = BaseMapManger.getInstance().getMap(mMapViewTag);
		BaseMapManger.MapState currState = mapView2.getCurrState();
		// mLastUserZoomTime is also stamped after each automatic scale, so with a fix every second
		// the map rescales at most once every six seconds.
		if(time - mLastUserZoomTime > 6000 && currState != BaseMapManger.MapState.state_Tour){
			float zoom = getZoomLevel();
			
			BaseMapManger.getInstance().getMap(mMapViewTag).scaleTo(zoom, 1000);
						
			mLastUserZoomTime = time;
		}
	}
	
	/**
	 * Stamps mLastUserZoomTime so that the speed-based scaling in onNaviLocationChanged holds off
	 * for the next 6000 ms.
	 */
	public void scaleToDetailed(boolean isDetailed) {
		BaseMapManger.getInstance().getMap(mMapViewTag).scaleToDetailed(isDetailed);
		mLastUserZoomTime = SystemClock.uptimeMillis();
	}
	
	@Override
	public void onRouteChange(int mode) {

	}
	
	@Override
	public void onNaviStarted(NaviState state, boolean byUser) {
		
		// Only traffic state switches to north-up 2D; the other navigation states keep the current
		// map state. onNaviChanged applies the same rule.
		if (state == NaviState.state_Traffic)
		{
			BaseMapManger.getInstance().getMap(mMapViewTag).changeMapState_North2D(300);
		}
	}
	
	@Override
	public void onNaviStopped() {
		IOUtils.log(Tag, "onNaviStopped");
	}
	
	@Override
	public void onNaviChanged(NaviState state) {
		IOUtils.log(Tag, "onNaviChanged:"+ state );
		
		if (state==NaviState.state_Traffic)
		{
			BaseMapManger.getInstance().getMap(mMapViewTag).changeMapState_North2D(300);
		}
	};

	/// 根据导航状态和地图模式设置我的位置图标样式
	@Override
	protected void updateMyLocationStyle() {
		IOUtils.log(Tag, "updateMyLocationStyle");
		BaseMapManger.WrapperMapView mapView = BaseMapManger.getInstance().getMap(mMapViewTag);
		if (mapView == null) {
			return;
		}
		// Edits the map's existing configuration in place and pushes it back with setMyLocation.
		// Navigation states use the headup_small asset, other states use dot_round or dot_arrow. A
		// mode other than these three leaves the configuration untouched, but it is still
		// reapplied.
		MyLocationConfiguration.LocationMode mapMode = mapView.getCurrMapMode();
		MyLocationConfiguration myLocationConfig = mapView.getMyLocation();
		NaviState state = NaviManager.getInstance().getNaviState();
		switch (state) {
		case state_Traffic:
		case state_LiteNavi:
		case state_ProfNavi:
			if (mapMode == MyLocationConfiguration.LocationMode.NORMAL) {
				myLocationConfig.setMyLocationImage(BitmapDescriptorFactory.fromAsset("app/headup_small.png"))
						.setShowCompass(false).setShowGuideArc(false);
			} else if (mapMode == MyLocationConfiguration.LocationMode.COMPASS) {
				BitmapDescriptor bmpLocation = BitmapDescriptorFactory.fromAsset("app/headup_small.png");
				BitmapDescriptor bmpCompass = BitmapDescriptorFactory.fromAsset("app/orientation_walk.png");
				myLocationConfig.setLocationMode(MyLocationConfiguration.LocationMode.COMPASS.ordinal())
						.setEnableDirection(true).setMyLocationImage(bmpLocation).setShowCompass(true)
						.setCompassImage(bmpCompass).setShowGuideArc(false);
			} else if (mapMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
				myLocationConfig.setMyLocationImage(BitmapDescriptorFactory.fromAsset("app/headup_small.png"))
						.setShowCompass(false).setShowGuideArc(false);
			}
			break;
		default:
			if (mapMode == MyLocationConfiguration.LocationMode.NORMAL) {
				myLocationConfig.setMyLocationImage(BitmapDescriptorFactory.fromAsset("app/dot_round.png"))
						.setShowCompass(false).setShowGuideArc(false);
			} else if (mapMode == MyLocationConfiguration.LocationMode.COMPASS) {
				BitmapDescriptor bmpLocation = BitmapDescriptorFactory.fromAsset("app/dot_arrow.png");
				BitmapDescriptor bmpCompass = BitmapDescriptorFactory.fromAsset("app/orientation_walk.png");
				myLocationConfig.setLocationMode(MyLocationConfiguration.LocationMode.COMPASS.ordinal())
						.setEnableDirection(true).setMyLocationImage(bmpLocation).setShowCompass(true)
						.setCompassImage(bmpCompass).setShowGuideArc(false);
			} else if (mapMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
				myLocationConfig.setMyLocationImage(BitmapDescriptorFactory.fromAsset("app/dot_arrow.png"))
						.setShowCompass(false).setShowGuideArc(false);
			}
			break;
		}
		mapView.setMyLocation(myLocationConfig, 800);
	}

	@Override
	public void onWayPoint(int order) {

	}

	@Override
	public void onOptionalRouteYawed(final String routeId) {
	}

	@Override
	public void onAvoidJamAuto(final int result) {
	}

	@Override
	public void onDestChanged() {
	}

	@Override
	public void onArrivedDest(final float distanceLeft) {
	}

	@Override
	public void onSwitchOptionalRoute(String routeInfo) {

	}
	
	@Override
	public void onYawed() {

	}

	@Override
	public void onGuideInfoChanged(QHGuideInfo info) {
	}
	
	@Override
	public boolean onPlayText(String text, int level, int index) {
		return false;
	}

	@Override
	public void onRangeSpeedLimit(int speed, int start, int end, int type, double sub_x, double sub_y) {
	}

	/**
	 * Uptime of the last manual or automatic scale. It starts at 0, so the first navigation fix
	 * can scale as soon as uptime passes 6000 ms.
	 */
	protected long mLastUserZoomTime;

	private Marker mHomeMarker;
	private Marker mCompanyMarker;
}
