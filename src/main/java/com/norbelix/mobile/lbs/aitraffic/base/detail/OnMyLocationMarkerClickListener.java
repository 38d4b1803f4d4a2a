package com.norbelix.mobile.lbs.aitraffic.base.detail;

/**
 * Callback for a click on the my-location marker.
 */
public interface OnMyLocationMarkerClickListener {
	
	void onMyLocationMarkerClick();

}
