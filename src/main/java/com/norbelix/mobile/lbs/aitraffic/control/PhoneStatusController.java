/*
 * Creates a PhoneHandleDialog from the host fragment's activity when layout begins. The attach,
 * detach and end-layout hooks, the click handler and the message handler take no action in the
 * code shown.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.RelativeLayout;

import com.norbelix.mobile.lbs.aitraffic.base.dialog.PhoneHandleDialog;
import com.norbelix.mobile.lbs.control.ViewController;

public class PhoneStatusController extends ViewController<RelativeLayout> implements
		View.OnClickListener {
	private final String Tag = "PhoneStatusController";
	PhoneHandleDialog mDialog;
	/**
	 * Any exception thrown during message handling is caught and its stack trace printed, so it
	 * does not leave handleMessage.
	 */
	@SuppressLint("HandlerLeak")
	private Handler secondHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onAttachObj() {

	}

	@Override
	protected void onDetachObj() {
		
	}

	@Override
	protected void onBeginLayout() {
		// A new dialog is built on every onBeginLayout, replacing the earlier reference;
		// mHostFragment must already have an activity.
		mDialog = new  PhoneHandleDialog(mHostFragment.getActivity()); 
	}

	@Override
	protected void onEndLayout() {
	
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	public void onLightChanged(boolean isLightOff) {
		super.onLightChanged(isLightOff);
		View phoneHandleBack = mainView;
	}
}
