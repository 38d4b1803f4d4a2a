package com.qihoo360.mobilesafe.authguidelib.report;

import android.content.SharedPreferences;

import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;

/**
 * The library's count report: the last value of each (combo, id) is kept until the host uploads
 * its statistics.
 */
public class ReportClient {

    public static void countReport(String combo, int id, int value) {
        LogUtils.logDebug(SdkEnv.TAG, "report " + combo + "." + id + "=" + value);
        SharedPreferences prefs = SdkEnv.prefProxy.getSharedPreferences(SdkEnv.context, "authguide_report");
        prefs.edit().putInt(combo + "_" + id, value).apply();
    }
}
