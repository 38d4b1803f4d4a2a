/*
 * Routes video URLs through an optional local caching proxy (LocalServer) and an optional P2P
 * helper, with each feature switched on or off by cloud-control flags fetched remotely.
 * startService copies the SDK log level, loads the cloud-control config into sCloudControlNet,
 * starts a five-minute refresh timer and stores the channel and force-P2P settings. getPlayUrl
 * then chains the P2P and local-server URL rewrites in the order the config picks. Most other
 * public methods pass straight through to LocalServer or P2PServerHelper, returning false or doing
 * nothing when their flag is off. Two locks guard the shared static state: sCCObject covers the
 * config and timer, and sP2pObject covers the lazily built P2P helper and the values it is
 * initialized with.
 */
package com.qihoo.videocloud.api;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.sdk.DebugUtils;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.RC4;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.UrlSafeEncode;
import com.qihoo.videocloud.config.CloudControlNet;
import com.qihoo.videocloud.p2p.P2PServerHelper;
import com.qihoo.videocloud.utils.NetLogger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import net.renrira.videocloud.LocalServer;

/**
 * Class    : QHVCNet
 * Function : 网络优化模块
 */
public class QHVCNet {

    // error code
    public static final int QHVC_NET_NOT_VIDEO = -1;
    public static final int QHVC_NET_FILE_IO_FAILED = -2;
    public static final int QHVC_NET_FILE_INVALID = -3;
    public static final int QHVC_NET_ACCESS_DENIED = -4;
    public static final int QHVC_NET_NO_SPACE = -5;
    
    /**
     * Log levels in the range 0 (none) to 4 (debug); convertToLocalserverLogLevel produces values
     * in this range before they are handed to LocalServer.setLogLevel.
     */
    public static final int QHVC_NET_LOG_LEVEL_NONE = 0;
    public static final int QHVC_NET_LOG_LEVEL_FATAL = 1;
    public static final int QHVC_NET_LOG_LEVEL_WARN = 2;
    public static final int QHVC_NET_LOG_LEVEL_INFO = 3;
    public static final int QHVC_NET_LOG_LEVEL_DEBUG = 4;

    /**
     * Option keys read by getPlayUrl(rid, orgUrl, options); a missing key or a value of the wrong
     * type falls back to the default, which is true for both switches and play mode for the task
     * mode.
     */
    public static final String QHVC_NET_KEY_OPTION_OPEN_P2P = "open_p2p";
    public static final String QHVC_NET_KEY_OPTION_OPEN_LOCALSERVER = "open_localserver";
    public static final String QHVC_NET_KEY_OPTION_P2P_TASK_MODE = "p2p_task_mode";

    /**
     * The only two task modes getPlayUrl accepts; any other Integer is logged and replaced with
     * play mode.
     */
    public static final int QHVC_NET_P2P_TASK_MODE_PLAY = 1;
    public static final int QHVC_NET_P2P_TASK_MODE_DOWNLAOD = 2;

    /**
     * Source-only marker annotation; with SOURCE retention it is dropped at compile time and has
     * no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetOptionKey {
    }
    // LocalServer input param key
    /**
     * @xx qhvc_net_param_channel_id
     * @brief 业务标识
     * @param {String}
     */
    public static final String QHVC_NET_PARAM_CHANNEL_ID = "qhvc_net_param_channel_id";
    /**
     * @xx qhvc_net_param_use_internal_signaling
     * @brief 设置是否使用内置信令功能
     * @param {Boolean} true - 使用、false - 不使用
     */
    public static final String QHVC_NET_PARAM_USE_INTERNAL_SIGNALING = "qhvc_net_param_use_internal_signaling";

    /**
     * @xx qhvc_net_param_cache_size
     * @brief 设置缓存空间大小
     * @param {int}
     *            Byte
     */
    public static final String QHVC_NET_PARAM_CACHE_SIZE = "qhvc_net_param_cache_size";
    /**
     * @xx qhvc_net_param_force_p2p
     * @brief 设置是否强制使用P2P功能
     * @param {boolean}
     *            true - 强制 false - 否
     */
    public static final String QHVC_NET_PARAM_FORCE_P2P = "qhvc_net_param_force_p2p";
    /**
     * @xx param_enable_down_ssl_so
     * @brief 设置是否下载ssl.so文件
     * @param {boolean}
     *            true - 下载 false - 不下载
     */
    public static final String PARAM_ENABLE_DOWN_SSL_SO = "param_enable_down_ssl_so";

    /**
     * Latest parsed cloud-control config; null until startService or getPlayUrl loads it, and
     * every enable/order check treats null as "off". It is read and replaced only under sCCObject.
     */
    private static CloudControlNet sCloudControlNet;
    /**
     * Set from QHVC_NET_PARAM_FORCE_P2P in startService and passed to each P2P createTask call;
     * stopService resets it to false.
     */
    private static boolean sForceP2P;
    /**
     * Timer and task that re-read the cloud-control config every five minutes; both are created by
     * startCloudControlUpdate and cancelled and nulled by stopCloudControlUpdate.
     */
    private static Timer sCloudControlTimer;
    private static TimerTask sCloudControlTimerTask;
    private static final String CACHE_TAG = "[cache]";
    private static final String P2P_TAG = "[p2p]";
    private static final String PERSISTENCE_TAG = "[persistence]";

    /**
     * Lazily built by getP2PServerHelper; it stays null while P2P is disabled or after a failed
     * initialization, so the next call tries again.
     */
    private static P2PServerHelper sP2PServerHelper;
    /**
     * Channel, device and business ids, together with the context, are the values
     * getP2PServerHelper passes into P2P initialization, so they must be set by startService
     * before the helper is first built.
     */
    private static String sChannelId;
    private static String sDeviceId;
    protected static String sBusinessId;
    protected static Context sContext;
    /**
     * sCCObject guards the config and timer fields, and sP2pObject guards the P2P helper and the
     * fields it reads; no method shown holds sP2pObject while taking sCCObject except through the
     * enable checks.
     */
    private static final Object sCCObject = new Object();
    private static final Object sP2pObject = new Object();
    private static final String TAG = "QHVCNet";

    // 上报原始url相关
    private static final String NOTIFY_SERVER_ADDRESS = "http://notify.example/report";
    /**
     * Ciphertext that notifyOriginalUrl decrypts with RC4 on first use; the result is cached in
     * sSecretKey.
     */
    private static final String ENCRYPT_SECRET_KEY = "574da972dd914758d06eccf4b7733b770b10ec42095f584c8dd564e28798d560228947bf6eaf116a";
    /**
     * Empty until the first report; while it stays empty, notifyOriginalUrl decrypts again on each
     * call.
     */
    private static String sSecretKey = "";

