/*
 * Starts asynchronous image loads through the shared Volley ImageLoader held by HttpManager. The
 * two methods differ only in the listener class and scale type. Both tag the view with the URL,
 * skip loading when the URL is empty or there is no loader, and pass 0, 0 as the maximum size, so
 * Volley decodes the image at full size.
 */
package com.norbelix.mobile.lbs.aitraffic.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.norbelix.mobile.lbs.aitraffic.base.detail.MapDetailImageListener;
import com.norbelix.mobile.lbs.aitraffic.view.FadeInImageListener;
import com.norbelix.mobile.lbs.utils.HttpManager;

public class ImageUtils {

    /**
     * 通过Volley加载图片
     *
     * @param url         url地址
     * @param imageView   imageView
     */
    public static void loadImage(final String url, ImageView imageView) {
        ImageLoader imgLoader = HttpManager.getInstance().getImageLoader();
        if (imageView != null) {
            // The tag is set before the checks below, so the view carries the URL even when the
            // load is then skipped.
            imageView.setTag(url);
        }
        if (imgLoader != null && !TextUtils.isEmpty(url)) {
            FadeInImageListener imageListener = new FadeInImageListener(imageView, AppGlobal.getBaseApplication(), ImageView.ScaleType.FIT_XY, false, url);
            // With maxWidth and maxHeight of 0, Volley applies no size limit. The listener
            // receives the result, or the cached bitmap if there is one.
            imgLoader.get(url, imageListener, 0, 0);
        }
    }

    /**
     * Same flow as loadImage, but it uses MapDetailImageListener with CENTER_CROP instead of
     * FadeInImageListener with FIT_XY.
     */
    public static void loadImageNoDefault(final String url, ImageView imageView) {
        ImageLoader imgLoader = HttpManager.getInstance().getImageLoader();
        if (imageView != null) {
            imageView.setTag(url);
        }
        if (imgLoader != null && !TextUtils.isEmpty(url)) {
            MapDetailImageListener imageListener = new MapDetailImageListener(imageView, AppGlobal.getBaseApplication(), ImageView.ScaleType.CENTER_CROP, false, url);
            imgLoader.get(url, imageListener, 0, 0);
        }
    }
}
