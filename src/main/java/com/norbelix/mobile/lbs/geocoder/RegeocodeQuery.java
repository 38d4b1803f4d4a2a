package com.norbelix.mobile.lbs.geocoder;

/**
 * 逆地理编码请求
 */
public class RegeocodeQuery {
	double latitude;
	double longitude;
	/** 返回周边兴趣点的个数 */
	int poiNumber = 10;
	/** 坐标系，null 表示服务端默认 */
	String coordType = null;
	/** 是否允许国外结果 */
	boolean global = false;
	String language = "zh";

	public RegeocodeQuery location(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		return this;
	}
}
