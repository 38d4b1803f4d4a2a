package com.norbelix.mobile.lbs.geocoder;

import java.util.ArrayList;
import java.util.List;

/**
 * 地理编码结果。code 的含义同 RegeocodeResult
 */
public class GeocodeResult {
	public int code = 2;
	private final List<QHAddress> addresses = new ArrayList<QHAddress>();

	public List<QHAddress> getAddresses() {
		return addresses;
	}
}
