/*
 * Tracks whether the host app has passed a server-side app authentication and reports it as a
 * status code. authInvokeCheck reads cloud-control settings and, when authentication is enabled,
 * starts a single-thread timer. If apiAuth has not been called when the delay elapses, the timer
 * sets the status to not-invoked and then shuts itself down. apiAuth posts the appid to the auth
 * endpoint, with the token, time and random number sent as headers; a nonzero errno in the
 * response sets the failed status and stops the timer. Results reach the caller's callback on the
 * main thread and are recorded through Stats. apiAuth does nothing until authInvokeCheck has
 * loaded a nonzero enable flag, so authInvokeCheck must run first.
 */
package com.qihoo.livecloud.authentication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.livecloud.network.HttpCallBack;
import com.qihoo.livecloud.network.LCHttpPost;
import com.qihoo.livecloud.network.LiveCloudHttpParam;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.CloudControlTrans;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.NetUtil;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.UrlSafeEncode;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class QHVCAppAuth {
    /**
     * Static, so it is shared by every instance; it chooses the dev or release server in
     * getServerRoomServerUrl.
     */
    private static boolean DEBUG = false;
    private static final String TAG = "QHVCAppAuth";
    /**
     * Every callback from commonHttpPost is posted through this main-looper handler, so callers
     * receive results on the main thread.
     */
    private Handler sHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private final String QHVCITL_RELEASE_ENV_ROOM_SERVER_URL = "https://auth.example";
    private final String QHVCITL_DEV_ENV_ROOM_SERVER_URL = "http://203.0.113.108:8187";
    private final String AUTH_PATH = "/ApiAuth/getAppidInfo";
    /**
     * Created lazily by authInvokeCheck; null means no timer is pending. releaseExecutorService
     * sets it back to null from its own thread.
     */
    private ScheduledExecutorService mExecutorService = null;
    private final String AUTH_VERSION = "1.0";
    /**
     * Starts as AUTH_OK, so getAuthStatus reports OK until the timer fires or a response carries a
     * nonzero errno.
     */
    private int mAuthStatus = StatusCode.AUTH_OK;
    /**
     * Set by apiAuth before the request goes out and read by the timer task.
     */
    private AtomicBoolean invokedAuthAPI = new AtomicBoolean(false);
    /**
     * Zero disables both the timer and apiAuth; it stays zero until authInvokeCheck copies it from
     * cloud control.
     */
    private int enableAuthenticate = 0;

    public interface StatusCode {
        int AUTH_OK = 1;
        int AUTH_FAILED = -11001;
        int AUTH_NOT_INVOKED = -11002;
    }

    public QHVCAppAuth() {

    }

    /**
     * The JVM creates the holder's instance once, on the first getInstance call; the constructor
     * is still public, so other instances with their own state can exist.
     */
    private static class QHVCAppAuthHolder {
        private static QHVCAppAuth instance = new QHVCAppAuth();
    }

    public static QHVCAppAuth getInstance() {
        return QHVCAppAuth.QHVCAppAuthHolder.instance;
    }

    /**
     * Synchronized together with setAuthStatus, so a status written by the timer or network thread
     * is visible here; the package lookup runs on every call and yields null when no context is
     * set.
     */
    synchronized public int getAuthStatus() {
        String packageName = getPackageName();
        boolean localAuchCheck = Stats.localAuchCheck(packageName);
        Logger.i(TAG, TAG + ", authInvokeCheck,  isWhiteList:  " + localAuchCheck +
                ", packageName: " + packageName);
        if (localAuchCheck) {
                return StatusCode.AUTH_OK;
        }
        return mAuthStatus;
    }

    synchronized private void setAuthStatus(int authStatus) {
        this.mAuthStatus = authStatus;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void authInvokeCheck() {
        // Seconds before the not-invoked check, used when the cloud-control JSON does not parse.
        int authenticateDelay = 120;
        CloudControlTrans cloudControlTrans =
                CloudControlTrans.fromJsonString(CloudControlManager.getInstance().getConfigJson());
        // When parsing returns null, enableAuthenticate keeps whatever value it already had.
        if (cloudControlTrans != null) {
            enableAuthenticate = cloudControlTrans.enable_authenticate;
            authenticateDelay = cloudControlTrans.authenticate_delay;
        }

        Logger.i(TAG, TAG + ", authInvokeCheck," +
                " enableAuthenticate: " + enableAuthenticate + " authenticateDelay: " + authenticateDelay);

        if (enableAuthenticate == 0) {
            return;
        }

        // Prevents a second timer while one is pending; once released, the field is null again and
        // a later call can schedule a new one.
        if (mExecutorService == null) {
            mExecutorService = Executors.newScheduledThreadPool(1);
            // The initial delay equals the period, so the first run comes after authenticateDelay
            // seconds (120 by default); that run calls releaseExecutorService, whose shutdown
            // stops further periodic runs.
            mExecutorService.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    // If apiAuth was already called, the status is left as it is (OK or FAILED).
                    if (invokedAuthAPI.get() == false) {
                        setAuthStatus(StatusCode.AUTH_NOT_INVOKED);
                    }
                    releaseExecutorService();
                }
            }, authenticateDelay, authenticateDelay, TimeUnit.SECONDS);
        }
    }

    /**
     * Shutdown runs on a new thread because the timer task itself calls this method, and
     * awaitTermination on the pool's own worker would wait for its own task to finish.
     */
    synchronized private void releaseExecutorService() {

        new Thread() {
            public void run() {
                if (mExecutorService != null) {
                    mExecutorService.shutdown();
                    try {
                        mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mExecutorService = null;
                }
            }
        }.start();
    }

    public void setDebug(boolean debug) {
        DEBUG = debug;
    }

    /**
     * Records one auth attempt as a short Stats session whose id is the MD5 of the current time
     * plus a random int: start, one common stat carrying errno and the request fields, stop,
     * destroy.
     */
    private void auhtDot(String appid, String token, long authTime, int randomNum, int errno, String errmsg) {
        Map<String, String> jsonMap = new HashMap<String, String>();
        String sessionId = MD5.encryptMD5(System.currentTimeMillis() + String.valueOf((new Random()).nextInt()));
        QHVCSdkConfig config = QHVCSdk.getInstance().getConfig();
        jsonMap.put("appid", appid);
        jsonMap.put("token", token);
        jsonMap.put("time", "" + authTime);
        jsonMap.put("random", "" + randomNum);
        jsonMap.put("errmsg", errmsg);

        // User id falls back to an empty string without an SDK config, and the network name falls
        // back to "unknow" without a context.
        Stats.sessionStart(sessionId, config != null ? config.getUserId() : "", "QHVC_auth",
                mContext != null ? NetUtil.getNetworkTypeName(mContext) : "unknow",
                        UrlSafeEncode.encode(appid + token + authTime + randomNum), null);
        Stats.notifyCommonStat(sessionId, "aksk_auth", 413, errno, jsonMap);
        Stats.sessionStop(sessionId);
        Stats.sessionDestroy(sessionId);
    }

    /**
     * The caller's callback runs first on the main thread; the Stats record follows, with errno 0
     * and "non" on success.
     */
    public void apiAuth(final String appid, final String token, final long authTime, final int randomNum, final ResultCallback<String> callback) {
        Logger.i(TAG, TAG + ", apiAuth, appId: " + appid + " authTime: " + authTime + " randomNum: " + randomNum);
        if (enableAuthenticate == 0) {
            return;
        }
        // Set before the request so the timer counts the call as invoked even while the response
        // is pending or if it fails.
        invokedAuthAPI.set(true);
        commonHttpPost(getServerRoomServerUrl() + AUTH_PATH, appid, token, authTime, randomNum, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                Logger.i(TAG, "apiAuth(), onSuccess, result: " + result);
                if (callback != null) {
                    callback.onSuccess(result);
                }
                auhtDot(appid, token, authTime, randomNum, 0, "non");
            }

            @Override
            public void onFailed(int errCode, String errMessage) {
                Logger.i(TAG, "apiAuth(), onFailed, errCode: " + errCode + " errMessage: " + errMessage);
                if (callback != null) {
                    callback.onFailed(errCode, errMessage);
                }
                auhtDot(appid, token, authTime, randomNum, errCode, errMessage);
            }

            @Override
            public void onProgressAdd(int add) {

            }
        });
    }

    private String getServerRoomServerUrl() {
        return DEBUG ? QHVCITL_DEV_ENV_ROOM_SERVER_URL : QHVCITL_RELEASE_ENV_ROOM_SERVER_URL;
    }

    /**
     * Returns null when no context is set or the package lookup throws.
     */
    synchronized private String getPackageName() {
        try {
            return mContext != null ?
                    mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only the appid goes in the POST body; the auth values travel as headers, with Auth-Ver fixed
     * at 1.0.
     */
    private void commonHttpPost(String url,final String appId, String authorization, long authTime, int randomNum,
                                final HttpCallBack callback) {
        HashMap<String, String> mParameterMap = new HashMap<String, String>();
        mParameterMap.put("appid", appId);
        HashMap<String, String> mRequestProperty = new HashMap<String, String>();
        mRequestProperty.put("Auth-Time", authTime + "");
        mRequestProperty.put("Auth-Ver", AUTH_VERSION);
        mRequestProperty.put("Authorization", authorization);
        mRequestProperty.put("Rand-Num", randomNum + "");
        LiveCloudHttpParam mLiveCloudHttpParam = new LiveCloudHttpParam();
        mLiveCloudHttpParam.setPostParameter(mParameterMap);
        mLiveCloudHttpParam.setRequestProperty(mRequestProperty);
        // Wraps the caller's callback so that an HTTP success whose body carries a nonzero errno
        // becomes a failure.
        final LCHttpPost mLcHttpPost = new LCHttpPost(url, mLiveCloudHttpParam, new HttpCallBack() {
            @Override
            public void onSuccess(final String result) {
                if (callback == null) {
                    return;
                }
                // An unparsable response counts as success (errno stays 0)
                int errno = 0;
                String errmsg = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    errno = jsonObject.optInt("errno", 0);
                    errmsg = jsonObject.optString("errmsg");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // Example: a body of {"errno":5,"errmsg":"x"} sets AUTH_FAILED, releases the timer
                // and delivers onFailed(5, "x"); a body of {"errno":0} or one without errno
                // delivers onSuccess.
                if (errno == 0) {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } else {
                    // This is the only path that sets AUTH_FAILED; transport failures reaching
                    // onFailed below leave the status unchanged.
                    setAuthStatus(StatusCode.AUTH_FAILED);
                    releaseExecutorService();
                    // Final copies are needed because the anonymous Runnable captures them.
                    final int finalErrno = errno;
                    final String finalErrmsg = errmsg;
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(finalErrno, finalErrmsg);
                        }
                    });
                }
            }

            @Override
            public void onFailed(int errCode, String errMessage) {
                // When the error message is a JSON body, its errno and errmsg replace the
                // transport values; otherwise the parse throws and the originals are kept.
                try {
                    JSONObject jsonObject = new JSONObject(errMessage);
                    if (jsonObject.has("errno")) {
                        errCode = jsonObject.optInt("errno");
                    }
                    if (jsonObject.has("errmsg")) {
                        errMessage = jsonObject.optString("errmsg");
                    }
                } catch (Throwable e) {

                }
                final int finalErrCode = errCode;
                final String finalErrMessage = errMessage;
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(finalErrCode, finalErrMessage);
                        }
                    }
                });
            }

            @Override
            public void onProgressAdd(final int add) {
                // Progress is forwarded on the main thread as well, though apiAuth's callback
                // ignores it.
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onProgressAdd(add);
                        }
                    }
                });
            }
        });
        mLcHttpPost.post();
    }

    /**
     * apiAuth uses it with T as String, receiving the raw response body on success.
     */
    public interface ResultCallback<T> {
        void onSuccess(T t);
        void onFailed(int errorCode, String errorMsg);
    }
}
