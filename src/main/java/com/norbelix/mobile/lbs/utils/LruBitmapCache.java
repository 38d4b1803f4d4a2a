package com.norbelix.mobile.lbs.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley 图片的内存缓存，按图片字节数计容量
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public LruBitmapCache(int maxSizeBytes) {
		super(maxSizeBytes);
	}

	/**
	 * 可用内存的八分之一
	 */
	public static int getDefaultLruCacheSize() {
		return (int) (Runtime.getRuntime().maxMemory() / 8);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
