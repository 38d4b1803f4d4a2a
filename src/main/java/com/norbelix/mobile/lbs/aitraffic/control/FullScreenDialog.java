/*
 * Creates a dialog with the fullscreendialog style whose window is sized to the display's width
 * and height in pixels. onScreenChanged re-reads the display and reapplies the size after the
 * screen metrics change.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.utils.AppDevUtils;

public class FullScreenDialog extends Dialog {

	public FullScreenDialog(Activity activity) {
		super(activity, R.style.fullscreendialog);
		setOwnerActivity(activity);
		setCanceledOnTouchOutside(false);
		handleWindowLayoutParam(activity);
	}

	/**
	 * Writes the display's pixel width and height into the window's attribute object and returns
	 * that object.
	 */
	private WindowManager.LayoutParams handleWindowLayoutParam(Activity activity) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		AppDevUtils.getStatusBarHeight(getOwnerActivity());
		lp.height = dm.heightPixels;
		lp.width = dm.widthPixels;
		return lp;
	}

	/**
	 * Pushes the resized attributes through onWindowAttributesChanged.
	 */
	public void onScreenChanged(Activity activity) {
		onWindowAttributesChanged(handleWindowLayoutParam(activity));
	}
}
