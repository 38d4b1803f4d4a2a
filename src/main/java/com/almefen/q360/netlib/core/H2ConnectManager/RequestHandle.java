/*
 * Pairs an OkHttp Call with its ApiResult, so the connection layer can cancel the call or close
 * the result's stream.
 */
package com.almefen.q360.netlib.core.H2ConnectManager;

import com.almefen.q360.netlib.core.request.ApiResult;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;

public class RequestHandle {
	private ApiResult response;
	private Call call;

	public ApiResult getResponse() {
		return response;
	}

	public void setResponse(ApiResult response) {
		this.response = response;
	}

	public void setCall(Call call) {
		this.call = call;
	}

	/**
	 * 请求是否已取消
	 */
	public boolean isCanceled() {
		// A handle with no Call set never counts as canceled.
		return call != null && call.isCanceled();
	}

	public void cancel() {
		if (call != null) {
			call.cancel();
		}
	}

	public void closeStream() {
		if (response != null) {
			// The stream is taken from the result's error field; a null result or null field is
			// skipped, and a close failure is only printed.
			InputStream stream = (InputStream) response.error;
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
