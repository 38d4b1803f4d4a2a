package com.norbelix.mobile.lbs.report.abtest;

/**
 * The A/B tests this device has joined, as a JSON array text ("" when none), at one moment.
 */
public final class ABTestSnapshot {
    public final String testList;

    ABTestSnapshot(String testList) {
        this.testList = testList == null ? "" : testList;
    }
}
