/*
 * Tracks the tasks handed to it by the executor wrappers and regularly checks how long each
 * started task has been running. register, markStarted, markReset and unregister are called from
 * task threads; they update a shared map with weak keys under one lock, then notify listeners
 * outside the lock. A TickScheduler chosen by WatchManager triggers tickWatchers, which under the
 * same lock refreshes the running time and current stack of every started target and asks each
 * listener whether to process it. Listener calls made during a tick therefore run while the lock
 * is held.
 */
package com.norbelix.mobile.lbs.report.watch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.report.support.Logger2;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class WatchMonitor {

    /**
     * Weak keys drop an entry once its task becomes unreachable, even if it was never
     * unregistered. Writes, lookups and the tick scan take the lock.
     */
    private final Map<Object, WatchedTarget> targets = new WeakHashMap<>();
    private final Object lock = new Object();
    /**
     * Copy-on-write so that task threads can iterate the listeners while the list changes.
     */
    final List<WatchListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Runs the scans triggered by BroadcastTicker.
     */
    final ExecutorService executor = Logger2.getExecutor();
    /**
     * Must be set before start is called; WatchManager sets it in its constructor.
     */
    TickScheduler scheduler;

    final void register(Object target) {  //when task is submitted
        // The stack is taken on the calling thread before locking; registering the same object
        // again replaces its entry, which resets its timing.
        WatchedTarget watchedTarget = new WatchedTarget(Thread.currentThread().getStackTrace(), target);
        synchronized (lock) {
            this.targets.put(target, watchedTarget);
        }

        //通知监听者
        for (WatchListener listener : listeners) {
            listener.onRegistered(watchedTarget);
        }
    }
    final void markStarted(Object target) {
        WatchedTarget watchedTarget;
        synchronized (lock) {
            watchedTarget = this.targets.get(target);
        }
        // Targets that were never registered are ignored, so a PeriodicTrackedRunnable is timed
        // only after the proxy has registered its task.
        if (watchedTarget != null) {
            watchedTarget.markStarted();
            for (WatchListener listener : listeners) {
                listener.onStarted(watchedTarget);
            }
        }
    }
    final void markReset(Object target) {
        WatchedTarget watchedTarget;
        synchronized (lock) {
            watchedTarget = this.targets.get(target);
        }
        if (watchedTarget != null) {
            watchedTarget.reset();
            for (WatchListener listener : listeners) {
                listener.onReset(watchedTarget);
            }
        }
    }
    final void unregister(Object target) {
        WatchedTarget wrapper;
        synchronized (lock) {
            wrapper = targets.get(target);
        }
        if (wrapper != null) {
            wrapper.clear();
            synchronized (lock) {
                targets.remove(target);
            }
            // Listeners get onStopping after the entry is removed, with its timing already
            // cleared.
            for (WatchListener listener : listeners) {
                listener.onStopping(wrapper);
            }
        }
    }

    private void tickWatchers() {
        Logger2.debug("TargetWatchersMonitor", "tickWatchers");
        synchronized (lock) {
            for (WatchedTarget wrapper : targets.values()) {
                // startTime stays -1 until markStarted, so queued targets keep tickDuration 0.
                // Example: started at 10000 ms of elapsed time and ticked at 45000 ms,
                // tickDuration becomes 35000.
                if (wrapper.startTime >= 0) {
                    wrapper.tickDuration = SystemClock.elapsedRealtime() - wrapper.startTime;
                    // Samples the stack of the thread that is running the task at this tick.
                    wrapper.tickStack = wrapper.thread.getStackTrace();
                }

                // Every target is offered to every listener, started or not.
                for (WatchListener listener : listeners) {
                    if (listener.isOverThreshold(wrapper)) {
                        listener.process(wrapper);
                    }
                }
            }
        }
    }

    final class BroadcastTicker implements TickScheduler { //广播事件监听

        private final Context context;

        BroadcastTicker(Context context) {
            this.context = context;
        }

        @Override public final void start() {
            // TIME_TICK is sent once a minute and is delivered only to receivers registered in
            // code, not in the manifest.
            this.context.registerReceiver(new BroadcastReceiver() {
                @Override
                public final void onReceive(Context ctx, Intent intent) {
                    // onReceive runs on the main thread, so the scan is handed to the executor.
                    WatchMonitor.this.executor.submit(new Runnable() {
                        @Override public final void run() {
                            try {
                                tickWatchers();
                            } catch (Throwable throwable) {
                                Logger2.error("TargetWatchersMonitor", "onReceive", throwable);
                            }
                        }
                    });
                }
            }, new IntentFilter("android.intent.action.TIME_TICK")); //分钟广播
        }
    }

    final class ScheduledTicker implements TickScheduler { //定时检测
        private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        private final int periodSeconds = 5;
        private volatile ScheduledFuture tickFuture;

        @Override public final void start() {
            // Calling start again does nothing once a tick is scheduled.
            if (this.tickFuture == null) {
                //每 periodSeconds 秒检测一次
                this.tickFuture = this.scheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // Exceptions are caught because one that escapes a fixed-rate task
                            // would stop all later runs.
                            tickWatchers();
                        } catch (Throwable throwable) {
                            Logger2.error("TargetWatchersMonitor", "run", throwable);
                        }
                    }
                }, 0, this.periodSeconds, TimeUnit.SECONDS);
            }
        }
    }

    public interface TickScheduler {
        void start();
    }

    /**
     * isOverThreshold and process are called during a tick with the monitor lock held; the other
     * callbacks follow lifecycle changes on task threads.
     */
    public interface WatchListener {
        boolean isOverThreshold(WatchedTarget wrapper);

        void process(WatchedTarget wrapper);

        void onStopping(WatchedTarget wrapper);

        void onStarted(WatchedTarget wrapper);

        void onRegistered(WatchedTarget wrapper);

        void onReset(WatchedTarget wrapper);

    }
}
