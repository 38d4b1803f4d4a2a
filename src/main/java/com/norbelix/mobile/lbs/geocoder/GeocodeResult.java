package com.norbelix.mobile.lbs.geocoder;

/**
 * 地理编码结果（GeocodeSearch.GeocoderListener 的回调参数）
 */
public class GeocodeResult {
}
