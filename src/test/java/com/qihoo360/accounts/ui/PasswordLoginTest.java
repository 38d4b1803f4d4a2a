package com.qihoo360.accounts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.qihoo360.accounts.AccountScreens;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.http.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest extends AccountScreens {

    @Test
    public void wrongPasswordsCountDownThenTheCaptchaIsAskedBeforeTheLogin() {
        String qid = AccountServer.addAccount("+8613800000001", "Road2024pass");
        AddAccountsUtils.startPhonePwdLogin(host, args(), new Listener(), 1);
        openStarted();
        type(R.id.qihoo_accounts_phone_et, "13800000001");
        type(R.id.qihoo_accounts_password, "Wrong2024pass");
        tap(R.id.login_btn);
        assertEquals("密码错误，还可以尝试4次", ShadowToast.getTextOfLatestToast());
        tap(R.id.login_btn);
        assertEquals(View.GONE, view(R.id.qihoo_accounts_layout_captcha).getVisibility());

        tap(R.id.login_btn);
        assertEquals(View.VISIBLE, view(R.id.qihoo_accounts_layout_captcha).getVisibility());
        assertFalse(screen.isFinishing());

        type(R.id.qihoo_accounts_password, "Road2024pass");
        type(R.id.qihoo_accounts_captcha, AccountServer.lastCaptchaCode());
        tap(R.id.login_btn);
        assertTrue(screen.isFinishing());
        QihooAccount account = shadowOf(screen).getResultIntent().getParcelableExtra("data");
        assertEquals(qid, account.mQID);
    }

    @Test
    public void anAccountNameAndPasswordSignIn() {
        String qid = AccountServer.addAccount("road_user", "Road2024pass");
        AddAccountsUtils.startAccountLogin(host, args(), new Listener(), 1);
        openStarted();
        type(R.id.qihoo_accounts_auto_complete_input, "road_user");
        type(R.id.qihoo_accounts_password, "Road2024pass");
        tap(R.id.login_btn);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(qid, Listener.logins.get(0).qid);
        assertEquals("road_user", Listener.logins.get(0).mUsername);
    }
}
