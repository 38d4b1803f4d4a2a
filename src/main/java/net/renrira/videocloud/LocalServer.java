/*
 * Exposes a native video caching library through static methods. initialize checks the cache
 * directory, loads the native libraries and starts the native side. Most cache operations check
 * the shared sInit flag first and return a failure value, or the caller's default URL, until
 * initialize has succeeded. Integer native results of 0 are turned into true. A network listener
 * and checkCurrentNetwork turn native precaching on for wifi and, on other networks, only when the
 * mobile-network flag is set. Native persistence events reach the app's callback on the main
 * thread through a proxy, and destroy lets initialize run again.
 */
package net.renrira.videocloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.tools.ModuleVersion;
import com.qihoo.livecloud.tools.Version;
import com.qihoo.videocloud.godsees.GodSees;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.renrira.videocloud.localserver.SslHelper;

public class LocalServer
{
    private static final String TAG = "LocalServer";

    /**
     * Levels must stay contiguous from LOG_NONE to LOG_DEBUG, because setLogLevel rejects anything
     * outside that range; any level other than LOG_NONE enables this class's own Log output.
     */
    public static final int LOG_NONE = 0;
    public static final int LOG_FATAL = 1;
    public static final int LOG_WARN = 2;
    public static final int LOG_INFO = 3;
    public static final int LOG_DEBUG = 4;
    
    public static final int E_NOT_VIDEO = -1;
    public static final int E_FILE_IO_FAILED = -2;
    public static final int E_FILE_INVALID = -3;
    public static final int E_ACCESS_DENIED = -4;  
    public static final int E_NO_SPACE = -5;

    /**
     * Keys the caller may place in the params map given to initialize, which is forwarded to the
     * native Initialize.
     */
    public static final String PARAM_CACHE_SIZE = "param_cache_size";
    public static final String PARAM_ENABLE_DOWN_SSL_SO = "param_enable_down_ssl_so"; /*是否自动下载ssl so文件*/

    private static final String VERSION = "2.3.0.20051801";

    private static Context sContext = null;
    /**
     * Set when a __DEBUG__ file exists in the cache directory; getPlayUrl then returns the default
     * URL and doPrecache reports success without doing any work.
     */
    private static boolean sTestClose = false;
    /**
     * Starts true, so enableCache(false) is the first call that reaches the native EnableNetwork.
     */
    private static boolean sEnableCahce = true;
    private static boolean sEnablePrecacheInMobileNetwork = false;
    private static boolean sInit = false;
    private static int sLogLevel = LOG_NONE;
    /**
     * Holds the proxy currently registered with native code, so the next registration can destroy
     * it and drop its queued events.
     */
    private static CachePersistenceCallbackProxy sCachePersistenceCallback = null;
  
    /**
     * Set internally on non-x86 devices, pointing native code at the plugin directory from
     * SslHelper.
     */
    private static final String PARAM_SSL_PATH = "param_ssl_path";  

    static {
        // Runs at class load, before any context exists, so native methods may already work before
        // initialize; a failure here is only logged.
        loadLibrary(null);
    }

    /**
     * Tries the reflective loader first and falls back to System.loadLibrary if the class is
     * missing or either load throws. Failures are only logged, so later native calls would then
     * throw UnsatisfiedLinkError.
     */
    private static void loadLibrary (Context context){
        //  使用relinker加载
        try {
            Class<?> clazz = Class.forName("com.qihoo.livecloud.tools.LocalSoLoadManager");
            Method loadLibrary = clazz.getMethod("loadLibrary", new Class<?>[]{String.class});
            loadLibrary.invoke(null, "transcore");
            loadLibrary.invoke(null, "localserver");
        } catch (Throwable e) {
            Log.d(TAG, "loadLibrary " + "localserver" + " failed by relinker, e=" + e.getMessage());
            // 使用原生方式加载
            try {
                System.loadLibrary("transcore");
                System.loadLibrary("localserver");
            } catch (Throwable e2) {
                Log.d(TAG, "loadLibrary " + "localserver" + " failed, e=" + e2.getMessage());
            }
        }
    }

