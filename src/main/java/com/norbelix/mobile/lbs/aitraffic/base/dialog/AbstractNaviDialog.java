/*
 * Shows a view supplied by a subclass as a bottom-anchored, full-width dialog, following the same
 * steps as AbstractDialog but without logging. The layout-id and View overloads use the
 * PopupMenuNavi style, and the overload that takes a height uses PopupMenu. Each call builds a new
 * Dialog and applies gravity, width, height and popupAnimation. It then installs the content,
 * calls initView, shows the dialog and sizes the window again. The other methods act on the most
 * recent dialog.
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

public abstract class AbstractNaviDialog {
	private Activity mContext;
	protected Dialog mPopupDialog;

	/**
	 * Holds an activity only after the layout-id overload has run.
	 */
	public Activity getContext() {
		return mContext;
	}

	public void buildAndShow(Activity context, int layoutResID) {
		mContext = context;
		// The view is inflated with no parent, so the root element's layout attributes are not
		// turned into LayoutParams here.
		View contentView = View.inflate(context, layoutResID, null);

		buildAndShow(context, contentView);
	}

	public void buildAndShow(Activity context, View contentView) {
		mPopupDialog = new Dialog(context, com.norbelix.mobile.lbs.aitraffic.R.style.PopupMenuNavi);

		WindowManager.LayoutParams localLayoutParams = mPopupDialog.getWindow().getAttributes();
		localLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		localLayoutParams.width = metrics.widthPixels;
		localLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		mPopupDialog.getWindow().setWindowAnimations(R.style.popupAnimation);
		mPopupDialog.onWindowAttributesChanged(localLayoutParams);

		mPopupDialog.setContentView(contentView);
		// initView sees the content after it is attached to the dialog but before the dialog is
		// shown.
		initView(contentView);

		mPopupDialog.show();
		int width = context.getWindowManager().getDefaultDisplay().getWidth();
		mPopupDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	public void buildAndShow(Activity context, View contentView,int height) {
		// This overload uses the PopupMenu style rather than PopupMenuNavi, and it applies the
		// fixed height to the attributes and again after show.
		mPopupDialog = new Dialog(context, com.norbelix.mobile.lbs.aitraffic.R.style.PopupMenu);

		WindowManager.LayoutParams localLayoutParams = mPopupDialog.getWindow().getAttributes();
		localLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		localLayoutParams.width = metrics.widthPixels;
		localLayoutParams.height =height;
		mPopupDialog.getWindow().setWindowAnimations(R.style.popupAnimation);
		mPopupDialog.onWindowAttributesChanged(localLayoutParams);
		
		mPopupDialog.setContentView(contentView);
		initView(contentView);
		
		mPopupDialog.show();
		int width = context.getWindowManager().getDefaultDisplay().getWidth();
		mPopupDialog.getWindow().setLayout(width,height);
	}

	/**
	 * Must follow a buildAndShow call, since it reads mPopupDialog's window. It re-reads the
	 * display width and sets the height back to wrap content.
	 */
	public void onScreenChanged(Activity context) {
		WindowManager.LayoutParams localLayoutParams = mPopupDialog.getWindow().getAttributes();
		localLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		localLayoutParams.width = metrics.widthPixels;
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
