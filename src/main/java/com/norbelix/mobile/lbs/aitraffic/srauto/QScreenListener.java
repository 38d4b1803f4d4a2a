/*
 * Turns screen-on, screen-off and user-present broadcasts into calls on one ScreenStateListener.
 * registerListener stores the listener and registers the receiver built in the constructor for
 * those three actions; unregisterListener removes it. getScreenState pushes the current state to
 * the same listener on demand, while the static isScreenOn answers the same question for any
 * Context. Both read per-display state on API 20 and later and fall back to
 * PowerManager.isScreenOn before that.
 */
package com.norbelix.mobile.lbs.aitraffic.srauto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;

public class QScreenListener {


    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private Context mContext;
    /**
     * Built once in the constructor, so register and unregister always act on the same instance.
     */
    private ScreenReceiver mScreenReceiver;
    private ScreenStateListener mQSRScreenListener;


    public QScreenListener(Context context) {
        mContext = context;
        mScreenReceiver = new ScreenReceiver();
    }

    public void registerListener(ScreenStateListener listener) {

        mQSRScreenListener = listener;

        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // With a null Context registration is skipped silently, though the listener is still
        // stored.
        if (mContext != null) {
            mContext.registerReceiver(mScreenReceiver, filter);
        }

    }

    public void unregisterListener() {
        if (mContext != null) {
            mContext.unregisterReceiver(mScreenReceiver);
        }

    }


    /**
     * Returns nothing; it reports the state by calling onScreenOn or onScreenOff on the stored
     * listener, and calls nothing when no listener is set.
     */
    public void getScreenState() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {

            DisplayManager dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
            // The screen counts as on as soon as any display is in a state other than STATE_OFF,
            // so one lit display is enough; onScreenOff is sent only when every display is off.
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {

                    if (mQSRScreenListener != null) {
                        mQSRScreenListener.onScreenOn();
                    }
                    return;
                }
            }

            if (mQSRScreenListener != null) {
                mQSRScreenListener.onScreenOff();
            }

        } else {

            // Before API 20 there is no per-display state, so PowerManager's single screen check
            // decides.
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (pm.isScreenOn()) {

                if (mQSRScreenListener != null) {
                    mQSRScreenListener.onScreenOn();
                }

            } else {
                if (mQSRScreenListener != null) {
                    mQSRScreenListener.onScreenOff();
                }
            }
        }

    }


    private class ScreenReceiver extends BroadcastReceiver {

        public ScreenReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // With no listener stored the broadcast is ignored; the three action checks are
            // mutually exclusive.
            if (mQSRScreenListener != null) {
                if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    mQSRScreenListener.onUserPresent();
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    mQSRScreenListener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    mQSRScreenListener.onScreenOff();
                }
            }
        }
    }

    /**
     * Same decision as getScreenState but returned as a boolean; an empty display list gives
     * false.
     */
    public static boolean isScreenOn(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {

            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    return true;
                }
            }

            return false;

        } else {

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm.isScreenOn();
        }

    }

}
