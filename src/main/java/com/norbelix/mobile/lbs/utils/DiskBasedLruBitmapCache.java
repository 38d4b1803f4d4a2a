package com.norbelix.mobile.lbs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Volley 图片缓存：内存 LRU，之下是目录里的 PNG 文件（文件名为 URL 的 MD5）
 */
public class DiskBasedLruBitmapCache implements ImageLoader.ImageCache {
	private final File dir;
	private final LruBitmapCache memory;

	public DiskBasedLruBitmapCache(File dir, int memoryCacheSize) {
		this.dir = dir;
		this.memory = new LruBitmapCache(memoryCacheSize);
	}

	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = memory.getBitmap(url);
		if (bitmap != null)
			return bitmap;
		File file = fileFor(url);
		if (!file.exists())
			return null;
		bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap != null)
			memory.putBitmap(url, bitmap);
		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		memory.putBitmap(url, bitmap);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileFor(url));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	private File fileFor(String url) {
		String name = AppDevUtils.md5(url);
		return new File(dir, name == null ? String.valueOf(url.hashCode()) : name);
	}
}
