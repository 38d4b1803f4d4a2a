/*
 * Overlay holding the device location shown on a MapCtrl: position, accuracy radius and heading,
 * plus a display configuration that starts in NORMAL mode.
 */
package com.norbelix.mobile.lbs.map;

final class MyLocationMarker extends Overlay {

	private double latitude;

	private double longitude;

	private float accuracy;

	private float direction;

	public MyLocationConfiguration configuration;

	MyLocationMarker(MapCtrl map){
		// Until the first update, accuracy is 200 and direction is 0, while latitude and longitude
		// stay at 0.0.
		this.accuracy = 200;
		this.direction = 0;
		this.configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL);
		this.mapCtrl = map;
		
	}

	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}

	public float getDirection() {
		return direction;
	}

	public MyLocationMarker setDirection(float direction) {
		this.direction = direction;
		return this;
	}

	/**
	 * Copies all four values at once, overwriting anything set through setLatLng or setDirection.
	 */
	void updateLocation(MyLocationData data) {
		latitude = data.latitude;
		longitude = data.longitude;
		accuracy = data.accuracy;
		direction = data.direction;
	}
	
	/**
	 * Returns this so the call can be chained with setDirection.
	 */
	public MyLocationMarker setLatLng(double lat, double lng) {
		latitude = lat;
		longitude = lng;
		return this;
	}

	public float getAccuracy() {
		return accuracy;
	}
}
