/*
 * Compass overlay drawn at x, y with an image, at z-index 255. A click undoes rotation and pitch
 * one step at a time using the map control inherited from Overlay.
 */
package com.norbelix.mobile.lbs.map;

/**   
 * com.norbelix.mobile.lbs.map.Compass.java
 * @description 罗盘图层
 */
public class Compass extends Overlay {
	private int x;
	private int y;
	private BitmapDescriptor image;
	
	public Compass() {
		this.zIndex=255;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public BitmapDescriptor getImage() {
		return this.image;
	}

	public void setImage(BitmapDescriptor indicatorImage) {
		this.image = indicatorImage;
	}
	
	/**
	 * 图层淡入淡出
	 */
	public void fade(boolean fadeIn, int duration){
		// Uses mapCtrl and overlayId inherited from Overlay.
		MapJNI.fade(mapCtrl.mapHandle, overlayId, fadeIn, duration);
	}
	
	@Override
	public void onClick() {
		CameraPosition camera = mapCtrl.getCameraPosition();
		if(camera.rotate==0){
			if(camera.overlook==90){
				mapCtrl.pitchTo(0, 500);
			}else{
				mapCtrl.pitchTo(90, 500);
				fade(false, 1000);//透明度0
			}
			return ;
		}
		if(mapCtrl.getMyLocationMode()==MyLocationConfiguration.LocationMode.COMPASS){
			mapCtrl.setCameraOffset(0.5f, 0.5f, 0);
			mapCtrl.setMyLocationMode(MyLocationConfiguration.LocationMode.FOLLOWING, 500);
		}else{
			mapCtrl.rotateTo(0, 500);
		}
		if(camera.overlook!=90){
			mapCtrl.pitchTo(90, 500);
			fade(false, 1000);//透明度0
		}
	}
}
