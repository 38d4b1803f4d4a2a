/*
 * Wraps a Callable so the monitor tracks it only while it runs: it is registered and started as
 * the call begins and removed in finally, even when call throws.
 */
package com.norbelix.mobile.lbs.report.watch;

import java.util.concurrent.Callable;

final class TrackedCallable implements Callable { //装饰者模式，记录任务的注册、开始与结束
    private final Callable task;
    private final WatchMonitor monitor;

    TrackedCallable(Callable task, WatchMonitor monitor) {
        this.task = task;
        this.monitor = monitor;
    }

    @Override public final Object call() throws Exception {
        monitor.register(this.task);
        monitor.markStarted(this.task);
        try {
            return task.call();
        } finally {
            monitor.unregister(this.task);
        }
    }
}
