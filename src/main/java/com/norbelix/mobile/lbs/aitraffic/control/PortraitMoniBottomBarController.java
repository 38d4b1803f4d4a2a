/*
 * Portrait bottom bar for simulated navigation. The right button is kept as a TextView whose label
 * can show the simulation speed, and tapping it only writes a log line.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.view.View;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;

public class PortraitMoniBottomBarController extends PortraitBottomBarController {
	private TextView button;
	@Override
	protected void onRightBtnClick() {
		LogUtils.d("fragment MoniBtnClick ");

	}

	@Override
	protected void initRightBtn(View view) {
		// The view must be a TextView, or the cast throws ClassCastException.
		button = (TextView) view;
	}

	private void setButton(int speed) {

		LogUtils.d("fragment moniSpeed =  "+ speed);
		// Only the speeds 40, 120, 300 and 800 have labels; any other value leaves the text
		// unchanged.
		if(speed == 40) button.setText("低速");
		else if(speed == 120) button.setText("中速");
		else if(speed == 300) button.setText("高速");
		else if(speed == 800) button.setText("极速");
	}
}
