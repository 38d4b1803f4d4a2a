package com.norbelix.mobile.lbs.search;

import com.norbelix.mobile.lbs.geocoder.HttpHelper;

/**
 * 检索请求的 HTTP 连接，与逆地理编码共用 geocoder.HttpHelper
 */
final class QHSDKHelper {
	private QHSDKHelper() {
	}

	static HTTPStream createHTTPStream(String url, boolean doOutput, byte[] postContent, String headers, int timeoutMs,
			int[] status, StringBuffer responseHeader, int maxRedirects, String method) {
		HttpHelper.HttpConnection connection = HttpHelper.openConnection2(url, doOutput, postContent, headers, timeoutMs,
				status, responseHeader, maxRedirects, method);
		return connection == null ? null : new HTTPStream(connection);
	}

	static final class HTTPStream {
		private final HttpHelper.HttpConnection connection;

		private HTTPStream(HttpHelper.HttpConnection connection) {
			this.connection = connection;
		}

		/** 连接并跟随重定向，成功后即可读取 */
		boolean connect() {
			return connection.followRedirects();
		}

		/** @return 读到的字节数，结束时为 -1 */
		int read(byte[] buffer, int size) {
			return connection.read(buffer, size);
		}

		void release() {
			connection.release();
		}
	}
}
