/*
 * WaitingPage meant to sit inside a ListView. It records which state was last shown so that, after
 * layout, it can size itself: the full list height when it is the list's only child, and wrapped
 * content otherwise.
 */
package com.norbelix.mobile.lbs.aitraffic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

public class WaitingPageForList extends WaitingPage{
	private ListView listView;
	private final static int LOADING_STATE = 1;
	private final static int FAILURE_STATE = 2;
	private final static int EMPTY_STATE = 0;
	private final static int DISMISS_STATE = 3;
	/**
	 * The differing start values make the first layout pass count as a change, so layout params
	 * are set even before any show call.
	 */
	private int nowState = -2;
	private int lastState =-1;
	
	public WaitingPageForList(Context context){
		super(context);
		setLayoutListener();
	}
	public WaitingPageForList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutListener();
	}
	
	@Override
	public void showEmpty() {
		nowState = EMPTY_STATE;
		super.showEmpty();
	}
	@Override
	public void showLoading() {
		nowState = LOADING_STATE;
		super.showLoading();
	}
	@Override
	public void showFailure() {
		nowState = FAILURE_STATE;
		super.showFailure();
	}
	@Override
	public void dismiss() {
		nowState = DISMISS_STATE;
		super.dismiss();
	}


	int listHeight = 0;
	@SuppressLint("NewApi")
	private void setLayoutListener(){
		this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	// The parent must be a ListView. Its height is read once, and read again on later
            	// passes only while it measures 0.
            	if(listHeight ==0){
            		listView = (ListView) getParent();
            		listHeight = listView.getMeasuredHeight();
            	}
            	// Setting layout params triggers another layout and this listener again; the
            	// matching states stop it from repeating.
            	if(nowState!=lastState){
            		lastState = nowState;
            		if(nowState == DISMISS_STATE){
            			return;
            		}
            		// fill the whole list when this page is its only child
            		if(listView.getChildCount()==1){
                		AbsListView.LayoutParams LP = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, listHeight);
                		setLayoutParams(LP);
                	}else{
                		AbsListView.LayoutParams LP = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                		setLayoutParams(LP);
                	}
            	}
            }
        });
	}
}
