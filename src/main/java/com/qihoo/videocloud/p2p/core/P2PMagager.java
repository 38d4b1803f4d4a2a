/*
 * Hands a video URL to a P2P core when cloud control allows it, and otherwise returns the origin
 * URL unchanged. initialize reads the cloud-control JSON, makes the random P2P decision once and
 * builds a core through createP2PCore, which picks a plugin by weighted random index. createTask
 * and cancelTask share a reference-counted task map keyed by origin URL and a reverse map from P2P
 * URL to origin URL, both guarded by mTaskLock. While any task exists, a one-second timer reports
 * each task's speeds at most once a minute, and network changes re-run checkNetStatus to switch
 * uploading on or off.
 */
package com.qihoo.videocloud.p2p.core;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.network.NetworkStateMonitor;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.NetUtil;
import com.qihoo.livecloud.tools.Version;
import com.qihoo.videocloud.p2p.CancelTaskCallback;
import com.qihoo.videocloud.p2p.TaskInfo;
import com.qihoo.videocloud.p2p.config.CloudControlP2P;
import com.qihoo.videocloud.p2p.core.xingyu.XyP2PCore;
import com.qihoo.videocloud.p2p.core.xingyu.XyP2PPlugin;
import com.qihoo.videocloud.p2p.core.xpcnd.XPCdnP2PCore;
import com.qihoo.videocloud.p2p.core.xpcnd.XPCdnP2PPlugin;
import com.qihoo.videocloud.p2p.core.yunfan.YfP2PCore;
import com.qihoo.videocloud.p2p.core.yunfan.YfP2PPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class P2PMagager implements IP2PServer {
    private static final String TAG = "P2PServer";
    private static final String VERSION = "2.3.0.20051801";
    private static P2PMagager sInst = null;
    private IP2PCore mCurrentP2P;

    /**
     * Values are -1 (not yet decided), 0 or 1. intRandomUseP2P sets it once, and a 1 lets
     * createTask use P2P whatever isCPS says.
     */
    private int mRandomUseP2P = -1;
    private Context mContext;
    private String mCacheDir;
    private String mCId;
    private String mUId;

    private CloudControlP2P mCloudControlP2p = null;

    /**
     * Size in MB. It reaches the core only when mParamChanged is set, which starts true, so the
     * first P2P createTask pushes 50 even if setCacheSize was never called.
     */
    private int mCacheSize = 50;
    private boolean mParamChanged = true;
    private String mNetworkType;
    private Map<String, Object> mParams = new HashMap<String, Object>();

    /**
     * Stays -1 until createP2PCore draws an index from the weights. Once set it is never reset, so
     * every later core, even after destroy, uses the same plugin.
     */
    private int mScheeduleIndex = -1;

    Object mTaskLock = new Object();
    /**
     * Keyed by origin URL. Each entry counts how many createTask calls still hold that URL.
     */
    Map<String, P2PTaskInfo> mCurrentTaskMap = new HashMap<String, P2PTaskInfo>();
    /**
     * Lets cancelTask turn the P2P URL it is given back into the origin URL key of
     * mCurrentTaskMap.
     */
    Map<String, String> mP2pUrlToUrlMap = new HashMap<String, String>();

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * The timer ticks every second, but each task is reported only once this many milliseconds
     * have passed since its last report.
     */
    private final static long NOTIFY_SPEED_INFO_INTERVAL = 60 * 1000;

    /**
     * Only this many leading weights of p2p_operators are read, matching the three plugin branches
     * in createP2PCore.
     */
    private static final int P2P_MOUDLE_COUNT = 3;

    public synchronized static P2PMagager getInstance() {
        if (sInst == null) {
            sInst = new P2PMagager();
        }
        return sInst;
    }

    /**
     * An empty channelId throws even when the manager is already initialized. Otherwise it returns
     * 0 when a core already exists, 1000 for an empty cacheDir, -2 when no core could be built
     * (for example while a plugin is still being installed) and 0 on success. params accumulate in
     * mParams across calls.
     */
    public synchronized int initialize(Context context, String cacheDir, String channelId, String userId, Map<String, Object> params) {
        P2PLogger.v(TAG, "initialize cacheDir = " + cacheDir);

        Version.check("2.0.3.0");

        if (TextUtils.isEmpty(channelId)) {
            throw new IllegalArgumentException("need channel id");
        }

        if (isInit()) {
            return 0;
        }

        if (TextUtils.isEmpty(cacheDir)) {
            P2PLogger.i(TAG, "cacheDir is empty!");
            return 1000;
        }

        if (context != null) mContext = context.getApplicationContext();
        mCacheDir = cacheDir;

        if(!TextUtils.isEmpty(channelId)) {
            mCId = channelId;
        } else {
            mCId = "";
        }

        if(!TextUtils.isEmpty(userId)) {
            mUId = userId;
        } else {
            mUId = "";
        }

        if (params != null) mParams.putAll(params);

        // When this parse yields null, createP2PCore returns null, intRandomUseP2P stays undecided
        // and checkNetStatus does nothing.
        mCloudControlP2p = CloudControlP2P.fromJsonStr(CloudControlManager.getInstance().getConfigJson());

        // Must come after mCloudControlP2p is assigned, because the draw is skipped while it is
        // null.
        intRandomUseP2P();

        mNetworkChangeListener = new NetworkStateMonitor.NetworkChangeListener() {
            @Override
            public void onNetworkChange(NetworkInfo netInfo, String type) {
                P2PLogger.d(TAG, "P2PMagager onNetworkChange type= " + type);
                mNetworkType = type;
                // A disconnect only records the type, and the upload policy is applied again when
                // a connection comes back.
                if (netInfo.isConnected()) {
                    checkNetStatus();
                }
            }
        };

        if (mContext != null) {
            mNetworkType = NetUtil.getNetworkTypeName(context);
            NetworkStateMonitor.getInstance().registerNetworkChangeListener(mContext, mNetworkChangeListener);
        }

        // A null core is not fatal. clearCache and createTask try createP2PCore again later, for
        // example once a plugin download has finished.
        mCurrentP2P = createP2PCore();
        if (mCurrentP2P == null) {
            return -2;
        }

        return 0;
    }

    public synchronized void destroy() {
        // The timer is stopped first so its task cannot query a core that is being destroyed.
        unInitTimer();
        if(mCurrentP2P != null) {
            mCurrentP2P.destroy();
            // A later initialize makes a new core.
            mCurrentP2P = null;
        }
        synchronized (mTaskLock) {
            mCurrentTaskMap.clear();
            mP2pUrlToUrlMap.clear();
        }

        if (mContext != null && mNetworkChangeListener != null) {
            NetworkStateMonitor.getInstance().unRegisterNetworkChangeListener(mContext, mNetworkChangeListener);
        }
    }

	public synchronized boolean isInit() {
		return (mCurrentP2P != null);
	}

    /**
     * Values of zero or less are rejected with 1000. A change is only marked here and applied by
     * the next P2P createTask. Example: setCacheSize(100) followed by createTask calls
     * core.setCacheSize(100) once and clears the flag.
     */
    public int setCacheSize(int sizeInMB) {
		if (sizeInMB <= 0) {
			return 1000;
		}
        if(mCacheSize != sizeInMB) {
            mCacheSize = sizeInMB;
            mParamChanged =  true;
        }
        return 0;
    }

    /**
     * Builds and initializes the core on demand, so the cache can be cleared before any task
     * exists. Returns 1002 when no core can be built.
     */
    public int clearCache() {
        if (mCurrentP2P == null) {
            mCurrentP2P = createP2PCore();
        }

        if (mCurrentP2P != null){
            if(!mCurrentP2P.isInit()) {
                mCurrentP2P.initialize(mContext, mCacheDir, mParams);
            }
            return mCurrentP2P.clearCache();
        }

        return 1002;
    }

    /**
     * Returns a P2P URL when a core accepts the task, and the origin URL on failed auth, empty
     * input, P2P disabled, no core or any thrown error. Each returned P2P URL is meant to be
     * paired with one cancelTask.
     */
    public String createTask(String originUrl, int type, boolean isCPS) {
        P2PLogger.i(TAG, "P2PMagager createTask origin url = " + originUrl + ", mode = " + type + ", forceP2P  = " + isCPS);

        int hlAuthStatus = QHVCAppAuth.getInstance().getAuthStatus();
		if (hlAuthStatus != 1) {
            P2PLogger.e(TAG, "P2PMagager auth fail! errCode=" + hlAuthStatus);
			return originUrl;
		}

        // An origin URL that already has a task gets its existing P2P URL back, and one more
        // reference to cancel. The lookup yields "" when there is none.
        String p2pUrl = getTaskP2pUrl(originUrl);
        if (!TextUtils.isEmpty(p2pUrl)) {
            addP2PTask(originUrl);
            return p2pUrl;
        }

        if(TextUtils.isEmpty(originUrl)) {
            P2PLogger.i(TAG, "P2PMagager url is empty, return");
            return originUrl;
        }

        try {
            // A winning random draw makes P2P mandatory. Otherwise P2P is used only when cloud
            // control enables it and the caller passes isCPS true.
            boolean useP2p = mRandomUseP2P == 1;

            if (!useP2p) {
                useP2p = isCanUseP2P(isCPS);
            }

            if (useP2p) {
                if (mCurrentP2P == null) {
                    mCurrentP2P = createP2PCore();
                }

                if (mCurrentP2P != null) {
                    // The reference is counted before the core creates the task, so the timer
                    // starts as soon as the map holds an entry.
                    addP2PTask(originUrl);
                    if (getAllTaskCount() > 0) {
                        initTimer();
                    }

                    // The session id comes from the origin URL, so repeated tasks for the same URL
                    // report under the same session.
                    String sessionId = getSessionId(originUrl);
                    Util.sessionStart(sessionId, mCId, mUId, mCurrentP2P.getName());
                    // The core may exist but be uninitialized when clearCache or initialize built
                    // it earlier without a task.
                    if (!mCurrentP2P.isInit()) {
                        mCurrentP2P.initialize(mContext, mCacheDir, mParams);
                    }

                    if (mParamChanged) {
                        mCurrentP2P.setCacheSize(mCacheSize);
                        P2PLogger.v(TAG, "P2PMagager p2pCore set param mCacheSize = " + mCacheSize);
                        mParamChanged = false;
                    }

                    // The upload policy is applied again on each new task, because the network
                    // type may have changed since the core was built.
                    checkNetStatus();

                    p2pUrl = mCurrentP2P.createTask(originUrl, type);
                    // Stores both directions. The forward entry makes a repeat createTask return
                    // this URL, and the reverse entry lets cancelTask find the origin URL.
                    setTaskP2pUrl(originUrl, p2pUrl);
                    return p2pUrl;
                } else {
                    P2PLogger.v(TAG, "P2PMagager mCurrentP2P == null");
                }
            } else {
                P2PLogger.v(TAG, "P2PMagager useP2p = " + useP2p);
            }
        }catch (Throwable e){
            P2PLogger.v(TAG, "P2PMagager exception. url = " + originUrl);
        }


        return originUrl;
    }

    /**
     * Releases one reference. The core task is cancelled and the session stopped only when the
     * last reference goes. Example: two createTask calls for one URL give refCount 2; the first
     * cancel drops it to 1 and does nothing else, and the second removes the entry and cancels. A
     * URL with no entry also reaches the core cancel, because clearP2PTask returns true for it.
     */
    public void cancelTask(String p2pUrl, CancelTaskCallback callback) {
        P2PLogger.i(TAG, "P2PMagager cancelTask url=" + p2pUrl);
        if (mCurrentP2P != null) {
            // The tasks are kept under their origin URL, which createTask's P2P URL maps back to.
            String url = getOriginUrl(p2pUrl);
            // An origin URL, or one returned unchanged by createTask, is not in the reverse map,
            // so it is used as the key directly.
            if (TextUtils.isEmpty(url)) {
                url = p2pUrl;
            }
            P2PLogger.v(TAG, "P2PMagager clearP2PTask url=" + url);
            if (clearP2PTask(url)){
                Util.sessionStop(getSessionId(url));
                mCurrentP2P.cancelTask(p2pUrl, callback);
            }

            // Stopping the timer when the map is empty keeps it running only while tasks exist.
            // The next createTask starts a fresh one.
            if(getAllTaskCount() == 0) {
                unInitTimer();
            }
        } else {
            // Without a core the callback fires at once with 1002.
            if (callback != null) callback.onCallback(1002, "common");
        }
    }

    /**
     * Passes through to the core, or returns 1002 when there is none, as do setVideoRate and
     * getTaskInfo below.
     */
    public int setVideoDuration(String url, int dur) {
        if (mCurrentP2P != null) {
            return mCurrentP2P.setVideoDuration(url, dur);
        }

        return 1002;
    }

    public int setVideoRate(String url, int rate) {
        if (mCurrentP2P != null) {
            P2PLogger.d(TAG, "setVideoRate = " + rate + " url=" + url);
            return mCurrentP2P.setVideoRate(url, rate);
        }

        return 1002;
    }

    public int getTaskInfo(String url, TaskInfo taskInfo) {
        if(mCurrentP2P != null) {
            return mCurrentP2P.getTaskInfo(url, taskInfo);
        }

        return 1002;
    }

    /**
     * Returns 0 when no core exists, the same value as having nothing cached.
     */
    public long getContinuousCacheSizeFromPos(String pathInfo, long offset) {
        if(mCurrentP2P != null) {
            return mCurrentP2P.getContinuousCacheSizeFromPos(pathInfo, offset);
        }
        return 0;
    }

    // ~ private functions .......................................

    private void intRandomUseP2P() {
        // The decision is made at most once per manager, so it holds for the whole process life of
        // the singleton.
        if (mRandomUseP2P != -1) return;

        if (mCloudControlP2p == null) return;

        // rand lies in 0..99 and P2P is chosen when rand <= p2p_coverage. Example: a coverage of
        // 30 accepts values 0..30, which is 31 of 100 draws, and a coverage of 100 or more always
        // accepts.
        int rand = (int) (Math.random() * 100);
        if (mCloudControlP2p.enable_p2p == 0) {
            P2PLogger.i(TAG, "P2PMagager CloudControlP2p use_p2p == 0, return");
            mRandomUseP2P = 0;
        } else if(rand > mCloudControlP2p.p2p_coverage){
            P2PLogger.i(TAG, "P2PMagager rand > CloudControlP2p p2p_rate, return rand = " + rand);
            mRandomUseP2P = 0;
        } else {
            mRandomUseP2P = 1;
        }
    }

    /**
     * Called only when the random draw did not choose P2P, so here P2P needs both enable_p2p and
     * the caller's isCPS flag.
     */
    private boolean isCanUseP2P(boolean isCps) {
        if (mCloudControlP2p.enable_p2p == 0) {
            return false;
        }

        return isCps;
    }

    /**
     * p2p_operators holds colon-separated integer weights, one per plugin. Example: with "1:1:2"
     * the total is 4 and the cumulative thresholds are 25, 50 and 100, so rand 60 picks index 2.
     * When the string is empty or the weights sum to zero, the index stays -1, no branch runs and
     * null is returned, and the draw is tried again on the next call.
     */
    private IP2PCore createP2PCore() {
        IP2PCore core = null;
        if(mCloudControlP2p == null) return null;

        if (mScheeduleIndex == -1) {
            int rand = (int) (Math.random() * 100);
            String scheedule = mCloudControlP2p.p2p_operators;
            if (!TextUtils.isEmpty(scheedule)) {
                String[] schedules = scheedule.split(":");
                int oneInvalid = 0;
                int totalCount = Math.min(schedules.length, P2P_MOUDLE_COUNT);
                for (int i=0; i<totalCount; i++) {
                    // A non-numeric weight makes Integer.valueOf throw NumberFormatException out
                    // of this method.
                    oneInvalid += Integer.valueOf(schedules[i].trim());
                }

                if (oneInvalid > 0) {
                    int total = oneInvalid;
                    oneInvalid = 0;
                    for (int i=0; i<totalCount; i++) {
                        oneInvalid += Integer.valueOf(schedules[i].trim());
                        // Integer division: oneInvalid * 100 / total truncates, so the last
                        // threshold is exactly 100 and any rand in 0..99 picks some index once
                        // total is positive.
                        if (rand < (oneInvalid * 100 / total)) {
                            mScheeduleIndex = i;
                            break;
                        }
                    }
                }
            }
        }

        P2PLogger.i(TAG, "P2PMagager createP2PCore with index " + mScheeduleIndex);
        if (mScheeduleIndex == 0) {
            YfP2PPlugin yfP2PPlugin = YfP2PPlugin.getInstance();

            yfP2PPlugin.setDefaultPluginInstalled(false);

            // When the plugin is missing, an install is started and null returned. A later call
            // that finds the plugin installed goes on to load it.
            if(!yfP2PPlugin.isPluginInstalled()){
                yfP2PPlugin.checkInstallPlugin(mContext, null, null);
                P2PLogger.i(TAG, "P2PMagager YfP2PPlugin begin download");
                return null;
            }

            // A nonzero loadPlugin result means no core, and the next call tries again.
            if(yfP2PPlugin.loadPlugin()!=0){
                P2PLogger.i(TAG, "P2PMagager YfP2PPlugin loadPlugin faild");
                return null;
            }

            try {
                // Construction can fail when the loaded plugin's classes or natives are unusable.
                // The Throwable is logged and null is returned.
                core = new YfP2PCore();
            }catch (Throwable e) {
                e.printStackTrace();
                P2PLogger.i(TAG, "P2PMagager new YfP2PCore faild");
            }
        } else if (mScheeduleIndex == 1) {
            XyP2PPlugin yfP2PPlugin = XyP2PPlugin.getInstance();
            yfP2PPlugin.setDefaultPluginInstalled(false);
            if(!yfP2PPlugin.isPluginInstalled()){
                yfP2PPlugin.checkInstallPlugin(mContext, null, null);
                P2PLogger.i(TAG, "P2PMagager XyP2PPlugin begin download");
                return null;
            }

            if(yfP2PPlugin.loadPlugin()!=0){
                P2PLogger.i(TAG, "P2PMagager XyP2PPlugin loadPlugin faild");
                return null;
            }

            try {
                core = new XyP2PCore();
            } catch (Throwable e) {
                e.printStackTrace();
                P2PLogger.i(TAG, "P2PMagager new XyP2PCore faild");
            }
        } else if (mScheeduleIndex == 2) {
            XPCdnP2PPlugin xpP2PPlugin = XPCdnP2PPlugin.getInstance();
            xpP2PPlugin.setDefaultPluginInstalled(false);
            if (!xpP2PPlugin.isPluginInstalled()) {
                xpP2PPlugin.checkInstallPlugin(mContext, null, null);
                P2PLogger.i(TAG, "P2PMagager XPCdnP2PPlugin begin download");
                return null;
            }

            if (xpP2PPlugin.loadPlugin() != 0) {
                P2PLogger.i(TAG, "P2PMagager XPCdnP2PPlugin loadPlugin faild");
                return null;
            }

            try {
                core = new XPCdnP2PCore();
            } catch (Throwable e) {
                e.printStackTrace();
                P2PLogger.i(TAG, "P2PMagager new XPCdnP2PCore faild");
            }
        }

        checkNetStatus();
        return core;
    }

    public String getNativeVersion() {
        if(mCurrentP2P != null) {
            return mCurrentP2P.getVersion();
        }

        // Placeholder version reported to stats while no core exists.
        return "0.0.0.0";
    }

    public  String getNetworkType() {
        return mNetworkType;
    }

    public String getKey() {
        if(mCurrentP2P != null) {
            return mCurrentP2P.getName();
        }

        // Used as the vendor name when no core exists.
        return "unknow";
    }

    public String getVersion() {
        return VERSION;
    }

    /**
     * Returns null for a P2P URL that was never recorded or has already been released.
     */
    public String getOriginUrl(String p2pUrl){
        synchronized (mTaskLock) {
            return mP2pUrlToUrlMap.get(p2pUrl);
        }
    }

    /**
     * Safe to call again: only one Timer and one TimerTask exist at a time. The first run is
     * immediate and later runs come every 1000 ms.
     */
    private synchronized void initTimer() {
        if (mTimer == null) {
            P2PLogger.d(TAG, "initTimer");
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The task can still fire between destroy clearing the core and the timer
                    // being cancelled, so it checks for a core first.
                    if (mCurrentP2P == null) return;

                    try {
                        List<String> taskList = getTaskList();
                        for (String task : taskList) {
                            // lastReportTime starts at 0, so a new task is reported on the first
                            // tick and then about once every 60 s.
                            if (System.currentTimeMillis() - getTaskLastReportTime(task) > NOTIFY_SPEED_INFO_INTERVAL) {
                                TaskInfo taskInfo = new TaskInfo();
                                // The time is updated only after a successful report, so a task
                                // whose info cannot be read is retried on every tick.
                                if (getTaskInfo(task, taskInfo) == 0) {
                                    String sessionId = getSessionId(task);
                                    Util.notifySpeedInfo(sessionId, mCurrentP2P.getName(), taskInfo.cdnDownSpeed, taskInfo.p2pDownSpeed, task);
                                    setTaskLastReportTime(task, System.currentTimeMillis());
                                } else {
                                    P2PLogger.v(TAG, "P2PMagager notifySpeedInfo failed,  not get info " + task);
                                }
                            }
                        }
                    }catch (Throwable e){}
                }
            };

            mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so both references are cleared and the next
     * initTimer creates new ones.
     */
    private synchronized void unInitTimer() {
        if (mTimer != null) {
            P2PLogger.d(TAG, "unInitTimer");
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

	NetworkStateMonitor.NetworkChangeListener mNetworkChangeListener;
    /**
     * Turns on core uploading according to p2p_upload_net_type and the last known network type,
     * compared with "wifi" ignoring case. Unknown policy values disable upload.
     */
    private void checkNetStatus()
    {
        if (mCloudControlP2p == null) return;
        if (mCurrentP2P == null) return;

        P2PLogger.v(TAG, "P2PMagager checkNetStatus p2p_upload_type = " + mCloudControlP2p.p2p_upload_net_type);
        switch (mCloudControlP2p.p2p_upload_net_type) {
            case 0: // upload on no network
                mCurrentP2P.enableUpload(false);
                break;
            case 1: // upload on wifi only
                if("wifi".compareToIgnoreCase(mNetworkType) == 0) {
                    mCurrentP2P.enableUpload(true);
                } else {
                    mCurrentP2P.enableUpload(false);
                }
                break;
            case 2: // upload on non-wifi only
                if ("wifi".compareToIgnoreCase(mNetworkType) != 0) {
                    mCurrentP2P.enableUpload(true);
                } else {
                    mCurrentP2P.enableUpload(false);
                }
                break;
            case 3: // upload on any network
                mCurrentP2P.enableUpload(true);
                break;
            default:
                mCurrentP2P.enableUpload(false);
                break;
        }
    }

    /**
     * Returns the MD5 of the URL alone, or "" when hashing throws.
     */
    String getSessionId(String url) {
        synchronized (mTaskLock) {
            if (mCurrentTaskMap.containsKey(url)) {
                long addTime = mCurrentTaskMap.get(url).addTasktTime;
                String temp = url + addTime;
            }
        }

        try {
            return MD5.encryptMD5(url);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The first call for a URL creates an entry with refCount 1 and the current time, and each
     * later call adds 1.
     */
    private void addP2PTask(String url) {
        synchronized (mTaskLock) {
            if (mCurrentTaskMap.containsKey(url)) {
                mCurrentTaskMap.get(url).refCount++;
            } else {
                P2PTaskInfo taskInfo = new P2PTaskInfo();
                taskInfo.refCount = 1;
                taskInfo.addTasktTime = System.currentTimeMillis();
                mCurrentTaskMap.put(url, taskInfo);
            }
        }
    }

    /**
     * Returns true when the caller should cancel the core task: either the last reference was
     * removed, or the URL had no entry. Returns false while other references remain.
     */
    private boolean clearP2PTask(String url) {
        synchronized (mTaskLock) {
            if (mCurrentTaskMap.containsKey(url)) {
                if (mCurrentTaskMap.get(url).refCount <= 1) {
                    // The reverse-map entry is removed together with the task, so getOriginUrl
                    // stops resolving a released P2P URL.
                    String p2pUrl = mCurrentTaskMap.get(url).p2pUrl;
                    if (!TextUtils.isEmpty(p2pUrl)) {
                        mP2pUrlToUrlMap.remove(p2pUrl);

                        P2PLogger.v(TAG, "P2PMagager url cache. remove p2pUrl=" + p2pUrl);
                    }

                    mCurrentTaskMap.remove(url);

                    return true;
                } else {
                    mCurrentTaskMap.get(url).refCount--;
                    return false;
                }
            }

            return true;
        }
    }

    private void setTaskLastReportTime(String url, long time) {
        synchronized (mTaskLock) {
            if (mCurrentTaskMap.containsKey(url)) {
                mCurrentTaskMap.get(url).lastReportTime = time;
            }
        }
    }

    /**
     * Returns 0 for a URL with no entry, so such a URL always looks overdue for a report.
     */
    private long getTaskLastReportTime(String url) {
        synchronized (mTaskLock) {
            if (mCurrentTaskMap.containsKey(url)) {
                return mCurrentTaskMap.get(url).lastReportTime;
            }
        }

        return 0;
    }

    /**
     * The reverse map is written even when no task entry exists for url.
     */
    private void setTaskP2pUrl(String url, String p2pUrl) {
        synchronized (mTaskLock) {
            if (mCurrentTaskMap.containsKey(url)) {
                mCurrentTaskMap.get(url).p2pUrl = p2pUrl;
            }

            P2PLogger.v(TAG, "P2PMagager url cache. put p2pUrl=" + p2pUrl + "\r\n ->  url=" + url);
            mP2pUrlToUrlMap.put(p2pUrl, url);
        }
    }

    /**
     * Returns "" when no entry exists, but null when an entry exists whose P2P URL is not yet set.
     * Callers test with TextUtils.isEmpty, which covers both.
     */
    private String getTaskP2pUrl(String url) {
        synchronized (mTaskLock) {
            if (mCurrentTaskMap.containsKey(url)) {
                return mCurrentTaskMap.get(url).p2pUrl;
            }

            return  "";
        }
    }

    private int getAllTaskCount() {
        synchronized (mTaskLock) {
            return mCurrentTaskMap.size();
        }
    }


    /**
     * A copy is returned so the timer can walk the tasks and call the core without holding
     * mTaskLock.
     */
    private List<String> getTaskList() {
        synchronized (mTaskLock) {
            List<String> taskList = new ArrayList<String>();
            for (Map.Entry<String, P2PTaskInfo> entry : mCurrentTaskMap.entrySet()) {
                String url = entry.getKey();
                taskList.add(url);
            }
            return taskList;
        }
    }

    /**
     * Per-origin-URL state: the P2P URL from the core, when it was added, when its speed was last
     * reported, and how many createTask calls still hold it.
     */
    class P2PTaskInfo {
        String p2pUrl;
        long addTasktTime = 0;
        long lastReportTime = 0;
        int refCount = 0;
    }
}
