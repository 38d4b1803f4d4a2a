package com.qihoo.livecloud.sdk;

import android.content.Context;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.crashupload.DefaultExceptionHandler;
import com.qihoo.livecloud.network.NetworkStateMonitor;
import com.qihoo.livecloud.plugin.core.PluginConfig;
import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.LogPrintCallBack;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.ModuleVersion;
import com.qihoo.livecloud.tools.RunnableManager;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.Version;

/**
 * QHVCSdk is a singleton to initialize the global configuration that will be used by other modules.
 */
public class QHVCSdk {
    private static final String TAG = "QHVCSdk";
    private static final String ERROR_INIT_CONFIG_WITH_NULL = "QHVCSdk configuration can not be initialized with null";
    private static volatile QHVCSdk instance = null;
    private Context context;
    private QHVCSdkConfig config;
    TestCallback testLogCallback;
    /**
     * static method getInstance() to use it as a singleton object
     *
     * @return instance of QHVCSdk
     */
    public static QHVCSdk getInstance() {
        if (instance == null) {
            synchronized (QHVCSdk.class) {
                if (instance == null) {
                    instance = new QHVCSdk();
                }
            }
        }
        return instance;
    }

    protected QHVCSdk() {

    }

    public interface TestCallback<T> {
        public void onSuccess(T t);
    }

    public synchronized void testSetLogCallback(TestCallback<String> callback) {
        testLogCallback = callback;
    }
    /**
     * start core with init config, includes application context and so on
     *
     * @param qhvcSdkConfig the configuration
     * @return 0 on success, -1 if the configuration is null
     */
    public synchronized int init(@NonNull QHVCSdkConfig qhvcSdkConfig) {
        Logger.i(TAG, "QHVCSdk init. config = "+qhvcSdkConfig);
        if (qhvcSdkConfig == null) {
            Logger.iif(LogEntry.logGetTransportId(), TAG, ERROR_INIT_CONFIG_WITH_NULL);
            return -1;
        }

        DebugUtils debugUtils = qhvcSdkConfig.getDebugUtils();
        if (null != debugUtils && debugUtils.isWriteLogs()) {
            Log.w(TAG, "QHVCSdk init. config: " + qhvcSdkConfig.toString());
        }

        context = qhvcSdkConfig.getContext().getApplicationContext();
        config = qhvcSdkConfig;

        boolean enableCloudControl = qhvcSdkConfig.getEnableCloudControl();
        PluginConfig.init(context, qhvcSdkConfig.getPluginInstallDir());

        ModuleVersion.setToolsVersion(getVersion());

        LocalSoLoadManager.getInstance().init(qhvcSdkConfig.getContext());
        logInit();
        Logger.iif(LogEntry.logGetTransportId(), TAG,
                "QHVCSdk init. after logInit. config: " + qhvcSdkConfig.toString());

        //默认配置
        //init crash handler
        DefaultExceptionHandler.getInstance().init(context);
        //upload crash logs
        DefaultExceptionHandler.getInstance().uploadCrashZipFile();

        NetworkStateMonitor.getInstance().registerNetworkChangeListener(qhvcSdkConfig.getContext(),
                mNetworkChangeListener);

        Stats.coreOnAppStart(qhvcSdkConfig.getContext(),qhvcSdkConfig.getBusinessId(),
                qhvcSdkConfig.getAppVersion(),qhvcSdkConfig.getMachineId(),
                qhvcSdkConfig.getControlUrl(),enableCloudControl);
        QHVCAppAuth.getInstance().setContext(context);
        QHVCAppAuth.getInstance().authInvokeCheck();
        return 0;
    }

    /**
     * Do authentication API call validity checking. Only validate calls are allowed to continue
     *
     * @param bizInfo qhvcNet info, assigned from the system console
     * @param token qhvcNet token, assigned from the system console
     * @param timestamp qhvcNet timestamp, assigned from the system console
     * @param serviceType qhvcNet serviceType
     * @param apiAuthCallback setup auth callback function,operation result can get from the callback
     * @return always 0; the result is delivered through the callback
     */
    public int validityCheck(String bizInfo, String token, long timestamp, int serviceType, QHVCAppAuth.ResultCallback<String> apiAuthCallback) {
        QHVCAppAuth.getInstance().apiAuth(bizInfo, token, timestamp, serviceType, apiAuthCallback);
        return 0;
    }

