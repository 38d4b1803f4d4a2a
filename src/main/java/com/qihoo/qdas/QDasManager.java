package com.qihoo.qdas;

import android.content.Context;

import com.norbelix.mobile.lbs.report.QHStatAgent;
import com.norbelix.mobile.lbs.report.support.Logger2;

/**
 * The push library's error report, handed to the app's statistics (QHStatAgent) as an error of
 * the given level.
 */
public class QDasManager {

    public static void onError(Context context, Throwable error, String level) {
        QHStatAgent.onError(context, Logger2.getStackTraceString(error), level);
    }
}
