/*
 * Shows the security verification options from a SecWaysModel passed in the arguments. onResume
 * offers a login-email entry and a security-email entry, each only when its address is non-empty.
 * Choosing one merges the address, a type string and a localized message into the arguments kept
 * from onCreate. It then opens the email verification view with them.
 */
package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.SecWaysModel;
import com.qihoo360.accounts.ui.base.v.ISecWaysView;

public class SecWaysPresenter extends AbsBasePresenter<ISecWaysView> {

    private Bundle args;
    private SecWaysModel model;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        this.args = args;
        // Null when the key is absent, and onResume then shows nothing.
        model = (SecWaysModel) args.getSerializable("qihoo_account_sec_ways");
    }

    public static Bundle generateArgsBundle(SecWaysModel model, String secWayVt) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("qihoo_account_sec_ways", model);
        bundle.putString("qihoo_account_sec_ways_vt", secWayVt);
        return bundle;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (model == null) {
            return;
        }

        if (!TextUtils.isEmpty(model.mLoginEmail)) {
            mView.showLoginEmailView(model.mLoginEmail, new UserActionCallback() {
                @Override
                public void call() {
                    String message = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_tips_verify_login_email);
                    String type = "loginEmail";
                    Bundle bundle = VerifySecWayEmailPresenter
                            .generateArgsBundle(model.mLoginEmail, type, message);

                    // Merging into the kept args, rather than passing the new bundle alone,
                    // carries the model and any "qihoo_account_sec_ways_vt" value on to the
                    // verification view.
                    args.putAll(bundle);

                    showView("qihoo_account_verify_sec_way_email", args);
                }
            });
        }

        if (!TextUtils.isEmpty(model.mSecEmail)) {
            mView.showSecEmailView(model.mSecEmail, new UserActionCallback() {
                @Override
                public void call() {
                    String message = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_tips_verify_sec_email);
                    String type = "secEmail";
                    Bundle bundle = VerifySecWayEmailPresenter
                            .generateArgsBundle(model.mSecEmail, type, message);

                    args.putAll(bundle);

                    showView("qihoo_account_verify_sec_way_email", args);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