    /**
     * Returns true at once when already initialized. Otherwise it rejects an invalid plugin, an
     * empty cacheDir or deviceId, or a directory that cannot be created, read and written, all
     * before any native call. sInit is set only after the native Initialize returns without
     * throwing, so a failed attempt can simply be retried.
     */
    public synchronized static boolean initialize(Context context, String cacheDir, String deviceId, String appKey, Map<String, Object> params) {
        if (sInit) {
            if (LOG_NONE != sLogLevel) {
                Log.i(TAG, "LocalServer already init.");
            }
            return true;
        }

        if (!LocalServerPlugin.getInstance().isPluginValid()) {
            if (LOG_NONE != sLogLevel) {
                Log.e(TAG, "LocalServer plugin invalid!");
            }
            return false;
        }

        if (TextUtils.isEmpty(cacheDir) || TextUtils.isEmpty(deviceId)) {
            if (LOG_NONE != sLogLevel) {
                Log.e(TAG, "LocalServer param invalid. cacheDir="+ cacheDir + ", deviceId=" + deviceId);
            }
            return false;
        }
        
        //  校验有效的cache目录
        File cacheDirFile = new File(cacheDir);
        if (!cacheDirFile.exists()) {
            cacheDirFile.mkdirs();
            if (!cacheDirFile.exists()) {
                if (LOG_NONE != sLogLevel) {
                    Log.e(TAG, "LocalServer cache dir not exist!");
                }
                return false;
            }
        }
        //  校验文件是否读写
        if (!cacheDirFile.canRead() || !cacheDirFile.canWrite()) {
            if (LOG_NONE != sLogLevel) {
                Log.e(TAG, "LocalServer cache dir cannot read or write!");
            }
            return false;   
        }

        // The application context is kept rather than the caller's, so a static field does not pin
        // an Activity; it is later needed for network checks and receiver unregistering.
        sContext = context.getApplicationContext();

        loadLibrary(sContext);

        // 版本校验
        Version.check("2.0.3.0");
        ModuleVersion.setLocalServerVersion(LocalServer.getVersion());
        // A non-null caller map is used directly, so the SSL path entry below is added to the
        // caller's own map.
        if (null == params) {
            params = new HashMap<String, Object>();
        }

       if(!SslHelper.isX86()){
		        params.put(PARAM_SSL_PATH,SslHelper.getPluginDir(sContext));
        }

        try {
            // A null appKey is passed as an empty string; this failure is logged whatever the log
            // level.
            Initialize(cacheDir, deviceId, (appKey==null)?"":appKey, params);
            sInit = true;
        } catch (Throwable e) {
            sInit = false;
            Log.e(TAG, "localserver Initialize failed, e=" + e.getMessage());
            return false;
        }
        File f = new File(cacheDir, "__DEBUG__");
        if (f.exists()) {
            sTestClose = true;    
        }

        //  网络状态检测，以便于判断 EnablePrecache
        // 启动网络广播监听，当网络改变时，清空DNS缓存，并根据切换后网络类型判断是否需要停下预下载；随后检测当前网络
        try {
            // Registration failure is tolerated: the initial policy is still applied below, but
            // later network changes will not update it.
            NetworkStateMonitor.getInstance().registerNetReceiver(sContext, mNetworkChangeListener);
        } catch (Throwable e) {
            if (LOG_NONE != sLogLevel) {
                Log.d(TAG, "registerNetReceiver failed, e=" + e.getMessage());
            }
        }

        // Applies the precache policy for the network present right now, without waiting for a
        // broadcast.
        checkCurrentNetwork();
        
        return true;
    }

    public synchronized static boolean isInitialized() {
        return sInit;
    }

    /**
     * Reacts only when the type differs from the last one seen. The first report after -1 only
     * applies the precache policy; later changes also clear the native DNS cache and notify
     * GodSees first. For example -1 then wifi applies policy only, and a later change from wifi to
     * another type clears DNS, notifies, then reapplies.
     */
    private static NetworkStateMonitor.NetworkChangeListener mNetworkChangeListener = new NetworkStateMonitor.NetworkChangeListener() {
        // -1 表示尚未收到过网络类型
        private int mLastNetworkType = -1;

        @Override
        public void onNetworkChange(int networkType) {
            if (LOG_NONE != sLogLevel) {
                Log.d(TAG, "onNetworkChange type=" + NetworkStateMonitor.getNetworkType(networkType));
            }
            if (mLastNetworkType != networkType) {
                if (mLastNetworkType != -1) {
                    // 网络状态切换了，先清空DNS缓存，再切换网络状态
                    ClearDNSCache();
                    GodSees.networkChange();
                }
                checkCurrentNetwork();
                mLastNetworkType = networkType;
            }
        }
    };

