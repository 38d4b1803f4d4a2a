/*
 * Fetches a JSON configuration from the cloud-control URL, keeps it in memory and in preferences,
 * and fetches it again on a timer. loadConfig must run first: it stores the bid and version,
 * creates the preferences helper and creates a main-thread handler, and updateGodSeesConfig
 * returns at once while the bid is empty. Each finished request, successful or failed, clears the
 * in-flight flag, rebuilds the timer through the main-thread handler and then notifies every
 * registered callback. getConfigJson returns the in-memory copy, or restores it from the Base64
 * copy stored under an area-specific key. While cloud control is disabled, loading and reloading
 * skip the network and only notify the callbacks.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.livecloud.network.HttpCallBack;
import com.qihoo.livecloud.network.LCHttpPost;
import com.qihoo.livecloud.network.LiveCloudHttpParam;
import com.qihoo.livecloud.sdk.ServiceAreaConfig;
import com.qihoo.livecloud.utils.JsonUtils;
import com.qihoo.livecloud.utils.PreferencesUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudControlManager {

    /**
     * Base preference key; getCurrConfigKey adds the service area to it, so each area keeps its
     * own stored config.
     */
    private static final String KEY_CONFIG = "key.config2";
    final static String TAG = "LiveCloud_NewCloudControl";
    /**
     * Created lazily by the class-synchronized getInstance, so concurrent first calls still share
     * one instance.
     */
    private static CloudControlManager instance = null;
    private static final int CONFIG_UPATE_INTERVAL_TIME = 5 * 60 * 1000;
    private boolean enable = true;  //默认打开云控

    /**
     * Guarded by synchronized(this). doCallBack walks a copy taken by getAllCallback, so a
     * callback may add or remove callbacks while being notified without breaking the iteration.
     */
    private Set<updateConfigCallback> mCallbacks = new HashSet<>();

    /**
     * Paired with mTimerTask. Both are cancelled and set to null by unInitUpdateTimer, because a
     * cancelled Timer or TimerTask cannot be scheduled again, so initUpdateTimer must build new
     * ones.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    /**
     * Guards mConfigJson so that the in-memory value and the stored value change together.
     */
    private Object mLockObject = new Object();
    private String mConfigJson;

    /**
     * Set by the compareAndSet in updateGodSeesConfig and cleared in both HTTP callbacks, so only
     * one request can be in flight at a time.
     */
    private AtomicBoolean mUpdatingConfig = new AtomicBoolean(false);

    private static final String SP_NAME = "sp.livecloud.database";
    private static final int SP_MODE = Context.MODE_PRIVATE;
    private volatile SharedPreferences sDatabase;
    private Context sContext;

    private PreferencesUtils preferencesUtils;
    private Handler mHandler;
    private String mBid;
    private String mVersion;

    public static synchronized CloudControlManager getInstance() {
        if (instance == null) {
            instance = new CloudControlManager();
        }
        return instance;
    }

    public void setEnableCloudControl(boolean enable) {
        this.enable = enable;
    }

    /**
     * Example: area "us" gives "key.config2.us". An empty area or "cn" gives plain "key.config2".
     */
    private String getCurrConfigKey() {
        String configKey = KEY_CONFIG;
        String area = ServiceAreaConfig.getCurrentArea();
        if (!TextUtils.isEmpty(area) && !area.equals("cn")) {
            configKey = configKey + "." + area;
        }
        return configKey;
    }

    /**
     * The context, bid and version set here are used by every later request and timer tick. The
     * helper and handler are created only on the first call, so later calls keep the first
     * context's preferences helper. The handler is bound to the main looper so that timer rebuilds
     * run on the main thread.
     */
    public void loadConfig(Context context, String boosterID, String bid, String version, updateConfigCallback callBack) {
        this.sContext = context;
        mBid = bid;
        mVersion = version;
        addCallback(callBack);
        if (preferencesUtils == null) {
            preferencesUtils = new PreferencesUtils(sContext, SP_NAME);
        }
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        if (enable) {
            updateGodSeesConfig();
        } else {
            doCallBack();
        }
    }

    /**
     * Stops periodic polling before fetching; the completion of this fetch schedules the timer
     * again. Uses the bid and version saved by loadConfig.
     */
    public void reloadConfig(updateConfigCallback callBack) {
        addCallback(callBack);
        unInitUpdateTimer();
        if (enable) {
            updateGodSeesConfig();
        } else {
            doCallBack();
        }
    }

    /**
     * Called once per finished update attempt, and right away when cloud control is disabled. It
     * carries no result, so receivers read getConfigJson.
     */
    public interface updateConfigCallback {
        void updateConfigFinish();
    }

    /**
     * Null is ignored. Because the set drops duplicates, registering the same callback twice still
     * notifies it only once.
     */
    public void addCallback(updateConfigCallback callBack) {
        synchronized (this) {
            if (callBack != null) {
                mCallbacks.add(callBack);
            }
        }
    }

    public void removeCallback(updateConfigCallback callBack) {
        synchronized (this) {
            if (callBack != null) {
                mCallbacks.remove(callBack);
            }
        }
    }

    /**
     * The copy is taken under the lock and returned, so callbacks run without holding the lock.
     */
    private Set<updateConfigCallback> getAllCallback() {
        Set<updateConfigCallback> copyCallbacks = new HashSet<>();
        synchronized (this) {
            copyCallbacks.addAll(mCallbacks);
        }
        return copyCallbacks;
    }

    /**
     * Posts app_name, platform and version to the area's cloud-control URL. With no bid, or with a
     * request already in flight, it returns without a request, and no callback fires for that
     * call.
     */
    public void updateGodSeesConfig() {
        if (TextUtils.isEmpty(mBid)) {
            return;
        }
        // Only the caller that moves the flag from false to true goes on to send a request.
        if (!mUpdatingConfig.compareAndSet(false, true)) {
            return;
        }

        String serviceURL = ServiceAreaConfig.getCloudControlURL();
        HashMap<String, String> param = new HashMap<>();

        param.put("app_name", UrlSafeEncode.encode(mBid));
        param.put("platform", "android");
        param.put("version", UrlSafeEncode.encode(mVersion));

        LiveCloudHttpParam httpParam = new LiveCloudHttpParam();
        httpParam.setPostParameter(param);

        HttpCallBack callBack = new HttpCallBack() {

            @Override
            public void onSuccess(final String result) {
                Logger.i(TAG, "LiveCloud_NewCloudControl，updateGodSeesConfig onSuccess result : " + result);
                // Cleared before parsing, so a parse error cannot block later updates.
                mUpdatingConfig.set(false);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject1;
                    try {
                        jsonObject1 = new JSONObject(result);
                        if (jsonObject1 != null) {
                            // The response must carry errno 0 and a data object. data.encrypt 0
                            // means ccdata is plain JSON; 1 means it is decrypted first; any other
                            // value is logged and the old config stays.
                            int errno = JsonUtils.getJsonInt(jsonObject1, "errno", -1);
                            JSONObject objData = jsonObject1.optJSONObject("data");
                            if (errno == 0 && objData != null) {
                                int encrypt = JsonUtils.getJsonInt(objData, "encrypt", -1);
                                String jsonData = JsonUtils.getJsonString(objData, "ccdata");
                                if (encrypt == 0) {
                                    synchronized (mLockObject) {
                                        mConfigJson = jsonData;
                                        // Stored Base64-encoded under the area key, so
                                        // getConfigJson can restore it after mConfigJson is
                                        // cleared.
                                        setString(getCurrConfigKey(), URLSafeBase64.encodeToString(mConfigJson));
                                    }
                                } else if (encrypt == 1) {
                                    // decryptAES returns an empty string on any failure, and that
                                    // result leaves the previous config in place.
                                    String decryptJsonData = decryptAES(jsonData);
                                    if (TextUtils.isEmpty(decryptJsonData)) {
                                        Logger.e(TAG, "error! decrypt config failed");
                                    } else {
                                        synchronized (mLockObject) {
                                            mConfigJson = decryptJsonData;
                                            Logger.i(TAG, "LiveCloud_NewCloudControl, set cloudControl : " + decryptJsonData);
                                            setString(getCurrConfigKey(), URLSafeBase64.encodeToString(mConfigJson));
                                        }
                                    }
                                } else {
                                    Logger.e(TAG, "error! encrypt error, encrypt : " + encrypt);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Logger.e(TAG, e.getMessage());
                        e.printStackTrace();
                    }
                }
                // Also runs when errno is nonzero or parsing failed, so polling continues using
                // the interval from the last stored config.
                setupUpdateTimer();
                doCallBack();
            }

            @Override
            public void onProgressAdd(int size) {

            }

            @Override
            public void onFailed(int httpErrorCode, String errorMessage) {
                Logger.i(TAG, "LiveCloud_NewCloudControl，updateGodSeesConfig onFailed, errCode : " + httpErrorCode + ", errMessage: " + errorMessage);
                mUpdatingConfig.set(false);
                setupUpdateTimer();
                doCallBack();
            }
        };
        LCHttpPost post = new LCHttpPost(serviceURL, httpParam, callBack);
        post.post();
    }

    /**
     * Runs on whatever thread finished the request, or on the caller's thread when cloud control
     * is disabled.
     */
    private void doCallBack() {
        Set<updateConfigCallback> set = getAllCallback();
        if (set != null) {
            Iterator<updateConfigCallback> iter = set.iterator();
            while (iter.hasNext()) {
                updateConfigCallback callback = (updateConfigCallback) iter.next();
                if (callback != null) {
                    callback.updateConfigFinish();
                }
            }
        }
    }

    /**
     * Reads preferences only while the in-memory copy is empty. Example: after clearLocalCache,
     * the next call decodes the stored Base64 as UTF-8 and caches it again.
     */
    public String getConfigJson() {
        synchronized (mLockObject) {
            if (TextUtils.isEmpty(mConfigJson)) {
                String cfg = getString(getCurrConfigKey());
                if (cfg != null) {
                    byte data[] = URLSafeBase64.decode(cfg);
                    if (data != null) {
                        try {
                            mConfigJson = new String(data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return mConfigJson;
        }
    }

    /**
     * Clears only the in-memory copy. The stored copy stays, so the next getConfigJson restores
     * it.
     */
    public void clearLocalCache() {
        mConfigJson = null;
    }

    /**
     * Creates the preferences helper if loadConfig has not run yet, so the stored config can be
     * read before any fetch.
     */
    public String getConfigJson(Context context) {
        if (preferencesUtils == null) {
            preferencesUtils = new PreferencesUtils(context, SP_NAME);
        }
        return getConfigJson();
    }

    private static final long DEFAULT_UPDATE_INTERVAL = 5 * 60 * 1000;

    /**
     * Takes common.update_interval in seconds from the current config. Example: 600 becomes 600000
     * ms, so the first tick comes after 600 s and then every 600 s. A missing, zero or unparsable
     * value falls back to 5 minutes.
     */
    public void initUpdateTimer() {
        String updateInterval = getConfigJson();
        long interval = 0;
        if (!TextUtils.isEmpty(updateInterval)) {
            JSONObject jsonUpdateInterval;
            try {
                jsonUpdateInterval = new JSONObject(updateInterval);
                if (jsonUpdateInterval != null) {
                    JSONObject jsonObject1 = jsonUpdateInterval.optJSONObject("common");
                    if (jsonObject1 != null && jsonObject1.has("update_interval")) {
                        String update_interval = "" + jsonObject1.getLong("update_interval");
                        interval = Long.parseLong(update_interval) * 1000;
                        Logger.v(TAG, "comm json get update_interval " + interval);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (interval == 0) {
            interval = DEFAULT_UPDATE_INTERVAL;
        }

        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                public void run() {
                    updateGodSeesConfig();
                }
            };
        }
        // scheduleAtFixedRate throws if the task is already scheduled or the period is not
        // positive; the catch swallows this, and no polling is set up. setupUpdateTimer cancels
        // first to avoid the first case.
        try {
            mTimer.scheduleAtFixedRate(mTimerTask, interval, interval);
        } catch (Exception e) {

        }
    }

    /**
     * Setting both fields to null lets the next initUpdateTimer build a fresh timer and task.
     */
    public void unInitUpdateTimer() {
        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        unInitUpdateTimer();
        super.finalize();
    }

    /**
     * The write is silently dropped until a preferences helper exists.
     */
    private void setString(String key, String value) {
        if (preferencesUtils != null) {
            preferencesUtils.putString(key, value);
        }
    }

    /**
     * Returns "" while no preferences helper exists, so nothing can be restored before loadConfig
     * or getConfigJson(Context).
     */
    private String getString(String key) {
        if (preferencesUtils != null) {
            return preferencesUtils.getString(key);
        }
        return "";
    }

    /**
     * Does nothing; the request URL always comes from ServiceAreaConfig.
     */
    @Deprecated
    public void setConfigUrl(String url) {

    }


    /**
     * Passes the UTF-8 bytes of ccdata to Stats.decryptConfig and catches every Throwable, so a
     * failed decryption is reported only through an empty return.
     */
    private static String decryptAES(String encrypted) {
        if (encrypted == null) {
            return "";
        }
        try {
            byte[] dds = encrypted.getBytes("UTF-8");
            String json = Stats.decryptConfig(dds);
            Logger.v(TAG, "json " + json);
            return json;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.e(TAG, "json " + e.getMessage());
            return "";
        }
    }

    /**
     * Posting keeps each cancel-then-create pair in order on the main thread. If loadConfig never
     * created the handler, nothing is scheduled and there is no polling.
     */
    private void setupUpdateTimer() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    unInitUpdateTimer();
                    initUpdateTimer();
                }
            });
        }
    }


}
