package com.norbelix.mobile.lbs.report.support;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * A named lock over the statistics' files, held by one thread of one process at a time: a
 * semaphore per name inside the process and a lock on a file of that name across processes.
 */
public final class EventStore implements Closeable {

    private static final Map<String, Semaphore> SEMAPHORES = new HashMap<String, Semaphore>();

    private final Semaphore semaphore;
    private final File file;
    private RandomAccessFile access;
    private FileChannel channel;
    private FileLock fileLock;
    private boolean held;

    private EventStore(File file) {
        this.file = file;
        synchronized (SEMAPHORES) {
            Semaphore s = SEMAPHORES.get(file.getPath());
            if (s == null) {
                s = new Semaphore(1);
                SEMAPHORES.put(file.getPath(), s);
            }
            semaphore = s;
        }
    }

    public static EventStore obtain(Context context, String name) {
        return new EventStore(new File(FileUtils2.getDataDir(AppContext.getAppContext(context)), name + ".lock"));
    }

    public static EventStore open(Context context, String name) {
        return obtain(context, name);
    }

    /** Waits until the lock is free, then holds it. */
    public void lock() throws Exception {
        semaphore.acquire();
        held = true;
        fileLock = channel().lock();
    }

    /** Holds the lock if no one does; false when another thread or process holds it. */
    public boolean tryLock() throws Exception {
        if (!semaphore.tryAcquire()) {
            return false;
        }
        held = true;
        fileLock = channel().tryLock();
        if (fileLock == null) {
            unlock();
            return false;
        }
        return true;
    }

    public boolean isAvailable() throws Exception {
        return tryLock();
    }

    public void unlock() {
        if (fileLock != null) {
            try {
                fileLock.release();
            } catch (Throwable ignored) {
            }
            fileLock = null;
        }
        if (held) {
            held = false;
            semaphore.release();
        }
    }

    public void release() {
        unlock();
    }

    @Override
    public void close() {
        unlock();
        Logger2.closeQuietly(channel);
        Logger2.closeQuietly(access);
        channel = null;
        access = null;
    }

    private FileChannel channel() throws Exception {
        if (channel == null) {
            file.getParentFile().mkdirs();
            access = new RandomAccessFile(file, "rw");
            channel = access.getChannel();
        }
        return channel;
    }
}
