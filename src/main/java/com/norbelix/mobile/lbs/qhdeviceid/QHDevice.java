package com.norbelix.mobile.lbs.qhdeviceid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * 设备标识。getDeviceId 的 type 是标识位的组合：单个位返回该标识本身，多个位返回各标识拼接后的 MD5。
 * 取到的值缓存在私有文件里，4 小时后重新读取；位 16 是本机保存的持久 id（缓存、系统设置、SD 卡三处，首次生成）
 */
public final class QHDevice {

	public static final class DataType {
		public static final int IMEI = 1;
		public static final int AndroidID = 2;
		public static final int SerialNo = 4;
		public static final int M2 = 8;

		private DataType() {
		}
	}

	/** 持久 id 的标识位 */
	private static final int PERSISTED_ID = 16;

	/** SD 卡上保存持久 id 的目录名 */
	static String externalDirName = ".qhdevice";

	private static DeviceIdManager manager;
	private static CacheFileObserver observer;

	private QHDevice() {
	}

	public static synchronized String getDeviceId(Context context, int type) {
		if (context == null)
			return "";
		context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		DeviceIdManager idManager = manager(context);
		String key = "Id_" + type;
		String cached = FileCache.getString(context, key, "");
		if (!TextUtils.isEmpty(cached) && !idManager.isExpired(context, type))
			return cached;

		String value;
		if (Integer.bitCount(type) == 1) {
			value = readId(context, type);
		} else {
			StringBuilder all = new StringBuilder();
			for (int bit = 1; bit <= PERSISTED_ID; bit <<= 1) {
				if ((type & bit) != 0)
					all.append(readId(context, bit));
			}
			value = md5(all.toString());
		}
		if (!TextUtils.isEmpty(value)) {
			FileCache.putValue(context, key, value);
			FileCache.putValue(context, "LastTime_" + type, System.currentTimeMillis());
		}
		return value;
	}

	/**
	 * 缓存文件被（其它进程）替换后，下次重新读取持久 id
	 */
	static void onCacheFileChanged(Context context) {
		if (manager != null)
			manager.clearCurrentId();
	}

	private static DeviceIdManager manager(Context context) {
		if (manager == null) {
			manager = new DeviceIdManager();
			manager.addSource(new DeviceIdManager.CacheIdSource(context, false, "360DC_DeviceId"));
			manager.addSource(new DeviceIdManager.SettingIdSource(context, false, "360DC_DeviceId_NEWID"));
			manager.addSource(new DeviceIdManager.SdcardIdSource(context, false, "dc_device_file", "360DC_DeviceId"));
			manager.sortSources();
			observer = new CacheFileObserver(context, FileCache.getInternalDir(context));
			observer.startWatching();
		}
		return manager;
	}

	private static String readId(Context context, int bit) {
		try {
			switch (bit) {
			case DataType.IMEI: {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String imei = tm == null ? null : tm.getDeviceId();
				return imei == null ? "" : imei;
			}
			case DataType.AndroidID: {
				String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				return id == null ? "" : id;
			}
			case DataType.SerialNo:
				return Build.SERIAL == null || Build.UNKNOWN.equals(Build.SERIAL) ? "" : Build.SERIAL;
			case DataType.M2:
				return md5(readId(context, DataType.IMEI) + readId(context, DataType.AndroidID) + readId(context, DataType.SerialNo));
			case PERSISTED_ID: {
				String id = manager(context).getBestDeviceId();
				if (TextUtils.isEmpty(id)) {
					id = md5(UUID.randomUUID().toString());
					manager(context).saveDeviceId(id);
				}
				return id;
			}
			default:
				return "";
			}
		} catch (Exception e) {
			Logger2.log("QHDevice", "readId " + bit, e);
			return "";
		}
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
