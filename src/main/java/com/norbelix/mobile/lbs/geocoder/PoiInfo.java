package com.norbelix.mobile.lbs.geocoder;

/**
 * 逆地理编码返回的周边兴趣点；x 为经度，y 为纬度
 */
public class PoiInfo {
	public String pid;
	public String name;
	public String address;
	public String district;
	public int adminCode;
	public double x;
	public double y;
	/** 到查询点的距离（米） */
	public double distance;
}
