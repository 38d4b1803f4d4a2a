/*
 * Overlay created visible with zIndex 255; its visibility can only be read here.
 */
package com.norbelix.mobile.lbs.map;

//比例尺覆盖物
final class ScaleRuler extends Overlay{

	private boolean visible;
	
	public ScaleRuler() {
		visible = true;
		zIndex = 255;
	}

	public boolean isVisible() {
		return visible;
	}
}
