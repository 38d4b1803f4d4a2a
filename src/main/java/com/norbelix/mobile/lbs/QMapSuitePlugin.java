/*
 * Sets up the map plugin once for a host Application, then serves as a static holder for the
 * Application, the host callback and values read from the host manifest. The public init reads the
 * manifest channel, popup hint name and version name, stores the Application and callback on the
 * first call, and turns on logging from the callback's debug flag. It then starts the statistics
 * helper with the channel and sends a daily-active event carrying the version. The getters return
 * null until init has succeeded, and lauchPageMapVideo opens the video page inside the map
 * activity.
 */
package com.norbelix.mobile.lbs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.activity.MapActivity;
import com.norbelix.mobile.lbs.fragment.VideoPlayFragment;
import com.norbelix.mobile.lbs.qdas.QHStatSDKHelper;
import com.norbelix.mobile.lbs.qdas.StatAgentProxy;
import com.norbelix.mobile.lbs.utils.IOUtils;

public class QMapSuitePlugin {

    /**
     * 插件名称
     */
    public static final String Map_PLUGIN = "MapPlugin";

    public static final String META_CHANNEL = "QH_MAP_CHANNEL";
    public static final String META_HINT_NAME = "QH_MAP_HINTNAME";
    private static final String Tag = QMapSuitePlugin.class.getSimpleName();
    /**
     * Non-null only after a successful init, so it also serves as the "already initialized" flag
     * checked at the top of the private init.
     */
    private static Application sApplication;
    /**
     * Holds this default until initChannel reads the host's versionName.
     */
    public static String sAppVer = "0.0.0.0000";
    public static String sChannelStr = "";
    public static String sPopupHintName = "";
    private static QMapSuiteCallback sMapSuiteCallback;

    private QMapSuitePlugin() {
        throw new AssertionError();
    }

    /**
     * 初始化
     *
     * @param baseApp       - 主应用的application对象
     * @param catchError    - 是否捕捉异常
     * @param suiteCallback - 返回调用接口
     */
    public static void init(Application baseApp, boolean catchError, QMapSuiteCallback suiteCallback) {
        // The host's version code comes from getHostAppVersionCode, which yields 0 when the
        // package lookup fails.
        init(baseApp, baseApp.getPackageName(), getHostAppVersionCode(baseApp), "", catchError, suiteCallback);
    }

    private static void init(Application baseApp, String user_agent,
                             final int user_agent_version, String user_agent_channel, boolean catchError, QMapSuiteCallback suiteCallback) {
        // This runs before the first-call check, so every init call re-reads the manifest metadata
        // and version, even after the plugin is set up.
        initChannel(baseApp);
        // Only the first successful call stores the Application and callback; later calls return
        // here, and any new callback they pass is not kept.
        if (sApplication != null) {
            return;
        }
        if (baseApp == null || suiteCallback == null) {
            throw new NullPointerException();
        }
        sApplication = baseApp;
        sMapSuiteCallback = suiteCallback;
        boolean isDeBug = false;
        // The callback is non-null at this point, so its flags replace the catchError argument.
        if (sMapSuiteCallback != null) {
            isDeBug = sMapSuiteCallback.getConfigAppDebug();
            catchError = sMapSuiteCallback.getConfigCatchError();
        }
        IOUtils.setDebug(isDeBug);
        IOUtils.init(baseApp, Tag + "--init--");
        IOUtils.log(Tag, "------init------");
        // Must run after initChannel, because it reads the channel string that initChannel fills.
        QHStatSDKHelper.init(baseApp, "YOUR_QDAS_APP_KEY", sChannelStr, "1.4.0", catchError);
        QHStatSDKHelper.onEvent(baseApp.getApplicationContext(), "DAU", "version", sAppVer);
    }

    private static void initChannel(Context context) {
        // Any failure here, for example a package lookup that fails, is printed and leaves the
        // defaults in place.
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    if (appInfo.metaData.containsKey(META_CHANNEL)) {
                        sChannelStr = appInfo.metaData.getString(META_CHANNEL);
                    }
                    if (appInfo.metaData.containsKey(META_HINT_NAME)) {
                        sPopupHintName = appInfo.metaData.getString(META_HINT_NAME);
                    }
                }
                // Falls back to the package name when the metadata has no channel key or holds an
                // empty value.
                if (sChannelStr == null || sChannelStr.length() == 0) {
                    sChannelStr = context.getPackageName();
                }
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                sAppVer = packageInfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setHostStatAgentProxy(StatAgentProxy statAgentProxy) {
        QHStatSDKHelper.setHostStatAgentProxy(statAgentProxy);
    }

    private static int getHostAppVersionCode(Application baseApp) {
        PackageManager pm = baseApp.getPackageManager();
        int result = 0;
        try {
            PackageInfo pi = pm.getPackageInfo(baseApp.getPackageName(), 0);
            result = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Context getApplicationContext() {
        return sApplication;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static QMapSuiteCallback getMapSuiteCallback() {
        return sMapSuiteCallback;
    }

    /**
     * The Bundle tells the fragment to start with its panel collapsed; NEW_TASK lets callers start
     * it from a non-Activity context such as the Application.
     */
    public static void lauchPageMapVideo(Context context) {
        Bundle args = new Bundle();
        args.putBoolean("key.PanelCollapsed", true);
        Intent intent = Host.getIntent(context, MapActivity.SingleTask.class, Map_PLUGIN, VideoPlayFragment.class.getName(), args);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
