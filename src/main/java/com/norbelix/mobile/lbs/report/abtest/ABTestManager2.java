/*
 * Keeps, as a singleton, the per-appKey listeners and two broadcast receivers for test updates.
 * registerListener adds or removes a listener, registering the shared update receiver on the first
 * add and unregistering it once the map is empty; registerCompletedReceiver registers the
 * completion receiver once. Action names are the app package name plus a suffix, and
 * sendTestUpdateCompleted broadcasts the completion action carrying the appKey, which
 * TestUpdateReceiver uses to find the listener.
 */
package com.norbelix.mobile.lbs.report.abtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ABTest管理类
 */
final class ABTestManager2 {

    //单例
    static final ABTestManager2 instance = new ABTestManager2();

    //注册监听广播list
    Map<String, ABTestListener> listeners = new HashMap<String, ABTestListener>();
    private BroadcastReceiver updateReceiver;
    private BroadcastReceiver completedReceiver;
    private List<String> pendingKeys = new ArrayList<String>();

    /**
     * Prefixes the suffix with the package name, e.g. package a.b and suffix .TEST_UPDATED give
     * a.b.TEST_UPDATED, so each app listens on its own action.
     */
    static String buildAction(Context context, String suffix) {
        return context.getPackageName() + suffix;
    }

    //广播set注册
    final synchronized void registerListener(String appKey, ABTestListener listener) {
        if (ABTestManager.appContext == null) {
            ABTestLog.error("context is null.", new Throwable());
            return;
        }

        // A null listener means unregister: the key is dropped, and the receiver is released only
        // when no listener is left.
        if (listener == null) {
            //delete new register listener appkey.
            listeners.remove(appKey);

            if (updateReceiver != null && listeners.isEmpty()) {
                ABTestManager.appContext.unregisterReceiver(updateReceiver);
                updateReceiver = null;
            }
        } else {
            if (updateReceiver == null) {
                final TestUpdateReceiver testUpdateReceiver =
                    new TestUpdateReceiver();

                IntentFilter filter = new IntentFilter();

                //action: .TEST_UPDATED
                filter.addAction(buildAction(ABTestManager.appContext, ".TEST_UPDATED"));
                updateReceiver = testUpdateReceiver;
                //注册监听广播
                ABTestManager.appContext.registerReceiver(updateReceiver, filter);
            }

            //add new register listener appkey.
            listeners.put(appKey, listener);
        }
    }

    /**
     * Uses the given context rather than the app context; the null check on completedReceiver
     * keeps repeated calls from registering a second receiver.
     */
    final synchronized void registerCompletedReceiver(Context context) {
        if (context == null) {
            ABTestLog.error("context is null.", new Throwable());
            return;
        }

        if (completedReceiver == null) {
            final TestUpdateReceiver updateCompletedReceiver = new TestUpdateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(buildAction(context, ".TEST_UPDATED_COMPLETED"));
            completedReceiver = updateCompletedReceiver;
            context.registerReceiver(completedReceiver, filter);
        }
    }

    //广播发送（action: .TEST_UPDATED_COMPLETED）
    static void sendTestUpdateCompleted(Context context, String appKey) {
        ABTestLog.debug("sendTestUpdateCompleted");
        final Intent intent =
            new Intent(buildAction(context, ".TEST_UPDATED_COMPLETED"));

        intent.putExtra("appKey", appKey);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

}
