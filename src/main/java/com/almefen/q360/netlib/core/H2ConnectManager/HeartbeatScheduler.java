/*
 * Contract for a periodic ping: start it, stop it and set its interval.
 */
package com.almefen.q360.netlib.core.H2ConnectManager;

public interface HeartbeatScheduler {
	/**
	 * 开始心跳
	 */
	void startPing();

	/**
	 * 设置心跳间隔
	 */
	void setPingInterval(long elapsed);

	/**
	 * 停止心跳
	 */
	void stopPing();
}
