package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.p.BindMobileActionCallback;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The screen that confirms a QR code login for the signed-in account.
 */
public interface IQrcodeOKView {
    void showUserInfo(String remindMsg, QihooAccount user);

    void showLoading();

    void showContentView();

    void showOathView(String remindMsg, QihooAccount user);

    void showNotLoginView(UserActionCallback callback);

    void showQrcodeExpire(UserActionCallback callback);

    void showLackUserInfoView(String errorMsg, UserActionCallback callback);

    void showOtherErrorPage(String errorMsg, UserActionCallback callback);

    void toLoginPage(IAccountListener callback, int requestCode);

    void toBindPhonePage(QihooAccount user, BindMobileActionCallback callback, int requestCode);
}
