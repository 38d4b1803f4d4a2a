/*
 * Exposes the xingyu core as a lazily created single plugin named "xy_p2p", reusing
 * XyP2PCore.VERSION for both version arguments of the base constructor.
 */
package com.qihoo.videocloud.p2p.core.xingyu;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;

public class XyP2PPlugin extends ILiveCloudPlugin {

	private static XyP2PPlugin sInstance = null;

	private static final String versionName = XyP2PCore.VERSION;
	private static final long SO_MIN_VERSION = 1125880L;

	protected XyP2PPlugin() {
		super("xy_p2p", versionName, versionName, SO_MIN_VERSION);
	}

	public synchronized static XyP2PPlugin getInstance() {
		if (sInstance == null) {
			sInstance = new XyP2PPlugin();
		}
		return sInstance;
	}
}
