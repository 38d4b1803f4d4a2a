package com.norbelix.mobile.lbs.aitraffic.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * The app's single-instance lock: an exclusive lock on one file of the app's files folder, which
 * only one holder at a time can take, whether in this process or in another one of the app. The
 * screen holds it while it is in front; the daemon probes it before it opens the screen.
 */
public class SocketLock {

    private static final String LOCK_FILE = "traffic.lock";
    private static final long RETRY_MS = 100;

    private RandomAccessFile mFile;
    private FileLock mLock;

    /**
     * Takes the lock at once.
     *
     * @throws IOException           when the lock file can't be opened
     * @throws IllegalStateException when another holder has the lock
     */
    public synchronized void tryLock() throws IOException {
        if (mLock != null) {
            return;
        }
        Context context = AppGlobal.getBaseApplication();
        File dir = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        RandomAccessFile file = new RandomAccessFile(new File(dir, LOCK_FILE), "rw");
        FileLock lock = null;
        try {
            // Another holder in this process makes tryLock throw OverlappingFileLockException, an
            // IllegalStateException; one in another process makes it return null.
            FileChannel channel = file.getChannel();
            lock = channel.tryLock();
        } finally {
            if (lock == null) {
                file.close();
            }
        }
        if (lock == null) {
            throw new IllegalStateException("locked by another holder");
        }
        mFile = file;
        mLock = lock;
    }

    /**
     * Waits up to timeoutMs for the lock.
     *
     * @return false when another holder kept it the whole time
     * @throws IllegalStateException when the lock file can't be opened
     */
    public boolean timedLock(long timeoutMs) {
        // Counted in tries rather than by the clock, which a test host may hold still.
        for (long waited = 0; ; waited += RETRY_MS) {
            try {
                tryLock();
                return true;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } catch (IllegalStateException e) {
                if (waited >= timeoutMs) {
                    return false;
                }
            }
            try {
                Thread.sleep(RETRY_MS);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Gives the lock back; does nothing when this holder has none. */
    public synchronized void release() {
        try {
            if (mLock != null) {
                mLock.release();
            }
            if (mFile != null) {
                mFile.close();
            }
        } catch (IOException e) {
            LogUtils.e(e);
        }
        mLock = null;
        mFile = null;
    }
}