    // P2PServerHelper input param key 私有参数 [
    private static final String QHVC_P2P_PARAM_KEY_BID = "com.qihoo.videocloud.p2p.core.IP2PServer.BID";
    private static final String QHVC_P2P_PARAM_KEY_CID = "com.qihoo.videocloud.p2p.core.IP2PServer.CID";
    private static final String QHVC_P2P_PARAM_KEY_DEVICE_ID = "com.qihoo.videocloud.p2p.core.IP2PServer.DEVICE_ID";
    private static final String QHVC_P2P_PARAM_KEY_LOG_LEVEL = "com.qihoo.videocloud.p2p.core.IP2PServer.LOG_LEVEL";
    // ]

    public static class QHVCNetCachedSize {
        /**
         * Filled only on success by getFileCachedSize and getCachePersistenceSize, which copy both
         * fields from LocalServer.CachedSize.
         */
        public long cachedSize;
        public long totalSize;
    }

    /**
     * Public mirror of LocalServer.CachePersistenceCallback; setCachePersistenceCallback wraps an
     * implementation so each event is forwarded unchanged.
     */
    public interface QHVCNetCachePersistenceCallback {
        void onStart(String rid);

        void onProgress(String rid, long cachedSize, long totalSize, double progress);

        void onSuccess(String rid);

        void onFailed(String rid, int errcode, String errstr);
    }

    /**
     * @fn startLocalServer @xx startLocalServer
     * @brief 启动localserver
     * @deprecated 使用 {@link #startService(Context, String, String, String, Map)}
     */
    @Deprecated
    public static boolean startLocalServer(Context context, String cacheDir, String deviceId, String businessId,
            Map<String, Object> params) {
        // Same result as startService, including false when the local-server flag is off.
        return startService(context, cacheDir, deviceId, businessId, params);
    }

    /**
     * @fn startService @xx startService
     * @brief 启动localserver
     * @param {Context}
     *            context 上下文
     * @param {String}
     *            cacheDir 缓存目录
     * @param {String}
     *            deviceId 设备标识
     * @param {String}
     *            businessId 业务标识
     * @param {Map<String, Object>}
     *            params 启动参数
     * @return true : 启动成功 false : 启动失败
     */
    public static boolean startService(Context context, String cacheDir, String deviceId, String businessId,
            Map<String, Object> params) {
        // Each step below depends on the one before it: the log level is set first, then the
        // config is loaded so the enable checks have data, then the P2P fields are stored, and
        // finally LocalServer is initialized only if the config allows it.
        NetLogger.i(TAG, "start localserver context=" + context + " cacheDir=" + cacheDir + " deviceId=" + deviceId
                + " bid=" + businessId + " params=" + (params != null ? params.toString() : "null"));

        // 将SDK的日志级别赋给LocalServer
        QHVCSdkConfig sdkConfig = QHVCSdk.getInstance().getConfig();
        // Each link in the SDK config chain may be null; if any is missing, LocalServer keeps its
        // current log level.
        if (sdkConfig != null) {
            DebugUtils debugUtils = sdkConfig.getDebugUtils();
            if (debugUtils != null) {
                int level = debugUtils.getNetLogLevel();
                int logLevel = convertToLocalserverLogLevel(level);
                setLogLevel(logLevel);
            }
        }

        sBusinessId = businessId;
        sDeviceId = deviceId;
        // Loads the config synchronously so the enable checks below see fresh flags, then restarts
        // the refresh timer; stopping first drops any timer left over from an earlier start, so
        // repeated starts leave only one timer.
        synchronized (sCCObject) {
            String jsonStr = CloudControlManager.getInstance().getConfigJson();
            sCloudControlNet = CloudControlNet.fromJsonStr(jsonStr);
            if (sCloudControlNet != null) {
                NetLogger.i(TAG, "[start localserver] cloud control net=" + sCloudControlNet.toString());
            }
            stopCloudControlUpdate();
            startCloudControlUpdate();
        }
        // Holding sP2pObject keeps a concurrent getP2PServerHelper from initializing with a
        // half-updated context or channel id.
        synchronized (sP2pObject) {
            sContext = context;
            // 检测params参数
            if (params != null) {
                // Only keys that are present are applied; a missing key leaves the previous
                // sChannelId untouched, while a present but null, non-String or empty value resets
                // it to "".
                if (params.containsKey(QHVC_NET_PARAM_CHANNEL_ID)) {
                    Object value = params.get(QHVC_NET_PARAM_CHANNEL_ID);
                    if (value == null || !(value instanceof String) || TextUtils.isEmpty((String) value)) {
                        sChannelId = "";
                        NetLogger.w(TAG, "channel id param invalid");
                    } else {
                        sChannelId = (String) value;
                    }
                }
                // A present key with a null or non-Boolean value resets force-P2P to false; a
                // missing key keeps the earlier value.
                if (params.containsKey(QHVC_NET_PARAM_FORCE_P2P)) {
                    Object value = params.get(QHVC_NET_PARAM_FORCE_P2P);
                    if (value == null || !(value instanceof Boolean)) {
                        sForceP2P = false;
                        NetLogger.w(TAG, "force p2p param invalid");
                    } else {
                        sForceP2P = (boolean) value;
                    }
                }
            }
        }
        // When the config is missing or its localserver flag is not 1, the call returns false even
        // though the config, timer and P2P fields above have already been updated.
        if (enableNetLocalserver()) {
            return LocalServer.initialize(context, cacheDir, deviceId, businessId, params);
        } else {
            NetLogger.e(TAG, "not enableNetLocalserver");
            return false;
        }
    }

    /**
     * Maps the SDK net log level to the local-server scale in reverse order. For example, SDK
     * level 2 becomes 3 (info) and SDK level 6 becomes 1 (fatal); 5 and any other unlisted value
     * become 0 (none) and are logged as invalid.
     */
    private static int convertToLocalserverLogLevel(int level) {
        int logLevel;
        switch (level) {
        case 0:
        case 1:
            logLevel = 4; // QHVC_NET_LOG_LEVEL_DEBUG
            break;
        case 2:
            logLevel = 3; // QHVC_NET_LOG_LEVEL_INFO
            break;
        case 3:
        case 4:
            logLevel = 2; // QHVC_NET_LOG_LEVEL_WARN
            break;
        case 6:
            logLevel = 1; // QHVC_NET_LOG_LEVEL_FATAL
            break;
        default:
            logLevel = 0; // QHVC_NET_LOG_LEVEL_NONE
            NetLogger.e(TAG, "invalid log level: " + level);
        }
        return logLevel;
    }

