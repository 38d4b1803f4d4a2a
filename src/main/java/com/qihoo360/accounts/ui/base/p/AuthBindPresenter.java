/*
 * Binds a third-party account to the current account and ends the page with RESULT_OK on success,
 * or RESULT_CANCELED on failure, cancel or give-up. When the server reports that the platform is
 * already bound elsewhere, it shows a rebind dialog and then a confirmation dialog. Confirming
 * calls SettingForceReBindAuth with the Q and T values read in onCreate, under a loading dialog
 * with a timeout. The private startAuthLoading here hides the parent's method of the same name:
 * calls from this class exit the page, while calls inside AbsAuthLoginPresenter still show the
 * parent's loading dialog.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.settings.SettingForceReBindAuth;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.OnDialogClickEvent;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

/**
 * 授权绑定Presenter
 */
public class AuthBindPresenter extends AbsAuthLoginPresenter {
    /**
     * Holds only the most recently shown rebind dialog, which onDestroy closes.
     */
    private Dialog errorDialog;
    /**
     * onNeedReBind sets this, and both dialogs and forceReBind read it, so it must be set before
     * they run.
     */
    private String bindPlatform;
    private String accountQ, accountT;

    private AccountCustomDialog forceRebindDialog;

    /**
     * When the force-rebind loading dialog times out, it is dismissed and the page exits as
     * cancelled.
     */
    private final AccountCustomDialog.ITimeoutListener timeoutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(final Dialog dialog) {
            dialog.dismiss();
            startAuthLoading();
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The bundle must be non-null; a missing key leaves Q or T null, and that null is then
        // sent by the forced rebind.
        accountQ = bundle.getString("qihoo_account_q");
        accountT = bundle.getString("qihoo_account_t");
    }

    @Override
    public void onBindSuccess(String platformName) {
        closeDialog();
        finishWithSuccess(platformName);
    }

    @Override
    public void onNeedReBind(final String platformName, String mAuthBindNickName,
                             final String mAuthBindMobile,
                             final String bindUid,
                             final String bindPid) {
        this.bindPlatform = platformName;
        showRebindDialog(mAuthBindNickName, mAuthBindMobile, bindUid, bindPid);
    }

