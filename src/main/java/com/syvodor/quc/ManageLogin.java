package com.syvodor.quc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.util.Base64;

import com.norbelix.mobile.lbs.aitraffic.utils.FavoriteSyn;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.AddAccountsUtils;
import com.qihoo360.accounts.ui.base.LogoutManager;

/**
 * The signed-in account of the app: kept in the app's preferences, signed in through the account
 * screens (SMS code login first, with the settings of IntentAdapter; MainAccountListener stores
 * the result), signed out through the account server. When signing out ends, the stored account
 * is gone and LOGINOUT_SUCCESS is broadcast.
 */
public class ManageLogin {

    public static final String LOGINOUT_SUCCESS = "com.syvodor.quc.LOGINOUT_SUCCESS";

    private static final String PREFS = "quc_login";
    private static final String KEY_ACCOUNT = "account";

    /** The stored account, or null. */
    public static QihooAccount get(Context context) {
        String stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ACCOUNT, null);
        if (stored == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            return parcel.readParcelable(QihooAccount.class.getClassLoader());
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    public static void store(Context context, QihooAccount account) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(account, 0);
            String data = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ACCOUNT, data).apply();
            FavoriteSyn.Instance().setUserId(account.mQ, account.mT);
        } finally {
            parcel.recycle();
        }
    }

    public static void login(Activity activity) {
        AddAccountsUtils.startSmsCodeLogin(activity, IntentAdapter.getInitParams(activity).build(),
                new MainAccountListener());
    }

    public static void logout(final Context context) {
        final Context app = context.getApplicationContext();
        QihooAccount account = get(app);
        if (account == null) {
            finishLogout(app);
            return;
        }
        new LogoutManager().logout(app, account, new LogoutManager.ILogoutListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                finishLogout(app);
            }

            @Override
            public void onError(int type, int code, String message, RpcResponseInfo info) {
                finishLogout(app);
            }

            @Override
            public boolean isForceLogout() {
                return true;
            }
        });
    }

    private static void finishLogout(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_ACCOUNT).apply();
        FavoriteSyn.Instance().setUserId(null, null);
        Intent intent = new Intent(LOGINOUT_SUCCESS);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
