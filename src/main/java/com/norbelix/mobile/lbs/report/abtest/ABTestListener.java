package com.norbelix.mobile.lbs.report.abtest;

/**
 * Told when the A/B tests this device joined have changed.
 */
public interface ABTestListener {
    void onTestsUpdated();
}
