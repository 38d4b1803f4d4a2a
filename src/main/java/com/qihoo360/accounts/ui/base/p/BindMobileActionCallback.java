package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import java.io.Serializable;

/**
 * The app's callback once a mobile number has been bound to the account.
 */
public interface BindMobileActionCallback extends Serializable {
    void bindMobileSuccess(Activity activity, UserTokenInfo info);
}
