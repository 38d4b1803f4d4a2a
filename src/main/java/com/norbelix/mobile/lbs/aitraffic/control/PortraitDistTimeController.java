/*
 * Formats remaining time and distance for the portrait bottom bar and recolors its views when the
 * light theme changes. displayTimeAndDistance records the raw values through the superclass
 * setters and clears the calculating flag. It then writes a spanned string in which each digit
 * gets its own text style and the whole text gets a theme color.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.widget.LinearLayout;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortraitDistTimeController extends DistTimeController {
	@Override
	public void displayTimeAndDistance(final int time, final int distance) {

		// Negative values are ignored, leaving both the display and the stored old values
		// untouched.
		if(time < 0 || distance < 0) {
			return;
		}

		if(mainView==null) return;

		// The work is posted to mainView so it runs on the UI thread; the parameters are final so
		// the Runnable can capture them.
		mainView.post(new Runnable() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void run() {
				setOldTime(time);
				setOldDistance(distance);
				setCalculating(false);
				String dist = MapUtil.getDistInstr3(distance);
				String t = MapUtil.getTimeInstr(time);
				LogUtils.d("displayTimeAndDist "+ time +", distance "+ distance);
				try {
					// The bottom_bar_middle resource takes distance first and time second as
					// format arguments.
					String str = mainView.getContext().getResources().getString(R.string.bottom_bar_middle, dist, t);
					// Opaque white in the dark theme, otherwise opaque 0x333333 grey; applied last
					// over the whole string.
					ForegroundColorSpan what = new ForegroundColorSpan(mThemeDark?0xffffffff:0xff333333);

					SpannableString localSpannableString = new SpannableString(str);
					Matcher localMatcher = sPattern.matcher(localSpannableString);

					// Digits get their own text size
					while(localMatcher.find()) {
						// sPattern matches one character, so each digit gets a separate span: for
						// "12 km" spans cover 0–1 and 1–2.
						int s = localMatcher.start();
						int e = localMatcher.end();
						localSpannableString.setSpan(new TextAppearanceSpan(mainView.getContext(),  R.style.style_size), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					localSpannableString.setSpan(what, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					autoResizeTextView.setText(localSpannableString);
					// The arrival view is optional in the layout; when present it shows the
					// arrival time computed from time.
					if (tv_arrival_time != null) {
						tv_arrival_time.setText(MapUtil.getCarNaviArrivalTime(time));
					}
				} catch (Exception ignored) {
					ignored.printStackTrace();
				}
			}
		});
	}

	/**
	 * One digit per match; compiled once and shared by all instances.
	 */
	private static Pattern sPattern = Pattern.compile("[0-9]");
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	public void onLightChanged(boolean isLightOff) {
		super.onLightChanged(isLightOff);
		if(mThemeDark) {
			if(tv_bottom_bar_left!=null)
			tv_bottom_bar_left.setTextColor(mainView.getContext().getResources().getColor(R.color.white));
			if(tv_arrival_time!=null)
			tv_arrival_time.setTextColor(mainView.getContext().getResources().getColor(R.color.white));
			if(tv_bottom_bar_right!=null)
			tv_bottom_bar_right.setTextColor(mainView.getContext().getResources().getColor(R.color.white));
			if(tv_seeallway!=null)
			tv_seeallway.setTextColor(mainView.getContext().getResources().getColor(R.color.white));
			if(bottombar!=null)
			bottombar.setBackground(mainView.getContext().getResources().getDrawable(R.drawable.ic_bottom_bar_night_bg));
			if(navi_close!=null)
			navi_close.setTextColor(mainView.getContext().getResources().getColor(R.color.google_red));
			if(btn_close_dialog!=null)
			btn_close_dialog.setTextColor(mainView.getContext().getResources().getColor(R.color.white));
		} else {
			if(tv_bottom_bar_left!=null)
			tv_bottom_bar_left.setTextColor(mainView.getContext().getResources().getColor(R.color.card_text_333));
			if(tv_arrival_time!=null)
			tv_arrival_time.setTextColor(mainView.getContext().getResources().getColor(R.color.card_text_333));
			if(tv_bottom_bar_right!=null) {
				tv_bottom_bar_right.setTextColor(mainView.getContext().getResources().getColor(R.color.card_text_333));
				// Only in the light theme does lite navigation override the right text with the
				// map color; in the dark theme that text stays white.
				if(NaviManager.getInstance().getNaviState()== NaviState.state_LiteNavi){
					tv_bottom_bar_right.setTextColor(mainView.getContext().getResources().getColor(R.color.default_map_color));
				}
			}
			if(tv_seeallway!=null)
			tv_seeallway.setTextColor(mainView.getContext().getResources().getColor(R.color.card_text_333));
			if(bottombar!=null)
			bottombar.setBackground(mainView.getContext().getResources().getDrawable(R.drawable.ic_bottom_bar_bg));
			// The close text is red in both themes.
			if(navi_close!=null)
			navi_close.setTextColor(mainView.getContext().getResources().getColor(R.color.google_red));
			if(btn_close_dialog!=null)
			btn_close_dialog.setTextColor(mainView.getContext().getResources().getColor(R.color.card_text_333));
		}
	}
}
