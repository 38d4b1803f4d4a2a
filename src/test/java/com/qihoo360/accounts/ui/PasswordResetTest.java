package com.qihoo360.accounts.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.qihoo360.accounts.AccountScreens;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.http.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest extends AccountScreens {

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCodeAndSignsIn() {
        String qid = AccountServer.addAccount("+8613800000005", "Old2024pass");
        AddAccountsUtils.startPhonePwdLogin(host, args(), new Listener(), 1);
        openStarted();
        tap(R.id.qihoo_accounts_forget_pwd);
        type(R.id.qihoo_accounts_phone_et, "13800000005");
        tap(R.id.qihoo_accounts_send_sms_code);
        type(R.id.qihoo_accounts_sms_code, AccountServer.lastSmsCode("+8613800000005"));
        type(R.id.qihoo_accounts_password, "New2024pass");
        tap(R.id.reset_pwd_btn);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(qid, Listener.logins.get(0).qid);
        assertEquals(qid, signIn("+8613800000005", "New2024pass").qid);
    }

    @Test
    public void theSignedInUserModifiesThePasswordWithACodeToItsMobile() {
        AccountServer.addAccount("+8613800000006", "Old2024pass");
        UserTokenInfo user = signIn("+8613800000006", "Old2024pass");
        AddAccountsUtils.startModifyPassword(host, args(), 1, user.qid, user.q, user.t, "138****0006");
        openStarted();
        assertEquals("138****0006", text(R.id.mask_mobile));
        tap(R.id.qihoo_accounts_send_sms_code);
        type(R.id.qihoo_accounts_sms_code, AccountServer.lastSmsCode("+8613800000006"));
        type(R.id.qihoo_accounts_password, "New2024pass");
        tap(R.id.reset_pwd_btn);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(user.qid, signIn("+8613800000006", "New2024pass").qid);
    }
}
