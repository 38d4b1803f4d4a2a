package com.norbelix.mobile.lbs.navi;

/**
 * 导航过程状态监听者：匹配位置、引导信息、偏航、到达、途经点与语音播报
 */
public interface IQNaviListener {
	void onNaviLocationChanged(QHNaviLocation location);

	void onGuideInfoChanged(QHGuideInfo guideInfo);

	void onYawed();

	void onArrivedDest(float distance);

	void onWayPoint(int index);

	void onAvoidJamAuto(int reason);

	void onRangeSpeedLimit(int type, int speed, int start, int length, double lon, double lat);

	void onSwitchOptionalRoute(String routeId);

	void onOptionalRouteYawed(String routeId);

	/**
	 * @return false 表示不播报这段文字
	 */
	boolean onPlayText(String text, int promptType, int duration);
}
