/*
 * Plain data holder with a key, two int counters and a float weight.
 */
package com.norbelix.mobile.lbs.report.abtest;

final class SampleRecord {

    @SuppressWarnings("unused")
    String key;
    @SuppressWarnings("unused")
    int count;
    @SuppressWarnings("unused")
    int total;
    @SuppressWarnings("unused")
    float weight;
}
