package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.CaptchaData;

/**
 * Outcome of a captcha image request.
 */
public interface ICaptchaListener {
    void onCaptchaSuccess(CaptchaData data);

    void onCaptchaError(int errorCode);
}
