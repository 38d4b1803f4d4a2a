/*
 * Controls the real-time traffic toggle button on the main map. The icon shows whether the traffic
 * layer is on. A click turns the layer on or off, saves the choice under the "shishilukuang"
 * setting and records a statistics event. A theme change swaps the button background.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

public class TrafficController extends ViewController<ImageView> implements
		View.OnClickListener {

	private String tag;

	@Override
	protected void onBeginLayout() {
		if (mainView == null) {
			return;
		}

		BaseMapManger mapManger = BaseMapManger.getInstance();
		// Initial layout takes the icon state from the live map, while reinitAfterSetMainView
		// takes it from the saved setting.
		BaseMapManger.WrapperMapView map = mapManger.getMap("qmapview_main");

		boolean trafficEnabled = map.isTrafficStateEnabled();
		mainView.setImageResource(trafficEnabled ? R.drawable.traffic_color
				: R.drawable.traffic_black_white);
		mainView.setOnClickListener(TrafficController.this);
	}

	public void reinitAfterSetMainView(ImageView newMainView) {
		mainView = newMainView;

		SettingManager settingManager = SettingManager.getInstance();
		boolean trafficEnabled = settingManager.getBoolean("shishilukuang",
				false);
		mainView.setImageResource(trafficEnabled ? R.drawable.traffic_color
				: R.drawable.traffic_black_white);
		mainView.setOnClickListener(TrafficController.this);

		// Re-applies the current theme background to the new view, because it did not go through
		// onBeginLayout.
		onLightChanged(mThemeDark);

		// Below Android 4.4 the button is given a fixed square size and a 67dp top margin in
		// RelativeLayout params.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// 4.4以下系统,调整按钮的大小和位置
			ImageView image = mainView;
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					(int) image.getContext().getResources()
							.getDimension(R.dimen.traffic_control_side),
					(int) image
							.getContext()
							.getResources()
							.getDimension(
									R.dimen.traffic_control_side));

			imageParams.topMargin = DisplayUtils.dp2px(67);
			image.setLayoutParams(imageParams);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Only the view with id traffic is handled, so clicks from any other view do nothing.
		case R.id.traffic: {
			BaseMapManger mapManger = BaseMapManger.getInstance();
			BaseMapManger.WrapperMapView map = mapManger.getMap("qmapview_main");
			// The map's current state is inverted, so the setting follows the map even if the two
			// had drifted apart.
			boolean trafficEnabled = !map.isTrafficStateEnabled();
			mainView.setImageResource(trafficEnabled ? R.drawable.traffic_color
					: R.drawable.traffic_black_white);
			map.setTrafficEnabled(trafficEnabled, trafficEnabled);

			SettingManager settingManager = SettingManager.getInstance();

			settingManager.putBoolean("shishilukuang", trafficEnabled);
			// A failure in the statistics call is caught here, so the toggle and the saved setting
			// have already taken effect.
			try {
				QLockScreenTrafficManager.getInstance().getStatAgent()
						.onEvent(mHostFragment.getPageTag(), "traffic_option", "check", trafficEnabled + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}
	}

	@Override
	protected void onEndLayout() {
	}

	@Override
	public void onLightChanged(final boolean isDark) {
		super.onLightChanged(isDark);

		if (mainView == null)
			return;
		mainView.post(new Runnable() {
			public void run() {
				// Checked again inside the task because mainView can be replaced or cleared before
				// the posted task runs.
				if (mainView != null) {
					if (isDark) {
						mainView.setBackgroundDrawable(mainView.getResources()
								.getDrawable(R.drawable.control_bg_night));
					} else {
						mainView.setBackgroundDrawable(mainView.getResources()
								.getDrawable(R.drawable.traffic_control_bg));
					}
				}
			}
		});
	}

	public String isTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
}
