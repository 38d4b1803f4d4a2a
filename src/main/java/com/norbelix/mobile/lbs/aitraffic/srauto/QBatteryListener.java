package com.norbelix.mobile.lbs.aitraffic.srauto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * 电池电量广播接收
 */
public class QBatteryListener {

    private Context mContext;
    private BatteryReceiver mBatteryReceiver;
    private BatteryStateListener mQSRBatteryListener;

    /**
     * The receiver is created once, so registering and unregistering always act on the same
     * instance.
     */
    public QBatteryListener(Context context) {
        mContext = context;
        mBatteryReceiver = new BatteryReceiver();
    }

    /**
     * 设置监听器回调
     *
     * @param listener 监听器回调{@link BatteryStateListener}
     */
    public void registerListener(BatteryStateListener listener) {
        // Replaces any earlier callback before registering the receiver.
        mQSRBatteryListener = listener;
        registerListener();
    }

    /**
     * 取消注册
     */
    public void unregisterListener() {
        if (null != mContext) {
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered, so call this only after registerListener.
            mContext.unregisterReceiver(mBatteryReceiver);
        }
    }

    /**
     * 注册监听者
     */
    private void registerListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        if (null != mContext) {
            // ACTION_BATTERY_CHANGED is sticky, so the current state arrives right after
            // registering.
            mContext.registerReceiver(mBatteryReceiver, filter);
        }
    }

    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Fraction from 0 to 1: level 45 with scale 100 gives 0.45. The float cast keeps
            // integer division from truncating to 0. A missing level reads as 0 and a missing
            // scale as 100.
            float percentage = (float) intent.getExtras().getInt("level", 0) / intent.getExtras().getInt(BatteryManager.EXTRA_SCALE, 100);
            if (null != mQSRBatteryListener) {
                boolean charging = false;
                final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full battery counts as charging too.
                charging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);

                mQSRBatteryListener.onUpdateBattery(charging, percentage);
            }
        }
    }


    /**
     * 电池状态回调接口
     *
     */
    public interface BatteryStateListener {

        /**
         * 更新电池状态
         *
         * @param charging   是否正在充电
         * @param percentage 当前电量百分比：0 - 1
         */
        void onUpdateBattery(boolean charging, float percentage);
    }
}
