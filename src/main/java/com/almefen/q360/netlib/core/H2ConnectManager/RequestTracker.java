/*
 * Tracks the handles of opened requests and installs a listener on the NetworkClient that forwards
 * to one ConnectionListener while dropping callbacks for canceled handles. resetAndListen cancels
 * every tracked handle before installing the new listener, so late callbacks from old requests are
 * filtered out. closeLastStream closes the stream of the most recently opened handle. The handle
 * list is guarded by this object's monitor.
 */
package com.almefen.q360.netlib.core.H2ConnectManager;

import com.almefen.q360.netlib.core.request.ApiResult;
import com.almefen.q360.netlib.core.ifaces.ConnectionListener;
import com.almefen.q360.netlib.core.ifaces.NetworkClient;

import java.util.ArrayList;
import java.util.List;

// 管理当前所有连接请求，每个请求的回调都转发给同一个监听器
public class RequestTracker {
	private NetworkClient scheduler;
	private ConnectionListener callback;
	private List<RequestHandle> handles;

	public RequestTracker(NetworkClient scheduler, ConnectionListener callback) {
		this.handles = new ArrayList<>();
		this.scheduler = scheduler;
		this.callback = callback;
	}

	/**
	 * 创建长连接
	 */
	public synchronized void resetAndListen() {
		// 取消之前的所有连接
		for (int i = 0; i < handles.size(); i++) {
			handles.get(i).cancel();
		}
		handles.clear();

		// 设置listener
		scheduler.setConnectionListener(new ConnectionListener() {
			@Override
			public void onStatus(RequestHandle handle, int status) {
				if (handle.isCanceled()) {
					return;
				}
				callback.onStatus(handle, status);
			}

			@Override
			public void onResponse(RequestHandle handle, ApiResult message) {
				if (handle.isCanceled()) {
					return;
				}
				callback.onResponse(handle, message);
			}

			@Override
			public void onFailure(RequestHandle handle, int code, String e) {
				if (handle.isCanceled()) {
					return;
				}
				callback.onFailure(handle, code, e);
			}

			@Override
			public void onOpen(RequestHandle handle) {
				if (handle.isCanceled()) {
					return;
				}

				// Adding under the tracker's monitor keeps the list consistent with the
				// synchronized resetAndListen and closeLastStream.
				synchronized (RequestTracker.this) {
					handles.add(handle);
				}
				callback.onOpen(handle);
			}
		});
	}

	public synchronized void closeLastStream(){
		RequestHandle handle = getLastHandle();
		if (handle != null) {
			// 在其他线程中关闭流
			Thread closeThread = new Thread(){
				@Override
				public void run() {
					handle.closeStream();
				}
			};
			closeThread.start();
		}
	}

	private RequestHandle getLastHandle(){
		if (handles.isEmpty()) {
			return null;
		}
		return handles.get(handles.size() - 1);
	}

}
