/*
 * Hosts pages with no visible dialog of their own: direct OAuth login, the bind-mobile flow and
 * auth binding. It acts as its own jump manager, launching the login activity variant without SSO
 * for result. Whatever result comes back, including a cancel, is passed on and this activity
 * finishes.
 */
package com.qihoo360.accounts.ui.a;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.IJump;
import com.qihoo360.accounts.ui.tools.LoginPageActivityTools;
import com.qihoo360.accounts.ui.v.AuthBindViewFragment;
import com.qihoo360.accounts.ui.v.DirectAuthLoginViewFragment;
import com.qihoo360.accounts.ui.v.FlowBindMobileEmptyViewFragment;

/**
 * 空白界面登录界面
 */
public class EmptyViewDialogAddAccountActivity extends BaseAddAccountActivity implements IJump {

    private final int requestCode = 100;

    @Override
    protected void initAllPages() {
        addPage("qihoo_account_direct_oauth_login", DirectAuthLoginViewFragment.class);
        addPage("qihoo_account_flow_bind_mobile_empty", FlowBindMobileEmptyViewFragment.class);
        addPage("qihoo_account_auth_bind", AuthBindViewFragment.class);
    }

    @Override
    public void jump(String pageName, Bundle params, boolean finished) {
        boolean isFullPage = false;
        if (params != null) {
            isFullPage = params.getBoolean("qihoo_account_is_full_page");
        }
        // Unlike the passive dialog, this picks the login activity class without SSO, still chosen
        // by the full-page flag.
        Class<?> cls = LoginPageActivityTools.getLoginPageActivityWithoutSso(isFullPage);
        Intent intent = new Intent(this, cls);
        if (params != null)
            intent.putExtras(params);
        try {
            // The caught exception covers a launching intent with no extras. Otherwise this
            // activity's extras overwrite same-named keys from params, and the first-page name is
            // set last.
            intent.putExtras(getIntent().getExtras());
        } catch (Exception ex) {

        }
        intent.putExtra("qihoo_account_first_page", pageName);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void jump(String fromPageName, Bundle params, int requestCode) {
        // The requestCode argument is ignored, and the launch always uses the fixed code of 100.
        jump(fromPageName, params, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            // Every result for this request, including RESULT_CANCELED, is forwarded and ends this
            // activity, since it has no UI of its own to return to.
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected IJump createJumpManager() {
        return this;
    }

}
