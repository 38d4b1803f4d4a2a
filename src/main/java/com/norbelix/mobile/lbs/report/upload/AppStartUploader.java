/*
 * Sends a start packet of type 1 carrying the app header on a background task, guarded by a file
 * lock named "app_start" so only one holder sends at a time. On success it records the send date
 * and time. On failure it caches the header through ReportFacade at most once per calendar day,
 * tracked by the SurvivalSaveDate key. The task runs on a lazily created executor, wrapped by
 * WatchManager, that is separate from EventReporter's.
 */
package com.norbelix.mobile.lbs.report.upload;

import android.content.Context;

import com.norbelix.mobile.lbs.report.BackgroundTask;
import com.norbelix.mobile.lbs.report.QHStatAgent;
import com.norbelix.mobile.lbs.report.support.AppContext;
import com.norbelix.mobile.lbs.report.support.DateStore;
import com.qihoo.sdk.report.internal.FileLocker;
import com.norbelix.mobile.lbs.report.support.HeaderBuilder;
import com.norbelix.mobile.lbs.report.support.Logger2;
import com.norbelix.mobile.lbs.report.support.ReportState;
import com.norbelix.mobile.lbs.report.upload2.ReportFacade;
import com.norbelix.mobile.lbs.report.watch.WatchManager;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class AppStartUploader {

    private static volatile ExecutorService executor;

    public static void upload(final Context appContext) {

        Logger2.debug("AppStartManager", "upload()");

        // Only the application context is captured by the task, so the caller's context is not
        // held while the task waits to run.
        final Context context = appContext.getApplicationContext();

        AppContext.init(context);

        Logger2.debug("AppStartManager", "后台活跃上传服务已启动");

        BackgroundTask task = new BackgroundTask(true) {

            @Override
            public void runTask() {

                FileLocker eventStore = null;

                try {

                    // State is loaded and config refreshed before the facade and uploader are
                    // initialised, and each of those is initialised only if it has not been set up
                    // yet.
                    ReportState.load(context);
                    AppContext.refresh(context);

                    if (!ReportFacade.isInitialized()) {
                        ReportFacade.init(context);
                    }

                    if (!Uploader.hasSenders()) {
                        Uploader.init(context);
                    }

                    eventStore = FileLocker.forContext(context, "app_start");

                    // If another holder has the lock, nothing is sent; the finally block still
                    // runs unlock and close, because the locker object exists.
                    if (!eventStore.tryLock()) {
                        Logger2.debug("AppStartManager", "locked");
                        return;
                    }

                    JSONObject header = HeaderBuilder.build(context, Logger2.getAppKey(context));
                    JSONObject jsonPacket = new JSONObject();
                    jsonPacket.put("header", header);
                    jsonPacket.put("type", 1);
                    Logger2.debug("AppStartManager", jsonPacket.toString());

                    // The send result decides between recording the success dates and the
                    // once-per-day local cache.
                    if (Uploader.sendNow(context, jsonPacket)) {

                        DateStore.saveDate(context, DateStore.Key.SurvivalSendDate.name());
                        DateStore.saveTime(context, DateStore.Key.SurvivalSendTime.name());

                    } else {

                        Logger2.debug("AppStartManager", "发送失败，加入本地缓存");

                        // For example, the first failure on a given day queues the header with
                        // value 1 at L5 and saves the date, while later failures that day only
                        // log.
                        if (!DateStore.isSameDay(context, DateStore.Key.SurvivalSaveDate.name())) {

                            ReportFacade.reportTimed(context, header, 1L, QHStatAgent.DataUploadLevel.L5);
                            DateStore.saveDate(context, DateStore.Key.SurvivalSaveDate.name());
                        }
                    }

                } catch (Throwable t) {

                    // Switch bit 2 controls whether the stack trace is also sent as an error
                    // report.
                    if (Logger2.isBitSet(AppContext.getSwitches(), 2)) {
                        String stackTrace = Logger2.stackTraceOf(t);
                        QHStatAgent.onError(context, stackTrace, "dcsdk");
                    }
                    Logger2.error("AppStartManager", "", t);

                } finally {

                    // Unlock and close errors are ignored so that cleanup cannot throw out of the
                    // task.
                    try {
                        if (eventStore != null) {

                            eventStore.unlock();
                            eventStore.close();

                        }
                    } catch (Exception e) {
                    }
                }
            }
        };

        /**
         * 异步非回调
         */
        if (executor == null) {
            // The executor is created by double-checked locking on the volatile field, and only
            // the first upload call builds it.
            synchronized (AppStartUploader.class) {
                if (executor == null) {
                    WatchManager.getInstance(context);
                    executor = WatchManager.wrapExecutor(Logger2.newExecutor());
                }
            }
        }

        executor.execute(task);

    }

}
