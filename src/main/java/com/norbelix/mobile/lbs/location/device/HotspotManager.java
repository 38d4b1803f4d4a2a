/*
 * Gathers what a LocationRequest needs for network positioning: cell and Wi-Fi hotspot lists from
 * two sub-scanners, a recent GPS fix, local IPv4 and IPv6 addresses, and device ids from
 * DeviceUtils2. start creates the system services and scanners and has to run before the other
 * instance methods; fetchHotspots calls it on demand. The usual order is fetchHotspots, which runs
 * both scans and fills the hotspot lists, then fillLocationInfo, which adds identity, network and
 * device fields. Address lookups are cached per instance for 30 s, while the model, MAC hash and
 * OS fields are written once into static LocationRequest fields.
 */
package com.norbelix.mobile.lbs.location.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.location.LocationRequest;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

/**
 * 结合WiFi和Cell扫描器的总扫描器
 */
public final class HotspotManager {

	public HotspotManager(final Context context) {
		this.context = context;
	}

	/**
	 * Returns milliseconds since the fix. From API 17 it compares the fix's elapsed-realtime stamp
	 * with SystemClock.elapsedRealtime, which ignores wall-clock changes; earlier versions compare
	 * wall-clock times. If the newer path throws, 0 is returned, so the fix counts as fresh.
	 */
	public static long getLocationAge(final Location l) {
		long curAge = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				final long age = l.getElapsedRealtimeNanos() / LocationLog.nanosPerMilli;
				curAge = SystemClock.elapsedRealtime() - age;
			} catch (final Throwable e) {
				e.printStackTrace();
			}
		} else {
			curAge = System.currentTimeMillis() - l.getTime();
		}
		return curAge;
	}

	/**
	 * Returns the last known GPS fix only when its reported accuracy is at most 10000 m and it is
	 * younger than age ms. A missing, coarser or older fix, or any exception, gives null.
	 */
	private Location getGpsLocation(final long age) {
		try {
			@SuppressWarnings("deprecation")
			final Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (gpsLocation == null) {
				return null;
			}
			// 如果Location本身记录了有效的误差，并且误差太大 ，则丢弃
			if (gpsLocation.hasAccuracy() && gpsLocation.getAccuracy() > 10000) {
				if (LocationLog.isEnabled()) {
					LocationLog.log("discard gps result:" + gpsLocation + ",Accuracy=" + gpsLocation.getAccuracy());
				}
				return null;
			}
			final long curAge = getLocationAge(gpsLocation);
			if (curAge < age) {
				return gpsLocation;
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the first non-loopback IPv4 address found and refreshes it at most every 30 s by
	 * elapsedRealtime. With no such address, null is cached for those 30 s; on SocketException the
	 * timestamp is not advanced, so the next call scans again.
	 */
	private String getIpv4Address() {
		try {
			long curTime = SystemClock.elapsedRealtime();
			if (curTime - ipv4LastUpdate > 30000) {
				try {
					String found = null;
					// 取第一个非回环的IPv4地址
					outer:
					for (final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
						final NetworkInterface intf = en.nextElement();
						for (final Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
							final InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress()) {
								if (inetAddress instanceof Inet4Address) {
									found = inetAddress.getHostAddress().toString();
									// The labelled break stops both loops at the first match, so
									// interface order decides which address wins.
									break outer;
								}
							}
						}
					}
					ipv4Address = found;
					ipv4LastUpdate = curTime;
				} catch (final SocketException ex) {
					ex.printStackTrace();
					ipv4Address = null;
				}
				if (LocationLog.isEnabled()) {
					LocationLog.log("local ipv4:" + ipv4Address);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return ipv4Address;
	}

	/**
	 * Joins every non-loopback, non-link-local IPv6 address with "+" and URL-encodes the result,
	 * so "a::1" and "b::2" become "a%3A%3A1%2Bb%3A%3A2". The cache and retry rules match the IPv4
	 * lookup, except that finding no address caches "" instead of null.
	 */
	private String getIpv6Address() {
		try {
			long curTime = SystemClock.elapsedRealtime();
			if (curTime - ipv6LastUpdate > 30000) {
				try {
					String ipv6Result = "";
					for (final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
						final NetworkInterface intf = en.nextElement();
						for (final Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
							final InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
								if (inetAddress instanceof Inet6Address) {
									Inet6Address ipv6Address = (Inet6Address) inetAddress;
									String ip = ipv6Address.getHostAddress();
									if (ipv6Result.length() > 0) {
										ipv6Result = ipv6Result + "+" + ip;
									} else {
										ipv6Result = ip;
									}
								}
							}
						}
					}
					this.ipv6Address = URLEncoder.encode(ipv6Result, "UTF-8");
					ipv6LastUpdate = curTime;
				} catch (final SocketException ex) {
					ex.printStackTrace();
					ipv6Address = null;
				}
				if (LocationLog.isEnabled()) {
					LocationLog.log("local ipv6:" + ipv6Address);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return ipv6Address;
	}

	/**
	 * Does nothing after a successful run: it creates both scanners, fetches system services and
	 * ids, then starts the scanners. Any throwable is swallowed and started stays false, so the
	 * next fetchHotspots tries again; members not reached stay null.
	 */
	public final void start() {
		if (started) {
			return;
		}
		try {
			wifiScanner = new CellScanner(context);
			cellScanner = new WifiScanner(context);
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			packageName = context.getPackageName();
			try {
				// From API 28 the IMEI is not read and deviceId is "", so getDeviceId won't retry;
				// a failure leaves null, which getDeviceId retries lazily.
				deviceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? "" : telephonyManager.getDeviceId();
			} catch (final Exception ex) {
				ex.printStackTrace();
				deviceId = null;
			}
			verifyId = DeviceUtils2.getVerifyId(context);
			// 启动扫描器
			wifiScanner.start();
			cellScanner.start();
			started = true;
			LocationLog.log("HotspotManager start, deviceID:" + deviceId);
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the same accuracy and age filter as getGpsLocation, with a limit chosen by the
	 * caller and a boolean result.
	 */
	public final boolean isGpsFresh(final int maxAge) {
		try {
			@SuppressWarnings("deprecation")
			final Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (gpsLocation == null) {
				return false;
			}
			// 如果Location本身记录了有效的误差，并且误差太大 ，则丢弃
			if (gpsLocation.hasAccuracy() && gpsLocation.getAccuracy() > 10000) {
				if (LocationLog.isEnabled()) {
					LocationLog.log("discard gps result:" + gpsLocation + ",Accuracy=" + gpsLocation.getAccuracy());
				}
				return false;
			}
			final long curAge = getLocationAge(gpsLocation);
			if (curAge < maxAge) {
				return true;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Proceeds only when the request already has location data, so it belongs after fetchHotspots.
	 * It returns false on that check or on any exception, and an exception can leave the request
	 * partly filled.
	 */
	public final boolean fillLocationInfo(final LocationRequest request, final boolean pure) {
		try {
			if (!request.hasLocationData())
				return false;
			// In privacy mode the device id and the MAC hash below are left out.
			if (!HotspotManager.privacyMode) {
				request.imeiMd5 = this.getDeviceId();
			}
			request.vendorId = this.verifyId;
			request.oaid = DeviceUtils2.getOaid(context);
			request.qhid = DeviceUtils2.getExtraId();

			request.gpsLocation = getGpsLocation(10000);
			request.networkType = wifiScanner.getNetworkType();
			request.ip = getIpv4Address();
			request.ipv6 = getIpv6Address();
			request.packageName = this.packageName;
			request.userId = this.sourceTag;

			// The model, MAC hash and OS are computed once and kept in static LocationRequest
			// fields for every later request.
			if (TextUtils.isEmpty(LocationRequest.deviceModel)) {
				String model = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
				if (!TextUtils.isEmpty(model)) {
					// Caps the URL-encoded model at 16 characters without splitting a %XX escape.
					// For "ABCDEFGHIJKLMN%20X" the last '%' before index 16 is at 14, so the cut
					// moves to 14 and gives "ABCDEFGHIJKLMN". A '%' at 13 or earlier fits whole,
					// and the cut stays at 16.
					if (model.length() > 16) {
						int end = 16;
						final int pct = model.lastIndexOf('%', end - 1);
						if (pct >= end - 2) {
							end = pct;
						}
						model = model.substring(0, end);
					}
					LocationRequest.deviceModel = model;
				}
			}

			if (!HotspotManager.privacyMode && TextUtils.isEmpty(LocationRequest.systemModel)) {
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifi.getConnectionInfo();
				String macAddr = wifiInfo.getMacAddress();
				if (!TextUtils.isEmpty(macAddr)) {
					LocationRequest.systemModel = DeviceUtils2.md5(macAddr);
				}
			}
			if (TextUtils.isEmpty(LocationRequest.osName)) {
				LocationRequest.osName = URLEncoder.encode(android.os.Build.VERSION.SDK, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Runs both scans with derived timeouts, copies their hotspot lists, extra info and mark into
	 * the request, and stamps the request with elapsedRealtime. Returns false if a member is
	 * missing after a failed start, if a scan throws, or if no location data was gathered.
	 */
	public final boolean fetchHotspots(final LocationRequest request, final boolean fastMode, final long timeout) {
		if (LocationLog.isEnabled()) {
			LocationLog.log("netlocation ----  getHotspots start ---- ");
		}
		if (!started) {
			this.start();
		}
		try {
			boolean isCellScanning = cellScanner.isSlowScan();
			// The CellScanner waits at least scanMinTimeout: a timeout of 2000 gives 30000 ms, or
			// 90000 ms while the WifiScanner reports a slow scan.
			long wifiTimeout = Math.max(timeout, HotspotManager.scanMinTimeout);
			if (isCellScanning) {
				wifiTimeout *= 3;
			}
			wifiScanner.scan(wifiTimeout);

			// The WifiScanner waits at least 5000 ms in fast mode or 8000 ms otherwise: a timeout
			// of 2000 in fast mode gives 5000, tripled to 15000 during a slow scan.
			long celLTimeout = Math.max(timeout, fastMode ? HotspotManager.fastScanTimeout : HotspotManager.scanTimeout);
			if (isCellScanning) {
				celLTimeout *= 3;
			}
			cellScanner.scan(celLTimeout);

			request.lastUpdateTime = SystemClock.elapsedRealtime();

			// The CellScanner's list goes to cellList with the 10 s and 60 s ages; the
			// WifiScanner's list goes to wifiList with the 3 s and 30 s ages.
			request.cellList = wifiScanner.getHotspots(wifiMinAge, wifiMaxAge);
			request.extraInfo = wifiScanner.getExtraInfo();
			request.wifiList = cellScanner.getHotspots(cellMinAge, cellMaxAge);
			request.wifiMark = cellScanner.getMark();

			if (!request.hasLocationData()) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Expects start to have created the scanners; clearing started makes the next fetchHotspots
	 * restart them.
	 */
	public final void stop() {
		wifiScanner.stop();
		cellScanner.stop();
		started = false;
		LocationLog.log("HotspotManager stop");
	}

	public final int getWifiCount() {
		return wifiScanner.getMcc();
	}

	public final boolean isNetworkAvailable() {
		if (connectivityManager == null) {
			return false;
		}
		final NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		if (netInfo == null)
			return false;
		if (netInfo.isAvailable())
			return true;
		return false;
	}

	public final boolean isCellScanning() {
		return this.cellScanner.isScanning();
	}

	public final void requestCellScan() {
		this.cellScanner.scan(3000);
	}

	/**
	 * Fills deviceId lazily when start left it null, and returns null if start has not run, since
	 * telephonyManager is then null. On API 28 and above it settles on "" and refreshes verifyId;
	 * below that it reads the IMEI and refreshes verifyId only when one comes back. Failures are
	 * swallowed and leave deviceId null for a later retry.
	 */
	public final String getDeviceId() {
		if (deviceId == null && telephonyManager != null) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // Android 9.0 及以上不再使用deviceId
					deviceId = "";
					verifyId = DeviceUtils2.getVerifyId(context);
				} else {
					deviceId = telephonyManager.getDeviceId();
					if (!TextUtils.isEmpty(deviceId)) {
						verifyId = DeviceUtils2.getVerifyId(context);
					}
				}
			} catch (Throwable e) {

			}
		}
		return deviceId;
	}
	// ------------------------------------------------------------------------------------
	/** 全局配置 */
	public static boolean privacyMode = false;
	/**
	 * Lower bound in ms for the CellScanner timeout in fetchHotspots.
	 */
	public static long scanMinTimeout = 30000l;
	/**
	 * Lower bound in ms for the WifiScanner timeout outside fast mode; the next field is the bound
	 * in fast mode.
	 */
	public static long scanTimeout = 8000l;
	public static long fastScanTimeout = 5000l;

	/**
	 * 整个扫描器的启动状态
	 */
	private boolean started = false;
	private Context context = null;

	/** 子扫描器：wifiScanner 读基站，cellScanner 扫 Wi-Fi（名字与用途相反，按用途给类型） */
	private CellScanner wifiScanner;
	private WifiScanner cellScanner;

	private TelephonyManager telephonyManager;
	private LocationManager locationManager;
	private ConnectivityManager connectivityManager;
	private String deviceId;
	private String verifyId;
	private String packageName;

	private String ipv6Address;
	private long ipv6LastUpdate;
	private String ipv4Address;
	/**
	 * Starts at zero, so the first lookup refreshes only once the device has been up for more than
	 * 30 s; before that it returns the unset null.
	 */
	private long ipv4LastUpdate = 0L;
	/**
	 * Copied into request.userId by fillLocationInfo.
	 */
	public String sourceTag;

	/**
	 * Age limits in ms: the wifi pair is passed to the CellScanner's getHotspots and the cell pair
	 * to the WifiScanner's.
	 */
	private static long wifiMinAge = 10000l;
	private static long cellMinAge = 3000l;
	private static long wifiMaxAge = 60000l;
	private static long cellMaxAge = 30000l;
}
