package com.norbelix.mobile.lbs.location;

/**
 * 坐标系转换：WGS84 与国测局坐标（GCJ02）互转。中国境外的点两种坐标相同
 */
public class CoordConverter {

	public enum CoordType {
		WGS84, GCJ02
	}

	public static class LatLng {
		public double latitude;
		public double longitude;

		public LatLng(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	private CoordType from = CoordType.WGS84;
	private CoordType to = CoordType.GCJ02;
	private LatLng coord;

	public CoordConverter from(CoordType type) {
		this.from = type;
		return this;
	}

	public CoordConverter setCoordType(CoordType type) {
		this.to = type;
		return this;
	}

	public CoordConverter coord(LatLng coord) {
		this.coord = coord;
		return this;
	}

	/**
	 * @return 转换后的坐标（新对象），没有设置坐标时为 null
	 */
	public LatLng convert() {
		if (coord == null)
			return null;
		if (from == to)
			return new LatLng(coord.latitude, coord.longitude);
		if (from == CoordType.WGS84)
			return wgs84ToGcj02(coord.latitude, coord.longitude);
		// GCJ02 -> WGS84：用正向偏移反推，逐次逼近
		double lat = coord.latitude, lng = coord.longitude;
		for (int i = 0; i < 3; i++) {
			LatLng g = wgs84ToGcj02(lat, lng);
			lat += coord.latitude - g.latitude;
			lng += coord.longitude - g.longitude;
		}
		return new LatLng(lat, lng);
	}

	static boolean outOfChina(double lat, double lng) {
		return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	static LatLng wgs84ToGcj02(double lat, double lng) {
		if (outOfChina(lat, lng))
			return new LatLng(lat, lng);
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new LatLng(lat + dLat, lng + dLng);
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
