/*
 * Stacks a camera background and a CameraMapTextureView in one FrameLayout, the map added last so
 * it draws on top. init must run before anything else: it chooses a MediaPlaySurfaceView in media
 * mode or a live CameraPreviewSurfaceView otherwise, and every other map call is ignored until it
 * has run. Route and segment calls reach the map only in preview mode, screen markers only in
 * media mode. Location and pitch are cached here and pushed to the map as a combined camera move.
 */
package com.norbelix.mobile.lbs.map.camera;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout{

	private CameraPreviewSurfaceView previewSurface;
	private MediaPlaySurfaceView mediaSurface;
	private CameraMapTextureView mapView;
	
	private boolean initialized = false;
	
	private boolean mediaMode = false;
	
	/**
	 * Default pitch; the map's pitch remapping turns -85 into a tilt of 5.
	 */
	private float pitch = -85;
	
	private float bearing = 0.f;
	
	private float zoom = 0.f;
	
	private double longitude = 0.d;
	
	private double latitude = 0.d;
	
	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void init(boolean mediaMode) {
		this.mediaMode = mediaMode;
		if (mediaMode) {
			mediaSurface = new MediaPlaySurfaceView(getContext());
			mapView = new CameraMapTextureView(getContext());
			
			addView(mediaSurface);
			addView(mapView);
		} else {
			previewSurface = new CameraPreviewSurfaceView(getContext());
			mapView = new CameraMapTextureView(getContext());
			
			addView(previewSurface);
			addView(mapView);
		}
		initialized = true;
	}	
	public final void setOnMapLoadListener(CameraMapTextureView.OnMapLoadListener mapLoadListener) {
		if (!initialized)
			return;
		mapView.setOnMapLoadListener(mapLoadListener);
	}
	public final void onResume() {
		if (!initialized)
			return;
		mapView.onResume();
	}
	
	public final void onPause() {
		if (!initialized)
			return;
		mapView.onPause();
	}
	
	public final void onDestroy() {
		if (!initialized)
			return;
		mapView.onDestroy();
	}
	
	public void addRouteLine(long handle, String routeJSONString) {
		if (!initialized)
			return;
		if (!mediaMode)
			mapView.addRouteLine(handle, routeJSONString);
	}
	
	/**
	 * The int positions widen to float, and the map divides them by density.
	 */
	public void addScreenMarker(int startX,int startY,int startZoom,int screenWidth,int screenHeight,float screenRotDegree,
			String markerJSONString, String markerPoiJSONString,float startLng,float startLat,float anchorX, float anchorY) {
		if (!initialized)
			return;
		if (mediaMode)
			mapView.addScreenMarker(startX,startY,startZoom,screenWidth,screenHeight,screenRotDegree,markerJSONString, markerPoiJSONString,startLng,startLat,anchorX,anchorY);
	}
	
	public void setCurSegPos(int segId, double lng, double lat) {
		if (!initialized)
			return;
		if (!mediaMode)
			mapView.setCurSegPos(segId,lng,lat);
	}
	
	public void onReceiveLocation(Location location) {
		longitude = location.getLongitude();
		latitude = location.getLatitude();
		bearing = location.getBearing();
		// Coordinates are cached before this check, and (0, 0) is treated as no fix, so nothing is
		// sent.
		if (longitude == 0.d && latitude == 0.d)
			return;
		if (!initialized)
			return;
		// Location updates animate over 1000 ms, while pitch changes use 100 ms.
		if (!mediaMode) 
			mapView.onLocation(longitude, latitude, pitch, bearing, zoom, 1000);
	}
	
	public void setPitch(float pitch) {
		this.pitch = pitch;
		if (longitude == 0.d && latitude == 0.d)
			return;
		if (!initialized)
			return;
		// Unlike onReceiveLocation, this has no media-mode check, so it moves the map in either
		// mode once a location is cached.
		mapView.onLocation(longitude, latitude, pitch, bearing, zoom, 100);
	}
}
