/*
 * Keeps a single in-memory JSONObject of key-value data and mirrors it to one file per app key
 * under the app's data directory. The file path is resolved lazily once AppContext and an app key
 * are available, so calls made before then work on memory only and try loading again later. Each
 * put rewrites the whole object with writeUTF, and load reads it back with readUTF. Reads go
 * through hasKey, which reloads on every lookup in debug mode. Errors are logged and swallowed,
 * except in debug mode, where logError rethrows them.
 */
package com.norbelix.mobile.lbs.report.upload2;

import android.content.Context;

import com.norbelix.mobile.lbs.report.support.AppContext;
import com.norbelix.mobile.lbs.report.support.FileUtils2;
import com.norbelix.mobile.lbs.report.support.Logger2;

import java.io.File;
import java.io.RandomAccessFile;

import org.json.JSONObject;

/**
 * 以 JSON 形式持久化键值数据，每次写入时保存到文件
 */
public final class JsonPersister {

    /**
     * Declared before instance, so it is already false when the constructor's load runs; later it
     * only affects hasKey reloads and logError.
     */
    protected static boolean isDebug = false;
    //初始化数据
    private static JsonPersister instance = new JsonPersister();

    protected String filePath;
    protected JSONObject data;
    protected File file;

    private JsonPersister() {

        // If the path cannot be resolved yet, load returns at once and data stays null, so the
        // fallback below supplies an empty object.
        load(isDebug);

        if (this.data == null) {
            this.data = new JSONObject();
        }

    }

    public static JsonPersister getInstance() {
        return instance;
    }

    private RandomAccessFile openFile() {

        // The path is built only once; a missing context or app key leaves it null so that a later
        // call tries again.
        if (this.filePath == null) {
            Context context = AppContext.getContext();
            //获取app key
            String appkey = Logger2.getAppKey(context);
            if (context == null || appkey == null) {
                return null;
            }
            this.filePath = FileUtils2.getDataDir(context)
                    + "QHA_JSON_PERSISTER_"
                    + appkey;
        }

        if (this.filePath == null) {
            return null;
        }

        RandomAccessFile randomAccessFile;

        try {
            if (this.file == null) {
                this.file = new File(this.filePath);
            }

            //创建文件夹

            this.file.getParentFile().mkdirs();
            //读写模式
            randomAccessFile = new RandomAccessFile(this.file, "rws");
        } catch (Throwable throwable) {
            logError(throwable);
            return null;
        }

        return randomAccessFile;
    }

    /**
     *  加载，主要是文件读取
     * @param resetOnEmpty 读取内容为空时是否清空已有数据
     */
    private void load(boolean resetOnEmpty) {
        String json = null;
        RandomAccessFile file = this.openFile();
        if (file == null) {
            return;
        }

        try {

            // Returning here still runs the finally block but skips the fallback at the end of the
            // method, so data is left as it was.
            if (file.length() <= 0) {
                //文件为空时保留已有数据
                return;
            }
            //使用UTF-8编码读取字符串
            json = file.readUTF();
        } catch (Throwable throwable) {
            logError(throwable);
        } finally {


            try {
                //关闭
                file.close();
            } catch (Throwable throwable) {
            }

        }

        // A parse failure keeps the previous data; an empty or failed read clears it only when
        // resetOnEmpty is true. Example: with resetOnEmpty false and a failed read, the keys
        // already in memory are kept.
        if (json != null && json.length() > 0) {
            try {
                this.data = new JSONObject(json);
            } catch (Throwable throwable) {
                logError(throwable);
            }
        } else if (resetOnEmpty) {
            this.data = null;
        }

        if (this.data == null) {
            this.data = new JSONObject();
        }
    }

    /**
     *  判断对象是否包含指定的 key
     * @param key
     * @return
     */
    private boolean hasKey(String key) {
        // In debug mode the file is re-read before each lookup, so changes written since the
        // last load are seen; otherwise it is read once the path becomes available.
        if (JsonPersister.isDebug || this.filePath == null) {
            this.load(JsonPersister.isDebug);
        }
        return (this.data != null && this.data.has(key));
    }

    /**
     *  获取字符串
     * @param key   key
     * @return
     */
    public final String getString(String key) {
        // A missing key yields null; a value that org.json cannot return as a string is logged and
        // also yields null.
        if (!this.hasKey(key)) {
            return null;
        }

        try {
            return this.data.getString(key);
        } catch (Throwable throwable) {
            logError(throwable);
            return null;
        }

    }

    /**
     * The result is boxed so that null can signal both a missing key and a value that cannot be
     * converted to a long.
     */
    public final Long getLong(String str) {
        if (!this.hasKey(str)) {
            return null;
        }

        try {
            return this.data.getLong(str);
        } catch (Throwable throwable) {
            logError(throwable);
            return null;
        }

    }

    public final JsonPersister put(String key, Object value) {
        if (this.data == null) {
            this.data = new JSONObject();
        }

        try {
            // Loading first merges the stored keys into memory, so the first write does not
            // replace the file with only this key.
            if (this.filePath == null) {
                load(false);
            }
            // With a null value, org.json removes the key instead of storing it.
            this.data.put(key, value);

            if (this.data == null) {
                return this;
            }

            RandomAccessFile accessFile = null;
            accessFile = openFile();

            if (accessFile == null) {
                return this;
            }

            try {
                // The whole object is rewritten from offset 0 on every put.
                accessFile.writeUTF(this.data.toString());
            } catch (Throwable throwable) {
                logError(throwable);
            } finally {
                try {
                    accessFile.close();
                } catch (Throwable throwable) {

                }

            }
        } catch (Throwable throwable) {
            logError(throwable);
            return this;
        }
        // Returns this on every path so calls can be chained; failures show only in the log.
        return this;
    }

    /**
     * In debug mode the error is rethrown as a RuntimeException, which escapes the catch blocks
     * that call this, so the getters and put then throw instead of returning null or this.
     */
    private static void logError(Throwable error) {
        Logger2.error("QHA_JSON_PERSISTER", "", error);
        if (isDebug) {
            throw new RuntimeException(error);
        }
    }
}
