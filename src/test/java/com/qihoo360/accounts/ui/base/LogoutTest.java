package com.qihoo360.accounts.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo360.accounts.AccountScreens;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.AccountServer;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends AccountScreens {

    @Test
    public void logoutEndsTheSessionOnTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountServer.addAccount("+8613400000004", "Road2024pass");
        UserTokenInfo user = signIn("+8613400000004", "Road2024pass");
        user.u = "+8613400000004";
        final QihooAccount account = user.toQihooAccount();
        offerAccountService(app);
        QihooSsoAPI.getInstance(app).destory();
        final QihooSsoAPI api = QihooSsoAPI.getInstance(app);
        assertTrue(eventually(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return api.attachAccount(account);
            }
        }));

        final boolean[] done = new boolean[1];
        new LogoutManager().logout(app, account, new LogoutManager.ILogoutListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(int type, int code, String message, RpcResponseInfo info) {
            }

            @Override
            public boolean isForceLogout() {
                return false;
            }
        });
        assertTrue(eventually(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        }));

        final List<Integer> invalid = new ArrayList<Integer>();
        new RefreshUser(app, ClientAuthKey.getInstance(), new IRefreshListener() {
            @Override
            public void onRefreshSuccess(UserTokenInfo info) {
            }

            @Override
            public void onRefreshError(int errorType, int errorCode, String errorMessage) {
            }

            @Override
            public void onInvalidQT(int errorType, int errorCode, String errorMessage) {
                invalid.add(errorCode);
            }

            @Override
            public void onInvalidQT(String errorMessage) {
            }
        }).refresh(account.mAccount, account.mQ, account.mT);
        idle();
        assertEquals(1, invalid.size());
    }
}
