package com.norbelix.mobile.lbs.map;

/**
 * 某一缩放级别下标注的缩放比例
 */
public class MarkerLevelScaleSeg {
	final int level;
	final float scale;

	public MarkerLevelScaleSeg(int level, float scale) {
		this.level = level;
		this.scale = scale;
	}
}
