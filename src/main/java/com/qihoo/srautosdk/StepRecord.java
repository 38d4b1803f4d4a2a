package com.qihoo.srautosdk;

/**
 * A day's step count as saved in the step database.
 */
final class StepRecord {
    private String date;
    private long steps;

    String getDate() {
        return date;
    }

    void setDate(String date) {
        this.date = date;
    }

    long getSteps() {
        return steps;
    }

    void setSteps(long steps) {
        this.steps = steps;
    }
}
