package com.norbelix.mobile.lbs.report.upload2;

import android.content.Context;

import com.norbelix.mobile.lbs.report.support.AppContext;

/**
 * Makes the store that records wait in until they are uploaded: one file store per process, in
 * the statistics' folder.
 */
final class ReportEngines {

    private static ReportSink sink;

    private ReportEngines() {
    }

    static synchronized void init(Context context) {
        if (sink == null) {
            sink = new FileReportSink(AppContext.getAppContext(context));
        }
    }

    static synchronized ReportSink getSink() {
        return sink;
    }
}
