/*
 * Outcome of one send: success flag and error message.
 */
package com.norbelix.mobile.lbs.report.upload;

/**
 * 结果保存类
 */
public final class SendResult {
    boolean success = false;
    String errorMessage="";//返回错误消息
}
