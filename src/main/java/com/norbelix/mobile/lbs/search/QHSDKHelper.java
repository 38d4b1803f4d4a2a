package com.norbelix.mobile.lbs.search;

import com.norbelix.mobile.lbs.geocoder.HttpHelper;

/**
 * 检索请求使用的连接（与逆地理编码共用 geocoder.HttpHelper）
 */
public final class QHSDKHelper {
	private QHSDKHelper() {
	}

	public static HTTPStream createHTTPStream(String url, boolean doOutput, byte[] postContent, String headers,
			int timeoutMs, int[] status, StringBuffer responseHeader, int maxRedirects, String method) {
		HttpHelper.HttpConnection connection = HttpHelper.openConnection2(url, doOutput, postContent, headers, timeoutMs,
				status, responseHeader, maxRedirects, method);
		return connection == null ? null : new HTTPStream(connection);
	}

	public static final class HTTPStream {
		private final HttpHelper.HttpConnection connection;

		private HTTPStream(HttpHelper.HttpConnection connection) {
			this.connection = connection;
		}

		/** 连接并跟随重定向，成功后即可读取 */
		public boolean connect() {
			return connection.followRedirects();
		}

		/** @return 读到的字节数，结束时为 -1 */
		public int read(byte[] buffer, int size) {
			return connection.read(buffer, size);
		}

		public void release() {
			connection.release();
		}
	}
}