    /**
     * Dialog - 是否进行重新绑定
     *
     * @param mAuthBindNickName 授权绑定的昵称
     * @param mAuthBindMobile   授权绑定的手机号
     * @param bindUid           已绑定的uid
     * @param bindPid           已绑定的pid
     */
    private void showRebindDialog(String mAuthBindNickName, final String mAuthBindMobile, final String bindUid,
                                  final String bindPid) {
        final int labelGiveUp = R.string.qihoo_accounts_dialog_error_give_up;
        final int labelCancel = R.string.qihoo_accounts_dialog_error_btn_cancel;

        // fPlatform keeps the bare display name before quotes are added; for qq with nickname Tom
        // and mobile M, the text reads name, "Tom", content_1, "M", content_2, name, content_3.
        String platform = getPlatformName(bindPlatform);
        final String fPlatform = platform;
        platform += "\"";
        platform += mAuthBindNickName;
        platform += "\"";
        platform += ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_rebind_content_1);
        platform += "\"";
        platform += mAuthBindMobile;
        platform += "\"";
        platform += ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_rebind_content_2);
        platform += fPlatform;
        platform += ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_rebind_content_3);

        errorDialog = ErrorDialogManager.getInstance().showErrorDialog(
                mActivity,
                ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_bind_auth_title),
                platform,
                new OnDialogClickEvent() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        // Button index 0 moves on to the confirmation dialog; any other index
                        // shows the failure toast and exits the page as cancelled.
                        if (which == 0) {
                            dialog.dismiss();
                            showRebindConfirmDialog(mAuthBindMobile, bindUid, bindPid);
                        } else {
                            showBindFailToast(fPlatform);
                            dialog.dismiss();
                            startAuthLoading();
                        }
                    }
                }, ResourceReadUtils.getString(mActivity, labelGiveUp),
                ResourceReadUtils.getString(mActivity, labelCancel));
    }

    /**
     * 显示绑定失败Toast
     */
    private void showBindFailToast(String platform) {
        // The toast reads the fail_1 text, the platform display name, then the fail_2 text; an
        // unknown platform leaves the name empty.
        StringBuilder sb = new StringBuilder();
        sb.append(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_bind_fail_1));
        sb.append(platform);
        sb.append(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_bind_fail_2));
        ToastManager.getInstance().showToast(mActivity, sb);
    }

    /**
     * Dialog - 确认是否进行重新绑定
     */
    private void showRebindConfirmDialog(final String mAuthBindMobile, final String bindUid, final String bindPid) {
        final int labelGiveUp = R.string.qihoo_accounts_dialog_error_btn_confirm;
        final int labelCancel = R.string.qihoo_accounts_dialog_error_btn_cancel;

        // The message is confirm_content_1 followed by the platform name, confirm_content_2, the
        // quoted mobile and confirm_content_3.
        String platform1 = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_rebind_confirm_content_1);
        String platform2 = getPlatformName(bindPlatform);
        final String fPlatform2 = platform2;
        platform2 += ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_rebind_confirm_content_2);
        platform2 += "\"";
        platform2 += mAuthBindMobile;
        platform2 += "\"";
        platform2 += ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_rebind_confirm_content_3);

        errorDialog = ErrorDialogManager.getInstance().showErrorDialog(
                mActivity,
                ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_bind_auth_title),
                platform1 + platform2,
                new OnDialogClickEvent() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        // Index 0 runs the forced rebind with the stored Q, T and platform; any
                        // other index gives up, as in the first dialog.
                        if (which == 0) {
                            dialog.dismiss();
                            forceReBind(accountQ, accountT, bindPlatform, bindUid, bindPid);
                        } else {
                            showBindFailToast(fPlatform2);
                            dialog.dismiss();
                            startAuthLoading();
                        }

                    }
                }, ResourceReadUtils.getString(mActivity, labelGiveUp),
                ResourceReadUtils.getString(mActivity, labelCancel));
    }

    /**
     * 强制绑定
     */
    private void forceReBind(String q, String t, final String platform, String bindUid, String bindPid) {
        new SettingForceReBindAuth().request(mActivity, platform, bindUid, bindPid, q, t, new SettingForceReBindAuth.IForceReBindListener() {

            @Override
            public void onStart() {
                // The loading dialog uses timeoutListener, so a stalled request also ends the
                // page.
                forceRebindDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 17, timeoutListener);
            }

            @Override
            public void onRebindSuccess() {
                CloseDialogUtil.closeDialogsOnCallback(mActivity, forceRebindDialog);
                finishWithSuccess(platform);
            }

            @Override
            public void onError(int type, int code, String message, RpcResponseInfo info) {
                CloseDialogUtil.closeDialogsOnCallback(mActivity, forceRebindDialog);
                // A failed forced rebind shows the server message and then exits as cancelled,
                // with no retry.
                ToastManager.getInstance().showToast(mActivity, message);
                startAuthLoading();
            }

        });
    }

    /**
     * 获取第三方平台名称
     */
    private String getPlatformName(String platformName) {
        String platform = "";
        // Matching is case-sensitive on weixin, qq and Sina, and any other value gives an empty
        // name; platformName must not be null, because a switch on a null String throws.
        switch (platformName) {
            case "weixin":
                platform = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_auth_wechat);
                break;
            case "qq":
                platform = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_auth_qq);
                break;
            case "Sina":
                platform = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_auth_sina);
                break;
            default:
                break;
        }
        return platform;
    }

    @Override
    public void onBindError(int type, int errorCode, String errDesp) {
        if (mActivity == null) {
            return;
        }
        closeDialog();

        // 本地错误：未安装微信
        if (type == 10003 && errorCode == 35003) {
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, type, 20024,
                            ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_wx_not_installed)));
            return;
        }

        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager.getErrorMessage(mActivity, type, errorCode, errDesp));
        startAuthLoading();
    }

    @Override
    public void onLoginError(int type, int code, String desc) {
        // Login errors reuse the parent's toast handling and then exit the page.
        super.onLoginError(type, code, desc);
        startAuthLoading();
    }

    @Override
    public void onCancel(String platformName) {
        if (mActivity == null) {
            return;
        }
        closeDialog();

        // A cancel at the platform is shown with type 10003 and code 20023 before the page exits.
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager.getErrorMessage(mActivity, 10003,
                        20023,
                        ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_plant_bind_cancel)));
        startAuthLoading();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The exit is skipped while isClosedDialog is true, which only onStop sets.
        if (!isClosedDialog && mActivity != null) {
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onCancel(UserTokenInfo info) {
        super.onCancel(info);
        // After the parent's handling, the page exits as cancelled.
        startAuthLoading();
    }

    /**
     * 绑定成功处理
     */
    private void finishWithSuccess(String platform) {
        if (mActivity != null) {
            // Ends the page with RESULT_OK and no result data.
            mActivity.exitForBack(Activity.RESULT_OK, null);
        }
    }

    /**
     * 取消并退出当前页面
     */
    private void startAuthLoading() {
        // Ends the page with RESULT_CANCELED and no data rather than showing loading; each
        // failure, cancel and give-up path in this class ends here.
        if (mActivity != null) {
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onNeedCompleteInfo(String access_token, String openID, boolean mustSetInfo, String platformName) {
        // 绑定流程不需要补全信息
    }

    @Override
    public void onDestroy() {
        // Both dialogs owned here are closed before the parent closes its loading dialog.
        CloseDialogUtil.closeDialogsOnDestroy(forceRebindDialog);
        CloseDialogUtil.closeDialogsOnDestroy(errorDialog);
        super.onDestroy();
    }
}
