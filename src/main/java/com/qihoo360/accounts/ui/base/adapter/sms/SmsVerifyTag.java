package com.qihoo360.accounts.ui.base.adapter.sms;

/**
 * Why an SMS code is being verified: a phone login, or completing the profile after a
 * third-party login.
 */
public enum SmsVerifyTag {
    LOGIN,
    COMPLETE_INFO
}
