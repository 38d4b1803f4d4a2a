package com.qihoo360.accounts.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo360.accounts.AccountScreens;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest extends AccountScreens {

    @Test
    public void theAppsOwnServiceSharesAnAttachedAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        offerAccountService(app);
        QihooSsoAPI.getInstance(app).destory();
        final QihooSsoAPI api = QihooSsoAPI.getInstance(app);
        final QihooAccount account = new QihooAccount("+8613500000005", "123456789", "Q1", "T1", false,
                new JSONObject().put("platform", "default_360"));

        assertTrue(eventually(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return api.attachAccount(account);
            }
        }));
        QihooAccount[] shared = api.getAccounts();
        assertEquals(1, shared.length);
        assertEquals("123456789", shared[0].mQID);
        api.destory();
    }
}
