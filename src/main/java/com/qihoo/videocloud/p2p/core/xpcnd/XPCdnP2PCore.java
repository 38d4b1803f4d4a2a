/*
 * Adapts the XPCdnSDK native library to the IP2PCore and IP2PServer interfaces. initialize loads
 * the shared library, reads BID, CID, DEVICE_ID and LOG_LEVEL from the params map and calls init
 * with the DEVICE_ID value. Only when init returns true does it set mInit and pass the BID and CID
 * values to config. createTask, cancelTask and getTaskInfo check mInit and then forward to
 * urlrewrite, stoptask and getinfo, turning the SDK's boolean results into 0 or -1. destroy
 * empties the URL map, calls release and resets the flag; unsupported operations log and return
 * 2010.
 */
package com.qihoo.videocloud.p2p.core.xpcnd;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gongxiangyun.pcdn.XPCdnSDK;
import com.qihoo.videocloud.p2p.CancelTaskCallback;
import com.qihoo.videocloud.p2p.TaskInfo;
import com.qihoo.videocloud.p2p.core.IP2PCore;
import com.qihoo.videocloud.p2p.core.IP2PServer;
import com.qihoo.videocloud.p2p.core.P2PLogger;
import com.qihoo.videocloud.p2p.core.Util;

import java.util.HashMap;
import java.util.Map;

public class XPCdnP2PCore implements IP2PCore, IP2PServer {

	private static final String TAG = "P2PServer";

	public static final String SO_NAME = "libxpcdn.so";
	private static final String SO_VER = "1.0.00.19082201";
	public static final String VERSION = "0.0.0.0";

    /**
     * Set only when init returns true and cleared by destroy; it is the gate that createTask,
     * cancelTask and getTaskInfo check.
     */
    private boolean mInit = false;
	private Context mContext = null;

	private final XPCdnSDK mXpcdnP2p = new XPCdnSDK();


	/**
	 * Maps each original URL passed to createTask to the URL returned by urlrewrite; emptied by
	 * destroy.
	 */
	private HashMap<String, String> mHashMap = new HashMap<String, String>();

	public XPCdnP2PCore() {
	}

	@Override
	public int initialize(Context ctx, String cacheDir, Map<String, Object> params) {
		P2PLogger.v(TAG, "xpcdn initialize cacheDir = " + cacheDir);

		if (mInit) {
			return 0;
		}
		mContext = ctx.getApplicationContext();
        Util.loadLibrary(mContext, SO_NAME);

        // These stay empty when a key is missing or its value is not a String, and the empty
        // values are still passed to init and config.
        String appkey = "";
        String did = "";
        String developId = "";
        // Remains false unless init returns true, including when init throws.
        boolean iRet = false;
        if (null != params && !params.isEmpty()) {
            P2PLogger.i(TAG, "XPCdnP2PCore initialize params: " + params.toString());

            Object keyObj = params.get("com.qihoo.videocloud.p2p.core.IP2PServer.BID");
            if (keyObj != null && keyObj instanceof String) {
                appkey = (String)keyObj;
            }

            keyObj = params.get("com.qihoo.videocloud.p2p.core.IP2PServer.CID");
            if (keyObj != null && keyObj instanceof String) {
                did = (String)keyObj;
            }

            keyObj = params.get("com.qihoo.videocloud.p2p.core.IP2PServer.DEVICE_ID");
            if (keyObj != null && keyObj instanceof String) {
                developId = (String)keyObj;
            }

            Object logObj = params.get("com.qihoo.videocloud.p2p.core.IP2PServer.LOG_LEVEL");
            if (logObj != null && logObj instanceof Integer) {
                int loglevel = (Integer) logObj;
                // Only levels 0 to 4 are forwarded, e.g. 7 or -1 is ignored and the SDK keeps its
                // current level.
                if(0 <= loglevel && loglevel <= 4 ){
                    XPCdnSDK.setloglevel(loglevel);
                }
            }
        }
        try {
            iRet = XPCdnSDK.init(developId);
        } catch (Throwable t) {
        }
        P2PLogger.v(TAG, "xpcdn JInit ret = " + iRet);

        // config runs only after a successful init; its result is only logged and does not change
        // the value returned.
        if (iRet) {
            P2PLogger.v(TAG, "xpcdn initialize ok ");
            mInit = true;

            boolean config = XPCdnSDK.config(appkey, did);
            P2PLogger.v(TAG, "xpcdn config ret = " + config);
        }


		// Maps the boolean to 0 for success and -1 for failure.
		return getRet(iRet ? 0 : -1);
	}

