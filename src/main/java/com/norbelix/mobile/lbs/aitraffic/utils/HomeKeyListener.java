/*
 * Detects presses of the home and recent-apps buttons by listening for the system close-dialogs
 * broadcast and reading its reason extra. A caller builds it with a context, calls
 * registerListener to register the inner receiver with that context, and later calls
 * unregisterListener. The callback fires only while hasSwitched is false, which switchReceiver
 * sets. Because hasSwitched starts true, nothing is delivered until switchReceiver(false) is
 * called.
 */
package com.norbelix.mobile.lbs.aitraffic.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.norbelix.mobile.lbs.utils.IOUtils;

public class HomeKeyListener {

    private Context mContext;
    private OnHomeKeyStateListener mHomeKeyListener;
    private HomeKeyReceiver mHomeKeyReceiver = null;
    /**
     * Starts true, so the listener stays muted until switchReceiver(false) is called; the receiver
     * reads it each time a broadcast arrives.
     */
    private boolean hasSwitched = true;
    private boolean hasRegistered;

    public HomeKeyListener(Context c) {
        mContext = c;
        mHomeKeyReceiver = new HomeKeyReceiver();
    }

    public void switchReceiver(boolean isSwitch){
        hasSwitched = isSwitch;
    }

    /**
     * Each call registers the same receiver instance again and replaces the stored listener. With
     * a null context the listener is stored but nothing is registered, so no events arrive.
     */
    public void registerListener(OnHomeKeyStateListener l) {
        mHomeKeyListener = l;
        if (mContext != null) {
            IntentFilter mHomeKeyFilter = new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            mContext.registerReceiver(mHomeKeyReceiver, mHomeKeyFilter);
            hasRegistered = true;
        }
    }

    /**
     * hasRegistered is never reset here, so a second call reaches unregisterReceiver again. The
     * exception that raises is caught and printed instead of propagating.
     */
    public void unregisterListener() {
        try {
            if (mContext != null && hasRegistered) {
                mContext.unregisterReceiver(mHomeKeyReceiver);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface OnHomeKeyStateListener {
        void onHomeKeyState(Context context);
    }


    /**
     * Non-static so that it reads the outer listener and hasSwitched at the moment each broadcast
     * is handled, not when it was created.
     */
    public class HomeKeyReceiver extends BroadcastReceiver {
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
        private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            IOUtils.log(getClass().getName(), "onReceive: action: " + action);
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // android.intent.action.CLOSE_SYSTEM_DIALOGS
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                IOUtils.log(getClass().getName(), "reason: " + reason);

                // The home and recent-apps reasons trigger the same callback under the same
                // hasSwitched check, while the assist and lock reasons are only logged.
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    // home key pressed
                    IOUtils.log(getClass().getName(), "homekey   " + hasSwitched);
                    if (mHomeKeyListener != null && !hasSwitched) {
                        mHomeKeyListener.onHomeKeyState(context);
                    }
                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    // recent apps button was pressed
                    IOUtils.log(getClass().getName(), "long press home key or activity switch");
                    if (mHomeKeyListener != null && !hasSwitched) {
                        mHomeKeyListener.onHomeKeyState(context);
                    }
                } else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                    // assistant button was pressed
                    Log.d(getClass().getName(), SYSTEM_DIALOG_REASON_ASSIST);
                } else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
                    // lock button pressed
                    Log.d(getClass().getName(), SYSTEM_DIALOG_REASON_LOCK);
                }
            }
        }

    }
}
