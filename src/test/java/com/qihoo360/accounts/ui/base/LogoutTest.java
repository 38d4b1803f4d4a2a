package com.qihoo360.accounts.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo360.accounts.AccountScreens;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.http.AccountServer;
import com.norbelix.mobile.lbs.aitraffic.utils.FavoriteSyn;
import com.norbelix.mobile.lbs.aitraffic.utils.HttpXUtils3;
import com.syvodor.quc.ManageLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends AccountScreens {

    @Test
    public void logoutForgetsTheAccountEndsTheSessionAndIsBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountServer.addAccount("+8613400000004", "Road2024pass");
        final UserTokenInfo user = signIn("+8613400000004", "Road2024pass");
        ManageLogin.store(app, user.toQihooAccount());
        // the signed-in account's search history on the map server answers
        StandInServer.start();
        final List<String> history = new ArrayList<String>();
        askHistory(history);
        assertTrue(eventually(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !history.isEmpty();
            }
        }));
        assertTrue(history.get(0), history.get(0).contains("\"errno\":\"0\""));
        offerAccountService(app);
        final boolean[] broadcast = new boolean[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = true;
            }
        }, new IntentFilter(ManageLogin.LOGINOUT_SUCCESS));

        ManageLogin.logout(app);
        assertTrue(eventually(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broadcast[0];
            }
        }));
        assertNull(ManageLogin.get(app));
        askHistory(history);
        Thread.sleep(1500);
        idle();
        assertEquals("signed out, the history is not asked for", 1, history.size());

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
        }).refresh(user.u, user.q, user.t);
        idle();
        assertEquals(1, invalid.size());
    }

    private static void askHistory(final List<String> answers) {
        FavoriteSyn.Instance().setQueryHistory("list", "poi", "", "1", "", new HttpXUtils3.OnCallback() {
            @Override
            public void onSuccess(String result) {
                answers.add(result);
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }
}
