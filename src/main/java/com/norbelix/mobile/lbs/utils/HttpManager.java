/*
 * Holds one lazily built shared Volley request queue and a map of image loaders keyed by tag,
 * where each loader owns its own queue and bitmap cache. init must supply the Context before the
 * first queue or loader is built, because both are created from mContext. getImageLoader() builds
 * the default "volley" loader under the cache directory, and getImageLoader(tag) builds one under
 * the storage directory. addToRequestQueueAt only reaches the queues of loaders that were already
 * built this way. getCachePath and getStoragePath try external storage first, then internal
 * storage, then the external storage root.
 */
package com.norbelix.mobile.lbs.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 网络管理
 */
public class HttpManager {
	private final String TAG = HttpManager.class.getSimpleName();
	
    public static final String DEFAULT_CACHE_TAG = "volley";

	private static HttpManager httpmanager = null;
	
	/**
	 * Creates the single instance on the first call; init still has to be called on it separately.
	 */
	public static HttpManager getInstance() {
		if (httpmanager == null) {
			httpmanager = new HttpManager();
		}
		return httpmanager;
	}
	
	RequestQueue mSharedRequestQueue = null;
	/**
	 * Keyed by tag, and each tag is built once and then reused, so a later call with the same tag
	 * returns the existing loader whichever overload built it.
	 */
	private Map<String, LocalImageLoader> mInstancedImageloaders=new ConcurrentHashMap<String, LocalImageLoader>();

	
	private Context mContext = null;
	
	/** 初始化操作 
	 * @param context
	 */
	public void init(Context context) {
		mContext = context;
	}

	
	/**
	 * Built from mContext on the first call and reused afterwards; it is separate from the queues
	 * owned by the image loaders.
	 */
	public synchronized RequestQueue getShareQuene()	 {
		if (mSharedRequestQueue != null) {
			return mSharedRequestQueue;
		}
		mSharedRequestQueue = Volley.newRequestQueue(mContext);
		
		return mSharedRequestQueue;
	}
	

    /**
     * 获取ImageLoader
     *
     * @return ImageLoader
     */
    public synchronized ImageLoader getImageLoader() {
        // Once built, this default loader is also what getImageLoader("volley") returns.
        if (mInstancedImageloaders.containsKey(DEFAULT_CACHE_TAG)) {
            return mInstancedImageloaders.get(DEFAULT_CACHE_TAG).mImageLoader;
        }
        LocalImageLoader mLocalImgLoader = new LocalImageLoader(true, DEFAULT_CACHE_TAG);
        mInstancedImageloaders.put(DEFAULT_CACHE_TAG, mLocalImgLoader);
        return mLocalImgLoader.mImageLoader;
    }

    /**
     *  获取ImageLoader 接口
     * @param tag 标记
     */
	public synchronized ImageLoader getImageLoader(String tag) {
		if (mInstancedImageloaders.containsKey(tag)) {
			return mInstancedImageloaders.get(tag).mImageLoader;
		}
		// false makes the loader root its disk cache in getStoragePath instead of the cache
		// directory.
		LocalImageLoader mLocalImgLoader = new LocalImageLoader(false,tag);
		
		mInstancedImageloaders.put(tag, mLocalImgLoader);
		
		return mLocalImgLoader.mImageLoader;
	}
	

	/** 加入公共网络队列
	 * 
	 */
    public synchronized <T> void addToRequestQueue(Request<T> req, String tag) {
    	RequestQueue mRequestQueue = getShareQuene();
    	if (mRequestQueue == null) {
    		return;
    	}
		// A null or empty tag falls back to the class simple name, which the one-argument overload
		// also uses, so requests from both overloads can share one tag.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		mRequestQueue.add(req);
    }

    /** 加入公共网络队列
     *
     */
    public synchronized <T> void addToRequestQueue(Request<T> req) {
        RequestQueue mRequestQueue = getShareQuene();
        if (mRequestQueue == null) {
            return;
        }

        req.setTag(TAG);
        mRequestQueue.add(req);
    }
    
