/*
 * Android service shell that hands its lifecycle to an AccountServiceImplement: onCreate builds
 * and starts it, onDestroy releases it, and onBind returns whatever binder it gives, which may be
 * null.
 */
package com.qihoo360.accounts.sso.svc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo360.accounts.sso.svc.impl.AccountServiceImplement;

public class AccountService extends Service {
    private AccountServiceImplement _implement = null;

    @Override
    public void onCreate() {
        _implement = new AccountServiceImplement(this);
        _implement.onCreate();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        _implement.onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _implement.onBind(intent);
    }
}
