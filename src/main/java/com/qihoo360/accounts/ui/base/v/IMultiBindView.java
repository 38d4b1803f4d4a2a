package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The page shown when a mobile number is bound to several accounts already.
 */
public interface IMultiBindView {
    void showPrompt(String prompt);

    boolean isProtocolChecked();

    void onContinueButtonClick(UserActionCallback callback);
}
