package com.qihoo360.accounts.api.auth.model;

/**
 * A captcha image and the server token (sc) that the typed answer is sent with.
 */
public class CaptchaData {
    public byte[] bytes;
    public String sc;
}
