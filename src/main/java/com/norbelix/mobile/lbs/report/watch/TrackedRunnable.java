/*
 * Does the same tracking as TrackedCallable for Runnables; because register runs on the worker
 * thread, the stack and enqueue time it records are taken when the run begins.
 */
package com.norbelix.mobile.lbs.report.watch;

final class TrackedRunnable implements Runnable { //装饰者模式，记录任务的注册、开始与结束

    private final Runnable task;
    private final WatchMonitor monitor;

    TrackedRunnable(Runnable task, WatchMonitor monitor) {
        this.task = task;
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        monitor.register(task);
        monitor.markStarted(task);

        try {
            task.run();
        } finally {
            monitor.unregister(task);
        }
    }
}