    /**
     * @fn isStartLocalServer @xx isStartLocalServer
     * @brief 当前是否已经启动localserver
     * @return true : 是 false : 否
     */
    public static boolean isStartLocalServer() {
        return LocalServer.isInitialized();
    }

    /**
     * @fn stopLocalServer @xx stopLocalServer
     * @brief 停止localserver
     * @deprecated 使用 {@link #stopService()}
     */
    @Deprecated
    public static void stopLocalServer() {
        stopService();
    }

    /**
     * @fn stopService @xx stopService
     * @brief 停止localserver
     * @return none
     */
    public static void stopService() {
        // Stops the refresh timer before tearing down the services. sCloudControlNet itself is not
        // cleared, so the enable checks keep answering from the last loaded config.
        NetLogger.i(TAG, "stop localserver");
        stopCloudControlUpdate();
        LocalServer.destroy();
        // Destroys the helper under sP2pObject and clears the fields it depends on, so the next
        // getP2PServerHelper call builds a fresh helper.
        synchronized (sP2pObject) {
            // The getter can build a new helper here if none exists yet and P2P is enabled, and
            // that helper is destroyed right away.
            P2PServerHelper p2PServerHelper = getP2PServerHelper();
            if (p2PServerHelper != null) {
                p2PServerHelper.destroy();
            }
            sP2PServerHelper = null;
            sContext = null;
            sChannelId = null;
            sForceP2P = false;
        }
    }

    /**
     * @fn getVersion @xx getVersion
     * @brief 获取当前localserver的版本信息
     * @return string : 当前localserver的版本信息
     */
    public static String getVersion() {
        NetLogger.i(TAG, "get version");
        String ver = LocalServer.getVersion();
        return ver;
    }

    /**
     * @fn setLogLevel @xx setLogLevel
     * @brief 设置localserver的日志打印级别
     * @param {int}
     *            level 不同的日志级别
     * @return none
     */
    @Deprecated
    public static void setLogLevel(int level) {
        // Passes the value through unchanged, so callers must use the 0 to 4 QHVC_NET_LOG_LEVEL
        // scale; startService calls this itself with the converted SDK level.
        NetLogger.i(TAG, "set log level = " + level);
        LocalServer.setLogLevel(level);
    }

    /**
     * @fn setCacheSize @xx setCacheSize
     * @brief 设置缓存使用的总字节数
     * @param {int}
     *            size 缓存的总字节数
     * @return true : 设置成功 false : 设置失败
     */
    public static boolean setCacheSize(int size) {
        NetLogger.i(TAG, CACHE_TAG + " set cache size = " + size);
        // Setting the cache size needs both the localserver and preload-cache flags; otherwise
        // false is returned without calling LocalServer.
        if (enableNetPreloadCache()) {
            return LocalServer.setCacheSize(size);
        } else {
            return false;
        }
    }

    /**
     * @fn clearCache @xx clearCache
     * @brief 清理localserver的缓存
     * @return none
     */
    public static void clearCache() {
        NetLogger.i(TAG, CACHE_TAG + " clear cache");
        // Needs only the localserver flag, unlike setCacheSize, which also needs preload cache.
        if (enableNetLocalserver()) {
            LocalServer.clearCache();
        }
    }

    /**
     * @fn getPlayUrl @xx getPlayUrl
     * @brief 获取代理后的播放链接
     * @param {String}
     *            rid 唯一资源标识, 用于启动P2P任务和开启持久化缓存
     * @param {String}
     *            orgUrl 资源的原始链接
     * @return 代理后的播放链接, 未代理时返回orgUrl
     */
    public static String getPlayUrl(String rid, String orgUrl) {
        // Supplies only the task mode, so both the P2P and local-server switches take their
        // default of true.
        Map<String, Object> options = new HashMap<>();
        options.put(QHVC_NET_KEY_OPTION_P2P_TASK_MODE, QHVC_NET_P2P_TASK_MODE_PLAY);
        return getPlayUrl(rid, orgUrl, options);
    }

    /**
     * @fn getPlayUrl @xx getPlayUrl
     * @brief 获取代理后的播放链接
     * @param {String}
     *            rid 唯一资源标识, 用于启动P2P任务和开启持久化缓存
     * @param {String}
     *            orgUrl 资源的原始链接
     * @param {Map<String, Object>}
     *            options 配置项
     * @return 代理后的播放链接, 未代理时返回orgUrl
     */
    public static String getPlayUrl(String rid, String orgUrl, Map<String, Object> options) {
        // Re-reads the config on every call, so flag changes take effect here without waiting for
        // the five-minute timer.
        synchronized (sCCObject) {
            String jsonStr = CloudControlManager.getInstance().getConfigJson();
            sCloudControlNet = CloudControlNet.fromJsonStr(jsonStr);
            if (sCloudControlNet != null) {
                NetLogger.i(TAG, "[get play url] cloud control net=" + sCloudControlNet.toString());
            }
        }
        NetLogger.i(TAG, "get play url. rid=" + rid + " originUrl=" + orgUrl);

        // An empty rid or URL returns orgUrl unchanged, and no report or proxying happens.
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(orgUrl)) {
            NetLogger.w(TAG, "get play url. invalid param.");
            return orgUrl;
        }

        // The report uses orgUrl before any rewriting, so the server sees the caller's URL and not
        // a proxy URL.
        if (enableNotifyOriginalUrl()) {
            notifyOriginalUrl(orgUrl);
        }