	@Override
	public boolean isInit() {
		return mInit;
	}

	@Override
	public void destroy() {
		// Does nothing unless initialized; the URL map is cleared before release.
		if (mInit) {
			clearHashByUrl();
			boolean iRet = XPCdnSDK.release();
			P2PLogger.v(TAG, "xpcdn release ret = " + iRet);
			mContext = null;
			mInit = false;
		}
	}

	@Override
	public long getContinuousCacheSizeFromPos(String url, long start) {
		return 0;
	}

	@Override
	public int setCacheSize(int size) {
		P2PLogger.v(TAG, "xpcdn not support setCacheSize = " + size);
		return 2010;
	}

	@Override
	public int clearCache() {
		P2PLogger.v(TAG, "xpcdn not support clearCache ");
		return 2010;
	}

	@Override
	public int enableUpload(boolean enable) {
		P2PLogger.v(TAG, "xpcdn not support enableUpload = " + enable);
		return 2010;
	}

	@Override
	public String createTask(String url, int expTime) {
		// When not initialized or when the URL is null or empty, the input URL comes back
		// unchanged.
		P2PLogger.v(TAG, "xpcdn getPlayUrl origin url = " + url + ", mode = " + expTime);
		if (!mInit) {
			P2PLogger.i(TAG, "xpcdn not init, return");
			return url;
		}

		if (TextUtils.isEmpty(url)) {
			P2PLogger.i(TAG, "xpcdn url is empty, return");
			return url;
		}

		// urlrewrite takes only the URL; expTime is logged but not passed to this SDK.
		String vodURL = XPCdnSDK.urlrewrite(url);
		saveHashByUrl(url, vodURL);

		P2PLogger.v(TAG, "xpcdn URL_REWRITE ret = " + vodURL);
		return vodURL;
	}

	@Override
	public void cancelTask(String url, CancelTaskCallback callback) {
		if (!mInit) {
			if(callback != null){
				callback.onCallback(1002, "xpcdn");
			}
			return;
		}
		boolean iRet = XPCdnSDK.stoptask(url);
		if(callback != null){
			// The callback gets 1002 when not initialized, otherwise 0 when stoptask returns true
			// and -1 when it returns false.
			callback.onCallback(getRet(iRet ? 0 : -1), "xpcdn");
		}
		P2PLogger.v(TAG, "xpcdn STOP_TASK ret = " + iRet);
	}

	@Override
	public int setVideoDuration(String url, int duration) {
		P2PLogger.v(TAG, "xpcdn not support setVideoDuration = " + duration);
		return 2010;
	}


    @Override
    public int setVideoRate(String url, int rate) {
        P2PLogger.v(TAG, "xpcdn not support setVideoRate = " + rate);
        return 2010;
    }

	@Override
	public int getTaskInfo(String url, TaskInfo info) {
		if (!mInit) {
			return 1002;
		}
		// getinfo fills a fresh SDK TaskInfo, whose six fields are copied into the caller's
		// object; 0 is returned whenever getinfo succeeds, even if info is null.
		com.qihoo.gongxiangyun.pcdn.TaskInfo inf = new com.qihoo.gongxiangyun.pcdn.TaskInfo();
        boolean getinfo = XPCdnSDK.getinfo(url, inf);
		if (getinfo) {
		    P2PLogger.v(TAG, "xpcdn get task info. url = " + url + ", info = " + inf.toString());
		    if (info != null) {
                info.downSpeed = inf.downSpeed;
                info.p2pDownSpeed = inf.p2pDownSpeed;
                info.cdnDownSpeed = inf.cdnDownSpeed;
                info.p2pDownSize = inf.p2pDownSize;
                info.cdnDownSize = inf.cdnDownSize;
                info.totalSize = inf.totalSize;
            }
			return 0;
        } else {
            return -1;
        }
	}

	@Override
	public String getName() {
		return "xpcdn";
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	/**
	 * Returns "" rather than null for a URL that has no stored mapping.
	 */
	private synchronized String getHashByUrl(String url) {
		String id = mHashMap.get(url);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		return "";
	}
	private synchronized void saveHashByUrl(String url, String id) {
		mHashMap.put(url, id);
	}

	private synchronized void clearHashByUrl() {
		mHashMap.clear();
	}

	/**
	 * Passes 0 through and turns every other value into -1.
	 */
	private int getRet(int iRet) {
		if (iRet == 0) {
			return 0;
		}
		return -1;
	}
}
