package com.norbelix.mobile.lbs.location.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wi-Fi 热点扫描器：按需发起系统扫描，从系统的扫描结果中取出足够新的热点，以及当前连接的热点（mark）
 */
public final class WifiScanner {
	private final Context context;
	private final WifiManager wifiManager;
	private boolean started = false;
	/** 最近一次发起扫描、收到结果的时间（开机以来的毫秒） */
	private long lastScanRequest = 0;
	private long lastScanResult = 0;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			lastScanResult = SystemClock.elapsedRealtime();
		}
	};

	public WifiScanner(Context context) {
		this.context = context;
		this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void start() {
		if (started)
			return;
		context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		started = true;
	}

	public void stop() {
		if (!started)
			return;
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		started = false;
	}

	/** Wi-Fi 打开并且扫描器在工作 */
	boolean isScanning() {
		return started && wifiManager != null && wifiManager.isWifiEnabled();
	}

	/** 已发起的扫描还没有结果 */
	boolean isSlowScan() {
		return lastScanRequest > lastScanResult;
	}

	/**
	 * 结果比 timeout 旧时发起一次新的扫描；不等待结果，已有的结果仍可取用
	 */
	void scan(long timeout) {
		if (!isScanning())
			return;
		long now = SystemClock.elapsedRealtime();
		if (lastScanRequest == 0 || now - Math.max(lastScanRequest, lastScanResult) > timeout) {
			lastScanRequest = now;
			try {
				wifiManager.startScan();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 不超过 maxAge 的热点，强信号在前；不超过 minAge 的（本轮扫描到的）排在最前
	 */
	List<ScanResult> getHotspots(long minAge, long maxAge) {
		List<ScanResult> list = new ArrayList<ScanResult>();
		if (wifiManager == null || !wifiManager.isWifiEnabled())
			return list;
		List<android.net.wifi.ScanResult> results;
		try {
			results = wifiManager.getScanResults();
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		}
		if (results == null)
			return list;
		long now = SystemClock.elapsedRealtime();
		for (android.net.wifi.ScanResult r : results) {
			if (r.BSSID == null || !ScanResult.isValidLevel(r.level))
				continue;
			long seen = r.timestamp / 1000;
			long age = now - seen;
			if (age > maxAge)
				continue;
			Hotspot h = new Hotspot(r.BSSID.toLowerCase(), r.SSID == null ? "" : r.SSID, r.level, seen);
			if (age <= minAge)
				h.setFixed(true);
			list.add(h);
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * 当前连接的热点，没有连接时为 null
	 */
	ScanResult getMark() {
		if (wifiManager == null)
			return null;
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getBSSID() == null || "00:00:00:00:00:00".equals(info.getBSSID()))
			return null;
		String ssid = info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
		return new Hotspot(info.getBSSID().toLowerCase(), ssid, info.getRssi(), SystemClock.elapsedRealtime());
	}

	private static final class Hotspot extends ScanResult {
		Hotspot(String bssid, String ssid, int level, long timestamp) {
			this.id = bssid;
			this.name = ssid;
			setSignal(level);
			setTimestamp(timestamp);
		}
	}
}
