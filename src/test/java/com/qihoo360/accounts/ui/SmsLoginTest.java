package com.qihoo360.accounts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.qihoo360.accounts.AccountScreens;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.http.AccountServer;
import com.syvodor.quc.ManageLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest extends AccountScreens {

    @Test
    public void theAppsLoginSignsInWithAnSmsCodeAndKeepsTheAccount() {
        ManageLogin.login(host);
        openStarted();
        type(R.id.qihoo_accounts_phone_et, "13812345678");
        tap(R.id.login_btn);
        String code = AccountServer.lastSmsCode("+8613812345678");
        assertNotNull(code);
        type(R.id.qihoo_accounts_sms_code, code);
        tap(R.id.login_btn);

        assertTrue(screen.isFinishing());
        QihooAccount account = ManageLogin.get(host);
        assertNotNull(account);
        assertFalse(account.mQID.isEmpty());
        assertEquals("+8613812345678", account.getMobile());
        assertNotNull(account.mQ);
    }

    @Test
    public void aThirdCodeRequestGoesThroughTheCaptchaPage() {
        AddAccountsUtils.startSmsCodeLogin(host, args(), new Listener(), 1);
        openStarted();
        for (int i = 0; i < 2; i++) {
            type(R.id.qihoo_accounts_phone_et, "13812345678");
            tap(R.id.login_btn);
            screen.onBackPressed();
            idle();
        }
        type(R.id.qihoo_accounts_phone_et, "13812345678");
        tap(R.id.login_btn);

        assertEquals(View.VISIBLE, view(R.id.qihoo_accounts_layout_captcha).getVisibility());
        type(R.id.qihoo_accounts_captcha, AccountServer.lastCaptchaCode());
        tap(R.id.login_btn);
        type(R.id.qihoo_accounts_sms_code, AccountServer.lastSmsCode("+8613812345678"));
        tap(R.id.login_btn);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
