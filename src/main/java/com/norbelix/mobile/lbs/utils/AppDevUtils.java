package com.norbelix.mobile.lbs.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.appfactory.DeviceUtils;

/**
 * 应用与设备信息。设备标识、机型、状态栏高度、md5 沿用 appfactory.DeviceUtils；渠道取自清单的 QH_MAP_CHANNEL
 */
public class AppDevUtils extends DeviceUtils {
	private static final String CHANNEL_META = "QH_MAP_CHANNEL";
	private static final String DEFAULT_CHANNEL = "official";
	private static final String INSTALL_CHANNEL_KEY = "install_channel";

	public static String getApkVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getApkVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 当前安装包的渠道
	 */
	public static String getApkChannel(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			String channel = meta == null ? null : meta.getString(CHANNEL_META);
			return TextUtils.isEmpty(channel) ? DEFAULT_CHANNEL : channel;
		} catch (Exception e) {
			return DEFAULT_CHANNEL;
		}
	}

	/**
	 * 首次安装时的渠道：第一次读取时记下当前安装包的渠道，以后升级也不变
	 */
	public static String getInstallChannel(Context context) {
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String channel = prefs.getString(INSTALL_CHANNEL_KEY, null);
		if (TextUtils.isEmpty(channel)) {
			channel = getApkChannel(context);
			prefs.edit().putString(INSTALL_CHANNEL_KEY, channel).apply();
		}
		return channel;
	}

	public static String getDeviceM1(Context context) {
		return getDeciceId(context);
	}

	public static boolean isXiaoMI() {
		return !TextUtils.isEmpty(getSystemProperty(MIUI_PROP));
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
