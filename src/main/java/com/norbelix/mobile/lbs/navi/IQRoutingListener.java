package com.norbelix.mobile.lbs.navi;

/**
 * 路线规划结果监听者
 */
public interface IQRoutingListener {
	void onRoutePlanSuccess(long handle, int planType, QHRouteInfo[] routes);

	void onRoutePlanFail(int planType, int errorCode);

	void onTrafficUpdated();
}
