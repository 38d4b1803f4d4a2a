/*
 * Drives the middle area of the portrait navigation bottom bar, which shows one of three states:
 * distance/time with arrival time, a see-all-route hint, or a continue-navigation prompt. A single
 * AlternateHandler runs a timed loop that shows distance/time for 8 seconds and the hint for 4
 * seconds. The same handler also returns the map to its 3D compass state. Tapping the middle
 * switches the map to a whole-route bound view and back. The stored state button value (1 for
 * prompt shown, 0 for distance/time shown) lets initMiddle and reinitMiddle rebuild the same state
 * on newly found views.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.manager.BaseMapManger;

public class PortraitBottomBarController extends BottomBarController {
	/**
	 * Milliseconds the hint stays up before distance/time returns; DELAY_TIME is how long
	 * distance/time stays up before the hint.
	 */
	private static int DELAY_SHORT_TIME = 4000;
	private static int DELAY_TIME = 8000;
	/**
	 * Message codes for AlternateHandler; the literal 1 passed to obtainMessage in initMiddle and
	 * reinitMiddle is this ALTERNATE code.
	 */
	private final int ALTERNATE = 1;
	private final int MSG_REBACKCOMPASS3D = 2;
	private AlternateHandler mAlternateHandler;
	private TextView continue_navigate;
	private TextView navi_dist_time_displayer;
	private TextView tv_arrival_time;
	private TextView tv_seeallway;
	private boolean isFirst = true;

	// Alternates the distance/time display with the "see all way" hint and restores the compass view
	private class AlternateHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Restores distance/time, arrival time and state 0 and returns the map to the 3D
			// compass state; sent 3000 ms after a tap that showed the whole route, or at once by
			// the next tap.
			case MSG_REBACKCOMPASS3D:
				BaseMapManger.getInstance().getMap(mMapViewTag)
						.changeMapState_Compass3D(300);
				tv_seeallway.setVisibility(View.INVISIBLE);
				navi_dist_time_displayer.setVisibility(View.VISIBLE);
				if(tv_arrival_time!=null)
					tv_arrival_time.setVisibility(View.VISIBLE);
				continue_navigate.setVisibility(View.INVISIBLE);
				setStateButton(0);
				break;

			// Flips between distance/time and hint and reschedules itself each time. If neither is
			// visible because the prompt is showing, nothing is posted and the loop stops until
			// ALTERNATE is sent again. Example: init at t=0 shows the hint at 8 s, distance/time
			// at 12 s and the hint again at 20 s.
			case ALTERNATE:
				if (navi_dist_time_displayer != null
						&& navi_dist_time_displayer.getVisibility() == View.VISIBLE) {
					navi_dist_time_displayer.setVisibility(View.INVISIBLE);
					if(tv_arrival_time!=null)
						tv_arrival_time.setVisibility(View.INVISIBLE);
					tv_seeallway.setVisibility(View.VISIBLE);
					Message message = mAlternateHandler
							.obtainMessage(ALTERNATE);
					mAlternateHandler.sendMessageDelayed(message,
							DELAY_SHORT_TIME);
				}
				else {
					if(tv_seeallway!=null && tv_seeallway.getVisibility() == View.VISIBLE) {
						navi_dist_time_displayer.setVisibility(View.VISIBLE);
						if(tv_arrival_time!=null)
							tv_arrival_time.setVisibility(View.VISIBLE);
						tv_seeallway.setVisibility(View.INVISIBLE);
						Message message = mAlternateHandler
								.obtainMessage(ALTERNATE);
						mAlternateHandler.sendMessageDelayed(message,
								DELAY_TIME);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onBeginLayout() {
		super.onBeginLayout();

	}

	@Override
	protected void onEndLayout() {

	}

	/**
	 * Looks up the four middle views and applies the visibility for the stored state; values other
	 * than 0 and 1 leave the layout defaults. It then clears every pending message and starts the
	 * loop 8 s out, so repeated calls never run two loops.
	 */
	@Override
	protected void initMiddle(LinearLayout doubleGroup) {
			continue_navigate = (TextView) doubleGroup.findViewById(R.id.continue_navigate);
			navi_dist_time_displayer = (TextView) doubleGroup
					.findViewById(R.id.navi_dist_time_displayer);
			tv_arrival_time = (TextView) doubleGroup
					.findViewById(R.id.tv_arrival_time);
			tv_seeallway = (TextView) doubleGroup.findViewById(R.id.tv_seeallway);
			if(getStateButton() == 1) {
				tv_seeallway.setVisibility(View.INVISIBLE);
				navi_dist_time_displayer.setVisibility(View.INVISIBLE);
				if(tv_arrival_time!=null)
					tv_arrival_time.setVisibility(View.INVISIBLE);
				continue_navigate.setVisibility(View.VISIBLE);
			} else if(getStateButton() == 0){
				tv_seeallway.setVisibility(View.INVISIBLE);
				navi_dist_time_displayer.setVisibility(View.VISIBLE);
				if(tv_arrival_time!=null)
					tv_arrival_time.setVisibility(View.VISIBLE);
				continue_navigate.setVisibility(View.INVISIBLE);
			}

		if (mAlternateHandler == null)
			mAlternateHandler = new AlternateHandler();
		mAlternateHandler.removeCallbacksAndMessages(null);
		Message localMessage = mAlternateHandler.obtainMessage(1);
		mAlternateHandler.sendMessageDelayed(localMessage, DELAY_TIME);
		}

	/**
	 * If distance/time or the hint is showing, switches to the prompt and the bound map view,
	 * schedules the compass restore at 3 s and restarts the loop at 8 s. Otherwise it restores
	 * distance/time at once.
	 */
	protected void onClickMiddle() {
		if (tv_seeallway.getVisibility() == View.VISIBLE|| navi_dist_time_displayer.getVisibility() == View.VISIBLE) {
			tv_seeallway.setVisibility(View.INVISIBLE);
			navi_dist_time_displayer.setVisibility(View.INVISIBLE);
			if(tv_arrival_time!=null)
				tv_arrival_time.setVisibility(View.INVISIBLE);
			continue_navigate.setVisibility(View.VISIBLE);
			setStateButton(1);

			BaseMapManger.getInstance().getMap(mMapViewTag).changeMapState_Bound();

			// Removing first keeps at most one ALTERNATE pending after repeated taps.
			mAlternateHandler.removeMessages(ALTERNATE);
			Message localMessage = mAlternateHandler.obtainMessage(ALTERNATE);
			mAlternateHandler.sendMessageDelayed(localMessage, DELAY_TIME);
			mAlternateHandler.sendEmptyMessageDelayed(MSG_REBACKCOMPASS3D, 3000);
		} else {
			tv_seeallway.setVisibility(View.INVISIBLE);
			navi_dist_time_displayer.setVisibility(View.VISIBLE);
			if(tv_arrival_time!=null)
				tv_arrival_time.setVisibility(View.VISIBLE);
			continue_navigate.setVisibility(View.INVISIBLE);
			setStateButton(0);
			// Dropping the delayed restore keeps it from running a second time after this
			// immediate one.
			mAlternateHandler.removeMessages(MSG_REBACKCOMPASS3D);
			mAlternateHandler.sendEmptyMessage(MSG_REBACKCOMPASS3D);
			if(isFirst) {
				isFirst = false;
			}
		}
	}

	/**
	 * Shows only the prompt; the stored state and pending messages are left as they are, and
	 * returnMyLocationForChild and continueToNavigateForChild likewise change visibility only.
	 */
	protected void onLeaveMyLocationForChild() {
		tv_seeallway.setVisibility(View.INVISIBLE);
		navi_dist_time_displayer.setVisibility(View.INVISIBLE);
		if(tv_arrival_time!=null)
			tv_arrival_time.setVisibility(View.INVISIBLE);
		continue_navigate.setVisibility(View.VISIBLE);

	}

	protected void returnMyLocationForChild() {
		tv_seeallway.setVisibility(View.INVISIBLE);
		navi_dist_time_displayer.setVisibility(View.VISIBLE);
		if(tv_arrival_time!=null)
			tv_arrival_time.setVisibility(View.VISIBLE);
		continue_navigate.setVisibility(View.INVISIBLE);
	}

	public void continueToNavigateForChild() {
		tv_seeallway.setVisibility(View.INVISIBLE);
		navi_dist_time_displayer.setVisibility(View.VISIBLE);
		if(tv_arrival_time!=null)
			tv_arrival_time.setVisibility(View.VISIBLE);
		continue_navigate.setVisibility(View.INVISIBLE);
	}

	/**
	 * Same steps as initMiddle for a newly supplied view group; the fields are rebound so later
	 * handler messages act on the new views.
	 */
	protected void reinitMiddle(LinearLayout doubleGroup) {
		continue_navigate = (TextView) doubleGroup.findViewById(R.id.continue_navigate);
		navi_dist_time_displayer = (TextView) doubleGroup.findViewById(R.id.navi_dist_time_displayer);
		tv_arrival_time = (TextView) doubleGroup.findViewById(R.id.tv_arrival_time);
		tv_seeallway = (TextView) doubleGroup.findViewById(R.id.tv_seeallway);
		if(getStateButton() == 1) {
			tv_seeallway.setVisibility(View.INVISIBLE);
			navi_dist_time_displayer.setVisibility(View.INVISIBLE);
			if(tv_arrival_time!=null)
				tv_arrival_time.setVisibility(View.INVISIBLE);
			continue_navigate.setVisibility(View.VISIBLE);

			doubleGroup.postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 300);
		} else if(getStateButton() == 0){
			tv_seeallway.setVisibility(View.INVISIBLE);
			navi_dist_time_displayer.setVisibility(View.VISIBLE);
			if(tv_arrival_time!=null)
				tv_arrival_time.setVisibility(View.VISIBLE);
			continue_navigate.setVisibility(View.INVISIBLE);
		}

		if (mAlternateHandler == null)
			mAlternateHandler = new AlternateHandler();
		mAlternateHandler.removeCallbacksAndMessages(null);
		Message localMessage = mAlternateHandler.obtainMessage(1);
		mAlternateHandler.sendMessageDelayed(localMessage, DELAY_TIME);
	}


	/**
	 * Posts the change to mainView's queue so it runs on the UI thread; any exception while
	 * swapping the background and the three divider colors is dropped.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onLightChanged(final boolean isLightOff) {
		super.onLightChanged(isLightOff);
		if(mainView==null) return;
		mainView.post(new Runnable() {
			@Override
			public void run() {
				try {
					if(isLightOff) {
						mainView.setBackground(ContextCompat.getDrawable(mainView.getContext(), R.drawable.navi_guide_bottom_btn_style_night));
						divider2.setBackgroundColor(ContextCompat.getColor(mainView.getContext(), R.color.grey_text));
						divider3.setBackgroundColor(ContextCompat.getColor(mainView.getContext(), R.color.grey_text));
						divider_close.setBackgroundColor(ContextCompat.getColor(mainView.getContext(), R.color.grey_text));
					}
					else {
						mainView.setBackground(ContextCompat.getDrawable(mainView.getContext(), R.drawable.navi_guide_bottom_btn_style));
						divider2.setBackgroundColor(ContextCompat.getColor(mainView.getContext(), R.color.bottom_bar_divider_light_bg));
						divider3.setBackgroundColor(ContextCompat.getColor(mainView.getContext(), R.color.bottom_bar_divider_light_bg));
						divider_close.setBackgroundColor(ContextCompat.getColor(mainView.getContext(), R.color.bottom_bar_divider_light_bg));
					}
				} catch (Exception ignore) {
				}
			}
		});
	}
}
