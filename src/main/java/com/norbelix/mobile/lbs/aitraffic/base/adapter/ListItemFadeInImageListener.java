/*
 * Volley image callback for list rows. It puts a loaded bitmap into a target ImageView, can fade
 * it in, and shows a placeholder when a response carries no bitmap. The MaskImageView constructors
 * unwrap the mask to its inner ImageView. The url variants turn on a tag check against recycled
 * rows. A caller that passes a url must set that url as the view's tag, or the bitmap is never
 * applied.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.aitraffic.view.MaskImageView;

public class ListItemFadeInImageListener implements ImageLoader.ImageListener {

    public ImageView mImageView;
    public ImageView.ScaleType mScaleType;
    /**
     * When true, a bitmap that arrives later rather than on the immediate cache path is faded in
     * with image_fade_in.
     */
    public boolean mAnimation;
    public Context mContext;
    public boolean mIsImmediate;
    /**
     * When set, a bitmap is applied only if the ImageView's tag equals this url. When null, every
     * bitmap is applied.
     */
    public String mImageUrl;
    /**
     * 0 means no default resource was given. Only in that case does a null-bitmap response show
     * default_download.
     */
    public int defaultImgId = 0;
    public Bitmap mDefBitmap = null;

    public ListItemFadeInImageListener(ImageView v, Context c, ImageView.ScaleType t,
                                       boolean a) {
        mContext = c;
        mImageView = v;
        mScaleType = t;
        mAnimation = a;
    }


    /**
     * Targets the ImageView inside the MaskImageView, so both the fade and the bitmap apply to
     * that inner view.
     */
    public ListItemFadeInImageListener(MaskImageView v, Context c, ImageView.ScaleType t,
                                       boolean a) {
        mContext = c;
        mImageView = v.getImageView();
        mScaleType = t;
        mAnimation = a;
    }

    public ListItemFadeInImageListener(ImageView v, Context c, ImageView.ScaleType t,
                                       boolean a, String url) {
        this(v, c, t, a);
        mImageUrl = url;
    }


    public ListItemFadeInImageListener(MaskImageView v, Context c, ImageView.ScaleType t,
                                       boolean a, String url) {
        this(v, c, t, a);
        mImageUrl = url;
    }

    public ListItemFadeInImageListener(ImageView v, Context c, ImageView.ScaleType t,
                                       boolean a, int defaultImgId) {
        this(v, c, t, a);
        this.defaultImgId = defaultImgId;
    }

    public ListItemFadeInImageListener(ImageView v, Context c, ImageView.ScaleType t,
                                       boolean a, int defaultImgId, String url) {
        this(v, c, t, a, defaultImgId);
        mImageUrl = url;
    }

    public void setDefaultImageResource(int resId) {
        defaultImgId = resId;
    }


    /**
     * Only logs the error; the view keeps whatever image it already shows.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        LogUtils.e("volley error! " + error.getMessage());
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

        if (mImageView == null) {
            return;
        }

        Bitmap bitmap = response.getBitmap();
        if (bitmap != null) {
            // isImmediate is true when Volley serves the image synchronously from its cache, so
            // cached hits appear without animation.
            if (!isImmediate && mAnimation) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext,
                        R.anim.image_fade_in);
                mImageView.startAnimation(fadeInAnimation);
            }
            // when a url was given, only apply the bitmap if the view still shows that url
            if (mImageUrl == null
                    || (mImageView.getTag() != null && mImageView.getTag().equals(mImageUrl))) {
                mImageView.setScaleType(mScaleType);
                mImageView.setImageBitmap(bitmap);
            }
        } else {
            // A null bitmap arrives when the image is not cached and the request is still in
            // flight. Its isImmediate flag is kept for isImmediate().
            mIsImmediate = isImmediate;
            if (defaultImgId == 0) {
                mImageView.setImageResource(R.drawable.default_download);
            }
        }
    }

    /**
     * Reports the flag from the last null-bitmap response. Bitmap responses leave it unchanged,
     * and it is false before any response arrives.
     */
    public boolean isImmediate() {
        return mIsImmediate;
    }


}
