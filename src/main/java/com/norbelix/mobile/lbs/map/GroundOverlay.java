package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

/**
 * 贴在地面上的图片覆盖物：以 position 为锚点，宽高为像素（未给出时由 bounds 换算）
 */
public final class GroundOverlay extends Overlay {
	private BitmapDescriptor image;
	private LatLng position;
	private LatLngBounds bounds;
	private int width;
	private int height;
	private float transparency;
	private float anchorX = 0.5f;
	private float anchorY = 0.5f;
	boolean imageChanged = true;

	public BitmapDescriptor getImage() {
		return image;
	}

	public LatLng getPosition() {
		return position;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public float getTransparency() {
		return transparency;
	}

	public float getAnchorX() {
		return anchorX;
	}

	public float getAnchorY() {
		return anchorY;
	}
}
