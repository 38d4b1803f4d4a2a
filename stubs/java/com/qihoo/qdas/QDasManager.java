package com.qihoo.qdas;

import android.content.Context;

import com.norbelix.mobile.lbs.report.QHStatAgent;
import com.norbelix.mobile.lbs.report.support.Logger2;

/**
 * Stand-in for the statistics manager the push library reports its errors to: each error goes to
 * the app's own statistics (QHStatAgent.onError) with the given level, stored and uploaded with
 * the other records.
 */
public class QDasManager {

    public static void onError(Context context, Throwable error, String level) {
        QHStatAgent.onError(context, Logger2.getStackTraceString(error), level);
    }
}
