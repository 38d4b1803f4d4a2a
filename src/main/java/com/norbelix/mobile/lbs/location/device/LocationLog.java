package com.norbelix.mobile.lbs.location.device;

import android.os.SystemClock;
import android.util.Log;

/**
 * 定位模块日志。log 在日志开启（调试模式或 "QHLocation" 标签可输出 DEBUG）时输出，debug 只在调试模式输出，error 总是输出
 */
public final class LocationLog {
	private static final String TAG = "QHLocation";
	public static final long nanosPerMilli = 1000000L;
	private static boolean debug = false;
	private static boolean enabled = false;

	private LocationLog() {
	}

	public static void init() {
		enabled = debug || Log.isLoggable(TAG, Log.DEBUG);
	}

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
		init();
	}

	public static boolean isDebug() {
		return debug;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void log(String message) {
		if (enabled)
			Log.d(TAG, message);
	}

	public static void debug(String message) {
		if (debug)
			Log.d(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static long elapsedRealtimeNanos() {
		return SystemClock.elapsedRealtimeNanos();
	}
}
