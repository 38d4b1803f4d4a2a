/*
 * Carries the SDK's global settings, which are built through the nested Builder and then read by
 * QHVCSdk. build() fills defaults for missing values, such as the user id, the network type and a
 * server address made from the Builder's six constants, and then passes the Builder to the
 * constructor. The constructor copies its fields and reads an optional options map, which can turn
 * off cloud control or statistics, set the process-wide ServiceAreaConfig area, or give a log
 * path. After construction, QHVCSdk changes the network type and the two switches through setters.
 */
package com.qihoo.livecloud.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.livecloud.tools.DeviceIDUtils;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.NetUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * Configuration class for QHVCSdk global properties.
 */
public class QHVCSdkConfig {
    /**
     * Keys for the map given to Builder.setOptions. The cloud control and stats keys are only
     * honoured with Integer values, and the area and log path keys only with String values; a
     * value of any other type is skipped.
     */
    public static final String QHVC_KEY_ENABLE_CLOUD_CONTROL = "enable_cloud_control";   ///* 是否开启云控配置 int类型 */
    public static final String QHVC_KEY_ENABLE_STATS = "enable_stats";                 ///* 是否开启统计功能 int类型 */
    public static final String QHVC_KEY_SERVICEAREA = "qhvc_key_servicearea"; ///* 服务区域类型 String类型 "cn":国内 其它值是海外的 */
    public static final String QHVC_KEY_LOG_PATH = "qhvc_key_log_path"; ///* 日志路径 String类型*/

    /**
     * SOURCE retention means the annotation is dropped at compile time and is absent at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QhvcCommonOptionKey {}

    private Context context;
    private String appId;
    private String appVersion = "0.0.0.0";
    private String machineId;
    private String systemVersion;
    /**
     * QHVCSdk's network listener replaces this through setNetworkType whenever the network
     * changes.
     */
    private String networkType;
    private String userId;
    @Deprecated
    private boolean crashReportEnable = true;
    private String pluginInstallDir;

    private QHVCServerAddress serverAddress;
    private DebugUtils debugUtils;
    /**
     * The Builder has no setters for these two switches, so only the options map or the setters
     * below can turn them off. Both start true.
     */
    private boolean enableCloudControl = true;
    private boolean enableStats = true;
    /**
     * Stays null unless the options map holds a String under QHVC_KEY_LOG_PATH.
     */
    private String mKeyLogPath;  //log path

    /**
     * Calling this directly with a Builder skips the default filling done in build(). In that case
     * serverAddress can stay null, and the URL getters then return empty strings.
     */
    public QHVCSdkConfig(Builder builder) {
        this.context = builder.context;
        this.appId = builder.appId;
        this.appVersion = builder.appVersion;
        this.machineId = builder.machineId;
        this.systemVersion = builder.systemVersion;
        this.networkType = builder.networkType;
        this.userId = builder.userId;
        this.crashReportEnable = builder.crashReportEnable;
        this.pluginInstallDir= builder.pluginInstallDir;
        this.debugUtils = builder.debugUtils;
        this.serverAddress = builder.serverAddress;

        Map<String, Object> options = builder.options;
        // With a null or empty map, both switches stay true and the service area is left
        // unchanged.
        if (options != null && !options.isEmpty()) {
            Logger.i("TAG", "QHVCSdkConfig options = " + options.toString());
            Object cloudControlFlag = options.get(QHVCSdkConfig.QHVC_KEY_ENABLE_CLOUD_CONTROL);
            // Worked case: Integer 0 gives false, and Integer 5 gives true. Boolean false or the
            // String "0" fail the instanceof test, so the switch stays true.
            if ((null != cloudControlFlag) && (cloudControlFlag instanceof Integer)) {
                if (((Integer)cloudControlFlag) == 0) {
                    enableCloudControl = false;
                } else {
                    enableCloudControl = true;
                }
            }

            Object statsFlag = options.get(QHVCSdkConfig.QHVC_KEY_ENABLE_STATS);
            if ((null != statsFlag) && (statsFlag instanceof Integer)) {
                if (((Integer)statsFlag) == 0) {
                    enableStats = false;
                } else {
                    enableStats = true;
                }
            }

            //大网切换
            Object serviceArea = options.get(QHVCSdkConfig.QHVC_KEY_SERVICEAREA);
            // This writes a static, process-wide value at construction time, before QHVCSdk.init
            // runs, and every later ServiceAreaConfig URL follows it. Building a second config
            // with another area replaces it.
            if ((null != serviceArea) && (serviceArea instanceof String)) {
                ServiceAreaConfig.setCurrentArea((String) serviceArea);
            }

            //logs path
            Object kLogPath = options.get(QHVCSdkConfig.QHVC_KEY_LOG_PATH);
            if ((null != kLogPath) && (kLogPath instanceof String)) {
                mKeyLogPath = (String)kLogPath;
            }
        }
    }