    /**
     * Unregisters the receiver before the native Destroy and before sContext is cleared, because
     * unregistering needs that context; it does nothing if not initialized.
     */
    public synchronized static void destroy() {
        if (sInit) {
            NetworkStateMonitor.getInstance().unRegisterNetReceiver(sContext);
            Destroy();
            sContext = null;
            sInit = false;
        }
    }


    /**
     * Out-of-range levels are ignored. The Java-side level is stored before the native call, so
     * logging here still follows it if the native library is missing and the UnsatisfiedLinkError
     * is caught. It works before initialize.
     */
    public static void setLogLevel(int level) {
        if (level < LOG_NONE || level > LOG_DEBUG) {
            return;
        }
        sLogLevel = level;
        try {
            SetLogLevel(level);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    public static boolean setCacheSize(int cacheSize) {
        if (!sInit) {
            return false;
        }
        // Only positive sizes reach native code; zero or negative returns false.
        if (cacheSize > 0) {
            SetCacheSize(cacheSize);
            return true;
        } else {
            return false;
        }

    }
  
    public static void clearCache() {
        if (!sInit) {
            return;
        }
        ClearCache();
    }

    /**
     * Every early exit returns defaultPlayUrl, so callers can always play something. Only
     * defaultPlayUrl is trimmed before being passed on; originUrl goes to native code as given.
     */
    public static String getPlayUrl(String originUrl, String defaultPlayUrl) {
        if (!sInit) {
            return defaultPlayUrl;
        }
        if (TextUtils.isEmpty(originUrl) || TextUtils.isEmpty(defaultPlayUrl)) {
            return defaultPlayUrl;
        }
        if (sTestClose) {
            return defaultPlayUrl;
        }
        if (!isAuthOk()) {
            return defaultPlayUrl;
        }
        return GetPlayUrl(originUrl, defaultPlayUrl.trim());
    }

    public static boolean doPrecache(String originUrl, String precacheId, int precacheSize) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(originUrl) || TextUtils.isEmpty(precacheId) || (precacheSize <= 0)) {
            return false;
        }
        // Test mode reports success without scheduling any precache.
        if (sTestClose) {
            return true;
        }
        if (!isAuthOk()) {
            return false;
        }
        // precacheId is trimmed here but not in cancelPrecache, so an id with surrounding spaces
        // will not match when cancelling.
        return (DoPrecache(originUrl, precacheId.trim(), precacheSize) == 0) ? true : false;
    }

