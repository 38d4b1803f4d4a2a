package com.qihoo.socialize;

/**
 * Stand-in for the social login SDK's error: an error type (30000 for local errors), an error
 * code and a message.
 */
public class SocializeException extends Exception {
    private final int errorType;
    private final int errorCode;

    public SocializeException(int errorType, int errorCode, String message) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public int getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
