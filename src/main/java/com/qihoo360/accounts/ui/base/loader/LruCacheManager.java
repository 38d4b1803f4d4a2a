/*
 * Holds one shared instance, built lazily through the holder class, whose memory cache counts
 * kilobytes against a budget of one eighth of the maximum heap. Storage entries are files named by
 * the key in a quc_image folder of the cache directory, and both add methods leave an existing
 * entry for the key untouched.
 */
package com.qihoo360.accounts.ui.base.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Process-wide bitmap cache with two levels: an in-memory LRU keyed by string, and PNG files
 * under the app cache directory.
 */
public class LruCacheManager {
    private LruCache<String, Bitmap> memoryCache;

    /**
     * memoryCache is always null here, so construction always builds the cache with the default
     * size.
     */
    private LruCacheManager() {
        if (memoryCache == null) {
            initCache(getDefualtCacheSize());
        }
    }

    public static LruCacheManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Replaces the current cache, so any cached bitmaps are dropped.
     */
    public void initCache(int cacheSize) {
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }

            protected int bitmapSize(String key, Bitmap value) {
                // Sizes are in kilobytes to match the capacity unit; a 256x256 ARGB_8888 bitmap is
                // 262144 bytes, counted as 256.
                return value.getByteCount() / 1024;
            }
        };
    }

    public int getDefualtCacheSize() {
        // A 256 MB heap limit gives 262144 KB here and a 32768 KB cache budget.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return maxMemory / 8;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemoryCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemoryCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return memoryCache.get(key);
    }

    public void addBitmapToStorageCache(Context context, String key, Bitmap bitmap) {
        try {
            // The file is only written when no decodable file exists for the key, so an unreadable
            // file is overwritten.
            if (getBitmapFromStorageCache(context, key) == null) {
                String path = context.getCacheDir().getAbsolutePath() + File.separator + "quc_image" + File.separator;
                File imageFilePath = new File(path);
                if (!imageFilePath.exists()) {
                    imageFilePath.mkdir();
                }
                File imageFile = new File(path + key);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
                try {
                    // PNG is lossless, so the quality value of 80 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
            }
        } catch (IOException e) {
            // Write failures are only logged; callers get no signal.
            e.printStackTrace();
        }
    }

    public Bitmap getBitmapFromStorageCache(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Bitmap bitmap = null;
        String path = context.getCacheDir().getAbsolutePath() + File.separator + "quc_image" + File.separator;
        File imageFile = new File(path + key);
        if (imageFile.exists()) {
            bitmap = BitmapFactory.decodeFile(path + key);
        }
        return bitmap;
    }

    private static final class SingletonHolder {

        private final static LruCacheManager instance = new LruCacheManager();

    }

}
