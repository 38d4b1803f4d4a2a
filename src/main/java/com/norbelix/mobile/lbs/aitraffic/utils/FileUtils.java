/*
 * Static helpers for the app's files: picking cache and storage directories with fallbacks from
 * external to internal locations, creating and recursively deleting directories, reading and
 * writing text files, opening a file in a viewer chosen by its extension's MIME type, and turning
 * byte counts and free external space into MB or G text. The methods share no state, so each can
 * be called on its own. Many of them catch their own exceptions and print or drop them, returning
 * an empty, null or zero result instead of throwing. The one-path read and the two-argument write
 * each take an exclusive FileLock on the whole file, so they serialize access to one file across
 * processes.
 */
package com.norbelix.mobile.lbs.aitraffic.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.apache.http.util.EncodingUtils;

public class FileUtils {

    /**
     * Uses the external cache directory when storage is mounted and that directory is available,
     * otherwise the internal cache directory.
     */
    public static String createRootPath(Context context) {
        String cacheRootPath;
        File externalCacheDir = context.getExternalCacheDir();
        if (isSdCardAvailable() && externalCacheDir != null) {
            cacheRootPath = externalCacheDir.getPath();
        } else {
            cacheRootPath = context.getCacheDir().getPath();
        }
        return cacheRootPath;
    }

