/*
 * Gates a custom event on a permission bit and a sampling decision, marks its source in the
 * header, builds the payload and queues it through ReportFacade at level L5. When the caller
 * passes L9, or debug mode and logging are both on, it also stores L9 as the upload level and
 * starts an upload at once. A lazily built executor, wrapped by WatchManager, is handed out
 * through getExecutor for other reporters' background work. Every failure is logged and swallowed,
 * and it is forwarded as an error report when switch bit 2 is set.
 */
package com.norbelix.mobile.lbs.report.event;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;

import com.norbelix.mobile.lbs.report.AbTestTag;
import com.norbelix.mobile.lbs.report.QHConfig;
import com.norbelix.mobile.lbs.report.QHStatAgent;
import com.norbelix.mobile.lbs.report.support.AppContext;
import com.norbelix.mobile.lbs.report.support.HeaderBuilder;
import com.norbelix.mobile.lbs.report.support.Logger2;
import com.norbelix.mobile.lbs.report.support.PayloadBuilder;
import com.norbelix.mobile.lbs.report.support.ReportState;
import com.norbelix.mobile.lbs.report.upload2.ReportFacade;
import com.norbelix.mobile.lbs.report.watch.WatchManager;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventReporter {

    /**
     * Volatile so the double-checked creation in getExecutor publishes a fully built executor to
     * other threads.
     */
    private static volatile ExecutorService executor;

    public static ThreadLocal<Bundle> bundleHolder = new ThreadLocal<Bundle>();

    /**
     * Only the first call creates the executor, after WatchManager is set up for that context, so
     * later calls ignore their context argument and share the same instance.
     */
    public static ExecutorService getExecutor(final Context context) {
        if (executor == null) {
            synchronized (EventReporter.class) {
                if (executor == null) {
                    WatchManager.getInstance(context);
                    executor = WatchManager.wrapExecutor(Executors.newSingleThreadExecutor());
                }
            }
        }

        return executor;
    }

    /**
     * Reports a custom event.
     */
    public static void reportEvent(final Context context, final String eventID, final String eventLabel,
                                   final Map<String, ?> attributes, final int acc,
                                   final QHStatAgent.DataUploadLevel level,
                                   final QHStatAgent.SamplingPlan samplingPlan, final String ts,
                                   final AbTestTag abTestTag) {

        Logger2.debug("Event", "onEvent:" + eventID + ",DataUploadLevel:" + level.name());

        QHStatAgent.init(context);
        Context dcContext = AppContext.resolveContext(context);
        long ct = System.currentTimeMillis();
        // A stack trace is taken only when the context is neither an Activity nor a Service, and
        // it is captured before the try so it reflects the caller's frames.
        boolean isActivityContext = context instanceof Activity;
        boolean isServiceContext = !isActivityContext && context instanceof Service;
        StackTraceElement[] stackTrace = isActivityContext || isServiceContext ? null : Thread.currentThread()
                .getStackTrace();
        try {
            // 16: custom event permission
            if (!AppContext.getPermissions(dcContext).hasPermission(16)
                    && !eventID.startsWith("$")) {
                Logger2.warn("Event", "Qdas SDK  没有开通'自定义事件'权限，如需开通，请联系数据中心");
                return;
            }
            // 处理自定义事件采样
            boolean shouldReport = AppContext.shouldSample(dcContext, samplingPlan.name());
            if (!shouldReport) {
                // 未提交该事件
                Logger2.warn("Event", "Qdas SDK  '自定义事件'设置了'采样'，如有问题，请联系数据中心");
                return;
            }
            Logger2.debug("Event", "SamplingPlan:" + samplingPlan.name() + ",shouldReport:" + shouldReport);

            // The source flag is true for a Service context, or when the captured call stack shows
            // QHStatAgent.onEvent.
            HeaderBuilder.setEventSource(dcContext, isServiceContext
                    || Logger2.isCalledFrom(stackTrace, QHStatAgent.class.getName(), "onEvent"));

            // The payload carries the time taken at entry (ct), not the time after the checks, and
            // it is always queued at L5 whatever level the caller asked for.
            ReportFacade.reportEvent(dcContext, PayloadBuilder.buildEventPayload(dcContext, eventID,
                    eventLabel, attributes, acc, ts, abTestTag, ct), true, QHStatAgent.DataUploadLevel.L5);

            if (level == QHStatAgent.DataUploadLevel.L9
                    || (QHConfig.isDebugMode(dcContext) && Logger2.isEnabled(dcContext))) {
                ReportState.setUploadLevel(dcContext, QHStatAgent.DataUploadLevel.L9.name());
                Logger2.triggerUpload(dcContext, true);
            }

        } catch (Throwable t) {
            // The nested try keeps a failure while reporting the error from escaping reportEvent.
            try {
                if (Logger2.isBitSet(AppContext.getSwitches(), 2)) {
                    String sackTrace = Logger2.stackTraceOf(t);
                    QHStatAgent.onError(dcContext, sackTrace, "dcsdk");
                }
                Logger2.error("Event", "", t);
            } catch (Throwable t2) {
            }
        }
    }

}
