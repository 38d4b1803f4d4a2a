/*
 * Common base for the account activities. It reads the launching intent's extras into mArgsBundle
 * and passes the custom request-params sub-bundle to AlertUiVersion. It supplies the dialog
 * classes and jump manager the AppViewActivity base works with, and hides the soft keyboard on
 * each resume.
 */
package com.qihoo360.accounts.ui.a;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.qihoo360.accounts.ui.DoingDialog;
import com.qihoo360.accounts.ui.ErrorDialog;
import com.qihoo360.accounts.ui.PromptDialog;
import com.qihoo360.accounts.ui.ToastDialog;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IJump;
import com.qihoo360.accounts.ui.base.SampleJump;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.v.IDoingDialog;
import com.qihoo360.accounts.ui.base.v.IErrorDialog;
import com.qihoo360.accounts.ui.base.v.IPromptDialog;
import com.qihoo360.accounts.ui.tools.AlertUiVersion;

public abstract class BaseAddAccountActivity extends AppViewActivity{

    /**
     * Extras of the launching intent, which may be null when the intent carries none. Subclasses
     * read it after calling super.onCreate.
     */
    protected Bundle mArgsBundle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArgsBundle = getIntent().getExtras();
        if (mArgsBundle != null) {
            // Only the nested bundle under the custom request-params key is passed on, and it may
            // itself be null.
            AlertUiVersion.setAlertUiVersion(mArgsBundle.getBundle("qihoo_account_custome_request_params"));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the keyboard each time the activity comes to the foreground, including when
        // returning from another screen.
        KeyboardUtil.hideSoftInput(this);
    }

    @Override
    protected Class<? extends IDoingDialog> createDoingDialog() {
        return DoingDialog.class;
    }

    @Override
    protected IJump createJumpManager() {
        // Default page navigation. The dialog subclasses override this to handle jumps themselves.
        return new SampleJump(this);
    }

    @Override
    protected Class<? extends IErrorDialog> createErrorDialog() {
        return ErrorDialog.class;
    }

    @Override
    protected Class<? extends IPromptDialog> createPromptDialog() {
        return PromptDialog.class;
    }

    @Override
    protected Class<? extends IErrorDialog> createToastDialog() {
        return ToastDialog.class;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
