/*
 * Shows the driving speed and, while an average-speed enforcement section is active, a suggested
 * speed and the distance left in that section. onBeginLayout binds the views, prepares the
 * two-slot speed buffer and registers with NaviManager and LocationManager; onEndLayout
 * unregisters and clears state. Location, guide, range-limit and GNSS callbacks store their values
 * in fields and then call updatePanel. updatePanel works out text, colour and background from
 * those fields, and only writes to the views when the result differs from the last one it drew.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;

public class SpeedController extends ViewController<LinearLayout> implements
		LocationManager.IGnssSignListener, IQNaviListener {
	String Tag = "SpeedController";
	private TextView tv_currSpeed;
	private TextView tv_suggSpeed;
	private TextView tv_restDist;

	private int currentSpeed = 0;
	private int roadMaxSpeed = 120;

	/**
	 * Data for the enforcement section from onRangeSpeedLimit; a rest distance above 0 is what
	 * makes the section count as active.
	 */
	private int rangeLimitSugSpd = 0;
	private int rangeLimitRestDist = 0;
	private int rangeLimitMaxSpd = 0;
	private int rangeLimitDrivedSpd = 0;

	/**
	 * Ring buffer of the last AVG_SPEED_NUM fix speeds. A slot holding -1 is empty and is skipped
	 * when averaging. initSpeeds must run before the first location callback.
	 */
	private int indexOfSpeeds;
	private float[] speeds;
	private final int AVG_SPEED_NUM = 2;

	private LinearLayout ll_back;

	private int redbg = 0xfffb1616;
	private int defaultColor = 0xff0466e3;
	private int yellowBg = 0xfff89200;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onBeginLayout() {
		this.ll_back = mainView;
		this.tv_currSpeed = (TextView) mainView.findViewById(R.id.tv_curr_speed);
		this.tv_suggSpeed = (TextView) mainView.findViewById(R.id.tv_rgspd_aver);
		this.tv_suggSpeed.setVisibility(View.GONE);
		this.tv_restDist = (TextView) mainView.findViewById(R.id.tv_rgspd_dist);
		this.tv_restDist.setVisibility(View.GONE);
		initSpeeds();
		NaviManager.getInstance().registerObserver(
				IQNaviListener.class.getName(), this);
		LocationManager.getInstance().registerObserver(
				LocationManager.IGnssSignListener.class.getName(), this);
	}

	@Override
	protected void onEndLayout() {
		LocationManager.getInstance().unregisterObserver(
				LocationManager.IGnssSignListener.class.getName(), this);
		NaviManager.getInstance().unregisterObserver(
				IQNaviListener.class.getName(), this);
		// Called after unregistering, so no callback can refill the fields once they are cleared.
		resetSpeed();
	}

	@Override
	public void onViewResume() {
		super.onViewResume();
		updatePanel();
	}

	private void resetSpeed() {
		weakGnssSign = true;
		currentSpeed = 0;
		roadMaxSpeed = 0;
		rangeLimitSugSpd = 0;
		rangeLimitRestDist = 0;
		rangeLimitMaxSpd = 0;
		rangeLimitDrivedSpd = 0;

		// The cached text is set to "", which never matches the "--" or number that updatePanel
		// builds, so the next updatePanel always writes to the views.
		mBackDrawable = 0;
		mCurrSpdTextColor = 0;
		mCurrSpdText = "";
		mCurrSuggText = "";
		mCurrDistText = "";
	}

	/**
	 * Values from the last updatePanel that reached the views; they let repeated callbacks with
	 * unchanged data skip all view writes.
	 */
	private int mBackDrawable = 0;
	private int mCurrSpdTextColor = 0;
	private String mCurrSpdText = "";
	private String mCurrSuggText = "";
	private String mCurrDistText = "";

	private void updatePanel() {
		int color = defaultColor;
		int back = R.drawable.navi_spd_blue;

		String spd = "";

		// A weak signal is ignored in simulated navigation, so a simulated route still shows its
		// speed.
		if (weakGnssSign && !NaviManager.getInstance().isSimulate()) {
			color = defaultColor;
			spd = "--";
			// Here only the background follows the section: it changes when the driven average
			// exceeds the section maximum. The speed text stays blue "--".
			if (rangeLimitRestDist > 0) {
				if (rangeLimitDrivedSpd > rangeLimitMaxSpd) {
					back = R.drawable.navi_rgspd_bred;
				}else{
					back = R.drawable.navi_rgspd_bblue;
				}
			}else{
				back = R.drawable.navi_spd_blue;
			}
		} else {
			spd = String.valueOf(currentSpeed);
			if (rangeLimitRestDist > 0) {
				// The text turns red only when the road limit is known (above 0) and the averaged
				// speed is over it. For example, limit 60 with speed 65 gives red, while limit 0
				// never does.
				if (roadMaxSpeed > 0 && currentSpeed > roadMaxSpeed) {
					color = redbg;
					if (rangeLimitDrivedSpd > rangeLimitMaxSpd) {
						back = R.drawable.navi_rgspd_rred;
					}else{
						back = R.drawable.navi_rgspd_rblue;
					}
				} else {
					color = defaultColor;
					if (rangeLimitDrivedSpd > rangeLimitMaxSpd) {
						back = R.drawable.navi_rgspd_bred;
					}else{
						back = R.drawable.navi_rgspd_bblue;
					}
				}
			}else{
				if (roadMaxSpeed > 0 && currentSpeed > roadMaxSpeed) {
					color = redbg;
					back = R.drawable.navi_spd_red;
				} else {
					color = defaultColor;
					back = R.drawable.navi_spd_blue;
				}
			}
		}

		try {
			if (rangeLimitRestDist > 0) {
				// Both section views are shown or hidden together, so checking one of them is
				// enough.
				if (tv_suggSpeed.getVisibility() != View.VISIBLE) {
					tv_restDist.setVisibility(View.VISIBLE);
					tv_suggSpeed.setVisibility(View.VISIBLE);
				}
			} else {
				if (rangeLimitRestDist <= 0
						&& tv_suggSpeed.getVisibility() != View.GONE) {
					tv_restDist.setVisibility(View.GONE);
					tv_suggSpeed.setVisibility(View.GONE);
				}
			}
			String suggSpeedSt = String.valueOf(rangeLimitSugSpd);

			String distSt;

			// Metres become kilometres. For example, 500 gives "0.50", 12345 gives "12.3", and
			// 1000000 or more gives ">1000". Values under 1 give "1".
			if (rangeLimitRestDist < 1) {
				distSt = "1";
			} else if (rangeLimitRestDist < 1000) {
				distSt = String.format("%.2f", rangeLimitRestDist / 1000d);
			} else if (rangeLimitRestDist < 1000000) {
				distSt = String.format("%.1f", rangeLimitRestDist / 1000d);
			} else {
				distSt = ">1000";
			}

			if (back == mBackDrawable && color == mCurrSpdTextColor
					&& mCurrSpdText.equals(spd)
					&& mCurrSuggText.equals(suggSpeedSt)
					&& mCurrDistText.equals(distSt)) {
				return;
			}

			// The speed text can be "" only after resetSpeed, and it shows as "0" in that case.
			tv_currSpeed.setText(TextUtils.isEmpty(spd) ? "0" : spd);
			tv_currSpeed.setTextColor(color);

			tv_suggSpeed.setText(suggSpeedSt);

			tv_suggSpeed.setTextColor(0xffffffff);
			tv_restDist.setText(distSt);
			tv_restDist.setTextColor(0xffffffff);
			ll_back.setBackgroundResource(back);

			mBackDrawable = back;
			mCurrSpdTextColor = color;
			mCurrSpdText = spd;
			mCurrSuggText = suggSpeedSt;
			mCurrDistText = distSt;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param speed
	 * @param limit
	 * @return 超限百分比
	 */
	@SuppressWarnings("unused")
	private int getExceedPercent(int speed, int limit) {
		return speed <= limit ? 0 : (int) Math.ceil((speed - limit) / limit
				* 100.0);
	}

	/**
	 * Every slot starts at -1, so the first fix is averaged on its own rather than with zeros.
	 */
	private void initSpeeds() {
		speeds = new float[AVG_SPEED_NUM];
		for (int i = 0; i < AVG_SPEED_NUM; i++) {
			speeds[i] = -1f;
		}
	}

	@Override
	public void onLightChanged(boolean isDark) {
		super.onLightChanged(isDark);
	}

	private void resetRangeLimit() {
		rangeLimitRestDist = rangeLimitMaxSpd = rangeLimitDrivedSpd = 0;
	}

	@Override
	public void onNaviLocationChanged(QHNaviLocation location) {
		if (location == null)
			return;
		float speed = location.getSpeed();

		// Example: the first fix of 30 gives [30,-1] and an average of 30. A second fix of 40
		// gives [30,40] and 35. A third fix of 50 overwrites slot 0, giving [50,40] and 45. The
		// int cast truncates any fraction.
		speeds[indexOfSpeeds] = speed;
		float sum = 0;
		int count = 0;
		for (float s : speeds) {
			if (s != -1f) {
				sum += s;
				count++;
			}
		}

		int aver = count == 0 ? 0 : (int) (sum / count);

		indexOfSpeeds = (indexOfSpeeds + 1) % AVG_SPEED_NUM;

		currentSpeed = aver;
		updatePanel();
	}

	@Override
	public void onGuideInfoChanged(QHGuideInfo guideInfo) {
		if (guideInfo == null)
			return;
		roadMaxSpeed = guideInfo.getMaxRoadVelocity();
		updatePanel();
	}

	@Override
	public void onYawed() {
		// Clears the section distance and limits, but leaves the suggested speed alone and does
		// not redraw. The panel changes at the next callback that calls updatePanel.
		resetRangeLimit();
	}

	@Override
	public void onArrivedDest(float distLeft) {
		resetRangeLimit();
	}

	@Override
	public void onRangeSpeedLimit(int restDist, int drivedSpd, int maxSpd,
			int suggestSpd, double lat, double lon) {
		rangeLimitSugSpd = suggestSpd;
		rangeLimitDrivedSpd = drivedSpd;
		rangeLimitRestDist = restDist;
		rangeLimitMaxSpd = maxSpd;
		updatePanel();
	}

	private boolean weakGnssSign = true;

	@Override
	public void onStateChanged(LocationManager.IGnssSignListener.GnssState state) {
		// Only Run and Restore count as a good signal; every other state shows "--".
		switch (state) {
		case Run:
		case Restore: {
			weakGnssSign = false;
			break;
		}
		default: {
			weakGnssSign = true;
			break;
		}
		}

		// When this setting is on, the signal is always treated as good, whatever state was
		// reported.
		if (SettingManager.getInstance().getBoolean("DEBUG_GPS_SIGN", false)) {
			weakGnssSign = false;
		}

		updatePanel();
	}

	@Override
	public void onAvoidJamAuto(int restDist) {

	}

	@Override
	public void onOptionalRouteYawed(String reasonRpid) {

	}
	
	@Override
	public void onSwitchOptionalRoute(String toRpid) {
		
	}

	@Override
	public void onWayPoint(int curWaypointIndex) {
		
	}

	@Override
	public boolean onPlayText(String text, int style, int category) {
		return false;
	}
	

}
