package com.norbelix.mobile.lbs.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：内容画到状态栏下面，状态栏着色、深色字体，标题栏下移一个状态栏的高度
 */
public class ImmersionBar {
	private final Activity mActivity;
	private int mStatusBarColor = Color.TRANSPARENT;
	private boolean mDarkFont = false;
	private float mAlpha = 0f;
	private View mTitleBar;

	private ImmersionBar(Activity activity) {
		mActivity = activity;
	}

	public static ImmersionBar with(Activity activity) {
		return new ImmersionBar(activity);
	}

	public static ImmersionBar with(Fragment fragment) {
		return new ImmersionBar(fragment.getActivity());
	}

	/**
	 * @param colorRes 状态栏颜色的资源 id
	 */
	public ImmersionBar statusBarColor(int colorRes) {
		mStatusBarColor = ContextCompat.getColor(mActivity, colorRes);
		return this;
	}

	public ImmersionBar statusBarDarkFont(boolean darkFont) {
		mDarkFont = darkFont;
		return this;
	}

	/**
	 * 系统不支持深色字体时，在状态栏颜色上叠加的黑色的比例，使白色字体可读
	 */
	public ImmersionBar barAlpha(float alpha) {
		mAlpha = alpha;
		return this;
	}

	/**
	 * 标题栏的上边距加上状态栏高度，使它不被状态栏遮住
	 */
	public ImmersionBar titleBarMarginTop(View titleBar) {
		mTitleBar = titleBar;
		return this;
	}

	public void init() {
		if (mActivity == null)
			return;
		Window window = mActivity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		int color = mStatusBarColor;
		if (mDarkFont) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			else
				color = blendBlack(color, mAlpha);
		}
		window.getDecorView().setSystemUiVisibility(flags);
		window.setStatusBarColor(color);
		if (mTitleBar != null) {
			ViewGroup.LayoutParams lp = mTitleBar.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) lp).topMargin += AppDevUtils.getStatusBarHeight(mActivity);
				mTitleBar.setLayoutParams(lp);
			}
		}
	}

	private static int blendBlack(int color, float alpha) {
		float keep = 1 - alpha;
		return Color.argb(Math.max(Color.alpha(color), (int) (255 * alpha)), (int) (Color.red(color) * keep),
				(int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
	}

	public static void addFullScreen(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void clearFullScreen(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void setNavigationBarColor(Activity activity, int color) {
		activity.getWindow().setNavigationBarColor(color);
	}
}
