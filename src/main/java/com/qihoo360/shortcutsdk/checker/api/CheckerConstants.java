/*
 * Message code and arg2 result flags that CheckerImpl sends to the check callback.
 */
package com.qihoo360.shortcutsdk.checker.api;

public class CheckerConstants {

    public static final int MSG_CHECK_RESULT = 0x01;

    public static final int FLAG_CHECK_RESULT_EXISTED = 0x01;
    public static final int FLAG_CHECK_RESULT_NOT_EXISTED = 0x02;
    public static final int FLAG_CHECK_RESULT_UNKNOWN= 0x03;
}