    /**
     * Only the context is set, so build() logs errors for the missing business id and app version
     * but still returns a config.
     */
    public static QHVCSdkConfig createDefault(Context context) {
        return new Builder(context).build();
    }

    public Context getContext() {
        return context;
    }

    @Deprecated
    public String getBusinessId() {
        return appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getUserId() {
        return userId;
    }

    public DebugUtils getDebugUtils() {
        return debugUtils;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Deprecated
    public void setCrashReportEnable(boolean enable) {
        this.crashReportEnable = enable;
    }

    @Deprecated
    public boolean getCrashReportEnable() {
        return crashReportEnable;
    }

    public void setPluginInstallDir(String pluginInstallDir) {
        this.pluginInstallDir = pluginInstallDir;
    }

    public String getPluginInstallDir() {
        return pluginInstallDir;
    }

    /**
     * Schedule url
     * @return the address
     */
    public String getScheduleUrl() {
        // Each of these URL getters returns an empty string when serverAddress is null. build()
        // always fills serverAddress, so this only happens with direct constructor use.
        return null != serverAddress ? serverAddress.getSchedule() : "";
    }

    /**
     * Statistics report url.
     * @return the address
     */
    public String getStatUrl() {
        return null != serverAddress ? serverAddress.getStat() : "";
    }

    /**
     * Merge url.
     * @return the address
     */
    public String getMergeUrl() {
        return null != serverAddress ? serverAddress.getMerge() : "";
    }

    /**
     * Mic url.
     * @return the address
     */
    public String getMicUrl() {
        return null != serverAddress ? serverAddress.getMic() : "";
    }

    /**
     * Feedback report url.
     * @return the address
     */
    public String getFeedbackUrl() {
        return null != serverAddress ? serverAddress.getFeedback() : "";
    }

    /**
     * CloudControl service url for cloud control requests.
     * @return the address
     */
    public String getControlUrl() {
        return null != serverAddress ? serverAddress.getControl() : "";
    }

    /**
     * switch to enable or disable the CloudControl service
     * @return the switch
     */
    public boolean getEnableCloudControl() {
        // QHVCSdk.init reads this once and hands it to Stats.coreOnAppStart. A later
        // updateCloudControlServiceArea only changes this field and calls Stats.updateCloudControl
        // itself.
        return enableCloudControl;
    }

    /**
     * switch to enable or disable the CloudControl service
     * @param enable set enable or disable
     */
    public void setEnableCloudControl(boolean enable) {
        enableCloudControl = enable;
    }

    public boolean getEnableStats() {
        return enableStats;
    }

    /**
     * QHVCSdk.enableStatisticsService writes this and separately tells Stats, so the field and
     * Stats are kept in step there.
     */
    public void setEnableStats(boolean enable) {
        enableStats = enable;
    }

    public String getKeyLogPath() {
        return mKeyLogPath;
    }

    @Override
    public String toString() {
        return "QHVCSdkConfig{" +
                "context=" + context +
                ", appId='" + appId + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", machineId='" + machineId + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", networkType='" + networkType + '\'' +
                ", userId='" + userId + '\'' +
                ", crashReportEnable=" + crashReportEnable +
                ", pluginInstallDir='" + pluginInstallDir + '\'' +
                ", serverAddress=" + serverAddress +
                ", debugUtils=" + debugUtils +
                '}';
    }

    /**
     * Collects values through chained setters. build() must be used to get the defaults applied.
     */
    public static class Builder {
        private static final String scheduleUrl = "http://g2.vendor.example/";
        private static final String statUrl = "http://qos.vendor.example/vc.gif";
        private static final String mergeUrl = "http://fb.vendor.example/meg.gif";
        private static final String micUrl = "http://fb.vendor.example/mic.gif";
        private static final String feedbackUrl = "http://fb.vendor.example/fb.gif";
        private static final String controlUrl = "http://sdk.vendor.example/";

        private Context context;
        private String appId;
        private String appVersion = "0.0.0.0";
        private String machineId;
        private String systemVersion = Build.VERSION.RELEASE;
        private String networkType;
        private String userId;
        @Deprecated
        private boolean crashReportEnable = true;
        private QHVCServerAddress serverAddress;
        private DebugUtils debugUtils;
        private String pluginInstallDir;
        private Map<String, Object> options;

        /**
         * A null context leaves both the context and the machine id null. Otherwise the
         * application context is kept, and the device id is read from the context that was passed
         * in.
         */
        public Builder(Context context) {
            if (context != null) {
                this.context = context.getApplicationContext();
                this.machineId = DeviceIDUtils.getIMEI2(context);
            }
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setServerAddress(QHVCServerAddress address) {
            this.serverAddress = address;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setMachineId(String machineId) {
            this.machineId = machineId;
            return this;
        }

        public Builder setSystemVersion(String systemVersion) {
            this.systemVersion = systemVersion;
            return this;
        }

        public Builder setNetworkType(String networkType) {
            this.networkType = networkType;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * @param crashReportEnable : enable crash report.
         */
        @Deprecated
        public Builder setCrashReportEnable(boolean crashReportEnable) {
            this.crashReportEnable = crashReportEnable;
            return this;
        }

        public Builder setPluginInstallDir(String pluginInstallDir) {
            this.pluginInstallDir = pluginInstallDir;
            return this;
        }

        public Builder setDebugUtils(DebugUtils debugUtils) {
            this.debugUtils = debugUtils;
            return this;
        }

        public Builder setOptions(Map<String, Object> options) {
            this.options = options;
            return this;
        }

        /**
         * A missing app id or app version is only logged, never rejected. An empty user id becomes
         * "", an empty network type is detected from the stored context, and a missing server
         * address gets the Builder's constant URLs.
         */
        private void initEmptyFieldsWithDefaultValues() {
            if (TextUtils.isEmpty(appId)) {
                Log.e("QHVCSdkConfig", "Builder. need business id!");
            }

            if (TextUtils.isEmpty(userId)){
                userId = "";
            }

            if (appVersion.equals("0.0.0.0")){
                Log.e("QHVCSdkConfig", "Builder. need appVersion!");
            }

            if (TextUtils.isEmpty(networkType)) {
                networkType = NetUtil.getNetworkTypeName(context);
            }

            if (null == serverAddress) {
                serverAddress = new QHVCServerAddress(scheduleUrl, statUrl,
                        mergeUrl, micUrl, feedbackUrl, controlUrl);
            }
        }

        /**
         * Defaults are filled into this Builder first, so the constructor copies the completed
         * values. Calling build() twice reuses the already-filled fields.
         */
        public QHVCSdkConfig build() {
            initEmptyFieldsWithDefaultValues();
            return new QHVCSdkConfig(this);
        }
    }

}
