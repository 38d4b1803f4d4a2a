/*
 * Adapts the XYVodSDK native library to the IP2PCore and IP2PServer interfaces. initialize loads
 * the shared library, optionally switches SDK logging from the params map, calls INIT and sets
 * mInit only when INIT returns 0. createTask, cancelTask and getTaskInfo check mInit first and
 * then forward to URL_REWRITE, STOP_TASK and GET_INFO, so they act only after a successful
 * initialize. destroy empties the URL map, calls RELEASE and resets the flag so initialize can run
 * again. Operations the SDK is not wired to only log and return 2010.
 */
package com.qihoo.videocloud.p2p.core.xingyu;

import android.content.Context;
import android.text.TextUtils;

import com.onething.xyvod.XYVodSDK;
import com.qihoo.videocloud.p2p.CancelTaskCallback;
import com.qihoo.videocloud.p2p.TaskInfo;
import com.qihoo.videocloud.p2p.core.IP2PCore;
import com.qihoo.videocloud.p2p.core.IP2PServer;
import com.qihoo.videocloud.p2p.core.P2PLogger;
import com.qihoo.videocloud.p2p.core.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XyP2PCore implements IP2PCore, IP2PServer {

	private static final String TAG = "P2PServer";

	public static final String SO_NAME = "libxyvodsdk.so";
	private static final String SO_VER = "1.5.60.19041601";
	public static final String VERSION = "2.3.0.20051801";

    /**
     * Set only after INIT returns 0 and cleared by destroy; the task methods read it to decide
     * whether to reach the SDK at all.
     */
    private boolean mInit = false;
	private Context mContext = null;

	private final XYVodSDK mXyp2p = new XYVodSDK();


	/**
	 * Maps each original URL passed to createTask to the URL that URL_REWRITE returned for it;
	 * emptied by destroy.
	 */
	private HashMap<String, String> mHashMap = new HashMap<String, String>();

	public XyP2PCore() {
	}

	@Override
	public synchronized int initialize(Context ctx, String cacheDir, Map<String, Object> params) {
		P2PLogger.v(TAG, "xingyu initialize cacheDir = " + cacheDir);

		// A repeated call after success returns 0 without loading the library or calling INIT
		// again.
		if (mInit) {
			return 0;
		}
		mContext = ctx.getApplicationContext();
		Util.loadLibrary(mContext, SO_NAME);
		int iRet = -1;
		try {
			if (null != params && !params.isEmpty()) {
				P2PLogger.i(TAG, "xingyu initialize params: " + params.toString());

				Object logObj = params.get("com.qihoo.videocloud.p2p.core.IP2PServer.LOG_LEVEL");
				// Any Integer other than 0 turns logging on, e.g. 3 gives setLogEnable(1); a
				// missing or non-Integer value leaves the SDK setting untouched.
				if (logObj != null && logObj instanceof Integer) {
					XYVodSDK.setLogEnable((Integer) logObj == 0 ? 0 : 1);
				}

			}
			// If this or an earlier step throws, iRet stays -1, so the call reports -1 and mInit
			// stays false.
			iRet = XYVodSDK.INIT(false);
		} catch (Throwable t) {
		}
		P2PLogger.v(TAG, "xingyu JInit ret = " + iRet);

		if (isYfOk(iRet)) {
			P2PLogger.v(TAG, "xingyu initialize ok ");
			mInit = true;
		}

		return getRet(iRet);
	}

	@Override
	public boolean isInit() {
		return mInit;
	}

	@Override
	public synchronized void destroy() {
		if (mInit) {
			clearHashByUrl();
			int iRet = XYVodSDK.RELEASE();
			P2PLogger.v(TAG, "xingyu RELEASE ret = " + iRet);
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
		P2PLogger.v(TAG, "xingyu not support setCacheSize = " + size);
		return 2010;
	}

	@Override
	public int clearCache() {
		P2PLogger.v(TAG, "xingyu not support clearCache ");
		return 2010;
	}

	@Override
	public int enableUpload(boolean enable) {
		P2PLogger.v(TAG, "xingyu not support enableUpload = " + enable);
		return 2010;
	}

	@Override
	public String createTask(String url, int expTime) {
		P2PLogger.v(TAG, "xingyu getPlayUrl origin url = " + url + ", mode = " + expTime);
		if (!mInit) {
			P2PLogger.i(TAG, "xingyu not init, return");
			return url;
		}

		if (TextUtils.isEmpty(url)) {
			P2PLogger.i(TAG, "xingyu url is empty, return");
			return url;
		}

		String vodURL = XYVodSDK.URL_REWRITE(url, expTime);
		saveHashByUrl(url, vodURL);

		P2PLogger.v(TAG, "xingyu URL_REWRITE ret = " + vodURL);
		return vodURL;
	}

	@Override
	public void cancelTask(String url, CancelTaskCallback callback) {
		if (!mInit) {
			if(callback != null){
				callback.onCallback(1002, "xingyu");
			}
			return;
		}
		int iRet = XYVodSDK.STOP_TASK(url);
		if(callback != null){
			callback.onCallback(getRet(iRet), "xingyu");
		}
		P2PLogger.v(TAG, "xingyu STOP_TASK ret = " + iRet);
	}

	@Override
	public int setVideoDuration(String url, int duration) {
		P2PLogger.v(TAG, "xingyu not support setVideoDuration = " + duration);
		return 2010;
	}


    @Override
    public int setVideoRate(String url, int rate) {
        P2PLogger.v(TAG, "xingyu not support setVideoRate = " + rate);
        return 2010;
    }

	@Override
	public int getTaskInfo(String url, TaskInfo info) {
		if (!mInit) {
			return 1002;
		}
		String sRet = XYVodSDK.GET_INFO(url);

		if(!TextUtils.isEmpty(sRet) && info != null){
			try {
				JSONObject jo = new JSONObject(sRet);
				info.p2pDownSpeed = jo.optInt("down_peer_speed");
				info.cdnDownSpeed = jo.optInt("down_cdn_speed");
				info.p2pDownSize = jo.optInt("down_peer");
                info.cdnDownSize = jo.optInt("down_cdn");
				return 0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	@Override
	public String getName() {
		return "xingyu";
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
	 * Collapses SDK codes to two values: 0 stays 0, any other code such as 5 or -3 becomes -1.
	 */
	private int getRet(int iRet) {
		if (iRet == 0) {
			return 0;
		}
		return -1;
	}

	private static boolean isYfOk(int iRet) {
		return iRet == 0;
	}
}
