/*
 * Handles the package-scoped test broadcasts: it finds the listener registered in ABTestManager2
 * for the intent's appKey extra, calls onTestsUpdated for the update action, and for the
 * completion action sets that appKey's KEY_ABTEST_UPDATE_IS_COMPLETED preference to true.
 */
package com.norbelix.mobile.lbs.report.abtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 注册的监听广播
 */
final class TestUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ABTestLog.debug("received intent:" + intent.toString());

            String appKey = intent.getStringExtra("appKey");
            ABTestListener listener =
                appKey == null ? null : ABTestManager2.instance.listeners.get(appKey);
            // With no appKey or no registered listener the intent is ignored, including the
            // completion action, so the flag is set only while a listener exists for that key.
            if (listener == null) {
                return;
            }

            if (intent.getAction() == null) {
                return;
            }

            ABTestLog.debug("onReceive: action: " + intent.getAction());
            if (intent.getAction().equals(ABTestManager2.buildAction(context, ".TEST_UPDATED"))) {

                listener.onTestsUpdated();
            } else if (intent.getAction().equals(ABTestManager2.buildAction(context, ".TEST_UPDATED_COMPLETED"))) {

                boolean isCompleted = ABTestSpUtil
                    .getBoolean(context, appKey, "KEY_ABTEST_UPDATE_IS_COMPLETED",
                        false);
                if (!isCompleted) {
                    ABTestSpUtil
                        .put(context, appKey, "KEY_ABTEST_UPDATE_IS_COMPLETED", true);
                }
            }

        } catch (Throwable e) {
            ABTestLog.error("error ABTestListenerBroadcastReceiver onReceive", e);
        }
    }
}