    /**
	 * 加入到指定网络队列
     */
	public synchronized <T> void addToRequestQueueAt(String tag, Request<T> req) {
		// A tag with no loader is dropped silently, so getImageLoader must create that tag's
		// loader first.
		if (!mInstancedImageloaders.containsKey(tag)) {
			return;
		}
		RequestQueue mRequestQueue = mInstancedImageloaders.get(tag).mRequestQueue;
		
		if (mRequestQueue == null) {
    		return;
    	}
		
        // The tag argument only selects the queue; the request itself is tagged with the class
        // name.
        req.setTag(TAG);
        mRequestQueue.add(req);
    }
    
    /**
	 * 取得缓存路径
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static String getCachePath(Context context) {

		String p = null;
		// The external cache dir is used only when storage is mounted and the dir resolves;
		// otherwise the internal cache dir is used, and the external storage root is the last
		// resort.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 获取外部存储的缓存目录
			File cache = context.getExternalCacheDir();
			if (cache != null) {
				p = cache.getPath();
			}
		}

		if (p != null) {
			return p;
		}

		// 再往后以数据目录做缓存，但应当尽量先使用外部存储
		File cache = context.getCacheDir();
		if (cache != null) {
			p = cache.getPath();
		}

		if (p != null) {
			return p;
		}

		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 取得储存目录
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static String getStoragePath(Context context) {
		String p = null;
		// Follows the same fallback order as getCachePath, but over the persistent files
		// directories.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 获取外部存储的文件目录
			File cache = context.getExternalFilesDir(null);
			if (cache != null) {
				p = cache.getPath();
			}
		}

		if (p != null) {
			return p;
		}

		// 再往后以数据目录做存储，但应当尽量先使用外部存储
		File cache = context.getFilesDir();
		if (cache != null) {
			p = cache.getPath();
		}

		if (p != null) {
			return p;
		}

		return Environment.getExternalStorageDirectory().getPath();
	}


	/**
	 * Pairs a dedicated request queue with an ImageLoader whose cache is disk-backed when a usable
	 * directory exists and memory-only otherwise.
	 */
	private class LocalImageLoader {
		RequestQueue mRequestQueue = null;
		ImageLoader mImageLoader = null;

		LocalImageLoader(boolean isCache, String tag) {
			// Each loader gets its own queue, so its image requests do not go through the shared
			// queue.
			mRequestQueue = Volley.newRequestQueue(mContext);

			File mDiskCacheDir = null;
			try {
				if (isCache) {
					// The disk directory is the tag appended as a subfolder of the chosen root.
					mDiskCacheDir = new File(getCachePath(mContext) + File.separator + tag);
				} else {
					mDiskCacheDir = new File(getStoragePath(mContext) + File.separator + tag);
				}
				if (!mDiskCacheDir.exists()) {
					mDiskCacheDir.mkdirs();
				}
				// 剩余空间不足10MB时只用内存缓存
				if (mDiskCacheDir.getFreeSpace() <= 10*1024*1024) {
					// 10*1024*1024 is 10,485,760 bytes. getFreeSpace returns 0 for a path that
					// does not exist, so a directory that could not be created also ends up here.
					mDiskCacheDir = null;
				}
			} catch (Exception e) {
				// Any failure while resolving or creating the directory also falls back to a
				// memory-only cache.
				mDiskCacheDir = null;
			}

			// Both branches get the same memory size from LruBitmapCache.
			int mMemoryCacheSize = LruBitmapCache.getDefaultLruCacheSize();

			if (mDiskCacheDir != null) {
				mImageLoader = new ImageLoader(mRequestQueue, new DiskBasedLruBitmapCache(mDiskCacheDir, mMemoryCacheSize));
			} else {
				mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache(mMemoryCacheSize));
			}
		}

	}
}
