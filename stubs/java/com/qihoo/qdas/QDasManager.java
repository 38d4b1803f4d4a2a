package com.qihoo.qdas;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the statistics SDK's error report: the error is written to the log under its tag
 * instead of being uploaded.
 */
public class QDasManager {

    public static void onError(Context context, Throwable error, String tag) {
        Log.w("QDasManager", tag, error);
    }
}
