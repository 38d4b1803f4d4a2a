package com.qihoo360.accounts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.qihoo360.accounts.AccountScreens;
import com.qihoo360.accounts.api.http.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest extends AccountScreens {

    @Test
    public void aWrongSmsCodeIsRefusedAndCleared() {
        AddAccountsUtils.startSmsCodeLogin(host, args(), new Listener(), 1);
        openStarted();
        type(R.id.qihoo_accounts_phone_et, "13812345678");
        tap(R.id.login_btn);
        type(R.id.qihoo_accounts_sms_code, "000000".equals(AccountServer.lastSmsCode("+8613812345678")) ? "111111" : "000000");
        tap(R.id.login_btn);

        assertFalse(screen.isFinishing());
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.qihoo_accounts_sms_code));
    }

    @Test
    public void anUnactivatedEmailAccountIsSentToItsActivationPage() {
        AddAccountsUtils.startEmailRegister(host, args(), new Listener(), 1);
        openStarted();
        type(R.id.qihoo_accounts_auto_complete_input, "late@mail.example");
        type(R.id.qihoo_accounts_password, "Road2024pass");
        ((CheckBox) view(R.id.protocol_checkbox)).setChecked(true);
        tap(R.id.register_btn);
        tap(R.id.qihoo_accounts_active_email_btn);
        tapDialogButton(1);

        assertFalse(screen.isFinishing());
        tapDialogButton(1);
        assertEquals("late@mail.example", text(R.id.qihoo_accounts_active_email));
    }

    @Test
    public void registeringATakenNumberOffersTheSmsLoginForIt() {
        AccountServer.addAccount("+8613900000001", "Road2024pass");
        AddAccountsUtils.startMobileRegister(host, args(), new Listener(), 1);
        openStarted();
        type(R.id.qihoo_accounts_phone_et, "13900000001");
        tap(R.id.qihoo_accounts_send_sms_code);
        assertNull(AccountServer.lastSmsCode("+8613900000001"));
        tapDialogButton(1);

        type(R.id.qihoo_accounts_sms_code, AccountServer.lastSmsCode("+8613900000001"));
        tap(R.id.login_btn);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aWeakPasswordIsFlaggedAfterTheLoginAndMayBeChangedLater() {
        String qid = AccountServer.addAccount("+8613800000008", "13800000008");
        AddAccountsUtils.startPhonePwdLogin(host, args(), new Listener(), 1);
        openStarted();
        type(R.id.qihoo_accounts_phone_et, "13800000008");
        type(R.id.qihoo_accounts_password, "13800000008");
        tap(R.id.login_btn);
        assertFalse(screen.isFinishing());

        tapDialogButton(0);
        assertTrue(screen.isFinishing());
        assertEquals(qid, Listener.logins.get(0).qid);
    }

    @Test
    public void anUnknownNumberCantResetAPassword() {
        AddAccountsUtils.startPhonePwdLogin(host, args(), new Listener(), 1);
        openStarted();
        tap(R.id.qihoo_accounts_forget_pwd);
        type(R.id.qihoo_accounts_phone_et, "13800000099");
        tap(R.id.qihoo_accounts_send_sms_code);

        assertEquals("该手机号未注册或未绑定账号", ShadowToast.getTextOfLatestToast());
        assertNull(AccountServer.lastSmsCode("+8613800000099"));
    }
}
