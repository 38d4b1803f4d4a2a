/*
 * Ties SMS code entry to two helpers. One registers a DxInboxContentObserver on a content Uri so
 * the caller's listener can react to new messages. The other runs a countdown that disables a
 * TextView and writes the remaining seconds into it. Only one countdown exists at a time, held in
 * a static field, and starting another or calling clearCountDownTimer cancels the previous one.
 * Each getSmsContent call should be paired with unRegisterSmsContent on the same context.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import com.qihoo360.accounts.base.utils.CommonUtils;

public class SmsObserverUtil {
    /**
     * Shared by every view. cancel() does not run onFinish, so a view whose timer is replaced
     * stays disabled with its last countdown text.
     */
    private static CountDownTimer countDownTimer;
    public static final String TAG = "SmsObserverUtil";
    /**
     * Passed through CommonUtils.decodeKey before being parsed as the observed Uri.
     */
    public static final String SMS_URI = "dmRKe0FbcmpjLEZYSEEyeGNvbnRlbnQ6Ly9zbXMvdEU0Xm9LczlBWTNWeXEjaQ==";

    public static DxInboxContentObserver getSmsContent(Context context, DxInboxContentObserver.OnFillSmsCodeListener onFillSmsCodeListener) {
        try {
            DxInboxContentObserver cursorContentObserver = new DxInboxContentObserver(context, onFillSmsCodeListener);
            // The true flag also reports changes to descendant Uris. Any exception here yields
            // null, which unRegisterSmsContent accepts and ignores.
            context.getContentResolver().registerContentObserver(Uri.parse(CommonUtils.decodeKey(SMS_URI)), true, cursorContentObserver);
            return cursorContentObserver;

        } catch (Exception e) {
            Log.d(TAG, "get ContentResolver failed");
            return null;
        }
    }

    public static void unRegisterSmsContent(Context context, DxInboxContentObserver cursorContentObserver) {
        if (null != cursorContentObserver) {
            context.getContentResolver().unregisterContentObserver(cursorContentObserver);
        }
    }

    public static void startTimer(final TextView view, long time, final String textTime, final String buttonText) {
        view.setClickable(false);
        view.setEnabled(false);
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        // Ticks once per second for the given total in milliseconds.
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division truncates, so 59500 ms left shows 59. textTime needs one string
                // placeholder such as %s.
                view.setText(String.format(textTime, String.valueOf(l / 1000)));
            }

            @Override
            public void onFinish() {
                view.setClickable(true);
                view.setEnabled(true);
                view.setText(buttonText);
            }
        };
        countDownTimer.start();
    }

    public static void startCodeTimer(final TextView view, final String textTime, final String buttonText) {
        // The full two minutes, 120000 ms.
        startTimer(view, 2 * 60 * 1000, textTime, buttonText);
    }

    public static void startCodeTimer(final TextView view, long time, final String textTime, final String buttonText) {
        // time is a start timestamp in milliseconds. A start 30000 ms ago gives sw = 30000 and a
        // 90000 ms countdown. Past 120000 ms nothing starts and the view is left untouched.
        long sw = System.currentTimeMillis() - time;
        if (sw > 2 * 60 * 1000) {
            return;
        }
        startTimer(view, (2 * 60 * 1000 - sw), textTime, buttonText);
    }

    public static void clearCountDownTimer() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
