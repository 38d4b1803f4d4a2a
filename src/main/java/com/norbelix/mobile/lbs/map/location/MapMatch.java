/*
 * Asks an HTTP map-matching service to snap one Location to a point and hands the result to a
 * MapMatchListener. match runs request and parse on a new thread: request builds the query from
 * the location, the user id and optional range, bearing and speed, and keeps the body only on HTTP
 * 200; parse accepts a JSON reply whose status is 1 with a two-field match_point. An exception in
 * request gives errno 1, no body errno 2, and a rejected or unparseable reply errno 3.
 */
package com.norbelix.mobile.lbs.map.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class MapMatch {

	private static String TAG = "MapMatch";
	/**
	 * request appends position= directly after this value, so it must end in ? or a parameter
	 * separator.
	 */
	public static String host = "https://matching.example/map_matching?";
	private MapMatchListener listener;

	public MapMatch(Context context, MapMatchListener listener) {
		context.getApplicationContext();
		this.listener = listener;
	}

	/**
	 * -1 leaves range out, since only positive values are sent.
	 */
	public void match(final Location loc) {
		match(loc, -1);
	}

	/**
	 * Each call starts its own thread, so results of several calls may arrive in any order, always
	 * on that worker thread.
	 */
	public void match(final Location loc, final int range) {
		new Thread() {
			public void run() {
				String response = null;
				try {
					response = request(loc, range);
				} catch (Throwable e) {
					try {
						e.printStackTrace();
						listener.onCompleted(null, 1);
					} catch (Throwable e1) {
						e1.printStackTrace();
					}
					return;
				}
				if (response == null) {
					try {
						listener.onCompleted(null, 2);
					} catch (Throwable e1) {
						e1.printStackTrace();
					}
					return;
				}

				try {
					LatLng latLng = parse(response);
					listener.onCompleted(latLng, latLng != null ? 0 : 3);
				} catch (Throwable e) {
					try {
						e.printStackTrace();
						listener.onCompleted(null, 3);
					} catch (Throwable e1) {
						e1.printStackTrace();
					}
				}
			};
		}.start();
	}

	private String request(Location loc, int range) {

		StringBuilder sb = new StringBuilder(host);
		sb.append("position=").append(loc.getLongitude()).append(",")
				.append(loc.getLatitude());
		// Milliseconds to whole seconds: 12,345 becomes 12.
		sb.append("&time_stamp=").append(loc.getTime() / 1000);
		sb.append("&ud=").append(QHAppFactory.getUserId());

		if (range > 0) {
			sb.append("&range=").append(range);
		}
		if (loc.hasBearing()) {
			sb.append("&direction=").append(loc.getBearing());
		}
		if (loc.hasSpeed()) {
			sb.append("&velocity=").append(loc.getSpeed());
		}

		// One-element array that readEntireBinary fills with the HTTP status; any code other than
		// 200 makes request return null, reported as errno 2.
		int[] status = new int[1];
		String url = sb.toString();
		byte[] bytes = QHAppFactory.readEntireBinary(status, url, true);
		if (bytes == null) {
			Log.d(TAG, "response data is null");
			return null;
		}
		if (status[0] != HttpURLConnection.HTTP_OK) {
			Log.d(TAG, "status is " + status[0]);
			return null;
		}

		return new String(bytes);
	}

	private LatLng parse(String response) {
		try {
			JSONObject jsonRoot = new JSONObject(response);
			int statues = jsonRoot.optInt("status");
			// A rejected or malformed reply returns null here, which onCompleted receives as
			// errno 3.
			if (statues != 1) {
				Log.d(TAG, "status is " + jsonRoot.optInt("status"));
				return null;
			}
			// optString gives an empty string for a missing key, which then fails the two-field
			// check below.
			String mathPoint = jsonRoot.optString("match_point");
			if (mathPoint == null) {
				Log.d(TAG, "match_point is null");
				return null;
			}
			String[] point = mathPoint.split(",");
			if (point.length != 2) {
				Log.d(TAG, "match_point format error");
				return null;
			}
			// Fields are read as longitude then latitude and passed to LatLng second one first; a
			// non-number throws NumberFormatException, which match reports as errno 3.
			double latngLng1 = Double.valueOf(point[0]);
			double latLng2 = Double.valueOf(point[1]);
			return new LatLng(latLng2, latngLng1);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface MapMatchListener {
		/**
		 * 匹配请求完成回调
		 * 
		 * @param location
		 *            匹配结果点
		 * @param errno
		 *            错误码：0 成功，1 请求异常，2 无响应数据，3 解析异常
		 */
		public void onCompleted(LatLng location, int errno);
	}
}
