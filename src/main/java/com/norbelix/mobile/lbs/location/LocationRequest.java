/*
 * Holds one location query snapshot, made up of Wi-Fi and cell scans, a Wi-Fi mark, IPs, network
 * type, a GPS fix and device identifiers. appendParams turns the snapshot into URL parameters in a
 * caller's StringBuilder and reports whether any scan data went in. sendRequest is the static HTTP
 * helper that gzips larger request bodies and decodes gzipped responses. isSimilarTo compares two
 * requests by shared scan IDs, and the remaining predicates classify how much scan data a request
 * holds.
 */
package com.norbelix.mobile.lbs.location;

import android.location.Location;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.norbelix.mobile.lbs.location.device.DeviceUtils2;
import com.norbelix.mobile.lbs.location.device.LocationLog;
import com.norbelix.mobile.lbs.location.device.ScanResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class LocationRequest {
	public List wifiList;
	public List cellList;
	public ScanResult wifiMark;
	public ScanResult extraInfo;
	public String ip;
	public String ipv6;
	public int networkType;
	public Location gpsLocation;
	public boolean coordTransformed = false;

	public String language;
	public String userId;
	public String packageName;
	public String imeiMd5;
	public String vendorId;
	public String qhid;
	public String oaid;
	public long lastUpdateTime;

	/**
	 * Returns shared IDs divided by distinct IDs, with shared counted as total size minus distinct
	 * count. Example: IDs {A,B,C} and {B,C,D} give 4 distinct and 3+3-4 = 2 shared, so 2/4 = 0.5.
	 * The same list, or two empty lists, gives 1, and exactly one empty list gives 0. An ID
	 * repeated inside one list also counts as shared.
	 */
	private static float calcListSimilarity(List list1, List list2) {
		if (list1 == list2) {
			return 1.0f;
		}
		if (isListEmpty(list1) && isListEmpty(list2)) {
			return 1.0f;
		}
		if (isListEmpty(list1) || isListEmpty(list2)) {
			return 0.0f;
		}
		Set set = new HashSet();

		for (Iterator i = list1.iterator(); i.hasNext();) {
			set.add(((ScanResult) i.next()).getId());
		}
		for (Iterator i = list2.iterator(); i.hasNext();) {
			set.add(((ScanResult) i.next()).getId());
		}
		return (float) (list1.size() + list2.size() - set.size()) / set.size();
	}

	/**
	 * Joins lines without their terminators using the default charset, closes the stream in every
	 * case, and returns null on a read error.
	 */
	private static String readStream(InputStream is) {
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while (null != (line = br.readLine())) {
				sb.append(line);
			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a POST when postData is non-null and otherwise the default GET, and timeout applies to
	 * both connect and read. It returns the body on HTTP 200 and the logged error body on other
	 * codes. Any Throwable gives null, including a malformed URL or a missing error stream.
	 */
	public static String sendRequest(String url, byte[] postData,
			HashMap headers, boolean post, int timeout) {
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) (new URL(url))
					.openConnection();
			// Applied only on API 14 through 18.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				urlConnection.setRequestProperty("Connection", "Close");
			}

			urlConnection.setConnectTimeout(timeout);
			urlConnection.setReadTimeout(timeout);

			OutputStream os = null;
			if (null != postData) {
				urlConnection.setRequestMethod("POST");
				urlConnection.addRequestProperty("Accept-Encoding", "gzip");
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				// Bodies under 8 bytes go raw. From 8 bytes on, the body is gzipped and
				// Content-Encoding is set before getOutputStream, since request headers cannot
				// change once the connection is open.
				try {
					// 内容达到一定长度才压缩
					if (postData.length < 8) {
						os = urlConnection.getOutputStream();
						os.write(postData);
					} else {
						byte[] outData = gzipCompress(postData);
						urlConnection.setRequestProperty("Content-Encoding",
								"gzip");
						os = urlConnection.getOutputStream();
						os.write(outData);

						if (LocationLog.isDebug()) {
							LocationLog.log("gzip:" + outData.length + '/'
									+ postData.length);
						}
					}
				} catch (IOException e) {
					// A write failure is only printed, and the method still reads the response
					// code.
					e.printStackTrace();
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			int responseCode = urlConnection.getResponseCode();
			String ce = urlConnection.getContentEncoding();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = urlConnection.getInputStream();
				if (ce != null && ce.equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}
				return readStream(is);
			} else {
				InputStream is = urlConnection.getErrorStream();
				if (ce != null && ce.equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}
				String str = readStream(is);
				LocationLog.error("request rejected:" + responseCode + ", "
						+ str);
				return str;
			}
		} catch (Throwable tr) {
			LocationLog.error("net work request error:" + tr.getMessage());
			tr.printStackTrace();
			return null;
		} finally {
			if (null != urlConnection) {
				urlConnection.disconnect();
			}
		}
	}

	private static boolean isListEmpty(List list) {
		return list == null || list.size() == 0;
	}

	/**
	 * finish writes the gzip trailer into os before toByteArray copies it; without it the bytes
	 * would be an incomplete gzip stream.
	 */
	private static byte[] gzipCompress(byte[] data) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		GZIPOutputStream go = null;
		try {
			go = new GZIPOutputStream(os);
			go.write(data);
			go.finish();
			return os.toByteArray();
		} finally {
			os.close();
			if (null != go) {
				go.close();
			}
		}
	}

	/**
	 * True only when both lists are null or empty; a Wi-Fi mark or GPS fix does not count here,
	 * unlike in hasLocationData.
	 */
	public boolean hasNoData() {
		return isListEmpty(wifiList) && isListEmpty(cellList);
	}

	/**
	 * Cell similarity is checked first, and a miss returns before Wi-Fi is compared. Example: cell
	 * similarity 0.5 against a limit of 0.6 gives false. In debug mode each similarity is computed
	 * twice, once just for the log.
	 */
	public boolean isSimilarTo(LocationRequest request,
			float cellSimilarityLimit, float wifiSimilarityLimit) {
		if (LocationLog.isDebug()) {
			LocationLog.log("cell like:"
					+ calcListSimilarity(cellList, request.cellList));
		}
		if (calcListSimilarity(cellList, request.cellList) < cellSimilarityLimit) {
			return false;
		}

		if (LocationLog.isDebug()) {
			LocationLog.log("wifi like:"
					+ calcListSimilarity(wifiList, request.wifiList));
		}
		if (calcListSimilarity(wifiList, request.wifiList) < wifiSimilarityLimit) {
			return false;
		}

		return true;
	}

	public static String deviceModel;
	public static String systemModel;
	public static String osName;

	/**
	 * Writes version, time, the identifiers present and network type, then cell, Wi-Fi mark, Wi-Fi
	 * and GPS data, then device strings and three 0/1 flags. It returns true only when cells, an
	 * available Wi-Fi mark with Wi-Fi enabled, or Wi-Fi scans were written; GPS alone leaves it
	 * false.
	 */
	public boolean appendParams(StringBuilder params, boolean needBaiduLoc,
			boolean wantGPS, String bssidSep, boolean isWifiEnable,
			boolean hideSsid, boolean needIndoor) {

		long ts = System.currentTimeMillis();
		long tick = SystemClock.elapsedRealtime();
		params.append("v=4.2.3");
		params.append("&t=").append(ts);
		if (this.ip != null && this.ip.length() > 0) {
			params.append("&ip=").append(this.ip);
		}
		if (this.ipv6 != null && this.ipv6.length() > 0) {
			params.append("&cip6=").append(this.ipv6);
		}
		if (this.imeiMd5 != null) { // md5_ie
			// The stored value is passed through DeviceUtils2.md5 before it is sent.
			params.append("&md5_ie=").append(DeviceUtils2.md5(this.imeiMd5));
		}

		if (this.vendorId != null) { // vid
			params.append("&vid=").append(this.vendorId);
		}

		if (this.oaid != null && this.oaid.length() > 0) {
			params.append("&oaid=").append(this.oaid);
		}

		if (this.qhid != null && this.qhid.length() > 0) {
			params.append("&qhid=").append(this.qhid);
		}

		if (this.userId != null) {
			params.append("&uid=").append(this.userId);
		}

		if (this.packageName != null) {
			params.append("&pkg=").append(this.packageName);
		}

		params.append("&net=").append(this.networkType);
		boolean hasData = false;
		// cells
		if ((null != cellList) && (0 < cellList.size())) {
			StringBuilder localCells = new StringBuilder();
			Iterator it = cellList.iterator();
			long latestLifeTime = 0;
			boolean hasPos = false;
			int num = 0;
			while (it.hasNext()) {
				ScanResult sr = (ScanResult) it.next();
				if (0 != num) {
					localCells.append(bssidSep);
				}
				localCells.append(sr.getKey());

				if (!hasPos && null != sr.getPosition())
					hasPos = true;
				if (latestLifeTime < sr.getTimestamp()) {
					latestLifeTime = sr.getTimestamp();
				}

				++num;
			}

			// Cell keys go Base64 encoded under e_bt only when hideSsid is set and some cell has a
			// position; otherwise they go plain under bt.
			if (hideSsid && hasPos) { // 加密
				params.append("&e_bt=").append(
						Base64.encodeToString(localCells.toString().getBytes(),
								Base64.NO_WRAP));
			} else {
				params.append("&bt=").append(localCells.toString());
			}
			// Shifts the newest cell timestamp from the elapsedRealtime clock onto wall time.
			// Example: ts 1,000,000, tick 5,000 and latest 4,000 give 999,000, one second before
			// now. This is skipped when every timestamp is 0.
			if (latestLifeTime != 0) {
				params.append("&bt_t=").append(
						(ts - tick + latestLifeTime));
			}

			hasData = true;
		}

		if (LocationLog.isDebug()) {
			LocationLog.log("location isWifiEnable = " + isWifiEnable);
		}
		if (this.wifiMark != null && this.wifiMark.isAvailable() && isWifiEnable) {
			params.append("&wm=").append(this.wifiMark.getKey());
			hasData = true;
		}
		// wifi
		if ((null != wifiList) && (0 < wifiList.size())) {
			StringBuilder localSSIDs = new StringBuilder("");
			StringBuilder localTimestamp = new StringBuilder("");

			int num = 0;
			Iterator it = wifiList.iterator();
			while (it.hasNext()) {
				ScanResult sr = (ScanResult) it.next();
				// The first scan opens the wf, wf_ssid and wf_gt lists. Later keys are joined with
				// bssidSep, and later SSIDs and ages with commas.
				if (0 == num) {
					params.append("&wf=").append(sr.getKey());
					localSSIDs.append("&wf_ssid=");
					String ssid = sr.getName();
					localSSIDs.append(Base64.encodeToString(
							ssid.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP));
					// Scan age in seconds, rounded: tick 10,000 and timestamp 7,400 give 2.6, sent
					// as 3.
					localTimestamp
							.append("&wf_gt=")
							.append(Math
									.round((tick - sr.getTimestamp()) / 1000.0f));
				} else {
					params.append(bssidSep).append(sr.getKey());
					localSSIDs.append(",");
					String ssid = sr.getName();
					localSSIDs.append(Base64.encodeToString(
							ssid.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP));
					localTimestamp.append(",").append(
							Math.round((tick - sr.getTimestamp()) / 1000.0f));
				}
				hasData = true;
				++num;
			}

			params.append("&wf_t=").append(ts);
			params.append(localTimestamp.toString());
			// SSIDs are sent only when needIndoor is set, and then together with need_indoor=1.
			if (needIndoor) {
				params.append(localSSIDs.toString());
			}

			if (needIndoor) {
				params.append("&need_indoor=").append("1");
			}
		}
		// gps
		if (null != this.gpsLocation) {
			try {
				// Six decimals per coordinate; with hideSsid the lat,lng pair is Base64 encoded
				// under e_gps.
				DecimalFormat df = new DecimalFormat("0.000000");
				String gpslatlng = df.format(this.gpsLocation.getLatitude())
						+ "," + df.format(this.gpsLocation.getLongitude());
				if (!hideSsid) { // 加密
					params.append("&gps=");
				} else {
					params.append("&e_gps=");
					gpslatlng = android.util.Base64.encodeToString(gpslatlng
							.getBytes(), android.util.Base64.NO_WRAP);
				}

				params.append(gpslatlng);
				if (this.gpsLocation.hasSpeed()) {
					DecimalFormat speedFormat = new DecimalFormat("0.00");
					params.append("&gps_s=").append(
							speedFormat.format(this.gpsLocation.getSpeed()));

					if (LocationLog.isDebug()) {
						LocationLog.log("location gps_s= " + speedFormat
								.format(this.gpsLocation.getSpeed()));
					}
				}
				if (this.gpsLocation.hasBearing()) {
					DecimalFormat speedFormat = new DecimalFormat("0.0");
					params.append("&gps_fx=").append(
							speedFormat.format(this.gpsLocation.getBearing()));

					if (LocationLog.isDebug()) {
						LocationLog.log("location gps_fx= " + speedFormat
								.format(this.gpsLocation.getBearing()));
					}
				}

				if (LocationLog.isDebug()) {
					LocationLog.log("location gps = " + df
							.format(this.gpsLocation.getLatitude()) + " lng = "
							+ df.format(this.gpsLocation.getLongitude()));
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// A formatting exception above is only printed; gps_t and gps_r are still appended.
			params.append("&gps_t=").append(this.gpsLocation.getTime());
			if (this.gpsLocation.hasAccuracy()) {
				params.append("&gps_r=").append(
						this.gpsLocation.getAccuracy());
			}
		}

		// These static fields are shared by all instances and are sent only when non-empty.
		if (!TextUtils.isEmpty(deviceModel)) {
			params.append("&md=").append(deviceModel);
		}

		if (!TextUtils.isEmpty(systemModel)) {
			params.append("&sm=").append(systemModel);
		}

		if (!TextUtils.isEmpty(osName)) {
			params.append("&os=").append(osName);
		}

		String mBeaconValues = null;

		if (!TextUtils.isEmpty(mBeaconValues)) {
			params.append("&beacon=").append(mBeaconValues);
			if (LocationLog.isDebug()) {
				LocationLog.log("ibeacon ---- &beacon  ===== "
						+ mBeaconValues);
			}
		}

		if (!TextUtils.isEmpty(language)) {
			params.append("&language=").append(language);
		}

		// These three flags are always sent, as 1 or 0.
		params.append("&ad=").append(needBaiduLoc ? 1 : 0);

		params.append("&ct=").append(this.coordTransformed ? 1 : 0);

		params.append("&ip_mtd=").append(wantGPS ? 1 : 0);

		return hasData;
	}

	/**
	 * Any non-null Wi-Fi mark counts here, whether or not it is available.
	 */
	public boolean hasLocationData() {
		return !isListEmpty(wifiList) || !isListEmpty(cellList)
				|| wifiMark != null;
	}

	/**
	 * A null list or three or fewer scans counts as sparse, while isCellSparse allows two.
	 */
	public boolean isWifiSparse() {
		return wifiList == null || wifiList.size() <= 3;
	}

	public boolean isCellSparse() {
		return cellList == null || cellList.size() <= 2;
	}

	public boolean hasOnlyCell() {
		return isListEmpty(wifiList) && !isListEmpty(cellList);
	}
}
