package com.norbelix.mobile.lbs.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的读写封装；不给文件名时用应用的默认配置文件。配置文件在每次读写时才取
 */
public class SharedPreferenceUtils {
	private final Context mContext;
	private final String mName;

	public SharedPreferenceUtils(Context context) {
		this(context, null);
	}

	public SharedPreferenceUtils(Context context, String name) {
		mContext = context;
		mName = name;
	}

	private SharedPreferences pref() {
		String name = mName != null ? mName : mContext.getPackageName() + "_preferences";
		return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return pref().getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		pref().edit().putBoolean(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return pref().getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		pref().edit().putInt(key, value).apply();
	}

	public long getLong(String key, long defValue) {
		return pref().getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		pref().edit().putLong(key, value).apply();
	}

	public float getFloat(String key, float defValue) {
		return pref().getFloat(key, defValue);
	}

	public void putFloat(String key, float value) {
		pref().edit().putFloat(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return pref().getString(key, defValue);
	}

	public void putString(String key, String value) {
		pref().edit().putString(key, value).apply();
	}
}
