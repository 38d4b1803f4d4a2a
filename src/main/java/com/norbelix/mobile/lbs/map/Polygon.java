/*
 * Holds a filled shape's fill colour, stroke colour, stroke width and vertices, with the vertices
 * kept as one flat float array of lng, lat pairs. All three setPoints overloads write that same
 * layout, whatever order their input uses. getBound works out the bounds from the stored vertices
 * rather than going through the map controller the way the base Overlay does.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Color;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

import java.util.List;

/**
 * 用于绘制面
 */
public class Polygon extends Overlay {

	private int fillColor = Color.WHITE;
	private int strokeColor = Color.BLACK;
	private int strokeWidth = 0;
	private float[] points;

	/**
	 * 获取填充颜色
	 * 
	 * @return XRGB
	 */
	public int getFillColor() {
		return fillColor;
	}

	/**
	 * 设置填充颜色
	 * 
	 * @param color
	 *            XRGB
	 */
	public void setFillColor(int color) {
		this.fillColor = color;
	}

	/**
	 * 获取边框颜色
	 * 
	 * @return
	 */
	public int getStrokeColor() {
		return strokeColor;
	}

	/**
	 * 设置边框颜色
	 * 
	 * @param color
	 *            XRGB
	 */
	public void setStrokeColor(int color) {
		this.strokeColor = color;
	}

	/**
	 * 获取边框宽度
	 * 
	 * @return
	 */
	public int getStrokeWidth() {
		return strokeWidth;
	}

	/**
	 * 设置边框宽度
	 * 
	 * @param width
	 *            宽度
	 */
	public void setStrokeWidth(int width) {
		this.strokeWidth = width;
	}

	public float[] getPoints() {
		return points;
	}

	/**
	 * 设置顶点，以[lng, lat, lng, lat]的顺序传入
	 * 
	 * @param points
	 *            float[]
	 */
	public void setPoints(float[] points) {
		this.points = points;

	}

	/**
	 * 设置顶点
	 * 
	 * @param pts
	 *            [lat, lng, lat, lng] double[]
	 */
	public void setPoints(double[] pts) {
		// The double[] input is lat, lng pairs, so each pair is swapped: {30.0, 120.0} becomes
		// {120.0f, 30.0f}. With an odd length, the last value is not copied and its slot stays 0.
		points = new float[pts.length];
		for (int i = 0; i < pts.length / 2; i++) {
			int index = i << 1;
			points[index] = (float) pts[index + 1];
			points[index + 1] = (float) pts[index];
		}
	}

	/**
	 * 设置顶点
	 * 
	 * @param pts
	 *            List<LatLng>
	 */
	public void setPoints(List<LatLng> pts) {
		int count = pts.size();
		// Each vertex takes two floats, so for example 3 points give an array of length 6.
		points = new float[count << 1];
		int index = 0;
		for (LatLng pt : pts) {
			points[index] = (float) pt.longitude;
			points[index + 1] = (float) pt.latitude;
			index += 2;
		}
	}

	@Override
	public LatLngBounds getBound() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		LatLng pt = new LatLng(0.0, 0.0);
		// Requires points to have been set. One LatLng is reused for every vertex, and a trailing
		// odd float is skipped.
		for (int i = 0; i < points.length / 2; i++) {
			int index = i << 1;
			pt.longitude = points[index];
			pt.latitude = points[index + 1];
			builder.include(pt);
		}
		return builder.build();
	}
}
