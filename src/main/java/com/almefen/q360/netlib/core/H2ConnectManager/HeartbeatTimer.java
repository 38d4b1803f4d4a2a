/*
 * Keeps a ping chain on the shared ConnectionExecutor: each run sends a request with a null
 * callback and re-posts the same task 300000 ms (five minutes) later, until stopPing removes it.
 */
package com.almefen.q360.netlib.core.H2ConnectManager;

import com.almefen.q360.netlib.core.SdkContext;
import com.almefen.q360.netlib.core.ifaces.ResponseCallback;
import com.almefen.q360.netlib.toolbox.LogPrinter;

// 心跳
public class HeartbeatTimer implements HeartbeatScheduler {
	private volatile long lastPingTime;

	private Runnable pingTask = new Runnable() {
		@Override
		public void run() {
			sendPing();
		}
	};

	private void sendPing() {
		// 每一次发送继续执行
		LogPrinter.d("Connection", "connect ping--------------");
		SdkContext.getTaskScheduler().request((ResponseCallback) null);
		SdkContext.getExecutor().postDelayed(pingTask, 300000L);
	}

	@Override
	public void startPing() {
		// The first ping goes out at once; calling this twice without stopPing starts two chains.
		SdkContext.getExecutor().post(pingTask);
	}

	@Override
	public void setPingInterval(long elapsed) {
		lastPingTime = elapsed;
	}

	@Override
	public void stopPing() {
		SdkContext.getExecutor().removeTask(pingTask);
	}
}
