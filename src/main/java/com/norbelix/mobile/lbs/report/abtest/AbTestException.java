/*
 * Checked exception that only wraps an underlying cause as its cause.
 */
package com.norbelix.mobile.lbs.report.abtest;

/**
 * 包装底层异常
 */
final class AbTestException extends Exception {

    AbTestException(Throwable throwable) {
        super(throwable);
    }

}
