package com.qihoo360.accounts.base.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.accounts.QihooAccount;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps accounts in a private preferences file as a JSON list, one entry per account name; adding
 * an account that is there already replaces it.
 */
public class DefaultLocalAccounts implements ILocalAccountsCallback {
    private static final String KEY_ACCOUNTS = "accounts";
    private String spName = "qihoo_accounts_local";

    public void setSpName(String spName) {
        this.spName = spName;
    }

    @Override
    public synchronized void addAccount(Context context, QihooAccount account) {
        if (account == null) {
            return;
        }
        List<QihooAccount> list = load(context);
        remove(list, account);
        list.add(account);
        save(context, list);
    }

    @Override
    public synchronized void removeAccount(Context context, QihooAccount account) {
        if (account == null) {
            return;
        }
        List<QihooAccount> list = load(context);
        if (remove(list, account)) {
            save(context, list);
        }
    }

    @Override
    public synchronized QihooAccount[] getSavedAccounts(Context context) {
        List<QihooAccount> list = load(context);
        return list.toArray(new QihooAccount[list.size()]);
    }

    private static boolean remove(List<QihooAccount> list, QihooAccount account) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).mAccount.equals(account.mAccount)) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    private List<QihooAccount> load(Context context) {
        List<QihooAccount> list = new ArrayList<QihooAccount>();
        String text = prefs(context).getString(KEY_ACCOUNTS, "");
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                QihooAccount account = QihooAccount.fromJson(array.optJSONObject(i));
                if (account != null) {
                    list.add(account);
                }
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    private void save(Context context, List<QihooAccount> list) {
        JSONArray array = new JSONArray();
        for (QihooAccount account : list) {
            array.put(account.toJson());
        }
        prefs(context).edit().putString(KEY_ACCOUNTS, array.toString()).commit();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }
}