    public static boolean cancelPrecache(String precacheId) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(precacheId)) {
            return false;
        }
        return (CancelPrecache(precacheId) == 0) ? true : false;
    }

    /**
     * Output holder that the native GetFileCachedSize fills; both fields stay 0 unless the native
     * code writes them.
     */
    public static class CachedSize {
        public long cachedSize;
        public long totalSize;
    }

    /**
     * A null originUrl is allowed and passed to native code as null; a non-null one is trimmed
     * first.
     */
    public static boolean getFileCachedSize(String cacheId, String originUrl, CachedSize outData) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(cacheId)) {
            return false;
        }
        if (originUrl != null) {
            originUrl = originUrl.trim();
        }
        return (GetFileCachedSize(cacheId, originUrl, outData) == 0) ? true : false;
    }

    public static boolean isCacheFinished(String cacheId, String originUrl) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(cacheId)) {
            return false;
        }
        CachedSize outData = new CachedSize();
        boolean ret = getFileCachedSize(cacheId, originUrl, outData);
        if (ret) {
            // An unknown or zero total counts as unfinished, so a 0 of 0 result returns false.
            return ((outData.totalSize > 0) && (outData.cachedSize == outData.totalSize)) ? true : false;
        }
        return ret;
    }

    /***
     * @param startIndex   起始位置（按 totalIndex 等分）
     * @param totalIndex   等分总数
     * @return             从起始位置起可用的缓存长度，按 totalIndex 等分换算，无可用时为0，失败时为-1
     */
    public static int getFileAvailedSize(String cacheId, String originUrl, int startIndex, int totalIndex) {
        if (!sInit) {
            return -1;
        }
        if (TextUtils.isEmpty(cacheId) || TextUtils.isEmpty(originUrl)) {
            return -1;
        }
        if (startIndex < 0 || totalIndex <= 0) {
            return -1;
        }
        CachedSize outData = new CachedSize();
        boolean ret = getFileCachedSize(cacheId, originUrl, outData);
        if (ret) {
            if (outData.totalSize > 0) {
                // The start index is turned into a byte offset, and the bytes available from it
                // are turned back into index units with integer division. For example totalSize
                // 1000, startIndex 2 and totalIndex 10 give offset 200; if native code reports 350
                // available, the result is 10*350/1000 = 3.
                long startCacheSize = outData.totalSize * startIndex / totalIndex;
                long availedCacheSize = GetFileAvailedSize(cacheId, originUrl, startCacheSize);
                if (availedCacheSize > 0) {
                    return (int)((totalIndex * availedCacheSize) / outData.totalSize);
                } else {
                    return 0;
                }
            }
        }
        return -1;
    }

    public static interface CachePersistenceCallback {
        /***
         * 开始缓存
         * @param  cacheId  缓存ID
         */
        void onStart(String cacheId);

        /***
         * 缓存进度 回调，需要注意是与主线程的线程同步
         * @param  cacheId    缓存ID
         * @param  cachedSize 已经下载的长度
         * @param  totalSize  总长度
         * @param  speed      速度
         */
        void onProgress(String cacheId, long cachedSize, long totalSize, double speed);

        /***
         * 缓存成功 回调，需要注意是与主线程的线程同步
         * @param  cacheId  缓存ID
         */
        void onSuccess(String cacheId);

        /***
         * 缓存失败 回调，需要注意是与主线程的线程同步
         * @param  cacheId  缓存ID
         * @param  errCode  错误码
         * @param  message  失败信息
         */
        void onFailed(String cacheId, int errCode, String message);

    }

    /**
     * Relays native callbacks onto the main thread. The Handler exists only when a real callback
     * was given. Each Runnable reads mCachePersistenceCallback when it runs, not when it is
     * posted, so events still queued after destroy() are dropped.
     */
    private static class CachePersistenceCallbackProxy implements CachePersistenceCallback {
        private CachePersistenceCallback mCachePersistenceCallback = null;
        private Handler mHandler = null;

        public CachePersistenceCallbackProxy(CachePersistenceCallback callback) {
            mCachePersistenceCallback = callback;
            if (mCachePersistenceCallback != null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
        }

        public void destroy() {
            mCachePersistenceCallback = null;
            mHandler = null;
        }

        @Override
        public void onStart(final String cacheId) {
            // A local copy is used so that the handler tested for null is the same one that posts,
            // even if destroy() runs in between.
            Handler handler = mHandler;
            if ((handler != null) && (mCachePersistenceCallback != null)) {
                handler.post(new Runnable() {
					@Override
					public void run() {
						if (mCachePersistenceCallback != null) {
							mCachePersistenceCallback.onStart(cacheId);
						}                
					}
                });
            }
        }

        @Override
        public void onProgress(final String cacheId, final long cachedSize, final long totalSize, final double speed) {
            Handler handler = mHandler;
            if ((handler != null) && (mCachePersistenceCallback != null)) {
                handler.post(new Runnable() {
					@Override
					public void run() {
						if (mCachePersistenceCallback != null) {
							mCachePersistenceCallback.onProgress(cacheId, cachedSize, totalSize, speed);
						}   
					}
                });
            }
        }

        @Override
        public void onSuccess(final String cacheId) {
            Handler handler = mHandler;
            if ((handler != null) && (mCachePersistenceCallback != null)) {
                handler.post(new Runnable() {
					@Override
					public void run() {
						if (mCachePersistenceCallback != null) {
							mCachePersistenceCallback.onSuccess(cacheId);
						}   
					}
                });
            }
        }
        
        @Override
        public void onFailed(final String cacheId, final int errCode, final String message) {
            Handler handler = mHandler;
            if ((handler != null) && (mCachePersistenceCallback != null)) {
                handler.post(new Runnable() {
					@Override
					public void run() {
						if (mCachePersistenceCallback != null) {
							mCachePersistenceCallback.onFailed(cacheId, errCode, message);
						}   
					}
                });
            }
        }

    }
    

    /*** 设置用户类回调
    *@mCachePersistenceCallback
    *用户实现CachePersistenceCallback 的 onStart, onProgress, onSuccess, onFailed，传 null 时取消回调
    */
    public static void setCachePersistenceCallback(CachePersistenceCallback mCachePersistenceCallback)
    {
        if (!sInit) {
            return;
        }
        // A new non-null callback replaces any existing proxy with a fresh one.
        if (mCachePersistenceCallback != null) {
            if (sCachePersistenceCallback != null) {
                sCachePersistenceCallback.destroy();
            }
            sCachePersistenceCallback = new CachePersistenceCallbackProxy(mCachePersistenceCallback);
           
        } else {
            if (sCachePersistenceCallback != null) {
                sCachePersistenceCallback.destroy();
                sCachePersistenceCallback = null; 
            }
        }
        // Passes null when unregistering, so native code stops sending persistence events.
        SetCachePersistenceCB(sCachePersistenceCallback);
    }

    /***
    * 获取视频流持久化缓存，cacheId 为 key ，originUrl 为视频地址，mode=1（重新缓存视频）
    * @param cacheId：持久化缓存文件名称
    * @param originUrl：视频地址
    * @param cacheDir    保存缓存文件的目录
    * @return true：成功
    */

    public static boolean rebuildPersistence(String cacheId, String originUrl, String cacheDir) {
        if (!sInit) {
            return false;
        }
        boolean ret = false;
        if (!TextUtils.isEmpty(cacheId) && !TextUtils.isEmpty(originUrl) && !TextUtils.isEmpty(cacheDir)) {
            // Mode 1 asks native code to cache again; unlike cachePersistence, no auth check is
            // made here.
            ret = (CachePersistence(cacheId, originUrl.trim(), cacheDir, 1) == 0) ? true : false;
            return ret;
        }
        return ret;
    }
    
    
      /***
      * 获取视频流持久化缓存，cacheId 为 key ，originUrl 为视频地址，mode=0（缓存视频）
      * @param cacheId：持久化缓存文件名称
      * @param originUrl：视频地址
      * @param cacheDir    保存缓存文件的目录
      * @return true：成功
      */
      
    public static boolean cachePersistence(String cacheId, String originUrl, String cacheDir) {
        if (!sInit) {
            return false;
        }
        boolean ret = false;
        if (!TextUtils.isEmpty(cacheId) && !TextUtils.isEmpty(originUrl) && !TextUtils.isEmpty(cacheDir)) {
            // Auth is checked only after the arguments, so empty arguments fail without logging an
            // auth error.
            if(!isAuthOk()){
                return false;
            }
            ret = (CachePersistence(cacheId, originUrl.trim(), cacheDir, 0) == 0) ? true : false;
            return ret;
        }
        return false;
    }

    /*** 取消持久化缓存
    *@cacheId key id
    *@deleteFile true 表示删除已下载文件, false 反之
    */
    public static boolean cancelCachePersistence(String cacheId, boolean deleteFile) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(cacheId)) {
            return false;
        }
        boolean ret = false;
        // Native code takes the flag as 1 to delete downloaded data and 0 to keep it.
        int delFile = deleteFile ? 1 : 0;
        ret = (CancelCachePersistence(cacheId, delFile) == 0) ? true : false;
        return ret;
    }

    /*** 暂停持久化缓存
     *@cacheId key id
     */
    public static boolean pauseCachePersistence(String cacheId) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(cacheId)) {
            return false;
        }

        // Pause and resume share one native call: 1 pauses and 0 resumes.
        return (PauseCachePersistence(cacheId, 1) == 0);
    }

    public static boolean resumeCachePersistence(String cacheId) {
        if (!sInit) {
			return false;
		}
        if (TextUtils.isEmpty(cacheId)) {
			return false;
		}
        boolean ret = false;
        ret = (PauseCachePersistence(cacheId,0) == 0) ? true : false;
        return ret;
    }
    
    
    

    /**
     * Persistence queries pass an empty originUrl, which getFileCachedSize forwards unchanged;
     * getFileAvailedSize, by contrast, rejects an empty originUrl.
     */
    public static boolean getCachePersistenceSize(String cacheId, CachedSize size) {
        return getFileCachedSize(cacheId, "", size);
    }
    public static boolean isCachePersistenceFinished(String cacheId) {
        return isCacheFinished(cacheId, "");
    }

    
    public static void enableCache(boolean enable) {
        if (!sInit) {
            return;
        }
        // Native code is called only when the value changes; calls made before initialize are
        // ignored, so the flag stays true.
        if (sEnableCahce == enable) {
            return;
        }
        sEnableCahce = enable;
        EnableNetwork(sEnableCahce ? 1 : 0);
    }

    public static boolean isEnableCache() {
        if (!sInit) {
            return false;
        }
        return sEnableCahce;
    }

    public static void enablePrecacheInMobileNetwork(boolean enable) {
        if (!sInit) {
            return;
        }
        sEnablePrecacheInMobileNetwork = enable;
        // Reapplies the policy at once, so the change takes effect on the current network without
        // waiting for a broadcast.
        checkCurrentNetwork();
    }

    public static boolean isEnablePrecacheInMobileNetwork() {
        if (!sInit) {
            return false;
        }
        return sEnablePrecacheInMobileNetwork;
    }

    /**
     * Needs sContext, so it is only reached after initialize has stored it. Wifi always enables
     * precache; any other type follows sEnablePrecacheInMobileNetwork.
     */
    private static void checkCurrentNetwork() {
        // 网络类型 1 为 wifi
        if (NetworkStateMonitor.getNetworkType(sContext) == 1) {
            EnablePrecache(1);
            if (LOG_NONE != sLogLevel) {
                Log.d(TAG, "enablePrecache network=wifi, enable=true");
            }
        } else {
            EnablePrecache(sEnablePrecacheInMobileNetwork ? 1 : 0);
            if (LOG_NONE != sLogLevel) {
                Log.d(TAG, "enablePrecache network=not wifi, enable=" + sEnablePrecacheInMobileNetwork);
            }
        }
    }

    /**
     * Does not require initialize; it is consulted by getPlayUrl, doPrecache and cachePersistence
     * before native work starts.
     */
    public static boolean isAuthOk() {
        int errCode = QHVCAppAuth.getInstance().getAuthStatus();
        // 鉴权状态 1 表示通过
        if (errCode != 1) {
            if (LOG_NONE != sLogLevel) {
                Log.e(TAG, "LocalServer auth fail! errCode=" + errCode);
            }
            return false;
        }
        return true;
    }

    private native static void Initialize(String cacheDir, String deviceId, String appKey, Map<String, Object> params);

    private native static void Destroy();

    private native static void ClearCache();

    private native static void ClearDNSCache();
    
    private native static String GetPlayUrl(String originUrl, String defaultPlayUrl);

    private native static int DoPrecache(String originUrl, String precacheId, int precacheSize);

    private native static int CancelPrecache(String precacheId);

    private native static int GetFileCachedSize(String cacheId, String originUrl, CachedSize outData);

    /**
     * Takes a byte offset into the file, which getFileAvailedSize works out from the index
     * fractions.
     */
    private native static long GetFileAvailedSize(String cacheId, String originUrl, long startCacheSize);

    private native static void SetLogLevel(int level);

    private native static void EnableNetwork(int enable);

    private native static void EnablePrecache(int enable);

    private native static void SetCacheSize(int cacheSize);

    private native static void SetCachePersistenceCB(CachePersistenceCallback cb);
	/**
	 * mode 0 caches and mode 1 caches again; callers treat a return of 0 as success.
	 */
	private native static int CachePersistence(String cacheId, String originUrl, String cacheDir, int mode);
	private native static int PauseCachePersistence(String cacheId, int pause);
    private native static int CancelCachePersistence(String cacheId, int deleteFile);
    

    /**
     * Also passed as this plugin's version to the base class in LocalServerPlugin and recorded
     * through ModuleVersion during initialize.
     */
    public static String getVersion() {
        return VERSION;
    }
  
}
