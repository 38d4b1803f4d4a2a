package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

/**
 * 一次地图视角变化（由 CameraUpdateFactory 生成，交给 MapCtrl 执行）。-1 表示缩放、俯仰、旋转不变，null 表示不移动、不平移
 */
public final class CameraUpdate {
	/** 新的地图中心 */
	LatLng center;
	/** 屏幕平移的像素量 */
	Integer offsetX;
	Integer offsetY;
	float zoom = -1;
	/** 相对当前级别的缩放量 */
	float zoomDelta = 0;
	float pitch = -1;
	float rotation = -1;
	/** 需要完整显示的范围 */
	LatLngBounds bounds;

	CameraUpdate() {
	}
}
