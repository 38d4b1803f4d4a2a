/*
 * Stores small text files and JSON key/value maps in two places: a qhDeviceSDK folder under the
 * app files dir and a folder on external storage. Bytes pass through ByteCodec on the way in and
 * on the way out. Every read and write holds the Device_File CrossProcessLock, and writes go to a
 * _temp file that is then renamed over the target. The JSON helpers read the whole file to look up
 * one key, and the put helpers write the whole file back.
 */
package com.norbelix.mobile.lbs.qhdeviceid;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 文件缓存
 */
class FileCache {
    /**
     * Built once from QHDevice.externalDirName; the replace collapses a doubled slash that appears
     * when the name starts or ends with one.
     */
    private static String cacheDir = null;

    public static long getLong(Context context, String key, long defaultValue) {
        try {
            String persistedId = FileCache.readFile(context, FileCache.getInternalDir(context), "dc_cache_file");
            if (TextUtils.isEmpty(persistedId)) {
                return defaultValue;
            }
            JSONObject json = new JSONObject(persistedId);
            if (json.has(key)) {
                // A missing, empty, unreadable or non-JSON file, or a value that is not a number,
                // all give defaultValue.
                return json.getLong(key);
            }
            return defaultValue;
        } catch (Throwable e) {

        }
        return defaultValue;
    }

    static String getExternalDir() {
        if (null == cacheDir) {
            cacheDir = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + QHDevice.externalDirName + "/").replace("//", "/");
        }
        Logger2.ensureDir(cacheDir);
        return cacheDir;
    }

    static String getInternalDir(Context context) {
        String path = context.getFilesDir().getPath() + File.separator + "qhDeviceSDK";
        Logger2.ensureDir(path);
        return path;
    }

    static String readFile(Context context, String path, String fileName) {
        String str = null;
        String savePath = TextUtils.isEmpty(path) ? getExternalDir() : path;
        File file = new File(savePath, fileName);
        if (!file.exists()) {
            return "";
        }
        // Files over 100 KB (102,400 bytes) are deleted unread and treated as empty.
        if (file.length() > 1024 * 100) {
            Logger2.log("FileUtils","超出大小限制:102400",null);
            file.delete();
            return "";
        }
        FileInputStream in=null;
        ByteArrayOutputStream baos =null;
        CrossProcessLock crossProcessLock = null;
        try {
            // The lock is taken only after the existence and size checks, so those checks run
            // unlocked.
            crossProcessLock = CrossProcessLock.lockFor(context, "Device_File");
            crossProcessLock.lock();
            in = new FileInputStream(file);
            baos = new ByteArrayOutputStream();

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }
            baos.flush();
            str = ByteCodec.decode("",baos.toByteArray());
            Logger2.log("FileUtils",str,null);
            return str;
        } catch (Throwable e) {
            // Any read or decode failure deletes the file, so the next put starts from an empty
            // JSON object.
            file.delete();
            Logger2.log("FileUtils", "", e);
        } finally {
            Logger2.closeQuietly(in);
            Logger2.closeQuietly(baos);
            if (crossProcessLock !=null){
                try{
                    crossProcessLock.unlock();
                    crossProcessLock.close();
                }catch (Exception e){

                }
            }
        }
        return "";
    }

    public static boolean putValue(Context context, String key, Object value) {
        try {
            String persistedId = FileCache.readFile(context, FileCache.getInternalDir(context), "dc_cache_file");
            JSONObject json;
            if (TextUtils.isEmpty(persistedId)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(persistedId);
            }
            // The file lock is held once for the read and again for the write, not across both.
            json.put(key, value);
            return writeFile(context, getInternalDir(context), "dc_cache_file", json.toString());
        } catch (Throwable e) {
            Logger2.log("FileUtils", "", e);
        }
        return false;
    }

    static boolean writeFile(Context context, String path, String fileName, String value) {
        //如果path为空，则优先取外部存储目录
        String savePath = TextUtils.isEmpty(path) ? getExternalDir() : path;
        if (TextUtils.isEmpty(fileName)) {//文件名称为空
            return false;
        }
        // A null value is written as an empty string; an empty file name returns false before any
        // lock is taken.
        if (null == value) {
            value = "";
        }
        FileOutputStream out = null;
        CrossProcessLock crossProcessLock = null;
        try {
            crossProcessLock = CrossProcessLock.lockFor(context, "Device_File");
            crossProcessLock.lock();
            // Because the data is written to a temp file and then renamed over the target, the
            // target holds either the old or the new contents, and a directory watcher sees the
            // finished file arrive as a move.
            File file = new File(savePath, fileName + "_temp");//添加新后缀
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (!file.exists()) {
                Logger2.log("FileUtils", "开始创建文件" + fileName, null);
                try {
                    file.createNewFile();
                    Logger2.log("FileUtils", "" + fileName + "", null);
                } catch (IOException e) {
                    Logger2.log("FileUtils", "createNewFile", e);
                }
            }

            byte[] bytes = ByteCodec.encode("", value);

            //每次都是重写一遍
            out = new FileOutputStream(file, false);
            out.write(bytes);
            out.flush();
            // The rename result is the result of the whole write; if it fails, the temp file stays
            // and is overwritten on the next write.
            boolean renameResult = file.renameTo(new File(savePath, fileName));
            Logger2.log("FileUtils", "file " + file.getAbsolutePath() + " rename is " + renameResult, null);
            return renameResult;
        } catch (Throwable e) {
            Logger2.log("FileUtils", "", e);
        } finally {
            Logger2.closeQuietly(out);
            if (crossProcessLock != null) {
                try {
                    crossProcessLock.unlock();
                    crossProcessLock.close();
                } catch (Exception e) {

                }
            }
        }
        return false;
    }


    static String getStringFromFile(Context context, String fileName, String key) {
        String value = "";
        try {
            // Always reads from the external directory; a missing key or any parse error yields an
            // empty string.
            String val = readFile(context, getExternalDir(), fileName);
            if (TextUtils.isEmpty(val)) {
                return "";
            }
            JSONObject json = new JSONObject(val);
            if (json.has(key)) {
                value = json.getString(key);
            } else {
                value = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Synchronized on the class, so threads of one process cannot interleave their
     * read-modify-write of an external file through this method.
     */
    static synchronized boolean putStringToFile(Context context, String fileName, String key, String value) {
        try {
            String persistedId = FileCache.readFile(context, getExternalDir(), fileName);
            JSONObject json;
            if (TextUtils.isEmpty(persistedId)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(persistedId);
            }
            json.put(key, value);
            return writeFile(context, getExternalDir(), fileName, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getString(Context context, String key, String defaultValue) {
        try {
            String persistedId = FileCache.readFile(context, FileCache.getInternalDir(context), "dc_cache_file");
            if (TextUtils.isEmpty(persistedId)) {
                return defaultValue;
            }
            JSONObject json = new JSONObject(persistedId);
            if (json.has(key)) {
                return json.getString(key);
            }
            return defaultValue;
        } catch (Throwable e) {

        }
        return defaultValue;
    }
}
