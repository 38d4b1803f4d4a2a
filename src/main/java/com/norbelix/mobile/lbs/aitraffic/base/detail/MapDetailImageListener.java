/*
 * Volley image callback that shows a loaded bitmap in one ImageView and falls back to a resource
 * on error. Each constructor stores the target view, the scale type to use once an image arrives,
 * and whether to fade it in. The MaskImageView forms target the view that mask wraps. The bitmap
 * is applied only when the view's tag equals mImageUrl, so the caller must tag the view with that
 * URL before loading.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.aitraffic.view.MaskImageView;

public class MapDetailImageListener implements ImageListener {
    public MapDetailImageListener(ImageView imageView, Context context,
                                  ScaleType scaleType, boolean animation) {
        mContext = context;
        mImageView = imageView;
        mScaleType = scaleType;
        mAnimation = animation;
    }

    public MapDetailImageListener(MaskImageView maskImageView,
                                  Context context, ScaleType scaleType, boolean animation) {
        mContext = context;
        mImageView = maskImageView.getImageView();
        mScaleType = scaleType;
        mAnimation = animation;
    }

    public MapDetailImageListener(ImageView imageView, Context context,
                                  ScaleType scaleType, boolean animation, String imageUrl) {
        this(imageView, context, scaleType, animation);
        mImageUrl = imageUrl;
    }

    public MapDetailImageListener(MaskImageView maskImageView, Context context,
                                  ScaleType scaleType, boolean animation, String imageUrl) {
        this(maskImageView, context, scaleType, animation);
        mImageUrl = imageUrl;
    }

    public MapDetailImageListener(ImageView imageView, Context context,
                                  ScaleType scaleType, boolean animation, int defResId) {
        this(imageView, context, scaleType, animation);
        mResId = defResId;
    }

    public MapDetailImageListener(ImageView imageView, Context context,
                                  ScaleType scaleType, boolean animation, int defResId, String imageUrl) {
        this(imageView, context, scaleType, animation, defResId);
        this.mImageUrl = imageUrl;
    }

    public void setDefaultImageResource(int resId) {
        mResId = resId;
    }

    public Context mContext;
    public ImageView mImageView;
    public ScaleType mScaleType;
    /**
     * Fallback resource for errors. A value of 0 means none, and the view is left as it was.
     */
    public int mResId = 0;
    public boolean mAnimation;
    public String mImageUrl;
    public Bitmap mDefBitmap = null;

    /**
     * Holds the isImmediate flag of the last response that carried no bitmap.
     */
    public boolean mIsImmediate;

    @Override
    public void onErrorResponse(VolleyError error) {
        LogUtils.e("volley error! " + error.getMessage());
        if (mImageView != null && mResId != 0) {
            mImageView.setImageResource(mResId);
        }
    }

    @Override
    public void onResponse(ImageContainer response, boolean isImmediate) {
        if (mImageView != null) {
            // FIT_XY is set on every response, so while the bitmap is pending, or when the tag
            // does not match, the view's current content is stretched.
            mImageView.setScaleType(ScaleType.FIT_XY);
            if (response.getBitmap() != null) {
                // Volley passes isImmediate as true for a cache hit delivered during the get call.
                // Only images that arrive later are faded in, so cached images appear without
                // animation.
                if (!isImmediate && mAnimation) {
                    mImageView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.image_fade_in));
                }
                // Skips a view whose tag no longer matches, such as a recycled row now tagged with
                // another URL. By this point the fade has already started.
                if (mImageView.getTag() == null || !mImageView.getTag().equals(mImageUrl)) {
                    return;
                }
                mImageView.setScaleType(mScaleType);
                mImageView.setImageBitmap(response.getBitmap());
                mImageView.setVisibility(View.VISIBLE);
            } else {
                // Volley's first immediate call for an uncached image carries no bitmap, so in
                // that case this records true.
                this.mIsImmediate = isImmediate;
            }
        }
    }

    public boolean isImmediate() {
        return mIsImmediate;
    }
}
