/*
 * Keeps a status-bar clock text current and colors it for the day or night theme. The text is set
 * once when layout begins and then refreshed on every system time-tick broadcast. The receiver for
 * that broadcast is registered with the host fragment's activity on attach and unregistered on
 * detach, so attach must happen while that activity is available.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.control.ViewController;

public class NaviTopTimeController extends ViewController<TextView> {

    String Tag = "NaviTopTimeController";
    private String mTime;
    private BroadcastReceiver mTimeReceiver;

    @Override
    protected void onBeginLayout() {

        if (mainView == null) {
            return;
        }

        mTime = DateFormatUtils.getCurrentTimeString(
                DateFormatUtils.DateFormatType.FORMAT_11);
        mainView.setText(mTime);
    }

    @Override
    protected void onAttachObj() {

        registerTimeReceiver();
    }

    @Override
    protected void onDetachObj() {
        unregisterTimeReceiver();
    }

    /**
     * A new receiver is created on each call. ACTION_TIME_TICK arrives once a minute, so the clock
     * only changes at minute boundaries.
     */
    private void registerTimeReceiver() {
        mTimeReceiver = new TimeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        mHostFragment.getActivity().registerReceiver(mTimeReceiver, filter);
    }

    private void unregisterTimeReceiver() {
        if (mTimeReceiver != null) {
            // Unregistering a receiver that the activity does not hold throws, and the exception
            // is only printed, so a detach without a matching attach does not crash.
            try {
                mHostFragment.getActivity().unregisterReceiver(mTimeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLightChanged(final boolean isDark) {
        super.onLightChanged(isDark);
        if (mainView == null) {
            return;
        }
        // The color change is posted to the view's queue. mainView is checked again inside the
        // runnable because it can be cleared before the runnable runs.
        mainView.post(new Runnable() {
            @Override
            public void run() {
                if (isDark) {
                    if (mainView != null) {
                        mainView.setTextColor(mainView.getResources().getColor(R.color.white));
                    }
                } else {
                    if (mainView != null) {
                        mainView.setTextColor(mainView.getResources().getColor(R.color.card_text_333));
                    }
                }
            }
        });
    }

    @Override
    protected void onEndLayout() {

    }

    private class TimeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            mTime = DateFormatUtils.getCurrentTimeString(
                    DateFormatUtils.DateFormatType.FORMAT_11);
            mainView.setText(mTime);
        }
    }

}
