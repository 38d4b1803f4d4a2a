/*
 * Appends byte buffers to a file on one background thread, writing only while external storage is
 * mounted. The output stream stays open across calls as long as the path stays the same. A call
 * with a different path closes the old stream and opens the new file, which truncates it. All
 * stream access runs under mLock, so destroy can close the stream while writes are queued.
 */
package com.qihoo.livecloud.interact.sdk.agora.extend;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WriteInfoToFile {
    /**
     * Static, so it guards the stream of every instance, not just the one returned by getInstance.
     */
    private static Object mLock = new Object();
    private static WriteInfoToFile mSelf;
    private FileOutputStream fileOStream;
    private static String mPath;
    /**
     * A single worker thread makes queued writes run one at a time, in submission order.
     */
    private ExecutorService sThread = Executors.newSingleThreadExecutor();

    public static WriteInfoToFile getInstance() {
        if (mSelf == null)
            mSelf = new WriteInfoToFile();
        return mSelf;
    }

    /**
     * Two nulls count as equal; one null against a non-null string does not.
     */
    private static boolean equal(String a, String b) {
        if (a != null && b != null)
            return a.equals(b);
        else if (a == null && b == null) {
            return true;
        }

        return false;
    }

    private void executeCommand(Runnable r) {
        sThread.execute(r);
    }

    public void writeToFile(final String fileName, final byte[] byteBuffer) {
        executeCommand(new Runnable() {
            @Override
            public void run() {
                // When storage is not mounted, the buffer is dropped silently. Any failure while
                // writing is caught and logged, so the executor thread survives it.
                if (externalStorageExist())
                    try {
                        writeVideoToFile(fileName, byteBuffer);
                    } catch (Throwable e) {
                        Log.e("Kestrel", "Kestrel, writeVideofile fail, " + e);
                    }
            }
        });
    }

    private void writeVideoToFile(String file_name, byte[] data) throws IOException {
        boolean reopen = false;
        File file = new File(file_name);

        // If the file cannot be created, this buffer is skipped without opening a stream.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        synchronized (mLock) {
            if (mPath == null) {
                mPath = file.getAbsolutePath();
                reopen = true;
            } else {
                // For example, writes to a.yuv then b.yuv close the a.yuv stream and then open
                // b.yuv from empty.
                if (!equal(mPath, file.getAbsolutePath())) {
                    if (fileOStream != null)
                        fileOStream.close();

                    fileOStream = null;
                    mPath = null;
                    reopen = true;
                }
            }

            // This also covers destroy having nulled the stream while mPath is still set. The next
            // write to the same path therefore reopens it and starts the file over.
            if (reopen || fileOStream == null) {
                mPath = file.getAbsolutePath();
                fileOStream = new FileOutputStream(file);
            }

            fileOStream.write(data);
        }
    }

    public void destroy() {
        synchronized (mLock) {
            if (fileOStream != null) {
                try {
                    fileOStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fileOStream = null;
            }
        }
    }

    private static boolean externalStorageExist() {
        String sdStatus = Environment.getExternalStorageState();
        return sdStatus.equalsIgnoreCase(Environment.MEDIA_MOUNTED);
    }
}
