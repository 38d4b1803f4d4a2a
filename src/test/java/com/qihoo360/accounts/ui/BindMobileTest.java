package com.qihoo360.accounts.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.qihoo360.accounts.AccountScreens;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.http.AccountServer;
import com.qihoo360.accounts.ui.a.EmptyViewDialogAddAccountActivity;
import com.qihoo360.accounts.ui.base.p.BindMobileActionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BindMobileTest extends AccountScreens {

    static final List<UserTokenInfo> bound = new ArrayList<UserTokenInfo>();

    static class Callback implements BindMobileActionCallback {
        @Override
        public void bindMobileSuccess(Activity activity, UserTokenInfo info) {
            bound.add(info);
        }
    }

    @Test
    public void anEmailAccountVerifiesItsMailboxThenBindsAMobile() {
        bound.clear();
        AccountServer.addAccount("owner@mail.example", "Road2024pass");
        UserTokenInfo user = signIn("owner@mail.example", "Road2024pass");
        AddAccountsUtils.accountBindMobile(host, args(), new Callback(), 1, user.q, user.t);
        Activity flow = openStarted();
        openStartedBy(flow);

        ViewGroup ways = (ViewGroup) view(R.id.qihoo_accounts_sec_ways_layout);
        assertEquals(1, ways.getChildCount());
        ways.getChildAt(0).performClick();
        idle();
        assertEquals("owner@mail.example", text(R.id.selected_sec_way_email));
        tap(R.id.qihoo_accounts_send_sms_code);
        type(R.id.qihoo_accounts_sms_code, AccountServer.lastEmailCode("owner@mail.example"));
        tap(R.id.next_btn);

        type(R.id.qihoo_accounts_phone_et, "13700000007");
        tap(R.id.qihoo_accounts_send_sms_code);
        type(R.id.qihoo_accounts_sms_code, AccountServer.lastSmsCode("+8613700000007"));
        tap(R.id.bind_btn);

        assertEquals(2834, shadowOf(screen).getResultCode());
        QihooAccount account = shadowOf(screen).getResultIntent().getParcelableExtra("qihoo_account_user_info");
        assertEquals("+8613700000007", account.getMobile());
        assertEquals(user.qid, bound.get(0).qid);
        assertEquals(user.qid, signIn("+8613700000007", "Road2024pass").qid);
    }

    @Test
    public void theBindPageOpensFromTheApplicationContext() {
        Application app = RuntimeEnvironment.getApplication();
        AccountServer.addAccount("owner@mail.example", "Road2024pass");
        UserTokenInfo user = signIn("owner@mail.example", "Road2024pass");
        AddAccountsUtils.accountBindMobile(app, args(), new Callback(), user.q, user.t, "绑定手机号", "");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyViewDialogAddAccountActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aThirdPartyLoginCompletesItsProfileWithAMobile() {
        Bundle extras = args();
        AddAccountsUtils.authLogin(host, extras, new Listener(), "weixin", 1);
        Activity auth = openStarted();
        openStartedBy(auth);

        type(R.id.qihoo_accounts_phone_et, "13600000006");
        tap(R.id.send_sms_btn);
        type(R.id.qihoo_accounts_sms_code, AccountServer.lastSmsCode("+8613600000006"));
        tap(R.id.login_btn);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        QihooAccount account = shadowOf(screen).getResultIntent().getParcelableExtra("data");
        assertEquals("+8613600000006", account.getMobile());
    }

    @Test
    public void aThirdPartyLoginTakesTheRightCodeAfterAWrongOne() {
        AddAccountsUtils.authLogin(host, args(), new Listener(), "weixin", 1);
        Activity auth = openStarted();
        openStartedBy(auth);

        type(R.id.qihoo_accounts_phone_et, "13600000016");
        tap(R.id.send_sms_btn);
        String code = AccountServer.lastSmsCode("+8613600000016");
        type(R.id.qihoo_accounts_sms_code, "000000".equals(code) ? "111111" : "000000");
        tap(R.id.login_btn);
        type(R.id.qihoo_accounts_sms_code, code);
        tap(R.id.login_btn);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
