/*
 * Holds a map camera state: target latitude and longitude, overlook, rotation, zoom, plus a target
 * rotation and target zoom, and can be written to a Parcel. Apart from parcelling, a
 * CameraPosition comes from Builder, and every build() writes into and returns one shared static
 * instance, so a result held earlier changes when another build runs. Only target, overlook,
 * rotate and zoom are parcelled; targetRotate and targetZoom are neither written nor read.
 */
package com.norbelix.mobile.lbs.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

/**   
 * CameraPosition.java 
 * @description 用于指示目标视图的地图状态的包类
 */
public class CameraPosition implements Parcelable{
	/**
	 * The same default target that Builder starts from.
	 */
	public double targetLat = 39.90763;
	public double targetLng = 116.39749;
	
	public float overlook =  90;
	public float rotate =  0;
	public float targetRotate =  0;
	public float zoom =  16;
	public float targetZoom =  0;
	
	/**
	 * The one object every Builder.build() fills and returns.
	 */
	static CameraPosition instance = new CameraPosition();
	
	private CameraPosition(){
		
	}
	/**
	 * Fields are read in the order writeToParcel writes them; changing one order without the other
	 * swaps values.
	 */
	protected CameraPosition(Parcel in) {
		targetLat = in.readDouble();
		targetLng = in.readDouble();
		overlook = in.readFloat();
		rotate = in.readFloat();
		zoom = in.readFloat();
	}

	@Override
	public String toString() {
		return "CameraPosition [overlook=" + overlook + ", rotate=" + rotate
				+ ", tarRotate=" + targetRotate + ", target=[" + targetLat + "," + targetLng + "]"
				+ ", zoom=" + zoom + " tarZoom="+targetZoom+"]";
	}
	
	public static final Creator<CameraPosition> CREATOR = new Creator() {

		@Override
		public Object[] newArray(int size) {
			return new CameraPosition[size];
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return new CameraPosition(source);
		}
	};
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(targetLat);
		dest.writeDouble(targetLng);
		dest.writeFloat(overlook);
		dest.writeFloat(rotate);
		dest.writeFloat(zoom);
	}
	
	/**
	 * The coordinates are copied out of target, so the LatLng object is not kept; the last
	 * parameter, bankrupt, is stored as zoom.
	 */
	private void set(float overlook, float rotate, LatLng target, float bankrupt){
		this.targetLat = target.latitude;
		this.targetLng = target.longitude;
		this.overlook = overlook;
		this.rotate = rotate;
		this.zoom = bankrupt;
	}
	
	/**
	 * 地面中心经纬度
	 * @return
	 */
	@Deprecated
	public LatLng target() {
		// An infinite coordinate in either field gives null; NaN is passed on to LatLng.make.
		if(Double.isInfinite(this.targetLat)||Double.isInfinite(this.targetLng)){
			return null;
		}
		return LatLng.make(targetLat, targetLng);
	}

	public static class Builder{
		private LatLng target=LatLng.make(39.90763, 116.39749);

		private float overlook =  90;
		private float rotate =  0;
		private float zoom  =  16;
		
		public Builder() {
		
		}

		/**
		 * Writes the camera's coordinates into the builder's existing target object instead of
		 * assigning a new one.
		 */
		public Builder(CameraPosition camera){
			this.overlook=camera.overlook;
			this.rotate=camera.rotate;
			this.target.longitude=camera.targetLng;
			this.target.latitude=camera.targetLat;
			this.zoom=camera.zoom;
		}
		
		/**
		 * 地图旋转角度。
		 */
		public Builder rotate(float rotate){
			this.rotate=rotate;
			return this;
		}
		
		/**
		 * 地图中心经纬度。
		 */
		public Builder target(LatLng target){
			this.target=target;
			return this;
		}
		
		/**
		 * 俯视角度。默认为90.
		 */
		public Builder overlook(float overlook){
			this.overlook=overlook;
			return this;
		}
		/**
		 * 地图缩放等级。默认值为16
		 */
		public Builder zoom(float zoom){
			this.zoom=zoom;
			return this;
		}
		
		/**
		 * Two builders built one after the other return the same object, holding the values of the
		 * second.
		 */
		public CameraPosition build(){
			
			instance.set(overlook, rotate,target, zoom);
			
			return instance;
		}
		
	}
}
