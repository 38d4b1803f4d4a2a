/*
 * Container that shows one of three states (empty, loading or failure) by swapping its single
 * child, and stays hidden until one is shown. Each state view is inflated into the container the
 * first time and cached, so later calls re-add the same instance. dismiss stops the loading
 * animation and hides the container.
 */
package com.norbelix.mobile.lbs.aitraffic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;

public class WaitingPage extends LinearLayout{
	
	protected Context mContext;
	private View emptyView;
	private View loadingView;
	private View failureView;
	private ListView listView;
	protected ImageView loadingImg;
    protected Animation loadingAnim;
    private WaitingPageCallback callback;
	
	public WaitingPage(Context context, AttributeSet attrs){
		super(context,attrs);
		mContext=context;
		this.setVisibility(View.GONE);
	}
	public WaitingPage(Context context){
		super(context);
		mContext=context;
		this.setVisibility(View.GONE);
	}
	
	public void showEmpty(){
		// Clearing first keeps exactly one state view attached, which is why getChildAt(0) below
		// is the newly inflated root.
		removeAllViews();
		if(emptyView==null){
			LayoutInflater.from(mContext).inflate(R.layout.empty_view, this);
			emptyView = getChildAt(0);
		}else{
			addView(emptyView);
		}
		setVisibility(VISIBLE);
	}
	
	public void showLoading(){
		removeAllViews();
		if(loadingView==null){
			LayoutInflater.from(mContext).inflate(R.layout.card_loading_footer,this);
			loadingView = getChildAt(0);
			loadingImg = (ImageView) loadingView.findViewById(R.id.card_loading_img_footer);
			loadingAnim = AnimationUtils.loadAnimation(AppGlobal.getBaseApplication(), R.anim.loading_rotate);
			loadingImg.clearAnimation();
			loadingImg.startAnimation(loadingAnim);
		}else{
			addView(loadingView);
			// Restarted on each show because dismiss clears the animation.
			loadingImg.clearAnimation();
			loadingImg.startAnimation(loadingAnim);
			loadingAnim.startNow();
		}
		setVisibility(VISIBLE);
	}
	
	public void showFailure(){
		removeAllViews();
		if(failureView==null){
			LayoutInflater.from(mContext).inflate(R.layout.card_loading_fail,this);
			failureView = getChildAt(0);
			failureView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The retry click does nothing until a callback is set; with one set, the
					// callback runs and the loading state is shown at once.
					if(callback!=null){
						callback.onClick();
						showLoading();
					}
				}
			});
		}else{
			addView(failureView);
		}
		setVisibility(VISIBLE);
	}
	
	public void setOnClickCallbck(WaitingPageCallback cbk){
		this.callback = cbk;
	}
	
	public void dismiss(){
		if(loadingImg!=null){
			loadingImg.clearAnimation();
		}
		setVisibility(GONE);
	}
	
	public interface WaitingPageCallback{
		void onClick();
	}
}
