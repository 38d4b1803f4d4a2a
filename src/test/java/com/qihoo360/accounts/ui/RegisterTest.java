package com.qihoo360.accounts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.qihoo360.accounts.AccountScreens;
import com.qihoo360.accounts.api.http.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountScreens {

    @Test
    public void aMobileNumberRegistersWithItsSmsCode() {
        AddAccountsUtils.startMobileRegister(host, args(), new Listener(), 1);
        openStarted();
        type(R.id.qihoo_accounts_phone_et, "13900000009");
        tap(R.id.qihoo_accounts_send_sms_code);
        type(R.id.qihoo_accounts_sms_code, AccountServer.lastSmsCode("+8613900000009"));
        type(R.id.qihoo_accounts_password, "Road2024pass");
        ((CheckBox) view(R.id.protocol_checkbox)).setChecked(true);
        tap(R.id.register_btn);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("+8613900000009", Listener.registrations.get(0).mSecPhoneNumber);
        signIn("+8613900000009", "Road2024pass");
    }

    @Test
    public void anEmailAccountSignsInOnceItsActivationLinkIsFollowed() {
        AddAccountsUtils.startEmailRegister(host, args(), new Listener(), 1);
        openStarted();
        type(R.id.qihoo_accounts_auto_complete_input, "driver@mail.example");
        type(R.id.qihoo_accounts_password, "Road2024pass");
        ((CheckBox) view(R.id.protocol_checkbox)).setChecked(true);
        tap(R.id.register_btn);
        assertEquals("driver@mail.example", text(R.id.qihoo_accounts_active_email));
        assertTrue(AccountServer.outbox().get(AccountServer.outbox().size() - 1).startsWith("Mail to driver@mail.example"));

        AccountServer.activateEmail("driver@mail.example");
        tap(R.id.qihoo_accounts_active_email_btn);
        tapDialogButton(1);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("driver@mail.example", Listener.logins.get(0).mLoginEmail);
    }
}
