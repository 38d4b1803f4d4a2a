/*
 * Password login presenter: the login button, registered in onResume, runs doCommandLogin.
 * doCommandLogin checks the account, the password and, once a captcha is active, the captcha text,
 * then shows loading and calls Login with the head, security and field options read in onCreate.
 * Results return through loginListener: success masks the account into the token, resets the error
 * count and goes through dealLoginSuccess. Errors close loading, fetch a new captcha while one is
 * active unless the error is a network one, count 5009 failures and defer to handleLoginError.
 * Email activation and dynamic password cases open error dialogs that lead to the activation view,
 * an external app or its download page.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.Login;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.EmailActiveHelper;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.MobileMaskUtil;
import com.qihoo360.accounts.ui.base.tools.OnDialogClickEvent;
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;
import com.qihoo360.accounts.ui.base.tools.PromptDialogManager;
import com.qihoo360.accounts.ui.base.tools.QihooMsecUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IPasswordLoginView;

import org.json.JSONObject;

/**
 * @description 账号密码登录
 */
public abstract class BasePasswordLoginPresenter<T extends IPasswordLoginView> extends
        BaseLoginPresenter<T> {
    /**
     * Once captchaData is set it is cleared only when its image cannot be shown, so every later
     * attempt must carry captcha text and errors fetch a new image.
     */
    private CaptchaData captchaData;
    /**
     * Set when a fetch starts and cleared by either listener callback, so only one captcha fetch
     * runs at a time.
     */
    private boolean captchaRequesting;
    /**
     * Holds the last email-activation or dynamic-password dialog so its click handler and
     * onDestroy can close it.
     */
    private Dialog errorDialog = null;

    /**
     * These defaults match the fallbacks in onCreate; all three are passed unchanged to
     * Login.login.
     */
    protected String mHeadType = "s";
    protected String mSecType = "bool";
    protected String mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";

    /**
     * Counts consecutive 5009 failures and is reset on success. Example: the first wrong password
     * makes it 1 and shows a toast; the second makes it 2, opens the forget-password dialog and
     * suppresses the toast.
     */
    private int loginErrorCount = 0;

    private final void requestCaptcha() {
        if (captchaRequesting) {
            return;
        }
        this.captchaRequesting = true;
        // The image or error comes back through captchaListener.
        Captcha Captcha = new Captcha(mActivity, ClientAuthKey.getInstance(), captchaListener);
        Captcha.getCaptcha();
    }

    private final ICaptchaListener captchaListener = new ICaptchaListener() {

        @Override
        public void onCaptchaSuccess(CaptchaData result) {
            captchaRequesting = false;
            showCaptchaImage(result);
        }

        @Override
        public void onCaptchaError(int error) {
            captchaRequesting = false;
            showCaptchaFailure(error);
        }

    };

    private final void showCaptchaImage(CaptchaData ds) {
        // captchaData is replaced before decoding and cleared if decoding throws, so no sc is sent
        // for an image that was not shown.
        captchaData = ds;
        byte[] bytes = ds.bytes;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inSampleSize = 1;
            // decodeByteArray returns null for undecodable bytes, so setDensity then throws and
            // the catch clears captchaData.
            Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
            bm.setDensity(240);
            mView.showCaptcha(bm, captchaRefreshCallback);
        } catch (Throwable t) {
            captchaData = null;
        }
    }

    /**
     * Passed with each image so the view can ask for a new captcha.
     */
    private UserActionCallback captchaRefreshCallback = new UserActionCallback() {

        @Override
        public void call() {
            requestCaptcha();
        }
    };

    private final void showCaptchaFailure(int errorCode) {
        // A failed fetch only shows a toast; captchaData keeps any earlier value, so captcha text
        // is still required.
        ToastManager.getInstance()
                .showToast(
                mActivity,
                ErrorMessageManager.getErrorMessage(mActivity,
                        10002,
                        errorCode, ""));
    }

    private UserActionCallback loginCommand = new UserActionCallback() {

        @Override
        public void call() {
            doCommandLogin();
        }
    };

    public final void doCommandLogin() {
        // The keyboard is hidden first, so even rejected attempts close it.
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }
        // Taps are ignored while a request is in flight; closeLoading clears the flag.
        if (mLoginPending) {
            return;
        }

        String username = mView.getAccount();
        String password = mView.getPassword();
        // Each check returns false to stop the attempt before any network call.
        if (!AccountCheckUtil.isLoginAccountValid(mActivity, username)) {
            return;
        }
        if (!PasswordCheckUtil.isLoginPasswordValid(mActivity, password)) {
            return;
        }

        // Without an active captcha both values are empty; with one but no text typed, sc is empty
        // too, and the validity check below decides whether that attempt may proceed.
        String captchaText = captchaData != null ? mView.getCaptcha() : "";// 用户输入的验证码
        String sc = captchaData != null && !TextUtils.isEmpty(captchaText) ? captchaData.sc : "";// sc字段

        if (captchaData != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captchaText)) {
            return;
        }
        // Set before the request so a second tap during the call returns early.
        mLoginPending = true;
        mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                1, mDialogTimeoutListener);
        Login Login = new Login(mActivity, ClientAuthKey.getInstance(), loginListener);
        Login.login(username, password, sc, captchaText,
                mHeadType, mSecType, mUserInfoFields);
    }

    private final ILoginListener loginListener = new ILoginListener() {

        @Override
        public void onLoginSuccess(UserTokenInfo token) {
            // token.u is replaced by a masked form of the account typed in the view, not by a
            // server value.
            token.u = MobileMaskUtil.mask(mView.getAccount());
            loginErrorCount = 0;
            dealLoginSuccess(token);
        }

        @Override
        public void onLoginError(int tag, int error, String jsonStr, JSONObject metaJson) {
            closeLoading();
            // A network error keeps the current image; any other error fetches a fresh one while a
            // captcha is in use.
            if (captchaData != null && !ErrorMessageManager.isNetErrorCode(error)) {
                requestCaptcha();
            }
            // Incremented before handleLoginError, so the count that decides the toast already
            // includes this failure.
            if (error == 5009) {
                loginErrorCount++;
                BasePasswordLoginPresenter.this.showForgetPwdDialog();
            }
            // 错误提示
            handleLoginError(tag, error, jsonStr, metaJson, loginErrorCount);
        }

        @Override
        public void onLoginNeedCaptcha() {
            closeLoading();
            // After the image arrives, captchaData is set and every later attempt must carry
            // captcha text.
            requestCaptcha();
        }

        @Override
        public void onLoginWrongCaptcha() {
            closeLoading();
            requestCaptcha();
            ToastManager.getInstance().showToast(
                    mActivity,
                    ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onLoginNeedEmailActive(String account, String detail) {
            closeLoading();
            // Without detail, the domain after "@" is appended to the mail prefix; an account
            // without "@" has indexOf return -1, so the whole account is appended.
            if (TextUtils.isEmpty(detail)) {
                detail = mView.getAccount();
                detail = "http://mail." + detail.substring(detail.indexOf("@") + 1,
                        detail.length());
            }
            EmailActiveHelper.setEmailUrl(mActivity, detail);
            EmailActiveHelper.setEmailName(mActivity, account);
            errorDialog = ErrorDialogManager.getInstance().showErrorDialog(mActivity,
                    new ErrorDialogManager.ErrorDialogOnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int id) {
                            CloseDialogUtil.closeDialogsOnCallback(mActivity, errorDialog);
                            // Any button other than cancel or close opens the email activation
                            // view.
                            if (id != R.id.qihoo_accounts_dialog_cancel
                                    && id != R.id.qihoo_accounts_dialog_close) {
                                showEmailActiveView();
                            }
                        }
                    }, 1,
                    10002,
                    20109, "");
        }

        @Override
        public void onLoginNeedDynamicPwd(int error, String jsonStr,
                                          JSONObject metaJson) {
            closeLoading();
            errorDialog = ErrorDialogManager.getInstance().showErrorDialog(mActivity,
                    new ErrorDialogManager.ErrorDialogOnClickListener() {

                        @Override
                        public void onClick(Dialog dialog, int which) {
                            CloseDialogUtil.closeDialogsOnCallback(mActivity, errorDialog);
                            // The handler stops if the dialog was closed or cancelled, or if the
                            // app launched; otherwise it opens the download page taken from
                            // metaJson.
                            if (which == R.id.qihoo_accounts_dialog_close ||
                                    which == R.id.qihoo_accounts_dialog_cancel ||
                                    QihooMsecUtil.launchAppQucMsec(mActivity)) {
                                return;
                            }
                            // 应用未能启动时打开下载页面
                            String url = metaJson.optString("downloadUrl");
                            QihooMsecUtil.toDownloadQucMsecWebView(mActivity, url);
                        }

                    }, 1,
                    10000,
                    155000,
                    jsonStr);
        }
    };

    private void showEmailActiveView() {
        // The password is stored for the activation view before switching to it.
        EmailActiveHelper.setEmailPwd(mActivity, mView.getPassword());
        showView("qihoo_account_register_email_active", null);
    }

    @Override
    public void onCreate(Bundle arg) {
        super.onCreate(arg);
        // Each option falls back to its default when the bundle value is missing or empty.
        mHeadType = arg.getString("user_head_icon_size");
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }
        mSecType = arg.getString("user_login_sec_type");
        if (TextUtils.isEmpty(mSecType)) {
            mSecType = "bool";
        }
        mUserInfoFields = arg.getString("user_info_fields");
        if (TextUtils.isEmpty(mUserInfoFields)) {
            mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The click listener is set again on every resume.
        mView.setLoginBtnOnClickListener(loginCommand);
    }

    @Override
    public void onError(int tag, int error, String jsonStr, JSONObject metaJson) {
        // The base handler shows its toast with a count of 0, then a new captcha is fetched if one
        // is active.
        super.onError(tag, error, jsonStr, metaJson);
        if (captchaData != null) {
            // 重新加载验证码
            requestCaptcha();
        }
    }

    private void showForgetPwdDialog() {
        // Shown only from the second consecutive 5009 failure onward.
        if (loginErrorCount >= 2) {
            PromptDialogManager.getInstance().showPromptDialog(mActivity,
                    ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_dialog_error_title_forget_pwd),
                    new OnDialogClickEvent() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            // Case 0 opens SMS login and case 1 opens find-password, both with the
                            // original argument bundle; case 2 only dismisses the dialog, and
                            // other values leave it open.
                            switch (which) {
                                case 0:
                                    showView("qihoo_account_sms_phone_login_view", mArgsBundle);
                                    dialog.dismiss();
                                    break;
                                case 1:
                                    showView("qihoo_account_find_pwd", mArgsBundle);
                                    dialog.dismiss();
                                    break;
                                case 2:
                                    dialog.dismiss();
                                    break;

                                default:
                                    break;
                            }
                        }
                    }, ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_dialog_error_btn_sms_login),
                    ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_dialog_error_btn_find_pwd),
                    ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_dialog_error_btn_cancel));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The last error dialog is closed together with the presenter.
        CloseDialogUtil.closeDialogsOnDestroy(errorDialog);
    }
}
