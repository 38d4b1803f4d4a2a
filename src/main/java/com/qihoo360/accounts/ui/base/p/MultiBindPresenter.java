/*
 * Shows a prompt built from the tips extra and, once the user has checked the protocol box and
 * taps continue, returns the mobile extra to the caller as an OK result.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IMultiBindView;

public class MultiBindPresenter extends AbsBasePresenter<IMultiBindView> {

    /**
     * Bundle keys read in onCreate for the prompt text and the number returned on continue.
     */
    public static String EXTRA_KEY_TIPS = "key.multibind.tips";

    public static String EXTRA_KEY_MOBILE = "key.multibind.mobile";

    private String tips;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tips = savedInstanceState.getString(EXTRA_KEY_TIPS);
        // An empty or missing tips value shows an empty prompt.
        mView.showPrompt(formatTips(tips));
        mobile = savedInstanceState.getString(EXTRA_KEY_MOBILE);
    }

    @Override
    public void onResume() {
        super.onResume();

        mView.onContinueButtonClick(new UserActionCallback() {
            @Override
            public void call() {
                // Without the protocol checked, a toast is shown and the screen stays open.
                if (mView.isProtocolChecked()) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("data", MultiBindPresenter.this.mobile);
                    // The mobile from the bundle is returned under the extra "data".
                    mActivity.backView(Activity.RESULT_OK, resultIntent);
                } else {
                    ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_multi_bind_protocol_toast));
                }
            }
        });
    }

    private String mobile;

    private String formatTips(String tips) {
        if (TextUtils.isEmpty(tips)) {
            return "";
        }
        // Each "$$" becomes a line break, so "a$$b" shows as two lines; the formatted text also
        // replaces the tips field.
        this.tips = tips.replace("$$", "\n");
        return this.tips;
    }
}
