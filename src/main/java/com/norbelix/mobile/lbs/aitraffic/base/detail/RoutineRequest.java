/*
 * Requests a driving route to one destination through the shared NaviManager and reports the
 * route's total distance and time. The constructor registers this object as a routing observer.
 * startDriveRoutine sets the destination and starts planning only when a current location is
 * known. onRoutePlanSuccess ignores plans whose destination differs from this request's. Otherwise
 * it hands a DriveRoutineInfo from the first route to the result listener.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.IQRoutingListener;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.SearchResult;

/**
 * 功能：路径请求 
 */
public class RoutineRequest implements IRoutineRequest, IQRoutingListener {

	private SearchResult.PoiInfo destination;
	private int traMode;
	private OnRoutineResultListener onRoutineResultListener;

	public RoutineRequest(SearchResult.PoiInfo destination, int travelType) {
		super();

		this.destination = destination;
		this.traMode = travelType;
		// This observer is not tied to one plan request, which is why onRoutePlanSuccess filters
		// the results it receives by destination.
		NaviManager.getInstance().registerObserver(IQRoutingListener.class.getName(), this);
	}

	public void startDriveRoutine() {
		// Without a known location no plan is started, so the listener is never called.
		if (LocationManager.getInstance().getLatestLatLng() == null) {
			return;
		}
		LatLng latLngDest = MapUtil.getLatLng(destination);
		NaviManager.getInstance().setDestination(latLngDest, NaviManager.DestType.typeNone);
		NaviManager.getInstance().planRoute();
	}

	@Override
	public void onRoutePlanSuccess(long requestId, int routeCount, QHRouteInfo[] rOutes) {
		SearchResult.PoiInfo spoiinfo = NaviManager.getInstance().getDestination();
		double destLatitude = spoiinfo.y;
		double destLongitude = spoiinfo.x;
		LatLng currentLntLng = new LatLng(destLatitude, destLongitude);
		// Compares NaviManager's current destination, not anything carried by the callback, with
		// the destination this request was built for.
		boolean isSame = MapUtil.isLocEqual(MapUtil.getLatLng(this.destination), currentLntLng);
		if (!isSame) { // 目的地不一致，进行拦截，防止多次请求发出时的适应
			return;
		}
		// Only the first route is used; routeCount is not consulted.
		QHRouteInfo routineInfo = rOutes[0];

		// For any travel mode other than kTravelByCar, no result is delivered.
		if (traMode == QHNavi.kTravelByCar) {// 自驾
			final DriveRoutineInfo driveRoutineInfo = new DriveRoutineInfo();
			driveRoutineInfo.setDist(routineInfo.getTotalDistance());
			driveRoutineInfo.setTime(routineInfo.getTotalTime());
			// 返回结果
			if (getOnRoutineResultListener() != null) {
				getOnRoutineResultListener().onRoutineResult(driveRoutineInfo, this);
			}
		}
	}

	@Override
	public void onRoutePlanFail(int errorType, int errorCode) {
	}

	@Override
	public void onTrafficUpdated() {
	}

	@Override
	public OnRoutineResultListener getOnRoutineResultListener() {
		return onRoutineResultListener;
	}

	@Override
	public void setOnRoutineResultListener(OnRoutineResultListener onRoutineResultListener) {
		this.onRoutineResultListener = onRoutineResultListener;
	}
}
