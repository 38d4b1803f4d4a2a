/*
 * Relays app-internal broadcasts about the user's motion activity and place to a single
 * OnCallback. A caller builds it with a Context, sets the callback, then calls registerReceiver,
 * which attaches one inner receiver to both actions; unregisterReceiver detaches it. The receiver
 * unpacks the parcelable extra for whichever action arrived and passes it to the callback stored
 * at that moment, so the callback can be swapped while registered.
 */
package com.norbelix.mobile.lbs.aitraffic.srauto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

public class QMotionMessage {

    /**
     * Flag passed to the three-argument registerReceiver on API 33 and later so the receiver is
     * registered as not exported.
     */
    private static final int RECEIVER_NOT_EXPORTED = 0x4;

    private Context mContext;
    private OnCallback mCallback;
    /**
     * Null means not registered; both registerReceiver and unregisterReceiver test it, so
     * repeating either call does nothing.
     */
    private ActivityStatusReceiver mActivityStatusReceiver = null;


    public QMotionMessage(Context context) {
        mContext = context;
    }

    public void setCallback(OnCallback callback) {
        mCallback = callback;
    }

    /**
     * The same receiver instance is registered for both actions, and a repeat call finds the field
     * set, so it is never attached twice.
     */
    public void registerReceiver() {
        if (mActivityStatusReceiver == null) {
            mActivityStatusReceiver = new ActivityStatusReceiver();
            IntentFilter filter = new IntentFilter("com.norbelix.mobile.lbs.aitraffic.ACTIVITY_STATE_UPDATE");
            IntentFilter filter1 = new IntentFilter("com.norbelix.mobile.lbs.aitraffic.USER_PLACE_UPDATE");
            registerAppReceiver(filter);
            registerAppReceiver(filter1);
        }
    }

    private void registerAppReceiver(IntentFilter filter) {
        // Android 13 (TIRAMISU) and later get the flag argument; older releases use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mActivityStatusReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mActivityStatusReceiver, filter);
        }
    }

    public void unregisterReceiver() {
        if (mActivityStatusReceiver != null) {
            mContext.unregisterReceiver(mActivityStatusReceiver);
            // Cleared so a later registerReceiver creates and registers a fresh receiver.
            mActivityStatusReceiver = null;
        }
    }


    private class ActivityStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception, such as a null action or an extra of an unexpected type, is printed
            // and swallowed so delivery does not crash.
            try {
                String action = intent.getAction();
                if (action.equals("com.norbelix.mobile.lbs.aitraffic.ACTIVITY_STATE_UPDATE")) {
                    // If the extra is absent the callback receives null.
                    QMotionActivity qMotionActivity = intent.getParcelableExtra("com.norbelix.mobile.lbs.aitraffic.activity_state");
                    if (mCallback != null) {
                        mCallback.onReceiveActivity(qMotionActivity);
                    }

                } else if (action.equals("com.norbelix.mobile.lbs.aitraffic.USER_PLACE_UPDATE")) {
                    QUserPlace uplace = intent.getParcelableExtra("com.norbelix.mobile.lbs.aitraffic.user_place");
                    if (mCallback != null) {
                        mCallback.onReceivePlace(uplace);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    public interface OnCallback {
        void onReceiveActivity(QMotionActivity state);

        void onReceivePlace(QUserPlace place);
    }
}
