package com.norbelix.mobile.lbs.report.support;

import android.content.Context;

import com.norbelix.mobile.lbs.report.upload2.ReportFacade;

import org.json.JSONObject;

/**
 * The statistics' handler of uncaught exceptions: stores the crash as an exception record of the
 * current session (sent with the next upload), then hands the crash to the handler that was the
 * default before it.
 */
public final class CrashHandler2 implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler2 instance = new CrashHandler2();

    public Context context;
    public Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler2() {
    }

    public static CrashHandler2 getInstance() {
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            if (context != null) {
                JSONObject crash = PayloadBuilder.buildErrorPayload(Logger2.getStackTraceString(ex), "crash",
                        thread.getName(), System.currentTimeMillis(), AppContext.getVersionName());
                ReportFacade.reportException(context, SessionManager.getSessionId(context), crash);
            }
        } catch (Throwable t) {
            Logger2.error("CrashHandler2", "store crash", t);
        }
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
