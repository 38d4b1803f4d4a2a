package com.qihoo360.mobilesafe.authguidelib.modules;

import android.os.Bundle;

import com.qihoo360.mobilesafe.authguidelib.dispatcher.EventDispatcher;
import com.qihoo360.mobilesafe.authguidelib.dispatcher.EventReceiver;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePref;

/**
 * Times each code's status from its last change: a request result restarts the code's timing,
 * as setAuthStatus does.
 */
public class TimingModule {

    public void init(EventDispatcher dispatcher) {
        dispatcher.register(new EventDispatcher.IEventCallback() {
            @Override
            public void onHandleMessage(int id, Bundle data) {
                if (id == EventReceiver.EVENT_AUTH_RESULT && data.getInt("auth_code") != 0) {
                    resetAuthCodeTimeoutTiming(data.getInt("auth_code"));
                }
            }
        });
    }

    public static void resetAuthCodeTimeoutTiming(int authCode) {
        AuthGuidePref.setAuthTimingStart(authCode, System.currentTimeMillis());
    }
}
