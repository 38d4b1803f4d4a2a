/*
 * Builds the navigation title bar by creating three child controllers, for the clock, the battery
 * and the GPS icon, and attaching each one to its own subview. It also switches the bar's
 * background between dark and light versions when the theme changes.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.control.ViewController;

public class TopTitleBarInfoController extends
		ViewController<RelativeLayout> {
	
	String Tag = "TopTitleBarInfoController";

	@Override
	protected void onBeginLayout() {
		TextView tv_navi_time = (TextView) mainView
				.findViewById(R.id.tv_navi_time);
		// addViewController registers the child controller with the host fragment, and
		// attachMainView hands it the subview it will drive.
		mHostFragment.addViewController(NaviTopTimeController.class)
				.attachMainView(tv_navi_time);
		
		RelativeLayout rlBatteryInfo = (RelativeLayout) mainView.findViewById(R.id.rl_my_titlebar);
		BatteryInfoController batteryInfoController = mHostFragment.addViewController(BatteryInfoController.class);
		batteryInfoController.attachMainView(rlBatteryInfo);

		ImageView satelite_icon = (ImageView) mainView
				.findViewById(R.id.satelite_icon);

		mHostFragment.addViewController(NaviTopGPSController.class)
				.attachMainView(satelite_icon);
	}

	@Override
	protected void onEndLayout() {

	}

	@Override
	public void onLightChanged(boolean isDark) {
		super.onLightChanged(isDark);
		// Posted so the background change runs on the view's thread after super.onLightChanged. It
		// reads mThemeDark rather than the isDark argument, and it returns early if the view has
		// gone by the time the task runs.
		mainView.post(new Runnable() {
			@Override
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			public void run() {
				if (mainView == null) {
					return;
				}
				if (mThemeDark) {
					mainView.setBackground(mainView.getResources()
							.getDrawable(R.drawable.navi_titlebar_dark_bg));
				} else {
					mainView.setBackground(mainView
							.getResources()
							.getDrawable(R.drawable.navi_titlebar_bg));
				}
			}
		});
	}
}
