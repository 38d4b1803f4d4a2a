/*
 * Plain data holder for a resolved address: coordinates, location and address text, a nearby POI,
 * a result code and an admin code.
 */
package com.norbelix.mobile.lbs.aitraffic.base;

import com.norbelix.mobile.lbs.geocoder.PoiInfo;
import com.norbelix.mobile.lbs.model.LatLng;

/**
 * 地址信息
 */
public class AddressInfo {
	public LatLng latLng;
	public String poi_location;
	public String poi_address;
	public PoiInfo poi_neibour;
	public int code;
	public  String adminCode;
}
