package com.norbelix.mobile.lbs.map;

import android.graphics.Bitmap;

/**
 * 覆盖物使用的图片：文件路径或内存中的 Bitmap。文件图片由引擎按屏幕密度缩放（autoDpi），Bitmap 按原尺寸绘制
 */
public class BitmapDescriptor {
	private final String imagePath;
	private final Bitmap bitmap;
	/** Bitmap 交给引擎后可由引擎回收 */
	private final boolean autoRecycle;

	public BitmapDescriptor(String imagePath) {
		this.imagePath = imagePath;
		this.bitmap = null;
		this.autoRecycle = false;
	}

	public BitmapDescriptor(Bitmap bitmap, boolean autoRecycle) {
		this.imagePath = null;
		this.bitmap = bitmap;
		this.autoRecycle = autoRecycle;
	}

	public String getImagePath() {
		return imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean getAutoDpi() {
		return imagePath != null;
	}
}
