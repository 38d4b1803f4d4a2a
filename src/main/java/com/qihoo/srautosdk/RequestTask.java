/*
 * Runs one SrAutoClient location request and passes the outcome to dispatchResult, which reports
 * to the callback and may retype a motion activity. An exception instead reports a null location
 * with code 0 and empty strings, the same shape as dispatchResult's failure report.
 */
package com.qihoo.srautosdk;

import com.qihoo.activityrecog.QDetectedResult;

import java.util.List;

/**
 * Web request task.
 */
final class RequestTask implements Runnable {
    private SrAutoClient client;
    private SrAutoClient.ResultCallback callback;
    private List activities;
    private QDetectedResult result; // the place the results belong to
    private String requestParam;

    RequestTask(SrAutoClient client, List activities, String requestParam,
                QDetectedResult place, SrAutoClient.ResultCallback cb) {
        this.client = client;
        this.activities = activities;
        this.requestParam = requestParam;
        this.result = place;
        this.callback = cb;
    }

    @Override
    public final void run() {
        try {
            final SrAutoClient.SrAutoResult r = this.client.requestLocation(this.activities, this.requestParam);
            SrAutoClient.dispatchResult(this.result, r, this.callback);
        } catch (Exception e) {
            if (this.callback != null) {
                this.callback.onResult(this.result, null, 0, "", "", "", "");
            }
            e.printStackTrace();
        }
    }
}
