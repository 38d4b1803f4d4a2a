package com.norbelix.mobile.lbs.location;

/**
 * 系统 GPS 结果的坐标处理：丢弃无效坐标，把 WGS84 换算为 GCJ02（在原对象上修改）
 */
final class CoordFilter {
	private CoordFilter() {
	}

	/**
	 * @return false 表示坐标无效，应丢弃
	 */
	static boolean accept(QHLocation location) {
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180 || (lat == 0 && lng == 0))
			return false;
		CoordConverter.LatLng gcj = CoordConverter.wgs84ToGcj02(lat, lng);
		location.setLatitude(gcj.latitude);
		location.setLongitude(gcj.longitude);
		location.setCoorType("GCJ02");
		return true;
	}
}
