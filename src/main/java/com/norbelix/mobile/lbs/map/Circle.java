/*
 * Describes a circle overlay: white fill, black stroke of width 0, radius 50, and a centre stored
 * as two doubles rather than a LatLng. The deprecated LatLng accessors convert to and from those
 * doubles, with getCenter making a new LatLng on each call.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Color;

import com.norbelix.mobile.lbs.model.LatLng;

/**   
 * com.norbelix.mobile.lbs.map.Circle.java
 * @description 覆盖物 圆形
 * 
 */
public class Circle extends Overlay{
	private int fillColor=Color.WHITE;
	private int strokeColor=Color.BLACK;
	private int strokeWidth=0;
	private float radius=50;
	private double centerLat;
	private double centerLng;
	@Deprecated
	public LatLng getCenter() {
		return LatLng.make(centerLat, centerLng);
	}
	@Deprecated
	public void setCenter(LatLng center) {
		// Coordinates are copied, so later changes to the passed LatLng do not move the circle.
		this.centerLat=center.latitude;
		this.centerLng=center.longitude;
	}

	public void setCenter(double latitude, double longitude) {
		this.centerLat=latitude;
		this.centerLng=longitude;
	}
	public int getStrokeColor() {
		return strokeColor;
	}
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}
	public int getStrokeWidth() {
		return strokeWidth;
	}
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
	public float getRadius() {
		return radius;
	}
	public void setRadius(float radius) {
		this.radius = radius;
	}
	public int getFillColor() {
		return fillColor;
	}
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
	public double getCenterLat() {
		return centerLat;
	}
	public double getCenterLng() {
		return centerLng;
	}
}
