package com.norbelix.mobile.lbs.map;

import android.graphics.Point;

import com.norbelix.mobile.lbs.model.LatLng;

/**
 * 屏幕坐标与经纬度之间的换算
 */
public final class Projection {
	private final MapCtrl mapCtrl;

	Projection(MapCtrl mapCtrl) {
		this.mapCtrl = mapCtrl;
	}

	public Point toScreenLocation(LatLng latLng) {
		Point point = new Point();
		MapJNI.worldToScreen(mapCtrl.mapHandle, latLng.longitude, latLng.latitude, point);
		return point;
	}

	public LatLng fromScreenLocation(Point point) {
		return MapJNI.screenToWorld(mapCtrl.mapHandle, point.x, point.y);
	}
}
