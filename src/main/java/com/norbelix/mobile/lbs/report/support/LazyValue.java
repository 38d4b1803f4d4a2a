/*
 * One-shot holder: the first set wins and wakes every thread blocked in get, and later sets are
 * ignored. Both methods check the volatile field first and take the lock only while it is still
 * null, so reads after publication need no lock.
 */
package com.norbelix.mobile.lbs.report.support;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class LazyValue<T> {
    public volatile T value;
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition ready;

    public LazyValue() {
        this.ready = this.lock.newCondition();
    }

    public final void set(T newValue) {
        if (this.value != null)
            return;
        this.lock.lock();
        try {
            if (this.value != null)
                return;
            // Passing null stores nothing visible, but it still wakes waiters, and their get
            // returns null.
            this.value = newValue;
            this.ready.signalAll();
            return;
        } finally {
            this.lock.unlock();
        }
    }

    public final T get() throws InterruptedException {
        if (this.value != null)
            return this.value;
        this.lock.lock();
        try {
            if (this.value != null) {
                return this.value;
            } else {
                // await releases the lock while waiting, which lets set acquire it and signal.
                this.ready.await();
                return this.value;
            }
        } finally {
            this.lock.unlock();
        }
    }
}
