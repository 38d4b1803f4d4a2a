package com.syvodor.quc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.qihoo360.accounts.QihooAccount;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class ManageLoginTest {

    @Test
    public void loginOpensTheAccountScreensAtTheSmsLoginWithTheAppsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ManageLogin.login(activity);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo360.accounts.sso.SsoAddAccountActivity", next.getComponent().getClassName());
        assertEquals("qihoo_account_sms_phone_login_view", next.getStringExtra("qihoo_account_first_page"));
        assertTrue(next.getSerializableExtra("qihoo_account_callback_listener") instanceof MainAccountListener);
    }

    @Test
    public void logoutForgetsTheStoredAccountAndTellsTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        ManageLogin.store(app, new QihooAccount("driver", "1234567", "q-cookie", "t-cookie", true, null));
        assertEquals("1234567", ManageLogin.get(app).mQID);
        final AtomicBoolean told = new AtomicBoolean();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.set(true);
            }
        }, new IntentFilter(ManageLogin.LOGINOUT_SUCCESS), Context.RECEIVER_NOT_EXPORTED);

        ManageLogin.logout(app);
        long end = System.currentTimeMillis() + 15000;
        while (!told.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }

        assertTrue("the app was told", told.get());
        assertNull(ManageLogin.get(app));
    }
}
