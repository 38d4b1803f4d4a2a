/*
 * Forwards test-update callbacks to a weakly held listener on the main thread, then records that
 * the update completed. In legacy mode completion is announced through
 * ABTestManager2.sendTestUpdateCompleted; otherwise a stored completed flag for appKey is set.
 * Because both references are weak, this wrapper keeps neither the listener nor the context alive.
 */
package com.norbelix.mobile.lbs.report.abtest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norbelix.mobile.lbs.report.BackgroundTask;

import java.lang.ref.WeakReference;

/**
 * 在主线程回调弱引用的监听器，并记录更新完成状态
 */
final class WeakTestListener implements ABTestListener {

    private final WeakReference<ABTestListener> listenerRef;
    private final WeakReference<Context> contextRef;
    private final Handler handler;
    private final String appKey;
    private final boolean legacy;
    private final boolean skipCompletion;

    WeakTestListener(final Context context, final String appKey, final boolean legacy,
                     final boolean skipCompletion,  final ABTestListener listener) {
        this.appKey = appKey;
        this.skipCompletion = skipCompletion;
        this.legacy = legacy;
        this.contextRef  = new WeakReference<Context>(context);
        this.listenerRef = (listener != null ?
            new WeakReference<ABTestListener>(listener) : null);
        // The handler is bound to the main looper, so the wrapper can be built and notified from
        // any thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onTestsUpdated() {
        this.handler.post(new BackgroundTask(false) {
            @Override
            public final void runTask() throws Throwable {
                // in ui thread
                if (listenerRef == null) {
                    // When no listener was given, nothing happens, and no completion is recorded
                    // either.
                    return;
                }
                ABTestListener listener = listenerRef.get();
                if (listener == null) {
                    return;
                }
                listener.onTestsUpdated();

                // Completion is recorded only after the listener has been called. It is skipped
                // when skipCompletion is set or the context has been collected.
                if (skipCompletion) {
                    return;
                }

                if (contextRef.get() == null) {
                    return;
                }

                if (legacy) {
                    ABTestManager2.sendTestUpdateCompleted(contextRef.get(), appKey);
                } else {
                    // The flag is written only while it is still false, so repeated updates write
                    // it once.
                    if (!ABTestSpUtil.getBoolean(contextRef.get(), appKey,
                        "KEY_ABTEST_UPDATE_IS_COMPLETED", false)) {
                        ABTestSpUtil.put(contextRef.get(), appKey,
                            "KEY_ABTEST_UPDATE_IS_COMPLETED", Boolean.TRUE);
                    }
                }
            }
        });
    }

}
