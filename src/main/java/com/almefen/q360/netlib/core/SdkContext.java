/*
 * Static holder for the SDK's shared objects, all filled by initialize and null before it runs.
 * Order inside initialize matters: ConnectManagerImpl reads the task scheduler in its constructor,
 * and the retry and heartbeat code post to the executor, so both exist before the connect manager
 * is built. QSRManager calls initialize during its own init.
 */
package com.almefen.q360.netlib.core;

import com.almefen.q360.netlib.core.H2ConnectManager.ConnectManager;
import com.almefen.q360.netlib.core.H2ConnectManager.ConnectManagerImpl;
import com.almefen.q360.netlib.core.auth.AuthBase;
import com.almefen.q360.netlib.core.auth.TokenConnectAuth;
import com.almefen.q360.netlib.core.client.QhClient;
import com.almefen.q360.netlib.core.request.RequestFactory;
import com.almefen.q360.netlib.core.ifaces.NetworkClient;
import com.almefen.q360.netlib.core.observer.ObserverRegistry;
import com.almefen.q360.netlib.core.opus.OpusManager;

public class SdkContext {
	public static QSRConfig config;
	public static QhClient client;

	private static NetworkClient taskScheduler;
	private static ConnectionExecutor executor;

	public static ObserverRegistry dispatcher;
	public static ConnectManager connectManager;
	private static AuthBase sessionHolder;
	public static OpusManager opusManager;

	public static void initialize(QSRConfig config) {
		SdkContext.config = config;
		taskScheduler = RequestFactory.createDefault();
		executor = new ConnectionExecutor();
		dispatcher = new ObserverRegistry();
		connectManager = new ConnectManagerImpl();
		sessionHolder = new TokenConnectAuth();
		sessionHolder.fetchAndConnect();
        opusManager = new OpusManager();
	}

	public static ConnectionExecutor getExecutor(){
		return executor;
	}

	public static NetworkClient getTaskScheduler(){
		return taskScheduler;
	}

	/**
	 * Only clears the directive callback in the connect manager; QSRManager.clear checks that init
	 * has run before calling it.
	 */
	public static void clearCallback(){
		connectManager.setDirectiveCallback(null);
	}
}
