package com.norbelix.mobile.lbs.location.engine;

import android.content.Context;

import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.QHLocation;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本机的离线定位缓存：记下每个热点最近一次被扫描到的位置，查询时取匹配热点位置的平均值。
 * Wi-Fi 匹配优先于基站。缓存保存在应用私有文件里，start 时读入，stop 时写出
 */
public class DefaultLocationEngine implements LocationEngine {
	/** 离线结果的定位类型，不再写回缓存 */
	private static final int TYPE_OFFLINE = 6;
	private static final int MAX_ENTRIES = 2000;
	/** Wi-Fi、基站位置的基本精度（米） */
	private static final float WIFI_ACCURACY = 60f;
	private static final float CELL_ACCURACY = 500f;

	private final File file;
	/** 按最近使用排序，超出容量时丢弃最旧的 */
	private final LinkedHashMap<String, JSONObject> cache = new LinkedHashMap<String, JSONObject>(64, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, JSONObject> eldest) {
			return size() > MAX_ENTRIES;
		}
	};

	public DefaultLocationEngine(Context context) {
		file = new File(context.getFilesDir(), "qhloc_offline.json");
	}

	@Override
	public synchronized boolean matchAndFill(List wifiKeys, List cellKeys, QHLocation location, boolean needAddress) {
		List<JSONObject> found = lookup(wifiKeys);
		float accuracy = WIFI_ACCURACY;
		if (found.isEmpty()) {
			found = lookup(cellKeys);
			accuracy = CELL_ACCURACY;
		}
		if (found.isEmpty())
			return false;
		double lat = 0, lng = 0;
		for (JSONObject e : found) {
			lat += e.optDouble("lat");
			lng += e.optDouble("lng");
		}
		lat /= found.size();
		lng /= found.size();
		// 各点离平均位置越远，结果越不准
		float[] d = new float[1];
		for (JSONObject e : found) {
			android.location.Location.distanceBetween(lat, lng, e.optDouble("lat"), e.optDouble("lng"), d);
			accuracy = Math.max(accuracy, d[0]);
		}
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(accuracy);
		location.setType(TYPE_OFFLINE);
		location.setCoorType(found.get(0).optString("coor", null));
		if (needAddress) {
			JSONObject address = found.get(0).optJSONObject("address");
			if (address != null)
				location.setAddress(LocAddress.parseJosn(address));
		}
		return true;
	}

	@Override
	public synchronized void updateCache(List wifiKeys, List cellKeys, QHLocation location) {
		try {
			JSONObject entry = new JSONObject();
			entry.put("lat", location.getLatitude());
			entry.put("lng", location.getLongitude());
			entry.put("coor", location.getCoorType());
			entry.put("time", System.currentTimeMillis());
			if (location.getAddress() != null)
				entry.put("address", location.getAddress().toJson());
			for (Object key : keys(wifiKeys, cellKeys))
				cache.put(String.valueOf(key), entry);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void start() {
		cache.clear();
		if (!file.exists())
			return;
		try {
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int off = 0;
				for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0;)
					off += n;
			} finally {
				in.close();
			}
			JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
			for (Iterator<String> it = json.keys(); it.hasNext();) {
				String key = it.next();
				cache.put(key, json.getJSONObject(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void stop() {
		try {
			JSONObject json = new JSONObject();
			for (Map.Entry<String, JSONObject> e : cache.entrySet())
				json.put(e.getKey(), e.getValue());
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(json.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private List<JSONObject> lookup(List keys) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (keys == null)
			return found;
		for (Object key : keys) {
			JSONObject e = cache.get(String.valueOf(key));
			if (e != null)
				found.add(e);
		}
		return found;
	}

	private static List keys(List a, List b) {
		List all = new ArrayList();
		if (a != null)
			all.addAll(a);
		if (b != null)
			all.addAll(b);
		return all;
	}
}
