package com.norbelix.mobile.lbs.utils;

/**
 * 球面距离
 */
public class SpatialDistance {
	/** 地球平均半径（米） */
	private static final double EARTH_RADIUS = 6371008.8;

	/**
	 * 两点间的大圆距离（米），Haversine 公式
	 */
	public static double calLineDistance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
