package com.norbelix.mobile.lbs.report.abtest;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The A/B tests of one app key: the joined test list kept in its preferences
 * (join_abtest_testList), the custom labels, and the listener told of changes. An intent that
 * carries a join_abtest_testList extra (a test link opened in the app) replaces the list.
 */
public final class ABTestManager {

    /** The application context, set by init. */
    static Context appContext;

    private static final Map<String, ABTestManager> instances = new HashMap<String, ABTestManager>();

    private final String appKey;
    private ABTestConfig config;
    private ABTestListener listener;

    private ABTestManager(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized void init(Context context, String appKey, ABTestConfig config) {
        appContext = context.getApplicationContext();
        getInstance(appKey).config = config;
        ABTestManager2.instance.registerCompletedReceiver(appContext);
    }

    public static synchronized ABTestManager getInstance(String appKey) {
        String key = String.valueOf(appKey);
        ABTestManager manager = instances.get(key);
        if (manager == null) {
            manager = new ABTestManager(appKey);
            instances.put(key, manager);
        }
        return manager;
    }

    public void setCustomLabels(Map<String, Object> labels) {
        if (appContext == null) {
            ABTestLog.error("not initialised", new Throwable());
            return;
        }
        ABTestSpUtil.put(appContext, appKey, "custom_labels", new JSONObject(labels).toString());
    }

    public void onNewIntent(Intent intent) {
        if (appContext == null || intent == null) {
            return;
        }
        String tests = intent.getStringExtra("join_abtest_testList");
        if (tests == null) {
            return;
        }
        ABTestSpUtil.put(appContext, appKey, "join_abtest_testList", tests);
        if (listener != null) {
            listener.onTestsUpdated();
        }
    }

    public void setListener(ABTestListener listener) {
        this.listener = listener;
        if (appContext != null) {
            ABTestManager2.instance.registerListener(appKey, listener);
        }
    }

    public ABTestSnapshot getSnapshot() {
        if (appContext == null) {
            return new ABTestSnapshot("");
        }
        return new ABTestSnapshot(ABTestSpUtil.getString(appContext, appKey, "join_abtest_testList", ""));
    }
}
