/*
 * Serialises work on a named resource between threads of one process, and also between processes
 * through an OS file lock. Each path maps to one static single-permit Semaphore that every
 * FileLocker for that path shares. tryLock and lock take that permit first, then a FileLock on a
 * lock file under the app's files directory, unless QHConfig.isPerformanceLevel(4) turns file
 * locking off. unlock gives back both the file lock and the permit. close, which finalize also
 * calls, closes the channel and file.
 */
package com.qihoo.sdk.report.internal;

import android.content.Context;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.report.QHConfig;
import com.norbelix.mobile.lbs.report.support.Logger2;

import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * 需要保证跨进程同步
 */
public final class FileLocker implements Closeable {
    /**
     * Built once from the first Context and app key seen by getLockPath, then reused for every
     * later key, even if a later call has a different app key.
     */
    private static String lockDirectory = "";
    /**
     * Entries are added in initFile and never removed, so every locker for a path keeps sharing
     * one permit.
     */
    private static HashMap<String, Semaphore> semaphores = new HashMap<String, Semaphore>();
    private RandomAccessFile lockFile = null;
    private FileChannel channel = null;
    private FileLock fileLock = null;
    /**
     * When false, only the in-process semaphore is used and no file is opened.
     */
    private boolean lockEnabled = true;
    private String path;
    private Semaphore semaphore;

    private FileLocker(String path) {
        this.path = path;
        this.lockEnabled = !QHConfig.isPerformanceLevel(4);
        initFile();
    }

    /**
     * With key "upload" and no app key, the result is <filesDir>/DEFAULT_APPKEY/dcsdk/upload.lock.
     */
    public static String getLockPath(Context context, String key) {
        String appKey = Logger2.getAppKey(context);
        if (TextUtils.isEmpty(appKey)) {
            appKey = "DEFAULT_APPKEY";
        }
        if (TextUtils.isEmpty(lockDirectory)) {
            lockDirectory = context.getFilesDir().getPath() + File.separator + appKey + File.separator + "dcsdk";
            new File(lockDirectory).mkdirs();
        }
        return lockDirectory + File.separator + key + ".lock";
    }

    public static FileLocker forContext(Context context, String key) {
        return newInstance(getLockPath(context, key));
    }

    /**
     * Synchronised on the class, so the lookup-or-insert into semaphores done by the constructor
     * is not interleaved between threads creating lockers.
     */
    public static synchronized FileLocker newInstance(String path) {
        return new FileLocker(path);
    }

    private void initFile() {

        if (semaphores.containsKey(path)) {
            semaphore = semaphores.get(path);
        } else {
            //只允许一个线程操作
            semaphore = new Semaphore(1);
            semaphores.put(path, semaphore);
        }
        // The semaphore is set up even when file locking is off, because tryLock, lock and unlock
        // always use it.
        if (!lockEnabled) {
            return;
        }
        // Failures creating the directory, the file or the channel are only logged and leave
        // channel null. tryLock and lock then call initFile again.
        try {
            File dcsdkFile = new File(path);
            if (!dcsdkFile.getParentFile().exists()) {
                dcsdkFile.getParentFile().mkdirs();
            }
            if (!dcsdkFile.exists()) {
                try {
                    dcsdkFile.createNewFile();
                } catch (Throwable e) {
                    Logger2.logError("FL", "", e);
                }
            }
            lockFile = new RandomAccessFile(path, "rw");
            channel = lockFile.getChannel();
        } catch (Throwable e) {
            Logger2.logError("FL", "", e);
        }
    }

    public final boolean tryLock() throws Exception {
        try {
            // Blocks until another thread's unlock gives the permit back. A false return still
            // holds the permit, which only unlock releases.
            semaphore.acquire();
            if (!lockEnabled) {
                return true;
            }
            Logger2.debug("FL", "tryLock");
            if (channel == null) {
                initFile();
            }
            try {
                if (channel == null) {
                    return false;
                }
                // FileChannel.tryLock returns null when another process holds the lock, and that
                // becomes a false return.
                fileLock = channel.tryLock();
            } catch (Throwable t) {
                return false;
            }
            return fileLock != null;
        } catch (Exception e) {
            throw e;
        }
    }

    public final void lock() throws Exception {
        try {
            semaphore.acquire();
            if (!lockEnabled) {
                return;
            }
            // Locking on the shared semaphore keeps lock and unlock from changing fileLock at the
            // same time.
            synchronized (semaphore) {
                Logger2.debug("FL", "lock");
                if (channel == null) {
                    initFile();
                }
                // Blocks until any other process holding the file lock releases it.
                fileLock = channel.lock();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public final void unlock() {
        synchronized (semaphore) {
            if (lockEnabled && fileLock != null) {
                Logger2.debug("FL", "unlock");
                try {
                    fileLock.release();
                    fileLock = null;
                } catch (Throwable t) {
                }
            }
            // The permit is released only when none is free, so an unlock without a matching lock
            // cannot raise the count above one.
            if (semaphore.availablePermits() == 0) {
                semaphore.release();
            }
        }
    }

    @Override
    public synchronized final void close() {
        if (!lockEnabled) {
            return;
        }
        if (channel != null) {
            Logger2.debug("FL", "close");
            try {
                channel.close();
                channel = null;
            } catch (Throwable t) {
            }
        }
        if (lockFile != null) {
            try {
                lockFile.close();
                lockFile = null;
            } catch (Throwable t) {
            }
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        close();
    }

}
