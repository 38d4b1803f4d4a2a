/*
 * Sets up one process-wide WatchMonitor with a listener that reports tasks running longer than a
 * threshold, and exposes helpers that wrap executors so that their tasks are watched. In debug
 * mode the monitor is ticked every 5 seconds with a 5000 ms threshold; otherwise it is ticked by
 * the minute broadcast with a 30000 ms threshold. When a tick finds a target over the threshold,
 * the listener records its id, checks the upload switches and queues one POST with timing, stack
 * traces and app details on a single-thread executor. The id is cleared when the task stops or
 * resets, so a later long run can be reported again.
 */
package com.norbelix.mobile.lbs.report.watch;

import android.content.Context;

import com.norbelix.mobile.lbs.report.QHConfig;
import com.norbelix.mobile.lbs.report.QHStatAgent;
import com.norbelix.mobile.lbs.report.support.AppContext;
import com.norbelix.mobile.lbs.report.support.Logger2;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WatchManager {

    /**
     * Created once under double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    private static volatile WatchManager instance = null;
    /**
     * Written only by the constructor, so wrapExecutor and wrapScheduledExecutor must be called
     * after getInstance; before that they pass a null monitor to the proxies.
     */
    private static volatile WatchMonitor monitor;
    private static WatchMonitor.WatchListener listener;

    private static volatile Context appContext;

    /**
     * Core size 0 and maximum 1 with an unbounded queue: at most one worker runs, uploads go out
     * one at a time in submission order, and an idle worker exits at once.
     */
    private static ExecutorService uploadExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Static and set to 5000 by the constructor in debug mode; read by the listener and also sent
     * as maxTime.
     */
    private static long thresholdMillis = 30000;

    public static WatchManager getInstance(Context context) {
        // Set before the instance is built because the constructor passes appContext to
        // BroadcastTicker; the application context is kept so that no Activity is held.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (instance == null) {
            synchronized (WatchManager.class) {
                if (instance == null) {
                    instance = new WatchManager(context);
                }
            }
        }
        return instance;
    }


    private WatchManager(Context context) {
        Logger2.debug("WatcherHandlerManager", "init");
        monitor = new WatchMonitor();
        listener = new WatchListenerImpl();
        if (QHConfig.isDebugMode(context)) {
            thresholdMillis = 5000;
            // With 5-second ticks and a 5000 ms threshold, a stuck task is noticed within about 10
            // seconds. Example for the other branch: a task started 29 s before a minute tick is
            // under 30000 ms then and is reported at the next tick, about 89 s after it began.
            monitor.scheduler = monitor.new ScheduledTicker();
        } else {
            monitor.scheduler = monitor.new BroadcastTicker(appContext);
        }
        // The listener is added before start so the first tick already reaches it.
        monitor.listeners.add(listener);
        monitor.scheduler.start();
    }

    public static ExecutorService wrapExecutor(ExecutorService service) {
        return ExecutorProxies.wrapExecutor(service, monitor);
    }

    public static ScheduledExecutorService wrapScheduledExecutor(ScheduledExecutorService service) {
        return ExecutorProxies.wrapScheduledExecutor(service, monitor);
    }


    static final class WatchListenerImpl implements WatchMonitor.WatchListener {
        /**
         * Ids of targets already processed, which keeps a target from being processed on every
         * tick while it stays over the threshold. Ids are hash codes, so two live targets with
         * equal hashes share one entry.
         */
        private final Set<Long> reportedIds = Collections.synchronizedSet(new HashSet<Long>());

        @Override
        public final boolean isOverThreshold(WatchedTarget target) {
            // Example: with the 30000 ms threshold, a tickDuration of 30000 does not qualify and
            // 30001 does, unless the id was already processed.
            return target.tickDuration > thresholdMillis && !reportedIds.contains(target.targetKey().targetId);
        }

        @Override
        public final void process(final WatchedTarget target) {
            Logger2.debug("WatcherHandlerImpl", "process: " + target);
            // The id is recorded before the mode checks, so a target skipped because uploads are
            // off is not retried until it stops or resets.
            this.reportedIds.add(target.targetKey().targetId);
            if (QHConfig.isManualMode(appContext)) {
                return;
            } else if (QHConfig.isSafeModel(appContext)) {
                return;
            } else if (!Logger2.canUpload(appContext)) {
                return;
            }

            try {
                // Timing fields are taken when the threshold was crossed, so a task that has
                // finished meanwhile is still sent with the measured values.
                final Object enqueueTime = target.enqueueTime;
                final Object tickTime = target.tickDuration;
                final Object startTime = target.startTime;
                // The upload runs on uploadExecutor, so the tick, which holds the monitor lock
                // while calling process, is not blocked by network I/O.
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WatchedTarget t = target;
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("enqueueTime", enqueueTime);
                            jsonObject.put("tickTime", tickTime);
                            jsonObject.put("startTime", startTime);
                            // info and the stack traces are read when the upload runs, so
                            // tickStack may be a newer sample than the timing values, or already
                            // cleared.
                            jsonObject.put("info", t.targetKey().toString());
                            if (t.enqueueStack != null && t.enqueueStack.length > 0) {
                                StringBuilder s = new StringBuilder();
                                for (StackTraceElement frame : t.enqueueStack) {
                                    s.append(frame.toString()).append("\n");
                                }
                                jsonObject.put("callerStack", s.toString());
                            }
                            if (t.tickStack != null && t.tickStack.length > 0) {

                                StringBuilder tickBuilder = new StringBuilder();

                                for (StackTraceElement frame : t.tickStack) {
                                    tickBuilder.append(frame.toString()).append("\n");
                                }
                                jsonObject.put("tickStack", tickBuilder.toString());
                            }
                            jsonObject.put("packageName", appContext.getPackageName());
                            jsonObject.put("channel", QHStatAgent.getChannel(appContext));
                            jsonObject.put("appkey", Logger2.currentAppKey());
                            jsonObject.put("androidId", Logger2.getAndroidId(appContext));
                            jsonObject.put("isDebug", QHConfig.isDebugMode(appContext));
                            jsonObject.put("maxTime", thresholdMillis);
                            String data = jsonObject.toString();
                            Logger2.debug("WatcherHandlerImpl", "jsonData: " + data);

                            // The JSON is encoded by Logger2 and sent as a form body with a fixed
                            // p parameter.
                            String postContent = "p=msdk" + "&content=" + Logger2.encodeContent(data);

                            HttpURLConnection conn = null;
                            try {
                                conn = Logger2.openConnection(AppContext.uploadUrl, "POST", postContent, "UTF-8");
                                // Any status other than 200 counts as a failure; failures are
                                // logged and not retried.
                                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                    throw new Exception("upload failed");
                                }
                            } catch (Throwable e) {
                                Logger2.error("WatcherHandlerImpl", "readFromPath", e);
                                // Rethrown so the outer catch logs the failure as well; it never
                                // reaches the executor.
                                throw new Exception(e);
                            } finally {
                                if (conn != null) {
                                    try {
                                        // The response stream is closed before disconnect, and
                                        // errors here are ignored so that disconnect still runs.
                                        Logger2.closeStream(conn.getInputStream());
                                    } catch (Throwable ignored) {
                                    }
                                }
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            }
                        } catch (Throwable throwable) {
                            Logger2.error("WatcherHandlerImpl", "process", throwable);
                        }
                    }
                };

                uploadExecutor.submit(task);

            } catch (Throwable throwable) {
                Logger2.error("WatcherHandlerImpl", "", throwable);
            }
        }

        @Override
        public final void onStopping(WatchedTarget wrapper) {
            Logger2.debug("WatcherHandlerImpl", "onTargetStopping: " + wrapper);
            // Removing the id lets the same object be reported again if it is registered later and
            // runs long.
            this.reportedIds.remove(wrapper.targetKey().targetId);
        }

        @Override
        public final void onStarted(WatchedTarget wrapper) {
            Logger2.debug("WatcherHandlerImpl", "onTargetStarted: " + wrapper);
        }

        @Override
        public final void onRegistered(WatchedTarget wrapper) {
            Logger2.debug("WatcherHandlerImpl", "onTargetRegistered: " + wrapper);
        }

        @Override
        public final void onReset(WatchedTarget wrapper) {
            Logger2.debug("WatcherHandlerImpl", "onTargetReset: " + wrapper);
            // A fixed-rate task is reset after each run, so each of its runs can be reported once.
            this.reportedIds.remove(wrapper.targetKey().targetId);
        }
    }

}