        String proxyUrl = orgUrl;
        if (enableProxyUrl()) {
            boolean userOpenP2p = true;
            boolean userOpenLocalserver = true;
            int p2pTaskMode = QHVC_NET_P2P_TASK_MODE_PLAY;
            // A null or empty options map keeps the defaults set just above: P2P on, local server
            // on, play mode.
            if (options != null && !options.isEmpty()) {
                NetLogger.i(TAG, "get play url. option=" + options.toString());
                Object value = options.get(QHVC_NET_KEY_OPTION_OPEN_P2P);
                if (value == null || !(value instanceof Boolean)) {
                    userOpenP2p = true;
                } else {
                    userOpenP2p = (boolean) value;
                }
                value = options.get(QHVC_NET_KEY_OPTION_OPEN_LOCALSERVER);
                if (value == null || !(value instanceof Boolean)) {
                    userOpenLocalserver = true;
                } else {
                    userOpenLocalserver = (boolean) value;
                }
                value = options.get(QHVC_NET_KEY_OPTION_P2P_TASK_MODE);
                if (value == null || !(value instanceof Integer)) {
                    p2pTaskMode = QHVC_NET_P2P_TASK_MODE_PLAY;
                } else {
                    int temp = (int) value;
                    if (temp == QHVC_NET_P2P_TASK_MODE_PLAY || temp == QHVC_NET_P2P_TASK_MODE_DOWNLAOD) {
                        p2pTaskMode = temp;
                    } else {
                        NetLogger.e(TAG, "getPlayUrl. invalid p2p task mode");
                    }
                }
            }
            // The two order checks test getFirstLocalserverThenP2P for 0 and 1. With 0, the P2P
            // URL is wrapped by the local server; with 1, the local-server URL is handed to P2P.
            // Any other value, or a null config, leaves proxyUrl as orgUrl.
            if (orderFirstP2pThenLocalserver()) {
                // Each stage returns its input unchanged when its feature is off, so chaining
                // never loses the URL. For example, with P2P off, p2pUrl equals orgUrl and only
                // the local-server rewrite applies.
                String p2pUrl = getP2pPlayUrl(rid, orgUrl, userOpenP2p, p2pTaskMode);
                proxyUrl = getLocalserverPlayerUrl(rid, p2pUrl, userOpenLocalserver);
            } else if (orderFirstLocalserverThenP2p()) {
                String localserverUrl = getLocalserverPlayerUrl(rid, orgUrl, userOpenLocalserver);
                proxyUrl = getP2pPlayUrl(rid, localserverUrl, userOpenP2p, p2pTaskMode);
            }
        }
        return proxyUrl;
    }

    /**
     * rid is accepted for symmetry but the P2P task is keyed by orgUrl alone.
     */
    private static String getP2pPlayUrl(String rid, String orgUrl, boolean userOpenP2p, int p2pTaskMode) {
        String p2pUrl = orgUrl;
        if (enableNetP2p()) {
            if (userOpenP2p) {
                // P2P信息
                synchronized (sP2pObject) {
                    P2PServerHelper p2PServerHelper = getP2PServerHelper();
                    if (p2PServerHelper != null) {
                        p2pUrl = p2PServerHelper.createTask(orgUrl, p2pTaskMode, sForceP2P);
                        NetLogger.i(TAG, "get p2p play url. " + " originUrl=" + orgUrl + " -> p2pUrl=" + p2pUrl);
                        // A null result, or one equal to the input ignoring case, means P2P did
                        // not proxy this URL, so the input is kept and no video rate is set.
                        if (p2pUrl == null || (p2pUrl.compareToIgnoreCase(orgUrl) == 0)) {
                            NetLogger.v(TAG, "get p2p play url. p2pUrl equal originUrl");
                            p2pUrl = orgUrl;
                        } else {
                            p2PServerHelper.setVideoRate(orgUrl, 10000);
                        }
                    } else {
                        p2pUrl = orgUrl;
                        NetLogger.v(TAG, "get p2p play url. p2PServerHelper == null");
                    }
                }
            } else {
                NetLogger.v(TAG, "get p2p play url. userOpen=" + userOpenP2p);
            }
        } else {
            NetLogger.i(TAG, "get p2p play url. enableNetP2p=" + enableNetP2p());
        }
        return p2pUrl;
    }

    /**
     * When the localserver flag is on and the user has not opted out, LocalServer.getPlayUrl picks
     * the URL; otherwise the input passes through unchanged.
     */
    private static String getLocalserverPlayerUrl(String rid, String orgUrl, boolean userOpenLocalserver) {
        String localserverUrl = orgUrl;
        if (enableNetLocalserver()) {
            if (userOpenLocalserver) {
                localserverUrl = LocalServer.getPlayUrl(rid, orgUrl);
                NetLogger.i(TAG, "get localserver play url. url=" + orgUrl + " -> localserverUrl=" + localserverUrl);
            } else {
                NetLogger.i(TAG, "get localserver play url. userOpen=" + userOpenLocalserver);
            }
        }
        return localserverUrl;
    }

    /**
     * @fn doPrecache @xx doPrecache
     * @brief 做一次预缓存的动作
     * @param {String}
     *            rid 唯一资源标识
     * @param {String}
     *            orgUrl 资源的原始链接
     * @param {int}
     *            preCacheSize 预缓存的大小
     * @return true : 添加成功 false : 添加失败
     */
    public static boolean doPrecache(String rid, String orgUrl, int preCacheSize) {
        NetLogger.i(TAG, CACHE_TAG + " do pre cache. rid=" + rid + " url=" + orgUrl + "preCacheSize=" + preCacheSize);
        // Precache needs both the localserver and preload-cache flags; the same gate applies to
        // cancelPrecache, getFileCachedSize, isCacheFinished and the local-server half of
        // getFileAvailedSize.
        if (enableNetPreloadCache()) {
            return LocalServer.doPrecache(rid, orgUrl, preCacheSize);
        } else {
            return false;
        }
    }

    /**
     * @fn cancelPrecache @xx cancelPrecache
     * @brief 取消预缓存的动作
     * @param {String}
     *            rid 唯一资源标识
     * @return true : 取消成功 false : 取消失败
     */
    public static boolean cancelPrecache(String rid) {
        NetLogger.i(TAG, CACHE_TAG + " cancel pre cache. rid=" + rid);
        if (enableNetPreloadCache()) {
            return LocalServer.cancelPrecache(rid);
        } else {
            return false;
        }
    }

    /**
     * @fn getFileCachedSize @xx getFileCachedSize
     * @brief 获取资源已经缓存的大小
     * @param {String}
     *            rid 唯一资源标识
     * @param {String}
     *            orgUrl 资源的原始链接
     * @param {QHVCNetCachedSize}
     *            cachedSize 已缓存的大小
     * @return true : 获取成功 false : 获取失败
     */
    public static boolean getFileCachedSize(String rid, String orgUrl, QHVCNetCachedSize cachedSize) {
        NetLogger.i(TAG, CACHE_TAG + " get file cached size. rid=" + rid + " url=" + orgUrl);
        if (enableNetPreloadCache()) {
            // Uses a temporary LocalServer struct and copies into the caller's object only when
            // LocalServer succeeds. A null cachedSize makes the call return false even if
            // LocalServer succeeded.
            LocalServer.CachedSize c = new LocalServer.CachedSize();
            if (LocalServer.getFileCachedSize(rid, orgUrl, c) && cachedSize != null) {
                cachedSize.cachedSize = c.cachedSize;
                cachedSize.totalSize = c.totalSize;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * @fn isCacheFinished @xx isCacheFinished
     * @brief 查询对应rid号的媒体文件是否已被缓存下载完成
     * @param {String}
     *            rid 唯一资源标识
     * @param {String}
     *            orgUrl 资源的原始链接
     * @return true : 查询成功 false : 查询失败
     */
    public static boolean isCacheFinished(String rid, String orgUrl) {
        NetLogger.i(TAG, CACHE_TAG + " is cache finished. rid=" + rid + " url=" + orgUrl);
        if (enableNetPreloadCache()) {
            return LocalServer.isCacheFinished(rid, orgUrl);
        } else {
            return false;
        }
    }

    /**
     * @fn getFileAvailedSize @xx getFileAvailedSize
     * @brief 查询媒体文件的某位置还缓存了多少(取localserver与P2P中的较大值)
     * @param {String}
     *            rid 唯一资源标识
     * @param {String}
     *            orgUrl 资源的原始链接
     * @param {int}
     *            currentPosition 当前播放位置
     * @param {int}
     *            total 总时长(毫秒)
     * @return 返回当前位置还缓存了多少时长数据(毫秒)
     */
    public static int getFileAvailedSize(String rid, String orgUrl, int currentPosition, int total) {
        NetLogger.i(TAG, CACHE_TAG + " get file availed size. rid=" + rid + " url=" + orgUrl + " currentPosition="
                + currentPosition + " total=" + total);
        // Both sources start at -1, so the result is -1 when neither feature is enabled or neither
        // lookup happens.
        int localserverDuration = -1;
        int p2pDuration = -1;
        if (enableNetPreloadCache()) {
            localserverDuration = LocalServer.getFileAvailedSize(rid, orgUrl, currentPosition, total);
        }
        // The input may be a proxy URL, so it is first reduced to its embedded P2P URL; the helper
        // then maps that back to the origin URL its task was created with. An empty origin means
        // no matching task and leaves p2pDuration at -1.
        if (enableNetP2p() && !TextUtils.isEmpty(orgUrl)) {
            String p2pUrl = getP2pUrlByUrl(orgUrl);
            synchronized (sP2pObject) {
                P2PServerHelper p2PServerHelper = getP2PServerHelper();
                if (p2PServerHelper != null) {
                    String url = p2PServerHelper.getOriginUrl(p2pUrl);
                    if (!TextUtils.isEmpty(url)) {
                        p2pDuration = p2PServerHelper.getCacheDuration(url, currentPosition);
                    }
                }
            }

        }
        // Returns the larger of the two durations. For example, 3000 from the local server and
        // 5000 from P2P gives 5000.
        return localserverDuration > p2pDuration ? localserverDuration : p2pDuration;
    }

    /**
     * @fn setCachePersistenceCallback @xx setCachePersistenceCallback
     * @brief 设置持久化缓存的回调
     * @param {QHVCNetCachePersistenceCallback}
     *            callback 持久化缓存回调函数
     * @return none
     */
    public static void setCachePersistenceCallback(final QHVCNetCachePersistenceCallback callback) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " set cache persistence callbac=" + callback);
        // The callback is installed or removed only when the localserver and persistence flags are
        // both 1; otherwise the call does nothing and any earlier callback stays registered.
        if (enableNetPersistence()) {
            if (callback != null) {
                // An adapter forwards each LocalServer event to the caller's callback with the
                // same arguments; no threading is added here, so the callback runs on whatever
                // thread LocalServer calls it from.
                LocalServer.setCachePersistenceCallback(new LocalServer.CachePersistenceCallback() {
                    @Override
                    public void onStart(String rid) {
                        callback.onStart(rid);
                    }

                    @Override
                    public void onProgress(String rid, long cachedSize, long totalSize, double progress) {
                        callback.onProgress(rid, cachedSize, totalSize, progress);
                    }

                    @Override
                    public void onSuccess(String rid) {
                        callback.onSuccess(rid);
                    }

                    @Override
                    public void onFailed(String rid, int errcode, String errstr) {
                        callback.onFailed(rid, errcode, errstr);
                    }
                });
            } else {
                // Passing null through clears the callback in LocalServer.
                LocalServer.setCachePersistenceCallback(null);
            }
        }
    }

    /**
     * @fn rebuildPersistence @xx rebuildPersistence
     * @brief 重建持久化缓存
     * @param {String}
     *            rid 唯一资源标识
     * @param {String}
     *            orgUrl 资源的原始链接
     * @param {String}
     *            filename 文件路径
     * @return true : 操作成功 false : 操作失败
     */
    public static boolean rebuildPersistence(String rid, String orgUrl, String filename) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " rebuild persistence. rid=" + rid + " url=" + orgUrl + " path="
                + filename);
        // Every persistence method from here to isCachePersistenceFinished uses the same gate: it
        // needs the localserver and persistence flags, and otherwise returns false or does
        // nothing.
        if (enableNetPersistence()) {
            return LocalServer.rebuildPersistence(rid, orgUrl, filename);
        } else {
            return false;
        }
    }

    /**
     * @fn cachePersistence @xx cachePersistence
     * @brief 添加缓存的任务列表中
     * @param {String}
     *            rid 唯一资源标识
     * @param {String}
     *            orgUrl 资源的原始链接
     * @param {String}
     *            filename 文件路径
     * @return true : 添加成功 false : 添加失败
     */
    public static boolean cachePersistence(String rid, String orgUrl, String filename) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " cache persistence. rid=" + rid + " url=" + orgUrl + " path="
                + filename);
        if (enableNetPersistence()) {
            return LocalServer.cachePersistence(rid, orgUrl, filename);
        } else {
            return false;
        }
    }

    /**
     * @fn cancelCachePersistence @xx cancelCachePersistence
     * @brief 取消缓存,并从任务列表中移除
     * @param {String}
     *            rid 唯一资源标识
     * @param {boolean}
     *            deleteFile 是否从硬盘删除已缓存下来的文件
     * @return true : 成功 false : 失败
     */
    public static boolean cancelCachePersistence(String rid, boolean deleteFile) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " cancel cache persistence. rid=" + rid + " deleteFile=" + deleteFile);
        if (enableNetPersistence()) {
            return LocalServer.cancelCachePersistence(rid, deleteFile);
        } else {
            return false;
        }
    }

    /**
     * @fn pauseCachePersistence @xx pauseCachePersistence
     * @brief 暂停指定rid对应资源的缓存
     * @param {String}
     *            rid 唯一资源标识
     * @return true : 成功 false : 失败
     */
    public static boolean pauseCachePersistence(String rid) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " pause cache persistence. rid=" + rid);
        if (enableNetPersistence()) {
            return LocalServer.pauseCachePersistence(rid);
        } else {
            return false;
        }
    }

    /**
     * @fn resumeCachePersistence @xx resumeCachePersistence
     * @brief 恢复指定rid对应资源已暂停的缓存
     * @param {String}
     *            rid 唯一资源标识
     * @return true : 成功 false : 失败
     */
    public static boolean resumeCachePersistence(String rid) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " resume cache persistence. rid=" + rid);
        if (enableNetPersistence()) {
            return LocalServer.resumeCachePersistence(rid);
        } else {
            return false;
        }
    }

    /**
     * @fn getCachePersistenceSize @xx getCachePersistenceSize
     * @brief 获取持久化缓存的大小
     * @param {String}
     *            rid 唯一资源标识
     * @param {QHVCNetCachedSize}
     *            cachedSize 已缓存的大小
     * @return true : 获取成功 false : 获取失败
     */
    public static boolean getCachePersistenceSize(String rid, QHVCNetCachedSize cachedSize) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " get cache persistence size. rid=" + rid);
        if (enableNetPersistence()) {
            LocalServer.CachedSize c = new LocalServer.CachedSize();
            // Same copy-on-success pattern as getFileCachedSize: the caller's object is untouched
            // on failure, and a null cachedSize yields false.
            if (LocalServer.getCachePersistenceSize(rid, c) && cachedSize != null) {
                cachedSize.cachedSize = c.cachedSize;
                cachedSize.totalSize = c.totalSize;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * @fn enableCache @xx enableCache
     * @brief 是否启用缓存功能
     * @param {boolean}
     *            enableCache true 开启持久化缓存功能 , false 关闭持久化缓存功能
     * @return none
     */
    public static void enableCache(boolean enableCache) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " enable cache. enableCache=" + enableCache);
        if (enableNetPersistence()) {
            LocalServer.enableCache(enableCache);
        }
    }

    /**
     * @fn isEnableCache @xx isEnableCache
     * @brief 查看缓存功能开启情况
     * @return true : 开启 false : 未开启
     */
    public static boolean isEnableCache() {
        NetLogger.i(TAG, PERSISTENCE_TAG + " is enable cache");
        if (enableNetPersistence()) {
            return LocalServer.isEnableCache();
        } else {
            return false;
        }
    }

    /**
     * @fn enablePrecacheInMobileNetwork @xx enablePrecacheInMobileNetwork
     * @brief 设置手机网络下是否自动预缓存和下载缓存
     * @param {boolean}
     *            enable true 开启手机网络下预缓存和下载缓存 , false 关闭手机网络下预缓存和下载缓存
     * @return none
     */
    public static void enablePrecacheInMobileNetwork(boolean enable) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " enable pre cache in mobile network. enable=" + enable);
        if (enableNetPersistence()) {
            LocalServer.enablePrecacheInMobileNetwork(enable);
        }
    }

    /**
     * @fn isEnablePrecacheInMobileNetwork @xx isEnablePrecacheInMobileNetwork
     * @brief 查看是否设置了手机网络下是否自动预缓存和下载缓存
     * @return true : 开启 false : 未开启
     */
    public static boolean isEnablePrecacheInMobileNetwork() {
        NetLogger.i(TAG, PERSISTENCE_TAG + " is enable pre cache in mobile network");
        if (enableNetPersistence()) {
            return LocalServer.isEnablePrecacheInMobileNetwork();
        } else {
            return false;
        }
    }

    /**
     * @fn isCachePersistenceFinished @xx isCachePersistenceFinished
     * @brief 查看指定rid资源缓存任务情况
     * @param {String}
     *            rid 唯一资源标识
     * @return true : 成功 false : 失败
     */
    public static boolean isCachePersistenceFinished(String rid) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " is cache persistence finished");
        if (enableNetPersistence()) {
            return LocalServer.isCachePersistenceFinished(rid);
        } else {
            return false;
        }
    }

    /**
     * The P2P cache methods below are static calls on P2PServerHelper and do not need a built
     * helper instance, only the P2P flag.
     */
    public static void clearP2PCache() {
        NetLogger.i(TAG, P2P_TAG + " clear p2p cache");
        if (enableNetP2p()) {
            P2PServerHelper.clearCache();
        }
    }

    public static void setP2PCacheSize(int cacheSize) {
        NetLogger.i(TAG, P2P_TAG + " set p2p cache size. cacheSize=" + cacheSize);
        if (enableNetP2p()) {
            P2PServerHelper.setCacheSize(cacheSize);
        }
    }

    public static void setP2PCacheDir(String cacheDir) {
        NetLogger.i(TAG, P2P_TAG + " set p2p cache dir. cacheDir=" + cacheDir);
        if (enableNetP2p()) {
            P2PServerHelper.setP2PCacheDir(cacheDir);
        }
    }

    /**
     * Callers hold sP2pObject. The helper is built only once P2P is enabled and isValid passes,
     * then configured with a log level, initialized, and dropped again if initialization fails, so
     * a failed setup is retried on the next call.
     */
    private static P2PServerHelper getP2PServerHelper() {
        if (sP2PServerHelper == null) {
            if (enableNetP2p()) {
                P2PServerHelper p2PServerHelper = new P2PServerHelper();
                if (p2PServerHelper != null && p2PServerHelper.isValid()) {
                    sP2PServerHelper = p2PServerHelper;
                }
            }
            if (sP2PServerHelper != null) {
                // 设置log level
                int level = LocalServer.getLogLevel();
                // The P2P log level comes from LocalServer's current level, so it follows whatever
                // setLogLevel or startService last set.
                int p2plevel = convertToP2PLogLevel(level);
                sP2PServerHelper.setLogLevel(p2plevel);

                // 初始化
                Map<String, Object> params = new HashMap<>();
                // Empty strings replace null or empty ids, so the map never holds null values. The
                // log level is passed unconverted here, while setLogLevel above received the
                // converted value.
                params.put(QHVC_P2P_PARAM_KEY_BID, !TextUtils.isEmpty(sBusinessId) ? sBusinessId : "");
                params.put(QHVC_P2P_PARAM_KEY_CID, !TextUtils.isEmpty(sChannelId) ? sChannelId : "");
                params.put(QHVC_P2P_PARAM_KEY_DEVICE_ID, !TextUtils.isEmpty(sDeviceId) ? sDeviceId : "");
                params.put(QHVC_P2P_PARAM_KEY_LOG_LEVEL, LocalServer.getLogLevel());

                String userId = "";
                QHVCSdkConfig sdkConfig = QHVCSdk.getInstance().getConfig();
                if (sdkConfig != null && !TextUtils.isEmpty(sdkConfig.getUserId())) {
                    userId = sdkConfig.getUserId();
                }

                // sChannelId is passed raw here and may be null, unlike the map entry built above.
                int code = sP2PServerHelper.initialize(sContext, P2PServerHelper.getP2PCacheDir(), sChannelId, userId,
                        params);
                if (code != P2PServerHelper.ERROR_OK) {
                    sP2PServerHelper = null;
                }

            }
        }
        return sP2PServerHelper;
    }

    // 将localserver的日志级别转换为P2P的日志级别
    private static int convertToP2PLogLevel(int level) {
        int p2plevel;
        switch (level) {
        case 1:
            p2plevel = 4;
            break;
        case 2:
            p2plevel = 3;
            break;
        case 3:
            p2plevel = 2;
            break;
        case 4:
            p2plevel = 0;
            break;
        default:
            p2plevel = 5;
        }
        return p2plevel;
    }

    /**
     * @fn cancelP2pTask @xx cancelP2pTask
     * @brief 关闭P2P上传/下载任务
     * @param url 资源的原始链接
     */
    public static void cancelP2pTask(String url) {
        NetLogger.i(TAG, P2P_TAG + " cancel p2p task. param url =" + url);
        // Does nothing unless P2P is enabled and the URL is non-empty; the URL may be a proxy URL,
        // so it is first reduced to the embedded P2P URL.
        if (enableNetP2p() && !TextUtils.isEmpty(url)) {
            String p2pUrl = getP2pUrlByUrl(url);
            NetLogger.i(TAG, P2P_TAG + " cancel p2p task. parse p2p url result =" + p2pUrl);
            if (!TextUtils.isEmpty(p2pUrl)) {
                synchronized (sP2pObject) {
                    P2PServerHelper p2PServerHelper = getP2PServerHelper();
                    if (p2PServerHelper != null) {
                        // Cancels by the origin URL the helper recorded when it created the task.
                        // If no origin is found, the P2P URL itself is tried as the task key. The
                        // result code passed to the callback is ignored.
                        String originUrl = p2PServerHelper.getOriginUrl(p2pUrl);
                        if (!TextUtils.isEmpty(originUrl)) {
                            NetLogger.i(TAG, P2P_TAG + " cancel p2p task. cancelTask origin url =" + originUrl);
                            p2PServerHelper.cancelTask(originUrl, new P2PServerHelper.CancelTaskCallback() {
                                @Override
                                public void onCallback(int i) {

                                }
                            });
                        } else {
                            NetLogger.i(TAG, P2P_TAG + " cancel p2p task. try cancelTask url=" + p2pUrl);
                            p2PServerHelper.cancelTask(p2pUrl, new P2PServerHelper.CancelTaskCallback() {
                                @Override
                                public void onCallback(int i) {

                                }
                            });
                        }
                    } else {
                        NetLogger.w(TAG, P2P_TAG + " cancel p2p task. P2PServerHelper == null");
                    }
                }
            }
        }
    }

    /**
     * @fn getP2pUrlByUrl @xx getP2pUrlByUrl
     * @brief 通过原始链接获得P2P播放链接
     * @param url:
     *            原始播放链接
     * @return p2pUrl: 响应的P2P链接
     */
    private static String getP2pUrlByUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // With a limit of 3, at most the first two "&u=" markers split the string, so
                // anything after a second marker stays in sub[2] and is not decoded.
                String[] sub = url.split("&u=", 3);
                // If the prefix already holds two or more loopback addresses, the URL is returned
                // unchanged. No "&u=" also leaves it unchanged, because the split then yields one
                // element.
                if (sub != null && sub.length >= 2 && !haveLocalhostTagMoreThanTwice(sub[0])) {
                    String encodeUrl = sub[1];
                    String decodeUrl = UrlSafeEncode.decode(encodeUrl);
                    if (!TextUtils.equals(decodeUrl, encodeUrl)) {
                        NetLogger.d(TAG, encodeUrl + " --url decode--> " + decodeUrl);
                    }
                    url = decodeUrl;
                }
            } catch (IndexOutOfBoundsException e) {
                NetLogger.w(TAG, "parse url = " + e.getMessage());
            }
        }
        return url;
    }

    /**
     * @brief
     * @param originUrl:
     *            原始播放链接
     * @return 返回链接是否包含localhost标记至少两次.
     */
    private static boolean haveLocalhostTagMoreThanTwice(String originUrl) {
        String localhost = "127.0.0.1";
        int count = 0;
        boolean result = false;
        if (!TextUtils.isEmpty(originUrl)) {
            int start = 0;
            int pos;
            do {
                pos = originUrl.indexOf(localhost, start);
                if (pos != -1) {
                    count++;
                } else {
                    result = false;
                    break;
                }
                // Advancing past the match keeps the same occurrence from being counted twice.
                start = pos + localhost.length();
                if (count >= 2) {
                    result = true;
                    break;
                }
            } while (true);
        }
        return result;
    }

    public static String getP2pVendorByUrl(String url) {
        String vendor = "";
        // Returns "" unless P2P is enabled, the URL is non-empty, a helper exists and it knows an
        // origin URL for the task. The value returned is the helper's key, not something specific
        // to this URL.
        if (enableNetP2p() && !TextUtils.isEmpty(url)) {
            String p2pUrl = getP2pUrlByUrl(url);
            synchronized (sP2pObject) {
                P2PServerHelper p2PServerHelper = getP2PServerHelper();
                if (p2PServerHelper != null) {
                    String originUrl = p2PServerHelper.getOriginUrl(p2pUrl);
                    if (!TextUtils.isEmpty(originUrl)) {
                        vendor = p2PServerHelper.getKey();
                    }
                }
            }
        }
        return vendor;
    }

    /**
     * @brief 通过原始链接获得p2p任务信息
     * @param url
     *          原始或p2p播放链接
     * @param taskInfo
     *          P2P任务信息
     * @return 失败返回-1，否则返回任务信息查询结果
     */
    public static int getP2pTaskInfo(String url, P2PServerHelper.TaskInfo taskInfo) {
        // Same URL-to-origin lookup as getP2pVendorByUrl; -1 covers P2P off, an empty URL, no
        // helper or no matching task, and otherwise the helper's own result is returned.
        if (enableNetP2p() && !TextUtils.isEmpty(url)) {
            String p2pUrl = getP2pUrlByUrl(url);
            synchronized (sP2pObject) {
                P2PServerHelper p2PServerHelper = getP2PServerHelper();
                if (p2PServerHelper != null) {
                    String originUrl = p2PServerHelper.getOriginUrl(p2pUrl);
                    if (!TextUtils.isEmpty(originUrl)) {
                        return p2PServerHelper.getTaskInfo(originUrl, taskInfo);
                    }
                }
            }
        }
        return -1;
    }

    private static void notifyOriginalUrl(String url) {
        // Decrypts the key lazily and only once, as long as decryption yields a non-empty string.
        if (TextUtils.isEmpty(sSecretKey)) {
            sSecretKey = RC4.decry_RC4(ENCRYPT_SECRET_KEY, "<rc4-key>");
        }
        // Only URLs starting with "http" are reported, which covers https as well; other schemes
        // are skipped.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            // TreeMap keeps the parameters sorted by key (act, bid, cid, m2, url) when they are
            // handed to Stats. Null ids become "", and m2 is added only when the SDK config
            // provides a non-empty machine id.
            TreeMap<String, String> map = new TreeMap<>();
            map.put("bid", sBusinessId != null ? sBusinessId : "");
            map.put("cid", sChannelId != null ? sChannelId : "");
            map.put("act", "log");
            map.put("url", url);
            QHVCSdkConfig sdkConfig = QHVCSdk.getInstance().getConfig();
            if (sdkConfig != null) {
                if (!TextUtils.isEmpty(sdkConfig.getMachineId())) {
                    map.put("m2", sdkConfig.getMachineId());
                }
            }
            Stats.notifyOriginalUrl(NOTIFY_SERVER_ADDRESS, sSecretKey, map);
        }
    }

    /**
     * Each check reads sCloudControlNet under sCCObject, so it never sees a config that the timer
     * is replacing halfway through; a null config makes every check false.
     */
    private static boolean enableNetLocalserver() {
        synchronized (sCCObject) {
            return sCloudControlNet != null && sCloudControlNet.getEnableLocalserver() == 1;
        }
    }

    /**
     * Preload cache and persistence both also need the localserver flag to be 1, so turning off
     * the local server turns off all cache and persistence calls.
     */
    private static boolean enableNetPreloadCache() {
        synchronized (sCCObject) {
            return sCloudControlNet != null && sCloudControlNet.getEnableLocalserver() == 1
                    && sCloudControlNet.getEnablePreloadCache() == 1;
        }
    }

    private static boolean enableNetPersistence() {
        synchronized (sCCObject) {
            return sCloudControlNet != null && sCloudControlNet.getEnableLocalserver() == 1
                    && sCloudControlNet.getEnablePersistence() == 1;
        }
    }

    private static boolean enableNetP2p() {
        synchronized (sCCObject) {
            return sCloudControlNet != null && sCloudControlNet.getEnableP2P() == 1;
        }
    }

    /**
     * The two order checks exclude each other. If the flag is neither 0 nor 1, both return false
     * and getPlayUrl returns the URL unproxied.
     */
    private static boolean orderFirstP2pThenLocalserver() {
        synchronized (sCCObject) {
            return sCloudControlNet != null && sCloudControlNet.getFirstLocalserverThenP2P() == 0;
        }
    }

    private static boolean orderFirstLocalserverThenP2p() {
        synchronized (sCCObject) {
            return sCloudControlNet != null && sCloudControlNet.getFirstLocalserverThenP2P() == 1;
        }
    }

    private static boolean enableProxyUrl() {
        synchronized (sCCObject) {
            return sCloudControlNet != null && sCloudControlNet.getEnableProxyUrl() == 1;
        }
    }

    private static boolean enableNotifyOriginalUrl() {
        synchronized (sCCObject) {
            return sCloudControlNet != null && sCloudControlNet.getNotifyOriginalUrl() == 1;
        }
    }

    /**
     * Creates the timer and task only if missing, then schedules the refresh every 300000 ms (5 ×
     * 60 × 1000) with the same initial delay, so the first timed refresh comes five minutes after
     * start.
     */
    private static void startCloudControlUpdate() {
        synchronized (sCCObject) {
            if (sCloudControlTimer == null) {
                sCloudControlTimer = new Timer();
            }
            if (sCloudControlTimerTask == null) {
                sCloudControlTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread and takes sCCObject, so the swap is atomic with
                        // respect to the enable checks and getPlayUrl's own reload.
                        synchronized (sCCObject) {
                            String jsonStr = CloudControlManager.getInstance().getConfigJson();
                            sCloudControlNet = CloudControlNet.fromJsonStr(jsonStr);
                            if (sCloudControlNet != null) {
                                NetLogger.i(TAG, "[update] localserver cloud control. net="
                                        + sCloudControlNet.toString());
                            }
                        }
                    }
                };
            }
            // Any exception from scheduling is swallowed; Timer rejects a task that is already
            // scheduled or cancelled, which startService avoids by calling stopCloudControlUpdate
            // first.
            try {
                sCloudControlTimer.scheduleAtFixedRate(sCloudControlTimerTask, 5 * 60 * 1000, 5 * 60 * 1000);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Both the task and the timer are cancelled and set to null, so the next
     * startCloudControlUpdate builds new ones; a cancelled Timer or TimerTask cannot be scheduled
     * again.
     */
    private static void stopCloudControlUpdate() {
        synchronized (sCCObject) {
            if (sCloudControlTimerTask != null) {
                sCloudControlTimerTask.cancel();
                sCloudControlTimerTask = null;
            }
            if (sCloudControlTimer != null) {
                sCloudControlTimer.cancel();
                sCloudControlTimer = null;
            }
        }
    }
}
