package com.norbelix.mobile.lbs.report;

import android.os.Process;

import com.norbelix.mobile.lbs.report.support.Logger2;

/**
 * A unit of the statistics work that runs on one of its executors. What runTask throws is logged,
 * never passed on. A low-priority task runs with the thread at background priority and gives the
 * thread's priority back afterwards.
 */
public abstract class BackgroundTask implements Runnable {

    private final boolean lowPriority;

    public BackgroundTask(boolean lowPriority) {
        this.lowPriority = lowPriority;
    }

    public abstract void runTask() throws Throwable;

    @Override
    public final void run() {
        int tid = Process.myTid();
        int priority = Process.getThreadPriority(tid);
        try {
            if (lowPriority) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            }
            runTask();
        } catch (Throwable t) {
            Logger2.error("BackgroundTask", "", t);
        } finally {
            if (lowPriority) {
                try {
                    Process.setThreadPriority(priority);
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
