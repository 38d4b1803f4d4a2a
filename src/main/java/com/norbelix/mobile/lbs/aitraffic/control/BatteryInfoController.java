/*
 * Keeps a status-bar battery indicator (a BatteryView gauge, a percent label and a charging icon)
 * in step with system battery broadcasts and the light/dark theme. onBeginLayout looks up the
 * views and the activity, onAttachObj registers a receiver for ACTION_BATTERY_CHANGED on the
 * application context, and onDetachObj removes it. Each broadcast stores the percent and charging
 * flag in fields that updateBattery reads. onLightChanged redraws from the stored flag after a
 * theme switch. Layout must run before attach, since registration goes through mActivity.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.view.BatteryView;
import com.norbelix.mobile.lbs.control.ViewController;

/**
 * 电量信息栏Controller
 */

public class BatteryInfoController extends ViewController {
    /**
     * Set in onBeginLayout and null before it; registerBatteryReceiver dereferences it.
     */
    Activity mActivity;
    private BatteryView mBatteryView;
    private TextView tv_battery_per;
    private ImageView iv_battery_charging;
    private BroadcastReceiver mBatteryInfoReceiver;

    /**
     * Last broadcast's level scaled to a percent; 0 until the first broadcast arrives.
     */
    private float mBatterPercent; //电量信息
    /**
     * Last known charging state, reused by onLightChanged to repaint without a new broadcast.
     */
    boolean isCharging = false; //充电状态

    @Override
    protected void onBeginLayout() {
        // Without the root view nothing is looked up, so the views and mActivity stay null and
        // updateBattery skips the work guarded by its null checks.
        if (mainView == null) {
            return;
        }
        mActivity = mHostFragment.getActivity();
        mBatteryView = (BatteryView) mainView.findViewById(R.id.battery);
        tv_battery_per = (TextView) mainView.findViewById(R.id.tv_battery_per);
        iv_battery_charging = (ImageView) mainView.findViewById(R.id.iv_battery_charging);
    }

    @Override
    protected void onAttachObj() {
        registerBatteryReceiver();
    }

    @Override
    protected void onDetachObj() {
        unregisterBatteryReceiver();
    }

    /**
     * 更新电量文字，电量，颜色和充电状态
     *
     * @param batteryCharing 充电状态
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void updateBattery(boolean batteryCharing) {
        if (tv_battery_per != null) {
            // The float is truncated, not rounded, so 87.9 shows as 87%.
            tv_battery_per.setText((int) mBatterPercent + "%"); //更新电量信息文字
        }
        // 更新BatteryView
        if (mBatteryView != null && mActivity != null) {
            mBatteryView.setBatteryPercent(mBatterPercent);
            // Charging uses a green fill in both themes; only the border, text color and icon vary
            // by theme.
            if (batteryCharing) {
                mBatteryView.setBatteryColor(mActivity.getResources().getColor(R.color.map_color_green));//绿色
                if (mThemeDark) {
                    mBatteryView.setBatteryBoaderColor(mActivity.getResources().getColor(R.color.grey_text));//灰色
                    tv_battery_per.setTextColor(mainView.getResources().getColor(R.color.white));
                    iv_battery_charging.setBackground(mainView.getResources().getDrawable(R.drawable.status_bar_battery_charging_night));
                } else {
                    mBatteryView.setBatteryBoaderColor(mActivity.getResources().getColor(R.color.card_text_333));//黑色
                    tv_battery_per.setTextColor(mainView.getResources().getColor(R.color.card_text_333));
                    iv_battery_charging.setBackground(mainView.getResources().getDrawable(R.drawable.status_bar_battery_charging_day));
                }
                if (mBatteryView != null && mActivity != null) {
                    mBatteryView.postInvalidate();//绘制
                }
                iv_battery_charging.setVisibility(View.VISIBLE); //充电图标
            } else {
                // Not charging: the icon is hidden and fill and border share one color, grey in
                // the dark theme and the dark text color in the light theme.
                iv_battery_charging.setVisibility(View.GONE);
                if (mThemeDark) {
                    mBatteryView.setBatteryColor(mActivity.getResources().getColor(R.color.grey_text));//灰色
                    mBatteryView.setBatteryBoaderColor(mActivity.getResources().getColor(R.color.grey_text));//灰色
                    tv_battery_per.setTextColor(mainView.getResources().getColor(R.color.white));
                } else {
                    mBatteryView.setBatteryColor(mActivity.getResources().getColor(R.color.card_text_333));//黑色
                    mBatteryView.setBatteryBoaderColor(mActivity.getResources().getColor(R.color.card_text_333));//黑色
                    tv_battery_per.setTextColor(mainView.getResources().getColor(R.color.card_text_333));
                }
            }
            if (mBatteryView != null && mActivity != null) {
                // postInvalidate schedules a redraw and may be called off the UI thread, so the
                // gauge repaints with the new percent and colors.
                mBatteryView.postInvalidate();//绘制
            }
        }
    }

    private void registerBatteryReceiver() {
        // A new receiver is made on each attach and kept so onDetachObj can remove it.
        // ACTION_BATTERY_CHANGED is sticky, so the current state arrives right after registration.
        mBatteryInfoReceiver = new BatteryInfoReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registered on the application context, so it must be unregistered through that same
        // context.
        mActivity.getApplicationContext().registerReceiver(mBatteryInfoReceiver, filter);
    }

    private void unregisterBatteryReceiver() {
        if (mBatteryInfoReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
                // registered, such as on a second detach; that exception is printed and ignored.
                mActivity.getApplicationContext().unregisterReceiver(mBatteryInfoReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reapplies colors for the new theme from the stored charging state, without waiting for a
     * broadcast.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onLightChanged(boolean theme) {
        super.onLightChanged(theme);
        updateBattery(isCharging);
    }

    @Override
    protected void onEndLayout() {

    }

    /**
     * Each battery broadcast updates the stored percent and charging flag before redrawing.
     */
    private class BatteryInfoReceiver extends BroadcastReceiver {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getExtras().getInt("level", 0);
            int scale = intent.getExtras().getInt("scale", 100);
            // Level defaults to 0 and scale to 100 when missing. The product is cast to float
            // before dividing, so level 45 with scale 50 gives 4500 / 50 = 90.0.
            mBatterPercent = (float) (level * 100) / scale;
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1); //获取充电状态
            // Status FULL also counts as charging, so a full battery keeps the green fill and
            // charging icon.
            isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING //判断是否在充电
                    || status == BatteryManager.BATTERY_STATUS_FULL);
            updateBattery(isCharging);
        }
    }
}
