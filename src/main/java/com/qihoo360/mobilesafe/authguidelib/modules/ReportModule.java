package com.qihoo360.mobilesafe.authguidelib.modules;

import android.os.Bundle;

import com.qihoo360.mobilesafe.authguidelib.AuthGuider;
import com.qihoo360.mobilesafe.authguidelib.dispatcher.EventDispatcher;
import com.qihoo360.mobilesafe.authguidelib.dispatcher.EventReceiver;
import com.qihoo360.mobilesafe.authguidelib.report.ReportClient;

/**
 * Counts the library's events for the report: request results per code (id 100 + code, granted
 * or not) and the ad-side requests with the ROM they ran on.
 */
public class ReportModule {

    public void init(EventDispatcher dispatcher) {
        dispatcher.register(new EventDispatcher.IEventCallback() {
            @Override
            public void onHandleMessage(int id, Bundle data) {
                int authCode = data.getInt("auth_code");
                if (id == EventReceiver.EVENT_AUTH_RESULT && authCode != 0) {
                    ReportClient.countReport("authguide", 100 + authCode,
                            data.getBoolean("auth_is_granted") ? 1 : 2);
                }
            }
        });
    }

    /** Reports the request (by its id) together with the ROM's hit code. */
    public static void structReportDataWithRomToAd(int reportId) {
        ReportClient.countReport("ad", reportId, AuthGuider.getAuthguideHitCode());
    }
}
