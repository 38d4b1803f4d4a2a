/*
 * Runs the full-screen add-account activity with single sign-on from saved accounts added on top;
 * the start arguments, activity results and destruction are each forwarded to one SsoAccountLogin.
 */
package com.qihoo360.accounts.sso;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity;

public class FullScreenSsoAddAccountActivity extends FullScreenAddAccountActivity {

    private SsoAccountLogin ssoLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so it already exists if the superclass calls initBundle
        // during creation.
        ssoLogin = new SsoAccountLogin(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initBundle(Bundle args) {
        ssoLogin.init(args);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ssoLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stopped before the superclass tears down, which ends polling and closes its dialogs.
        ssoLogin.onDestroy();
        super.onDestroy();
    }
}
