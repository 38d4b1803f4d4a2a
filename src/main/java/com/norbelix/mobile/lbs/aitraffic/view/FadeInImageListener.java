/*
 * Volley image callback that puts a loaded bitmap into a target ImageView, with an optional
 * fade-in, or shows a placeholder when no bitmap is available. The constructors take either a
 * plain ImageView or the ImageView inside a MaskImageView. They can also take a placeholder
 * resource and the expected URL. onResponse compares the view's tag with the expected URL before
 * applying the bitmap. Errors are only logged.
 */
package com.norbelix.mobile.lbs.aitraffic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;

/**
 * Volley 图片加载回调，可选渐显动画
 */
public class FadeInImageListener implements ImageListener {
    
    public ImageView mImageView;
    
    public Context mContext;
    
    public ScaleType mScaleType;
    
    public boolean mAnimation;

    /**
     * Placeholder resource for a response without a bitmap. The value 0 selects the
     * default_download drawable.
     */
    public int mResId = 0;

    public Bitmap mDefBitmap = null;

    public FadeInImageListener(ImageView iv, Context c, ScaleType scaleType,
            boolean animation) {
        this.mContext = c;
        this.mImageView = iv;
        this.mScaleType = scaleType;
        this.mAnimation = animation;
    }
    
    public FadeInImageListener(MaskImageView miv, Context c,
            ScaleType scaleType, boolean animation) {
        this.mContext = c;
        // Binds to the inner ImageView of the MaskImageView, so every later update acts on that
        // view.
        this.mImageView = miv.getImageView();
        this.mScaleType = scaleType;
        this.mAnimation = animation;
    }

    public FadeInImageListener(ImageView iv, Context c,
            ScaleType scaleType, boolean animation,
            String imageUrl) {
      this(iv, c, scaleType, animation);
      mImageUrl = imageUrl;
    }
    
    public FadeInImageListener(MaskImageView miv, Context c,
            ScaleType scaleType, boolean animation,
            String imageUrl) {
      this(miv, c, scaleType, animation);
      mImageUrl = imageUrl;
    }

    public FadeInImageListener(ImageView iv, Context c, ScaleType scaleType, boolean animation, int resId) {
        this(iv, c, scaleType, animation);
        mResId = resId;
    }

    public FadeInImageListener(ImageView iv, Context c, ScaleType scaleType, boolean animation, int resId, String imageUrl) {
        this(iv, c, scaleType, animation, resId);
        mImageUrl = imageUrl;
    }

    public void setDefaultImageResource(int resId) {
        mResId = resId;
    }
    
    public boolean isImmediate() {
        return mIsImmediate;
    }
    
    /**
     * Updated only when a response arrives without a bitmap.
     */
    public boolean mIsImmediate;

    public String mImageUrl;
    
    @Override
    public void onErrorResponse(VolleyError error) {
        LogUtils.e("volley error! " + error.getMessage());
    }
    
    @Override
    public void onResponse(ImageContainer container, boolean isImmediate) {
        if (mImageView != null) {
            // FIT_XY is set first, so a placeholder or a skipped bitmap keeps FIT_XY. mScaleType
            // replaces it only when the bitmap is applied.
            mImageView.setScaleType(ScaleType.FIT_XY );
            if (container.getBitmap() != null) {
                // The fade runs only for bitmaps that arrive after the request call returned, not
                // for those delivered immediately.
                if (!isImmediate && mAnimation) {
                    mImageView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.image_fade_in));
                }
                // Guards against a reused view getting an image for an older URL. If mImageUrl is
                // null, no URL was given, so the tag is not checked and the bitmap is applied.
                if (mImageUrl == null
                        || (mImageView.getTag() != null && mImageView.getTag().equals(mImageUrl))) {
                    mImageView.setScaleType(mScaleType);
                    mImageView.setImageBitmap(container.getBitmap());
                }
            } else {
                // Volley's ImageLoader can call back immediately with a null bitmap while the
                // request is still pending. The placeholder then shows until the real response
                // arrives.
                mIsImmediate = isImmediate;
                if (mResId == 0) {
                    mImageView.setImageResource(R.drawable.default_download);
                } else {
                    mImageView.setImageResource(mResId);
                }
            }
        }
    }
}
