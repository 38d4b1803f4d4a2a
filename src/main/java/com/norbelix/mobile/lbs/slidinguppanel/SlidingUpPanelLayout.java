package com.norbelix.mobile.lbs.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 上滑面板：即 com.sothree.slidinguppanel 库的 SlidingUpPanelLayout（PanelState、PanelSlideListener 随之继承）
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

	public SlidingUpPanelLayout(Context context) {
		super(context);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
