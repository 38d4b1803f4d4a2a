package com.norbelix.mobile.lbs.map;

import android.view.View;

import com.norbelix.mobile.lbs.model.LatLng;

/**
 * 显示在地图某点上的视图，左上角相对该点的屏幕位置偏移 offsetX、offsetY 像素
 */
public class InfoWindow {
	View view;
	LatLng position;
	int offsetX;
	int offsetY;

	public InfoWindow(View view, LatLng position, int offsetX, int offsetY) {
		this.view = view;
		this.position = position;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
}