    /**
     * update CloudControl's config and switch
     *
     * @param serviceArea   cloudcontrol's servicearea
     * @param enable        enable cloudcontrol or not
     */
    public int updateCloudControlServiceArea(String serviceArea, boolean enable) {
        if (!TextUtils.isEmpty(serviceArea)) {
            ServiceAreaConfig.setCurrentArea(serviceArea);
        }

        if (config != null)
            config.setEnableCloudControl(enable);

        Stats.updateCloudControl(enable, false);
        return 0;
    }

    /**
     * set qos statistics service enable or disable
     *
     * @param enable enable statistics or not
     */
    public void enableStatisticsService(boolean enable) {
        if (config != null)
            config.setEnableStats(enable);

        Stats.setCloudControlToTranscore(enable);
    }

    /**
     * Unregister the network change listener
     */
    public synchronized void destroy() {
        if (config != null) {
            NetworkStateMonitor.getInstance().unRegisterNetworkChangeListener(config.getContext(), mNetworkChangeListener);
        }
    }

    /**
     * 日志初始化
     */
    private void logInit() {
        final DebugUtils debugUtils = config.getDebugUtils();
        if (null != debugUtils && debugUtils.isWriteLogs()) {
            Logger.enable();
        }

        if (null != debugUtils) {
            LogEntry.setKeyLogLevel(debugUtils.getKeyLogLevel());
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "logInit: runnable run");
                DebugUtils du = config.getDebugUtils();
                if (null != du && du.isWriteLogs()) {
                    if (config != null) {
                        LogEntry.logStart(config.getContext());

                        LogEntry.logSetLogLevel(LogEntry.logGetTransportId(), du.getTransportLogLevel());
                        LogEntry.logSetLogLevel(LogEntry.logGetPlayerId(), du.getPlayerLogLevel());
                    } else {
                        Logger.e(TAG, TAG + ", logInit failed, config is null....");
                    }
                }

                LogEntry.logSetLogCb(new LogPrintCallBack() {
                    @Override
                    public void logPrint(int logId, int logLevel, String logmsg) {
                        if (testLogCallback != null) {
                            try {
                                testLogCallback.onSuccess(logmsg);
                            } catch (Exception e) {

                            }
                        }
                        //change logLevel to android level
                        switch (logLevel) {
                            case 0:
                                Logger.v("LiveCloud", logmsg);
                                break;
                            case 1:
                                Logger.d("LiveCloud", logmsg);
                                break;
                            case 2:
                                Logger.i("LiveCloud", logmsg);
                                break;
                            case 3:
                                Logger.w("LiveCloud", logmsg);
                                break;
                            case 4:
                            case 5:
                            case 6:
                                Logger.e("LiveCloud", logmsg);
                                break;
                            default:
                                Logger.d("LiveCloud", logmsg);
                                break;
                        }
                    }
                });
            }
        };

        if (Stats.isSoLoaded()) {
            runnable.run();
        } else {
            Logger.i(TAG, "logInit: no so");
            RunnableManager.getInstance().addRunnable(runnable);
        }
    }

    public QHVCSdkConfig getConfig() {
        return config;
    }

    public String getVersion() {
        return Version.getPubLibVersion();
    }

    /**
     * update debugUtils.
     *
     * @param debugUtils the debugUtils to be updated. will do nothing if debugUtils is null.
     */
    public void updateDebugUtils(DebugUtils debugUtils) {
        if (null != debugUtils) {
            Logger.iif(LogEntry.logGetTransportId(), TAG, "QHVCSdk updateDebugUtils. debugUtils: " + debugUtils.toString());
            if (debugUtils.isWriteLogs()) {
                LogEntry.userLogStart();
                Logger.enable();
            } else {
                Logger.disable();
            }
            LogEntry.logSetLogLevel(LogEntry.logGetTransportId(), debugUtils.getTransportLogLevel());
            LogEntry.logSetLogLevel(LogEntry.logGetPlayerId(), debugUtils.getPlayerLogLevel());
            LogEntry.setKeyLogLevel(debugUtils.getKeyLogLevel());
        }
    }

    private NetworkStateMonitor.NetworkChangeListener mNetworkChangeListener = new NetworkStateMonitor.NetworkChangeListener() {
        private int mLastNetworkType = 0;
        @Override
        public void onNetworkChange(NetworkInfo networkInfo, String type) {
            Logger.d(TAG, "onNetworkChange type= " + type);

            if(config != null)
                config.setNetworkType(type);
        }
    };
}
