package com.norbelix.mobile.lbs;

import android.app.Activity;

/**
 * Host-supplied navigation hook and settings. QMapSuitePlugin keeps one instance from init and
 * reads its app-debug and catch-error flags there; the catch-error flag replaces the catchError
 * argument passed to init.
 */
public interface QMapSuiteCallback {

    /**
     * 启动指定界面
     *
     * @param activity     宿主当前界面
     * @param pluginStatus 插件状态
     */
    void startSpecificActivity(Activity activity, String pluginStatus);

    /**
     * Detect whether app is in debug state
     *
     * @return true when app is in debug state, false for else
     */
    boolean getConfigAppDebug();

    /**
     * Detect whether app need to catch global error
     *
     * @return true when app need to catch global error, false for else
     */
    boolean getConfigCatchError();

    /**
     * Detect whether sdk is in debug state
     *
     * @return true when sdk is in debug state, false for else
     */
    boolean getConfigSdkDebug();

    /**
     * Get the flag that detect whether use the map test server
     *
     * @return true for test server, false for production server
     */
    boolean getMapTestServer();

    /**
     * Get the flag that detect whether use the search test server
     *
     * @return true for test server, false for production server
     */
    boolean getSearchTestServer();

}
