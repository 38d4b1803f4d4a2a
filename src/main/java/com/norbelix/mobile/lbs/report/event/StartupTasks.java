package com.norbelix.mobile.lbs.report.event;

import android.content.Context;

import com.norbelix.mobile.lbs.report.support.Logger2;
import com.norbelix.mobile.lbs.report.upload2.ReportFacade;

/**
 * What runs once the statistics have started: the records left from earlier runs are sent.
 */
public final class StartupTasks {

    private StartupTasks() {
    }

    public static void run(Context context) {
        if (Logger2.canUpload(context) && ReportFacade.isEnabled(context)) {
            Logger2.sendData(context, false);
        }
    }
}