    /**
     * Tries three locations in turn: the external cache dir when storage is mounted and it exists,
     * then the internal cache dir, and finally the external storage root, so a non-null path is
     * returned whenever any of them resolves.
     */
    @SuppressLint("NewApi")
    public static String getCachePath(Context context) {
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = context.getExternalCacheDir();
            if (file != null) {
                cachePath = file.getPath();
            }
        }
        //获取应用沙盒目录下的缓存路径
        if (cachePath == null) {
            File file = context.getCacheDir();
            if (file != null) {
                cachePath = file.getPath();
            }
        }
        if (cachePath == null) {
            cachePath = Environment.getExternalStorageDirectory().getPath();
        }
        return cachePath;
    }

    /**
     * Same three-step fallback as getCachePath, but over the persistent files dirs;
     * getExternalFilesDir(null) gives the app's top-level external files directory rather than a
     * typed subfolder.
     */
    @SuppressLint("NewApi")
    public static String getStoragePath(Context context){
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                cachePath = file.getPath();
            }
        }
        if (cachePath == null) {
            File file = context.getFilesDir();
            if (file != null) {
                cachePath = file.getPath();
            }
        }
        if (cachePath == null) {
            cachePath = Environment.getExternalStorageDirectory().getPath();
        }
        return cachePath;
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 创建文件夹
     */
    public static void createDir(String path) {
        // mkdirs also creates any missing parents; its boolean result is ignored, so a directory
        // that could not be created is not reported.
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 获取SD卡的目录
     */
    public static String getSDCardDir() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 获取根目录的目录
     */
    public static String getRootDir() {
        return Environment.getRootDirectory().getPath();
    }

    /**
     * 在SD卡上创建一个目录
     */
    public static File createSDDir(String rootDir, String dirName)
            throws IOException {
        // Uses mkdir, not mkdirs, so rootDir must already exist; when storage is not mounted
        // nothing is created, and the File is returned whether or not creation succeeded.
        File dir = new File(rootDir + File.separator + dirName);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            System.out.println("createDir:" + dir.getAbsolutePath());
            System.out.println("createDir:" + dir.mkdir());
        }
        return dir;
    }

    /**
     * 删除目录及其中的东西
     */
    public static void deleteSDDir(String dirName) {
        // Deletes depth-first: files first, then each subdirectory by recursion, then the
        // now-empty dir itself, since File.delete fails on a non-empty directory. A null listFiles
        // result is treated as empty, and any entry that cannot be deleted leaves its parents in
        // place without any error.
        File dir = new File(dirName);
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        for (File file : files != null ? files : new File[0]) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                deleteSDDir(file.getPath());
            }
        }
        dir.delete();
    }

    /**
     * 此路径中的文件是否存在
     */
    public static boolean isFileExist(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除单个文件
     */
    public static void deleteFile(String path) {
        // Only regular files are deleted; a directory or a missing path is left alone.
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }

    }

    /**
     * Android打开各种文件方法
     */
    public static void openFile(Context context, String path) {
        openFile(context, new File(path));
    }

    /**
     * Android打开各种文件方法
     */
    public static void openFile(Context context, File f) {
        try {

            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-Activity context; any
            // failure, such as no app able to view the type, is printed and not thrown.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            /* 调用getMIMEType()来取得MimeType */
            String type = getMIMEType(f);
            /* 设置intent的file与MimeType */
            intent.setDataAndType(Uri.fromFile(f), type);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * 根据扩展名获取MimeType
     */
    public static String getMIMEType(File f) {
        String type = "*/*";
        String fName = f.getName();
        int dotIndex = fName.lastIndexOf(".");
        if (dotIndex < 0) {
            return "*/*";
        }
        /* 取得扩展名 */
        String end = fName
                .substring(dotIndex, fName.length())
                .toLowerCase();
        /* 依扩展名的类型决定MimeType */
        if (end.equals("")) {
            type = "*/*";
            return type;
        }
        for (int i = 0; i < AppConfig.MIME_MapTable.length; i++) {
            if (end.equals(AppConfig.MIME_MapTable[i][0])) {
                type = AppConfig.MIME_MapTable[i][1];
                break;
            }
        }
        return type;
    }

    /**
     * 从SD卡读取数据
     *
     * @param path 路径
     */
    public static String readFromSdCard(String path) {

        FileLock lock = null;
        RandomAccessFile access = null;
        StringBuilder builder = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {

            File file = new File(path);
            // Mode "rw" is needed because FileChannel.lock() takes an exclusive lock, which a
            // read-only channel refuses; it also creates the file when absent, so a missing path
            // reads as "".
            access = new RandomAccessFile(file, "rw");

            FileChannel fileChannel = access.getChannel();

            // Blocks until no other process holds a lock on this file, so a concurrent
            // writeToSdCard(path, body) is never read half-written.
            lock = fileChannel.lock();

            byte[] b = new byte[1024];
            int len = 0;
            while ((len = access.read(b)) != -1) {
                bytes.write(b, 0, len);
            }
            // 解锁
            lock.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                access.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Decodes with the platform default charset, whereas writeToSdCard encodes UTF-8; on any
        // failure whatever bytes were read so far are returned.
        builder.append(new String(bytes.toByteArray()));
        return builder.toString();
    }

    /**
     * 将内容写到SD卡
     *
     * @param path 路径
     * @param body 内容主体
     */
    public static void writeToSdCard(String path, String body) {
        // An empty path or body returns at once, leaving any existing file content untouched.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(body)) {
            return;
        }
        FileLock lock = null;
        FileOutputStream fos = null;
        try {
            //获取文件
            File file = new File(path);
            //获取FileOutputStream对象
            fos = new FileOutputStream(file, true);
            //获取FileChannel
            FileChannel open = fos.getChannel();

            //加锁
            lock = open.lock();
            // The stream is opened in append mode so opening does not empty the file; truncation
            // happens here only after the lock is held, so a reader holding the lock never sees
            // the file cleared under it.
            open.truncate(0);

            fos.write(body.getBytes("utf-8"));
            //解锁
            lock.release();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除SD文件
     *
     * @param path 路径
     */
    public static void deleteFromSdCard(String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return;
            }

            //获取文件
            File file = new File(path);
            // Only regular files are deleted, and any exception is dropped silently.
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    public static byte[] readBytes(String path) {
        byte[] buffer = null;
        try {
            File file = new File(path);
            FileInputStream fis = new FileInputStream(file);
            try {
                // The buffer is sized from available() and filled by a single read; any exception,
                // including a missing file, makes the result null rather than an empty array.
                buffer = new byte[fis.available()];
                fis.read(buffer);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            buffer = null;
        }
        return buffer;
    }


    public static void writeToSdCard(String path, String name, String body) {
        File dirFile, file = null;
        FileOutputStream fos = null;
        try {
            // Unlike the two-argument overload, this one takes no lock, creates the directory
            // chain with mkdirs, and opens without append so the file is replaced by body in
            // UTF-8.
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(name) || TextUtils.isEmpty(body)) {
                return;
            }
            dirFile = new File(path);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            file = new File(dirFile, name);

            fos = new FileOutputStream(file);
            fos.write(body.getBytes("utf-8"));
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get the text from text file.
     */
    public static String getFromAssets(Context context, String fileName) {
        String Result = "";
        if (context != null) {
            try {
                InputStream inputStream = context.getResources().getAssets().open(fileName);
                try {
                    // The buffer is sized from available() and decoded as UTF-8; a null context or
                    // any failure returns "".
                    int lenght = inputStream.available();
                    byte[] buffer = new byte[lenght];
                    inputStream.read(buffer);
                    Result = EncodingUtils.getString(buffer, "UTF-8");
                } finally {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return Result;
    }

    @SuppressLint("DefaultLocale")
    public static String getDataSize(float byteSize) {

        // Negative sizes clamp to 0; the value is divided by 1048576 to get MB and shown in G
        // above 1024 MB. Example: 2147483648 bytes is 2048 MB, so the result is "2.0G"; 524288
        // bytes gives "0.5MB". The default locale decides the decimal separator.
        byteSize = byteSize < 0 ? 0 : byteSize;

        // MB
        float value = (float) (byteSize / 1048576.0);
        if (value > 1024) {
            // G
            return String.format("%.1fG", value / 1024.0);
        } else {
            // MB
            return String.format("%.1fMB", value);
        }
    }

    /**
     * 获取sdcard可用存储空间，单位使用MB
     */
    public static long getSDFreeMem() {
        long freeMem = 0;
        try {
            StatFs statFs = new StatFs(
                    Environment.getExternalStorageDirectory().getPath());
            @SuppressWarnings("deprecation")
            long blockSize = statFs.getBlockSize();
            @SuppressWarnings("deprecation")
            long blocks = statFs.getAvailableBlocks();
            // Available blocks times block size gives bytes, truncated to whole MB: 2,000,000
            // blocks of 4096 bytes is 8,192,000,000 bytes, or 7812 MB. Any failure leaves 0.
            freeMem = (blocks * blockSize) / 1024 / 1024;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return freeMem;
    }

    @SuppressLint("DefaultLocale")
    public static String getSDFreeSize() {
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // Values above 1024 MB are shown in G with one decimal, e.g. 7812 gives "7.6G",
                // while 512 gives "512MB".
                long freeSize = getSDFreeMem();
                if (freeSize > 1024) {
                    double freeG = freeSize / 1024.0;
                    return String.format("%.1fG", freeG);
                } else {
                    return String.format("%dMB", freeSize);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when storage is not mounted or the query threw.
        return "0G";
    }

    public static long getDataMB(long byteSize) {
        // Integer division truncates: 1,572,864 bytes (1.5 MB) gives 1, and anything under 1048576
        // bytes gives 0.
        long num_mb = byteSize / 1024 / 1024;
        return num_mb;
    }

}
