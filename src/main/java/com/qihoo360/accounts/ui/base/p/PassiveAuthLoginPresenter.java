/*
 * Auth login presenter that, when the account must be completed, adds the completion arguments to
 * its creation bundle and opens the complete-user-info view with it.
 */
package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;

public class PassiveAuthLoginPresenter extends AuthLoginByAutoCompleteInfoPresenter {

    private Bundle savedArgs;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        savedArgs = args;
    }

    @Override
    public void onNeedCompleteInfo(String currentAuthAccount, String currentAuthToken, boolean isNeedCompleteMobile, String type) {
        closeDialog();
        // putAll changes the bundle kept from onCreate, so added keys stay for later calls.
        savedArgs.putAll(CompleteUserInfoPhonePresenter.generateArgs(currentAuthAccount, currentAuthToken, isNeedCompleteMobile, type));
        showView("qihoo_account_complete_user_info", savedArgs);
    }
}
