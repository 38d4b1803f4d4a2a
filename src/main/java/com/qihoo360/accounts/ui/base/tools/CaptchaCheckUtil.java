package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

/**
 * Checks typed codes before they are sent; an empty one is refused with a toast.
 */
public class CaptchaCheckUtil {

    public static boolean isCaptchaValid(Context context, String captcha) {
        return check(context, captcha, R.string.qihoo_accounts_image_captcha_null);
    }

    public static boolean isSmsCodeValidate(Context context, String smsCode) {
        return check(context, smsCode, R.string.qihoo_accounts_sms_code_null);
    }

    public static boolean isEmailCodeValidate(Context context, String code) {
        return check(context, code, R.string.qihoo_accounts_email_code_null);
    }

    private static boolean check(Context context, String code, int emptyMessage) {
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(code.trim())) {
            return true;
        }
        ToastManager.getInstance().showToast(context, ResourceReadUtils.getString(context, emptyMessage));
        return false;
    }
}
