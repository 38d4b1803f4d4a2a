package com.norbelix.mobile.lbs.report;

import android.content.Context;

/**
 * Where the A/B tests this device joined are read from. QHStatAgent.qhABTestAPI, when set, adds
 * the test of each event's name to the event.
 */
public interface ABTestApi {
    /** The joined tests as a JSON array text. */
    String getTestList(Context context);

    /** {"testId", "planId", "isTest"} of the test that covers the event, or null. */
    String getTestByEventName(Context context, String eventName) throws Exception;
}
