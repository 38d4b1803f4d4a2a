/*
 * Reacts to phone broadcasts by subscribing a call-state listener, and holds code for a
 * half-screen overlay showing a number at the top of the display. onReceive stores the context
 * and, for every action except a new outgoing call, registers the listener, which only logs the
 * call state. telRinging schedules popPhone two seconds later, once per firstNew cycle. popPhone
 * builds and adds the overlay, and popPhoneRemove takes it down. The window methods depend on the
 * mContext that onReceive stored.
 */
package com.norbelix.mobile.lbs.aitraffic.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.utils.IOUtils;

public class PhoneStateReceiver extends BroadcastReceiver {
    String Tag = "PhoneStateReceiver";
    Context mContext;
    Activity mActivity;
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;
    private LinearLayout mFloatLayout;
    private TextView txNumber;
    /**
     * Set by telRinging and cleared by popPhoneRemove, so only one delayed popup is scheduled
     * until the view is removed.
     */
    private boolean firstNew = false;

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // popPhone and getWindowHeight read this field, so they need onReceive to have run first.
        mContext = context;
        String action = intent.getAction();

        if (!action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            //监听来电
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Each such broadcast passes this same listener field to listen for call-state events.
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Only the state is logged; incomingNumber is not used.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://挂断
                    IOUtils.log(Tag, "TelephonyManager.CALL_STATE_IDLE");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://接听
                    IOUtils.log(Tag, "TelephonyManager.CALL_STATE_OFFHOOK");
                    break;
                case TelephonyManager.CALL_STATE_RINGING://电话进入振铃阶段
                    IOUtils.log(Tag, "TelephonyManager.CALL_STATE_RINGING");
                    break;
            }
        }
    };

    private void telRinging(final String number) {
        if (!firstNew) {
            firstNew = true;
            // new Handler() binds to the calling thread's looper, and the runnable runs 2000 ms
            // later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    popPhone(number);
                }
            }, 2000);
        }
    }

    private void popPhone(String number) {

        wmParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//如果小于19，用2002
            wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        //获取WindowManager
        mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        //设置flags

        wmParams.flags = wmParams.FLAG_NOT_FOCUSABLE;
        // Not focusable, so key input goes to the window behind; outside touches are reported; the
        // layout may extend past the screen edges.
        wmParams.flags = wmParams.flags | wmParams.FLAG_WATCH_OUTSIDE_TOUCH;
        wmParams.flags = wmParams.flags | wmParams.FLAG_LAYOUT_NO_LIMITS;

        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width and half the display height, for example 960 pixels on a 1920-pixel-tall
        // screen, anchored at the top.
        wmParams.height = getWindowHeight() / 2;

        wmParams.gravity = Gravity.TOP;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        //获取浮动窗口视图所在布局.
        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.phone_handle_dialog, null);

        txNumber = (TextView) mFloatLayout.findViewById(R.id.tv_phone_name);
        txNumber.setText(number);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0及以上
            // Without overlay permission on API 23 and up, the settings screen opens instead and
            // no view is added this time.
            if (!Settings.canDrawOverlays(mContext)) {//如果没弹框权限，需要申请权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                mContext.startActivity(intent);
            } else {//已授予弹框权限，可以弹框
                mWindowManager.addView(mFloatLayout, wmParams);
            }
        } else {
            mWindowManager.addView(mFloatLayout, wmParams);
        }
    }

    private void popPhoneRemove() {
        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
            firstNew = false;
        }
        // Cleared even when nothing was shown; firstNew is reset only when a layout existed.
        mFloatLayout = null;
    }

    private int getWindowHeight() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Pixel height of the default display, as reported through mContext's window manager.
        return outMetrics.heightPixels;
    }

}
