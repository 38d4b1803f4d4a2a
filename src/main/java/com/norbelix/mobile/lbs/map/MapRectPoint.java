package com.norbelix.mobile.lbs.map;

/**
 * 当前视野的经纬度范围与缩放级别，由引擎填写
 */
public final class MapRectPoint {
	/** MapCtrl.getCameraMapRect 每次都填写并返回这一个对象 */
	static final MapRectPoint instance = new MapRectPoint();

	public double minLon;
	public double maxLon;
	public double minLat;
	public double maxLat;
	public int zoom;

	MapRectPoint() {
	}

	/**
	 * 地图中心在视图中的位置，取值 0~1（0.5 为居中）
	 */
	public static final class MapCameraOffset {
		public float offsetX = 0.5f;
		public float offsetY = 0.5f;
	}
}
