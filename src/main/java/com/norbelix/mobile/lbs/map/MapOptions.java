/*
 * Holds the settings a map is created with and carries them across an Android Parcel. Each fluent
 * setter returns this, so calls can be chained. MapView.init reads textureView to choose which GL
 * view it builds. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, because the parcel stores values without field names.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

public class MapOptions implements Parcelable {
	/**
	 * 左下角
	 */
	public static final int LOGO_POSITION_BOTTOM_LEFT = 0;

	/**
	 * 底部居中
	 */
	public static final int LOGO_POSITION_BOTTOM_CENTER = 1;

	/**
	 * 右下角
	 */
	public static final int LOGO_POSITION_BOTTOM_RIGHT = 2;
	/**
	 * 左上角
	 */
	public static final int LOGO_POSITION_TOP_LEFT = 3;
	/**
	 * 顶部居中
	 */
	public static final int LOGO_POSITION_TOP_CENTER = 4;
	/**
	 * 右上角
	 */
	public static final int LOGO_POSITION_TOP_RIGHT = 5;
	/**
	 * 缩放控件位置在右中
	 */
	public static final int ZOOM_POSITION_RIGHT_CENTER = 1;
	/**
	 * 缩放控件位置在右侧下方
	 */
	public static final int ZOOM_POSITION_RIGHT_BUTTOM = 2;

	/**
	 * Starts out referring to the static CameraPosition.instance, so every default-constructed
	 * MapOptions holds that same object until camera() replaces it.
	 */
	CameraPosition camera;
	boolean scrollGesturesEnabled = true;
	boolean overlookingGesturesEnabled = true;
	boolean rotateGesturesEnabled = true;
	boolean doubleTapZoomEnabled = true;
	boolean rotateEnabled = true;
	boolean zoomControlsEnabled = true;
	private boolean scaleControlEnabled = true;
	/**
	 * The LOGO_POSITION_* constants run from 0 to 5, but logoPosition() stores any int without a
	 * range check.
	 */
	int logoPosition = LOGO_POSITION_BOTTOM_LEFT;
	/**
	 * Both positions stay null unless set. writeToParcel then sends 0 and 0, so after a round trip
	 * each comes back as a non-null Point(0, 0).
	 */
	private Point scaleControlPosition;
	private Point zoomControlsPosition;
	String mapType = "normal";

	String mapStyle = "day";
	/**
	 * true makes MapView.init create a MapGLSurfaceView; the default false makes it create a
	 * MapGLTextureView.
	 */
	boolean textureView = false;

	public MapOptions() {
		this.camera = CameraPosition.instance;
	}

	protected MapOptions(Parcel in) {
		this.camera = CameraPosition.instance;
		// The value read from the parcel replaces the default set on the line above, whatever was
		// written.
		this.camera = in.readParcelable(CameraPosition.class.getClassLoader());
		scrollGesturesEnabled = in.readByte() != 0;
		overlookingGesturesEnabled = in.readByte() != 0;
		rotateGesturesEnabled = in.readByte() != 0;
		doubleTapZoomEnabled = in.readByte() != 0;
		rotateEnabled = in.readByte() != 0;
		zoomControlsEnabled = in.readByte() != 0;
		scaleControlEnabled = in.readByte() != 0;
		logoPosition = in.readInt();
		// New Point objects are always built here, whether or not the writer had a position set.
		scaleControlPosition = new Point();
		scaleControlPosition.x = in.readInt();
		scaleControlPosition.y = in.readInt();
		zoomControlsPosition = new Point();
		zoomControlsPosition.x = in.readInt();
		zoomControlsPosition.y = in.readInt();
		textureView = in.readByte() != 0;
		mapType = in.readString();
		mapStyle = in.readString();

	}

	public static final Creator<MapOptions> CREATOR = new Creator<MapOptions>() {
		@Override
		public MapOptions createFromParcel(Parcel in) {
			return new MapOptions(in);
		}

		@Override
		public MapOptions[] newArray(int size) {
			return new MapOptions[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is camera, seven booleans, logoPosition, four position ints,
		// textureView, mapType and then mapStyle. The constructor reads in exactly this order, so
		// a new field must go at the same position on both sides.
		dest.writeParcelable(this.camera, 0);
		// Each boolean goes as one byte, 1 for true and 0 for false. The reader treats any nonzero
		// byte as true.
		dest.writeByte((byte) (scrollGesturesEnabled ? 1 : 0));
		dest.writeByte((byte) (overlookingGesturesEnabled ? 1 : 0));
		dest.writeByte((byte) (rotateGesturesEnabled ? 1 : 0));
		dest.writeByte((byte) (doubleTapZoomEnabled ? 1 : 0));
		dest.writeByte((byte) (rotateEnabled ? 1 : 0));
		dest.writeByte((byte) (zoomControlsEnabled ? 1 : 0));
		dest.writeByte((byte) (scaleControlEnabled ? 1 : 0));
		dest.writeInt(logoPosition);
		dest.writeInt(this.scaleControlPosition != null ? this.scaleControlPosition.x : 0);
		dest.writeInt(this.scaleControlPosition != null ? this.scaleControlPosition.y : 0);
		dest.writeInt(this.zoomControlsPosition != null ? this.zoomControlsPosition.x : 0);
		dest.writeInt(this.zoomControlsPosition != null ? this.zoomControlsPosition.y : 0);
		dest.writeByte((byte) (textureView ? 1 : 0));
		dest.writeString(mapType);
		dest.writeString(mapStyle);
	}

	public MapOptions camera(CameraPosition camera) {
		// A null camera is ignored and the previous value is kept.
		if (camera != null)
			this.camera = camera;
		return this;
	}

	public MapOptions rotateGesturesEnabled(boolean enable) {
		this.rotateGesturesEnabled = enable;
		return this;
	}

	public MapOptions scrollGesturesEnabled(boolean enable) {
		this.scrollGesturesEnabled = enable;
		return this;
	}

	public MapOptions overlookingGesturesEnabled(boolean enable) {
		this.overlookingGesturesEnabled = enable;
		return this;
	}

	public MapOptions zoomControlsEnabled(boolean enable) {
		this.zoomControlsEnabled = enable;
		return this;
	}

	public MapOptions zoomGesturesEnabled(boolean enable) {
		// MapCtrl.init reads this flag as the zoom gesture setting.
		this.doubleTapZoomEnabled = enable;
		return this;
	}

	public MapOptions scaleControlEnabled(boolean enable) {
		this.scaleControlEnabled = enable;
		return this;
	}

	public MapOptions logoPosition(int logoPosition) {
		this.logoPosition = logoPosition;
		return this;
	}

	public MapOptions scaleControlPosition(Point scaleControlPosition) {
		this.scaleControlPosition = scaleControlPosition;
		return this;
	}

	public MapOptions zoomControlsPosition(Point zoomControlsPosition) {
		this.zoomControlsPosition = zoomControlsPosition;
		return this;
	}

	/**
	 * Type and style are always set together. The defaults are "normal" and "day", and null is
	 * stored as given.
	 */
	public MapOptions mapType(String type, String style) {
		this.mapType = type;
		this.mapStyle = style;
		return this;
	}

	public MapOptions textureView(boolean enable) {
		this.textureView = enable;
		return this;
	}
}
