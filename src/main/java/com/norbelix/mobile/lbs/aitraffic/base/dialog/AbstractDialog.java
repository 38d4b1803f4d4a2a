/*
 * Shows a view supplied by a subclass as a dialog pinned to the bottom of the screen at full
 * display width. Each buildAndShow overload creates a new Dialog with the PopupMenu style and sets
 * gravity, width, height and the popupAnimation. It then installs the content, calls the
 * subclass's initView, shows the dialog and sizes the window again. isShowing, dismiss and
 * getDialog act on whichever dialog the latest call created. onScreenChanged must come after a
 * buildAndShow call, because it reads that dialog's window.
 */
package com.norbelix.mobile.lbs.aitraffic.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;

public abstract class AbstractDialog {
	private Activity mContext;
	protected Dialog mPopupDialog;

	/**
	 * Only the layout-id overload sets this; calls that pass a View directly leave it unchanged,
	 * so it may still be null.
	 */
	public Activity getContext() {
		return mContext;
	}

	public void buildAndShow(Activity context, int layoutResID) {
		LogUtils.d("onHistoryRoute buildAndShow1");
		mContext = context;
		View contentView = View.inflate(context, layoutResID, null);
		buildAndShow(context, contentView);
	}

	public void buildAndShow(Activity context, View contentView) {
		LogUtils.d("onHistoryRoute buildAndShow2");
		// Replaces mPopupDialog without dismissing any dialog an earlier call created.
		mPopupDialog = new Dialog(context, com.norbelix.mobile.lbs.aitraffic.R.style.PopupMenu);

		WindowManager.LayoutParams localLayoutParams = mPopupDialog.getWindow().getAttributes();
		localLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		localLayoutParams.width = metrics.widthPixels;
		localLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		mPopupDialog.getWindow().setWindowAnimations(R.style.popupAnimation);
		mPopupDialog.onWindowAttributesChanged(localLayoutParams);

		mPopupDialog.setContentView(contentView);
		// initView runs after setContentView and before show, so a subclass can bind its views
		// before the dialog appears.
		initView(contentView);

		mPopupDialog.show();
		// After show, the window is sized again to the display width and wrapped height, matching
		// the attributes set before it.
		int width = context.getWindowManager().getDefaultDisplay().getWidth();
		mPopupDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void buildAndShow(Activity context, View contentView, int height) {
		LogUtils.d("onHistoryRoute buildAndShow2");
		mPopupDialog = new Dialog(context, com.norbelix.mobile.lbs.aitraffic.R.style.PopupMenu);

		WindowManager.LayoutParams localLayoutParams = mPopupDialog.getWindow().getAttributes();
		localLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		localLayoutParams.width = metrics.widthPixels;
		// Same steps as the two-argument overload, except that the given height, in pixels or as a
		// LayoutParams constant, is applied both before and after show.
		localLayoutParams.height =height;
		mPopupDialog.getWindow().setWindowAnimations(R.style.popupAnimation);
		mPopupDialog.onWindowAttributesChanged(localLayoutParams);

		mPopupDialog.setContentView(contentView);
		initView(contentView);

		mPopupDialog.show();
		int width = context.getWindowManager().getDefaultDisplay().getWidth();
		mPopupDialog.getWindow().setLayout(width, height);
	}

	public void onScreenChanged(Activity context) {
		WindowManager.LayoutParams localLayoutParams = mPopupDialog.getWindow().getAttributes();
		localLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		localLayoutParams.width = metrics.widthPixels;
		// Sets the height back to wrap content even if the dialog was shown with a fixed height.
		localLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mPopupDialog.onWindowAttributesChanged(localLayoutParams);
	}

	protected abstract void initView(View contentView);

	public boolean isShowing() {
		if (mPopupDialog != null) {
			return mPopupDialog.isShowing();
		}
		return false;
	}

	public void dismiss() {
		if (mPopupDialog != null) {
			mPopupDialog.dismiss();
		}
	}

	public Dialog getDialog() {
		return mPopupDialog;
	}

}
