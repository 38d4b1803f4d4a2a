/*
 * Holds one tracked task's timing and stack samples; all times are SystemClock.elapsedRealtime
 * milliseconds, which keep counting in deep sleep and ignore wall-clock changes.
 */
package com.norbelix.mobile.lbs.report.watch;

import android.os.SystemClock;
import android.support.annotation.NonNull;

public final class WatchedTarget {

    final long enqueueTime;
    long tickDuration;
    /**
     * -1 means not running; WatchMonitor's tick skips duration updates while it stays negative.
     */
    long startTime = -1;
    final StackTraceElement[] enqueueStack;
    StackTraceElement[] tickStack;
    Thread thread;
    private final Object target;

    WatchedTarget(StackTraceElement[] enqueueStack, Object target) {
        this.enqueueStack = enqueueStack;
        this.target = target;
        this.enqueueTime = SystemClock.elapsedRealtime();
    }

    final void markStarted() {
        startTime = SystemClock.elapsedRealtime();
        thread = Thread.currentThread();
    }
    /**
     * reset and clear set the same fields; enqueueTime and enqueueStack are kept.
     */
    final void reset() {
        tickDuration = 0;
        startTime = -1;
        tickStack = null;
        thread = null;
    }
    final void clear() {
        tickDuration = 0;
        startTime = -1;
        tickStack = null;
        thread = null;
    }

    public final TargetKey targetKey() {
        // A new key is built on each call from the target's class and its hashCode, widened to
        // long.
        return new TargetKey(target.getClass(), target.hashCode());
    }

    public static final class TargetKey {
        public final Class targetClass;
        public final long targetId; //hashCode

        private TargetKey(Class targetClass, long targetId) {
            this.targetClass = targetClass;
            this.targetId = targetId;
        }

        @NonNull @Override public final String toString() {
            return ("c:" + this.targetClass + ",id:" + this.targetId);
        }
    }
}
