/*
 * Loads a remote image into an ImageView. A Builder fills in defaults and creates one loader per
 * request. When caching is on, loadImage first tries the memory cache, then the storage cache.
 * Otherwise it starts ImageLoadTask, which downloads the image and decodes it at the requested
 * size on a worker thread, optionally cutting it to a circle, and then, on the main thread, caches
 * it, shows it and calls the listener. A failed download shows the error image if one was set.
 */
package com.qihoo360.accounts.ui.base.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo360.accounts.config.uitls.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class QucImageLoader {

    private Context context;
    private ImageView imageView;
    private String url;
    private int reqWidth;
    private int reqHeight;
    private boolean useMemoryCache;
    private LruCacheManager cacheManager;
    private boolean circleImage;
    private ImageLoaderListener listener;
    /**
     * -1 means no error image; only the Builder sets it, and only to a positive resource id.
     */
    private int errorImageRes = -1;

    public QucImageLoader(Context context, ImageView imageView, String url, int reqWidth, int reqHeight,
                          boolean useMemoryCache, boolean circleImage, ImageLoaderListener listener) {
        this.context = context;
        this.imageView = imageView;
        this.url = url;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.useMemoryCache = useMemoryCache;
        // The cache manager is fetched only when caching is on; the cache methods check both the
        // flag and this field.
        if (useMemoryCache) {
            cacheManager = LruCacheManager.getInstance();
        }
        this.circleImage = circleImage;
        this.listener = listener;
    }

    /**
     * Call on the main thread: a cache hit sets the view directly, and AsyncTask.execute must
     * start from the main thread.
     */
    public void loadImage() {
        // memory or storage cache
        Bitmap bitmap = loadFromCache();
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (listener != null) {
                listener.onLoadDone();
            }
        } else {
            //just load image from network
            loadFromNetwork();
        }
    }

    public void loadDefaultImage(@DrawableRes int resId) {
        // A circle needs a bitmap to transform, so the resource is decoded in full instead of
        // being set by id.
        if (circleImage) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            Bitmap target = new CircleTransformation().transform(bitmap);
            imageView.setImageBitmap(target);
            if (listener != null) {
                listener.onLoadDone();
            }
        } else {
            imageView.setImageResource(resId);
            if (listener != null) {
                listener.onLoadDone();
            }
        }
    }

    private void loadFromNetwork() {
        // AsyncTask.execute runs tasks one at a time on a shared serial executor, so many loaders
        // queue behind each other.
        new ImageLoadTask().execute(url);
    }

    private void storeBitmap(Bitmap bitmap) {
        if (useMemoryCache && cacheManager != null && bitmap != null) {
            // Uses the same key derivation as loadFromCache, including the circle flag, so a later
            // load of the same URL and shape finds this entry.
            String key = UrlUtils.getImageUrlKey(url, circleImage);
            if (!TextUtils.isEmpty(key)) {
                cacheManager.addBitmapToMemoryCache(key, bitmap);
                // The file write runs on the caller's thread, which is the main thread when called
                // from onPostExecute.
                cacheManager.addBitmapToStorageCache(context, key, bitmap);
            }
        }
    }

    private Bitmap loadFromCache() {
        if (useMemoryCache && cacheManager != null) {
            String key = UrlUtils.getImageUrlKey(url, circleImage);
            if (!TextUtils.isEmpty(key)) {
                // A storage hit is returned but not copied back into the memory cache.
                if (cacheManager.getBitmapFromMemoryCache(key) == null) {
                    return cacheManager.getBitmapFromStorageCache(context, key);
                } else {
                    return cacheManager.getBitmapFromMemoryCache(key);
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Runs on a worker thread; any malformed URL or I/O error, including a timeout, yields
         * null.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                // Both timeouts are 10 seconds, given in milliseconds.
                connection.setReadTimeout(10 * 1000);
                connection.setConnectTimeout(10 * 1000);
                // The whole body is buffered because the sized decode reads the data twice.
                byte[] data = IOUtils.toByteArray(new BufferedInputStream(connection.getInputStream()));
                Bitmap bitmap = BitmapUtils.decodeFixedSizeForBytes(data, reqWidth, reqHeight);
                if (circleImage) {
                    return new CircleTransformation().transform(bitmap);
                }
                return bitmap;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    // Disconnecting in finally releases the connection on success and failure
                    // alike.
                    connection.disconnect();
                }
            }

            return null;
        }


        /**
         * Runs on the main thread, which the view updates here need.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                //storage
                storeBitmap(bitmap);
                imageView.setImageBitmap(bitmap);
                if (listener != null) {
                    listener.onLoadDone();
                }
            } else {
                // With no error image, a failure leaves the view unchanged and the listener is not
                // called.
                if (errorImageRes > 0) {
                    loadDefaultImage(errorImageRes);
                    if (listener != null) {
                        listener.onLoadDone();
                    }
                }
            }
        }
    }


    /**
     * Unset width, height and default image stay 0, which create treats as not given.
     */
    public static class Builder {
        ImageView imageView;
        String url;
        int defaultImage;
        int reqHeight;
        int reqWidth;
        boolean circle;
        boolean memoryCache;
        ImageLoaderListener listener;
        Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setReqWidth(int reqWidth) {
            this.reqWidth = reqWidth;
            return this;
        }

        public Builder setReqHeight(int reqHeight) {
            this.reqHeight = reqHeight;
            return this;
        }

        public Builder hasMemeoryCache(boolean memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        public Builder toCircleImage(boolean circle) {
            this.circle = circle;
            return this;
        }

        public Builder setDefaultImage(int defaultImage) {
            this.defaultImage = defaultImage;
            return this;
        }

        public Builder setLoaderListener(ImageLoaderListener listener) {
            this.listener = listener;
            return this;
        }

        public QucImageLoader create() {
            // Defaults are 150x150 for circle images and 360x90 otherwise.
            if (reqWidth <= 0) {
                if (circle) {
                    reqWidth = 150;
                } else {
                    reqWidth = 360;
                }
            }

            if (reqHeight <= 0) {
                if (circle) {
                    reqHeight = 150;
                } else {
                    reqHeight = 90;
                }

            }
            QucImageLoader loader = new QucImageLoader(context, imageView, url, reqWidth, reqHeight, memoryCache, circle, listener);
            // The default image is used only as the fallback after a failed download, not as a
            // placeholder.
            if (defaultImage > 0) {
                loader.errorImageRes = defaultImage;
            }
            return loader;
        }

    }

    public interface ImageLoaderListener {
        void onLoadDone();
    }
}
