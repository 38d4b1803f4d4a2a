/*
 * Shows and toggles one on/off switch for electric-eye prompts, stored in SettingManager under
 * key_electric_eye and on by default. Layout reads the stored value to pick the icon. A click
 * flips the value, passes it to NaviManager, redraws the icon for the current theme and logs a
 * statistics event. Theme changes repaint the text colour, icon and background on the view's
 * thread.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.control.ViewController;

public class ElectricController extends ViewController<LinearLayout>
        implements View.OnClickListener {
    ImageView iv_electricEye;
    TextView tv_electricEye;

    @Override
    protected void onBeginLayout() {
        // Layout always uses the day icon; onLightChanged applies the night variants.
        if (mainView == null)
            return;
        iv_electricEye = (ImageView) mainView.findViewById(R.id.iv_electricEye);
        tv_electricEye = (TextView) mainView.findViewById(R.id.tv_electricEye);
        boolean bOpen = SettingManager.getInstance().getBoolean("key_electric_eye", true);
        iv_electricEye.setImageResource(bOpen ? R.drawable.ic_elec_eye : R.drawable.ic_elec_eye_close);
        mainView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is set on mainView, so this branch runs only when mainView's id is
        // ll_electricEye.
        if (v.getId() == R.id.ll_electricEye) {
            // The new value is the negation of the stored one: stored true, or no stored value,
            // gives false. It is saved before NaviManager is told, so the setting and navigation
            // agree.
            boolean bOpen = !SettingManager.getInstance().getBoolean("key_electric_eye", true);
            SettingManager.getInstance().putBoolean("key_electric_eye", bOpen);
            // One setting drives both the electric-eye prompts and the traffic prompts.
            NaviManager.getInstance().setEEyePromptEnable(bOpen);
            NaviManager.getInstance().setTrafficPromptEnable(bOpen);
            if (mThemeDark) {
                iv_electricEye.setImageResource(bOpen ? R.drawable.ic_elec_eye_night : R.drawable.ic_elec_eye_close_night);
            } else {
                iv_electricEye.setImageResource(bOpen ? R.drawable.ic_elec_eye : R.drawable.ic_elec_eye_close);
            }
            // A reporting failure is only printed, and by then the toggle is already saved and
            // applied. The last event argument is the string "true" or "false".
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(), "eeye_option", "check", "" + bOpen);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onEndLayout() {

    }

    @Override
    public void onLightChanged(boolean bNight) {
        super.onLightChanged(bNight);
        if (mainView == null) {
            return;
        }

        // The work is posted to the view's queue, so it runs on the UI thread after the current
        // event. mainView is checked again inside because it may be null by the time the runnable
        // runs.
        mainView.post(new Runnable() {
            @Override
            public void run() {
                if (mainView == null) {
                    return;
                }
                // The on/off state is re-read from settings rather than cached, so it matches the
                // latest click.
                boolean bOpen = SettingManager.getInstance().getBoolean("key_electric_eye", true);

                if (mThemeDark) {
                    tv_electricEye.setTextColor(mainView.getResources().getColor(R.color.
                            electric_color_night));
                    iv_electricEye.setImageResource(bOpen ? R.drawable.ic_elec_eye_night :
                            R.drawable.ic_elec_eye_close_night);
                    mainView.setBackgroundDrawable(mainView.getResources().getDrawable(R.drawable.control_bg_night));
                } else {
                    tv_electricEye.setTextColor(mainView.getResources().getColor(R.color.
                            electric_color));
                    iv_electricEye.setImageResource(bOpen ? R.drawable.ic_elec_eye :
                            R.drawable.ic_elec_eye_close);
                    mainView.setBackgroundDrawable(mainView.getResources().getDrawable(R.drawable.traffic_control_bg));
                }
            }
        });
    }
}
