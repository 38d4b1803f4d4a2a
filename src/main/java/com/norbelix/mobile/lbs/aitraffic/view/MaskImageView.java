/*
 * Wraps an image and an overlay view in a FrameLayout: every constructor inflates the mask_image
 * layout into this container and looks up its two children by id, and the getters hand those
 * children to callers.
 */
package com.norbelix.mobile.lbs.aitraffic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norbelix.mobile.lbs.aitraffic.R;

public class MaskImageView extends FrameLayout{

	ImageView mImageView;

	View mMaskView;

	public MaskImageView(Context context) {
		super(context);
		initView(context);
	}

	public MaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * Runs from each constructor, so both children are found before any getter is called; inflate
	 * attaches the layout to this view, so the ids are found among its own children.
	 */
	private void initView(Context context) {
		inflate(context, R.layout.mask_image, this);
		mImageView = (ImageView) findViewById(R.id.mask_image);
		mMaskView = findViewById(R.id.mask_image_view);
	}

	public ImageView getImageView() {
		return  mImageView;
	}

	public View getMaskImg() {
		return mMaskView;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
