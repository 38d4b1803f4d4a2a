/*
 * Serializes use of a lock file both among threads of one process and across processes. A per-path
 * Semaphore from a static map gates threads first, then an exclusive FileChannel lock on the same
 * file gates other processes. Callers get an instance from lockFor, then call lock, unlock and
 * close in that order, as FileCache does around each read and write.
 */
package com.norbelix.mobile.lbs.qhdeviceid;

import android.content.Context;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

class CrossProcessLock implements Closeable {
    private String path;
    private RandomAccessFile file = null;
    private FileChannel channel = null;
    private FileLock lock = null;
    private Semaphore semaphore;
    /**
     * Maps each lock file path to its semaphore, so separate instances opened on one path share a
     * single permit and exclude each other within the process; entries are never removed.
     */
    private static HashMap<String, Semaphore> semaphores = new HashMap<String, Semaphore>();
    private static String lockDir = "";
    private boolean enabled = true;

    private CrossProcessLock(String path) {
        this.path = path;
        initialize();
    }

    public static synchronized CrossProcessLock open(String path) {
        return new CrossProcessLock(path);
    }

    public static String lockPath(Context context, String key) {
        if (TextUtils.isEmpty(lockDir)) {
            // The directory is computed once and kept in the static field, so later calls ignore
            // their context. Example: key Device_File gives <filesDir>/qhdevice/Device_File.lock.
            lockDir = context.getFilesDir().getPath() + File.separator + "qhdevice";
            Logger2.ensureDir(lockDir);
        }
        return lockDir + File.separator + key + ".lock";
    }

    public static CrossProcessLock lockFor(Context context, String key) {
        String path = lockPath(context, key);
        return open(path);
    }

    private void initialize() {
        if (semaphores.containsKey(this.path)) {
            semaphore = semaphores.get(this.path);
        } else {
            semaphore = new Semaphore(1);
            semaphores.put(this.path, semaphore);
        }
        if (!enabled) {
            return;
        }
        try {
            File lockFile = new File(this.path);
            if (!lockFile.getParentFile().exists()) {
                lockFile.getParentFile().mkdirs();
            }
            if (!lockFile.exists()) {
                try {
                    lockFile.createNewFile();
                } catch (Throwable ignored) {
                }
            }
            // If anything here fails, channel stays null and lock retries initialize before
            // locking.
            file = new RandomAccessFile(this.path, "rw");
            channel = file.getChannel();

        } catch (Throwable ignored) {

        }

    }

    /**
     * 先申请进程内信号量，再加文件锁
     */
    public void lock() throws Exception {
        try {
            semaphore.acquire();
            if (!enabled) {
                return;
            }

            synchronized (semaphore) {
                if (null == channel) {
                    initialize();
                }
                // The semaphore is taken first so that threads of this process queue there;
                // FileChannel.lock then blocks until no other process holds the file, whereas an
                // overlapping lock from the same process would throw instead of waiting.
                lock = channel.lock();
            }

        } catch (Exception e) {
            throw e;
        }
    }

    public void unlock() {
        synchronized (semaphore) {
            // The permit is released only when it is taken, so an unlock without a matching lock
            // cannot raise the count above one.
            if (semaphore.availablePermits() == 0) {
                semaphore.release();
            }
            if (!enabled) {
                return;
            }
            if (lock != null) {
                try {
                    lock.release();
                    lock = null;
                } catch (Throwable ignored) {
                }
            }
        }

    }

    public synchronized void close() {
        if (!enabled) {
            return;
        }
        if (channel != null) {
            try {
                channel.close();
                channel = null;
            } catch (Throwable ignored) {

            }
        }
        if (file != null) {
            try {
                file.close();
                file = null;
            } catch (Throwable ignored) {
            }
        }
    }

    protected void finalize() throws Throwable {

        super.finalize();
        close();

    }
}
