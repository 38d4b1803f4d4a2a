package com.norbelix.mobile.lbs.utils;

import com.norbelix.mobile.lbs.aitraffic.utils.GeoUtils;

/**
 * 球面距离
 */
public class SpatialDistance {
	/**
	 * 两点间的大圆距离（米），GeoUtils 的 Haversine 公式
	 */
	public static double calLineDistance(double lat1, double lng1, double lat2, double lng2) {
		return GeoUtils.distHaversineRAD(lng1, lat1, lng2, lat2);
	}
}
