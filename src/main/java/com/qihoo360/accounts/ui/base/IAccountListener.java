package com.qihoo360.accounts.ui.base;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import java.io.Serializable;

/**
 * The app's callback for login and registration results, handed to the account pages in their
 * arguments. Returning true from a handler means the app has dealt with the result itself.
 */
public interface IAccountListener extends Serializable {
    boolean handleLoginError(int errorType, int errorCode, String errorMessage);

    boolean handleLoginSuccess(AppViewActivity activity, UserTokenInfo info);

    boolean handleRegisterError(int errorType, int errorCode, String errorMessage);

    boolean handleRegisterSuccess(AppViewActivity activity, UserTokenInfo info);
}
