/*
 * Drives the account-and-password login screen. onCreate reads the locally saved accounts, drops
 * any whose QID contains an asterisk, and fills the view. It can also pre-fill credentials and
 * start a login from arguments built by generateAutoLoginBundle. On success it adds the user to
 * the same local store and records "default_360" as the last platform, which a later onCreate
 * checks before showing the last logged account. localAccounts is created in onCreate and reused
 * in onSuccess, so onCreate must run first.
 */
package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.base.common.DefaultLocalAccounts;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.IAccountLoginView;

import java.util.ArrayList;
import java.util.List;

public class QihooAccountLoginPresenter extends BasePasswordLoginPresenter<IAccountLoginView> {
    public static final String KEY_AUTO_LOGIN = "_quc_subpage_auto_login";
    public static final String KEY_AUTO_LOGIN_ACCOUNT = "_quc_subpage_auto_login_account";
    public static final String KEY_AUTO_LOGIN_PWD = "_quc_subpage_auto_login_pwd";

    private DefaultLocalAccounts localAccounts;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        localAccounts = new DefaultLocalAccounts();
        // The name is set on this instance before its first read, and the same instance is kept
        // for addAccount in onSuccess.
        localAccounts.setSpName("C30E7C20E6EACF818767E41CD72EADD8");

        QihooAccount[] accounts = localAccounts.getSavedAccounts(mActivity);
        boolean man = args.getBoolean("show_last_account");
        LastLoginPlatformSaver saver = new LastLoginPlatformSaver(mActivity);
        if ("default_360".equals(saver.getData())) {
            mView.showLastLoggedAccount(man);
        }
        mView.updateSavedAccounts(filterMaskedAccounts(accounts));
        try {
            String account = args.getString(KEY_AUTO_LOGIN_ACCOUNT);
            String password = args.getString(KEY_AUTO_LOGIN_PWD);
            boolean autoLogin = args.getBoolean(KEY_AUTO_LOGIN);
            // The account is filled whenever it is present. The password is filled only with a
            // non-empty account, and login starts only when the flag and both values are set: a
            // bundle from generateAutoLoginBundle("a", "") fills the account but does not log in.
            if (!TextUtils.isEmpty(account)) {
                mView.setAccount(account);
            }

            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                mView.setPassword(password);
            }

            if (autoLogin && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                doCommandLogin();
            }
        } catch (Exception e) {
        }
    }

    private QihooAccount[] filterMaskedAccounts(QihooAccount[] accounts) {
        if (accounts == null) {
            // Null input stays null, so the view gets null rather than an empty array.
            return null;
        }
        List<QihooAccount> list = new ArrayList<QihooAccount>();
        for (QihooAccount account : accounts) {
            if (account.mQID.contains("*")) {
                continue;
            }
            list.add(account);
        }

        return list.toArray(new QihooAccount[list.size()]);
    }

    public static Bundle generateAutoLoginBundle(String account, String password) {
        Bundle args = new Bundle();
        args.putString(KEY_AUTO_LOGIN_ACCOUNT, account);
        args.putString(KEY_AUTO_LOGIN_PWD, password);
        args.putBoolean(KEY_AUTO_LOGIN, true);
        return args;
    }

    @Override
    public void onSuccess(UserTokenInfo tokenInfo) {
        // Only the username carries data in the stored record, and nothing is stored when the
        // token has none.
        if (localAccounts != null && !TextUtils.isEmpty(tokenInfo.u)) {
            QihooAccount qaccount = new QihooAccount("noused", tokenInfo.u, "noused", "noused",
                    false, null);
            localAccounts.addAccount(mActivity, qaccount);
        }

        // Recording the platform here is what lets the next onCreate show the last logged account.
        new LastLoginPlatformSaver(mActivity).saveData("default_360");
        if (mView != null) {
            mView.onLoginSuccess();
        }

        super.onSuccess(tokenInfo);
    }

    @Override
    public void onDestroy() {
        CloseDialogUtil.closeDialogsOnDestroy(mLoadingDialog);
        super.onDestroy();
    }
}
