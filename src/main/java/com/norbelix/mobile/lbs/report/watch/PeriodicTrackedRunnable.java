/*
 * Decorator for repeating tasks: it marks the start of each run and, in finally, resets the timing
 * even when the task throws, leaving the registration in place for the next run.
 */
package com.norbelix.mobile.lbs.report.watch;

final class PeriodicTrackedRunnable implements Runnable {
    private final Runnable task;
    private final WatchMonitor monitor;

    PeriodicTrackedRunnable(Runnable task, WatchMonitor monitor) {
        this.task = task;
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        monitor.markStarted(task);
        try {
            task.run();
        } finally {
            monitor.markReset(task);
        }
    }
}
