/*
 * Runs a screen that shows a picture captcha before an SMS code is sent to a phone number passed
 * in through the bundle from generateArgs. onCreate unpacks the origin tag, the country, the
 * mobile number and the optional third-party login fields, then requests a captcha at once; the
 * captcha listener decodes the image and shows it. When the user asks to send, sendSms checks the
 * number and the typed captcha and calls SendSmsCode. Its listener then either opens the SMS
 * verify view with the returned token, or shows a message and fetches a new captcha. The
 * sendingSms and captchaRequesting flags allow one request of each kind at a time.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.adapter.sms.SmsVerifyTag;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.ICaptchaVerifyView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

public class CaptchaVerifyPresenter extends AbsBasePresenter<ICaptchaVerifyView> {

    private Bundle savedArgs;

    private Country country;
    private SendSmsCode smsCodeSender;
    private boolean sendingSms = false;
    /**
     * Verify token from a successful send; while it is set, sendSms sends it in place of the
     * captcha pair.
     */
    private String smsToken = null;

    /**
     * Default of exactly eleven digits after optional whitespace; onCreate replaces it with the
     * country's pattern.
     */
    private String phonePattern = "\\s*[0-9]{11}";

    /**
     * Set once an image has been received and shown; while it is non-null, sendSms reads and
     * checks the typed captcha.
     */
    private CaptchaData captchaData = null;
    private boolean captchaRequesting = false;
    private AccountCustomDialog loadingDialog;

    /**
     * Replaced from the arguments in onCreate; the success handler branches on it to choose which
     * bundle goes to the SMS verify view.
     */
    private SmsVerifyTag fromTag = SmsVerifyTag.LOGIN;
    private String mobile = "";
    private String countryCode = "";

    private String platformName = "";
    private String accessToken = "";
    private String openId = "";

    /**
     * Builds the bundle that onCreate reads back; the keys must stay in step with the ones read
     * there.
     */
    public static Bundle generateArgs(SmsVerifyTag fromTag, Country country, String mobile) {
        Bundle args = new Bundle();
        args.putSerializable("key.from_tag", fromTag);
        args.putParcelable("key.sms.country", country);
        args.putString("key.sms.mobile", mobile);
        return args;
    }

    /**
     * Also carries platform name, access token and open id, which are forwarded only when the tag
     * is COMPLETE_INFO.
     */
    public static Bundle generateArgs(SmsVerifyTag fromTag, Country country, String mobile, String platformName, String accessToken, String openId) {
        Bundle args = new Bundle();
        args.putSerializable("key.from_tag", fromTag);
        args.putParcelable("key.sms.country", country);
        args.putString("key.sms.mobile", mobile);
        args.putString("key.complete.user_info.platform_name", platformName);
        args.putString("key.complete.user_info.access_token", accessToken);
        args.putString("key.complete.user_info.open_id", openId);
        return args;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        savedArgs = args;
        // Any exception while reading the arguments is printed and swallowed, so the fields keep
        // their defaults and requestCaptcha below still runs.
        try {
            fromTag = (SmsVerifyTag) savedArgs.getSerializable("key.from_tag");
            mobile = savedArgs.getString("key.sms.mobile", "");
            platformName = savedArgs.getString("key.complete.user_info.platform_name");
            accessToken = savedArgs.getString("key.complete.user_info.access_token");
            openId = savedArgs.getString("key.complete.user_info.open_id");
            country = savedArgs.getParcelable("key.sms.country");
            // A missing country falls back to the default country, so the code and the pattern
            // come from a Country object.
            if (country == null) {
                country = CountrySelectUtil.getDefaultCountry(mActivity);
            }
            countryCode = country.getCountryCode();
            phonePattern = country.getPattern();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Requested at creation so the image starts loading as soon as the screen exists.
        requestCaptcha();
    }

    @Override
    public void onResume() {
        super.onResume();
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                sendSms();
            }
        });
    }

    /**
     * 请求图形校验码
     */
    private final void requestCaptcha() {
        // Returns without a request when no activity is attached or while an earlier request is
        // unanswered; the listener clears captchaRequesting on success and on error.
        if (mActivity == null) {
            return;
        }
        if (captchaRequesting) {
            return;
        }
        captchaRequesting = true;
        new Captcha(mActivity, ClientAuthKey.getInstance(), captchaListener).getCaptcha();
    }

    private final void showCaptcha(CaptchaData data) {
        // captchaData is stored before decoding and cleared again if decoding or display fails,
        // so sendSms only requires a captcha that was shown.
        captchaData = data;
        byte[] bytes = data.bytes;
        try {
            // Decodes at full size (sample size 1) in ARGB_8888. Undecodable bytes give a null
            // bitmap, which throws at setDensity and lands in the catch.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            // The callback handed to the view asks for a fresh captcha through the same guarded
            // path.
            mView.showCaptcha(bitmap, new UserActionCallback() {
                @Override
                public void call() {
                    requestCaptcha();
                }
            });
        } catch (Throwable e) {
            captchaData = null;
        }
    }

    private final void showCaptchaError(int errorCode) {
        // The fixed type 10002 and the server error code are turned into a message by
        // ErrorMessageManager.
        ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, 10002, errorCode, ""));
    }

    private void sendSms() {
        // The keyboard is hidden before the guards, so it also closes when sending is refused.
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }
        if (sendingSms) {
            return;
        }
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, mobile, phonePattern)) {
            return;
        }
        // The typed captcha is read only while an image is shown, and the token sc goes with it
        // only if the typed text is non-empty; with an image shown and an empty field, both stay
        // "" and isCaptchaValid decides below whether to stop.
        String captcha = "";
        if (captchaData != null) {
            captcha = mView.getCaptcha();
        }
        String captchaToken = "";
        if (captchaData != null && !TextUtils.isEmpty(captcha)) {
            captchaToken = captchaData.sc;
        }

        if (captchaData != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }
        // Set before the request. Each listener callback and the dialog timeout clear it again, so
        // a stuck request does not block retries forever.
        sendingSms = true;
        loadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5, dialogTimeoutListener);
        // Built once and reused on later sends, so the condition and the scene stay "0".
        if (smsCodeSender == null) {
            smsCodeSender = new SendSmsCode.Builder(mActivity).clientAuthKey(ClientAuthKey.getInstance())
                    .condition("0")
                    .smsScene("0")
                    .listener(smsCodeListener)
                    .build();
        }
        // The country code and the number are joined with no separator.
        String phone = countryCode + mobile;
        if (smsToken != null) {
            smsCodeSender.send(phone, smsToken);
        } else {
            smsCodeSender.send(phone, captchaToken, captcha);
        }
    }

    private final AccountCustomDialog.ITimeoutListener dialogTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            sendingSms = false;
            dialog.dismiss();
        }
    };

    private final ICaptchaListener captchaListener = new ICaptchaListener() {
        @Override
        public void onCaptchaSuccess(CaptchaData data) {
            captchaRequesting = false;
            showCaptcha(data);
        }

        @Override
        public void onCaptchaError(int errorCode) {
            captchaRequesting = false;
            showCaptchaError(errorCode);
        }
    };

    private final ISendSmsCodeListener smsCodeListener = new ISendSmsCodeListener() {
        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo resultInfo) {
            sendingSms = false;
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            smsToken = resultInfo.vt;
            // The captcha values are re-read the same way as in sendSms, so the next view gets
            // what was sent.
            String captcha = captchaData != null ? mView.getCaptcha() : "";
            String captchaToken = captchaData != null && !TextUtils.isEmpty(captcha) ? captchaData.sc : "";
            Bundle args = null;
            // LOGIN and any tag other than COMPLETE_INFO get the six-argument bundle; only
            // COMPLETE_INFO adds the third-party fields.
            if (SmsVerifyTag.LOGIN.equals(fromTag)) {
                args = SmsVerifyPresenter.generateArgs(fromTag, country, mobile, smsToken, captcha, captchaToken);
            } else if (SmsVerifyTag.COMPLETE_INFO.equals(fromTag)) {
                args = SmsVerifyPresenter.generateArgs(fromTag,country, mobile, smsToken, captcha, captchaToken, platformName, accessToken, openId);
            } else {
                args = SmsVerifyPresenter.generateArgs(fromTag,country, mobile, smsToken, captcha, captchaToken);
            }
            showView("qihoo_account_sms_verify_view", args);
            // Cleared only after the captcha values above have been read and forwarded.
            captchaData = null;
            closeLoadingDialog();
        }

        @Override
        public void onSmsCodeError(int i, int i1, String s) {
            sendingSms = false;
            closeLoadingDialog();
            // A new captcha is fetched only for errors that are not network errors; after a
            // network failure the current image stays.
            if (!ErrorMessageManager.isNetErrorCode(i1)) {
                requestCaptcha();
            }
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, i, i1, s));
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            sendingSms = false;
            closeLoadingDialog();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            requestCaptcha();
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            sendingSms = false;
            closeLoadingDialog();
            requestCaptcha();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    private void closeLoadingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, loadingDialog);
    }

    @Override
    public void onDestroy() {
        // The loading dialog is closed before the base class tears down.
        CloseDialogUtil.closeDialogsOnDestroy(loadingDialog);
        super.onDestroy();
    }
}
