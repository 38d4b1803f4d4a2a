package com.norbelix.mobile.lbs.qhdeviceid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.Closeable;
import java.io.File;

/**
 * 设备 id 模块的日志与小工具
 */
final class Logger2 {
	private static final String TAG = "QHDevice";

	private Logger2() {
	}

	static void log(String tag, String message, Throwable tr) {
		if (Log.isLoggable(TAG, Log.DEBUG))
			Log.d(TAG, tag + ": " + message, tr);
	}

	static void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (Exception ignored) {
		}
	}

	static void ensureDir(String path) {
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
	}

	static boolean hasPermission(Context context, String permission) {
		return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 存入系统设置的 id 的变换：相邻两个字符互换。再做一次即还原
	 */
	static String scramble(String s) {
		if (s == null)
			return null;
		char[] c = s.toCharArray();
		for (int i = 0; i + 1 < c.length; i += 2) {
			char t = c[i];
			c[i] = c[i + 1];
			c[i + 1] = t;
		}
		return new String(c);
	}
}
