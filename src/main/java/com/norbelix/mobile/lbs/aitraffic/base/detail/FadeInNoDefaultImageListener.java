/*
 * Volley image listener that fills an ImageView, or the image view inside a MaskImageView, when a
 * bitmap arrives. A bitmap is applied only if the view's tag still equals the URL given to this
 * listener, so a recycled list row does not show another row's image. Network responses can fade
 * in. Responses without a bitmap show the default resource when one is set.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.aitraffic.view.MaskImageView;

/**
 * 防止复用view时出现闪烁的现象(没有默认图片)
 */
public class FadeInNoDefaultImageListener implements ImageListener {
	public ImageView mImageView;
	public boolean mAnimation;
	public ImageView.ScaleType mScaleType;
	public Context mContext;
	public int mResId = 0;
	public String mImageUrl;
	public Bitmap mDefBitmap = null;
	
    public boolean mIsImmediate;

	public FadeInNoDefaultImageListener(ImageView imageView, Context context,ScaleType scaleType, boolean animation) {
		this.mContext = context;
		this.mImageView = imageView;
		this.mScaleType = scaleType;
		this.mAnimation = animation;
	}
	
	public FadeInNoDefaultImageListener(MaskImageView maskImageView, Context context,ScaleType scaleType, boolean animation) {
	    this.mContext = context;
        this.mImageView = maskImageView.getImageView();
        this.mScaleType = scaleType;
        this.mAnimation = animation;
    }
	
	public FadeInNoDefaultImageListener(ImageView imageView,Context context,ScaleType scaleType, boolean animation, String imageUrl){
	    this(imageView, context, scaleType, animation);
	    this.mImageUrl = imageUrl;
	}
	
	public FadeInNoDefaultImageListener(MaskImageView maskImageView,Context context,ScaleType scaleType, boolean animation, String imageUrl){
        this(maskImageView, context, scaleType, animation);
        this.mImageUrl = imageUrl;
    }
	
	public FadeInNoDefaultImageListener(ImageView imageView, Context context,
			ScaleType scaleType, boolean animation, int resId) {
		this(imageView, context, scaleType, animation);
		this.mResId = resId;
	}
	
	public FadeInNoDefaultImageListener(ImageView imageView, Context context,
			ScaleType scaleType, boolean animation, int resId, String imageUrl) {
		this(imageView, context, scaleType, animation, resId);
		this.mImageUrl = imageUrl;
	}
	
	public void setDefaultImageResource(int resId) {
		this.mResId = resId;
	}

	@Override  
    public void onErrorResponse(VolleyError error) {  
         // Errors are only logged, and the view keeps whatever it showed before.
         LogUtils.e("volley error! "+error.getMessage());  
    }
	
	@Override
	public void onResponse(ImageContainer imageContainer, boolean isImmediate) {
		if (mImageView != null) {
			// FIT_XY is set on every response; the configured scale type replaces it only when a
			// matching bitmap is applied.
			mImageView.setScaleType(ScaleType.FIT_XY);
			if (imageContainer.getBitmap() != null) {
			    // Volley's ImageLoader first calls back immediately with isImmediate true,
			    // carrying a cached bitmap or none, and later with false when a network load
			    // finishes. Only that later delivery fades in, and only if animation was
			    // requested; the fade starts before the tag check.
			    if(!isImmediate && mAnimation) {
			    	Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.image_fade_in);
    	    		mImageView.startAnimation(fadeInAnimation);
			    }
			    // 添加tag标志避免出现复用图片显示错误的问题
			    if(mImageView.getTag() != null && mImageView.getTag().equals(mImageUrl)) {
			    	mImageView.setScaleType(mScaleType);
			    	mImageView.setImageBitmap(imageContainer.getBitmap());
			    	mImageView.setVisibility(View.VISIBLE);
			    }
			} else {
				// A response without a bitmap records isImmediate and shows mResId when it is
				// non-zero; otherwise the current image stays.
				mIsImmediate = isImmediate;
				if(mResId != 0) {
					mImageView.setImageResource(mResId);
				}
			} 
		}
		
	}
	/**
	 * Reports isImmediate from the last response that had no bitmap; responses that carry a bitmap
	 * do not update it.
	 */
	public boolean isImmediate() {
		return mIsImmediate;
	}
}
