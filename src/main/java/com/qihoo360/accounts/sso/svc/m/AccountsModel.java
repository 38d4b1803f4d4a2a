package com.qihoo360.accounts.sso.svc.m;

import android.content.Context;
import android.content.Intent;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.base.utils.IoStreamUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The accounts the account service shares between apps, kept in its accounts file. Each entry
 * holds the account, the packages that attached it and its custom user data. Every change is
 * broadcast as ACCOUNTS_UPDATED (reason 1 added, 2 removed, 3 updated) to this app and to the
 * packages in avaliableService.
 */
public class AccountsModel {
    public static final String ACTION_ACCOUNTS_UPDATED = "com.qihoo360.accounts.action.ACCOUNTS_UPDATED";

    /** Packages whose account services this service trusts; they hear about changes too. */
    public static List<String> avaliableService = new ArrayList<String>();

    private final Context context;
    private final List<JSONObject> entries = new ArrayList<JSONObject>();

    public AccountsModel(Context context) {
        this.context = context;
        load();
    }

    public synchronized QihooAccount[] getAccounts(String packageName) {
        QihooAccount[] accounts = new QihooAccount[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            accounts[i] = QihooAccount.fromJson(entries.get(i).optJSONObject("account"));
        }
        return accounts;
    }

    /** Adds the account, or updates the stored copy, and records the package as using it. */
    public synchronized boolean attachAccount(QihooAccount account, String packageName) {
        if (account == null) {
            return false;
        }
        JSONObject entry = find(account);
        int reason = entry == null ? 1 : 3;
        try {
            if (entry == null) {
                entry = new JSONObject().put("holders", new JSONArray()).put("data", new JSONObject());
                entries.add(entry);
            }
            entry.put("account", account.toJson());
            JSONArray holders = entry.getJSONArray("holders");
            if (!contains(holders, packageName)) {
                holders.put(packageName);
            }
        } catch (JSONException e) {
            return false;
        }
        save();
        notifyChanged(reason, account);
        return true;
    }

    /** The package no longer uses the account; the account itself stays shared. */
    public synchronized boolean detachAccount(QihooAccount account, String packageName) {
        JSONObject entry = find(account);
        if (entry == null) {
            return false;
        }
        removeHolder(entry, packageName);
        save();
        return true;
    }

    /** The package is gone: it no longer uses any account. */
    public synchronized void detachAccount(String packageName) {
        for (JSONObject entry : entries) {
            removeHolder(entry, packageName);
        }
        save();
    }

    public synchronized void removeAccount(QihooAccount account) {
        JSONObject entry = find(account);
        if (entry != null) {
            entries.remove(entry);
            save();
            notifyChanged(2, account);
        }
    }

    public synchronized String getUserData(QihooAccount account, String key) {
        JSONObject entry = find(account);
        return entry == null ? null : entry.optJSONObject("data").optString(key, null);
    }

    public synchronized void setUserData(QihooAccount account, String key, String value) {
        JSONObject entry = find(account);
        if (entry == null) {
            return;
        }
        try {
            JSONObject data = entry.optJSONObject("data");
            if (value == null) {
                data.remove(key);
            } else {
                data.put(key, value);
            }
        } catch (JSONException ignored) {
        }
        save();
        notifyChanged(3, account);
    }

    private JSONObject find(QihooAccount account) {
        if (account == null) {
            return null;
        }
        for (JSONObject entry : entries) {
            JSONObject stored = entry.optJSONObject("account");
            if (stored != null && account.mAccount.equals(stored.optString("account"))) {
                return entry;
            }
        }
        return null;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static void removeHolder(JSONObject entry, String packageName) {
        JSONArray holders = entry.optJSONArray("holders");
        if (holders == null) {
            return;
        }
        JSONArray kept = new JSONArray();
        for (int i = 0; i < holders.length(); i++) {
            if (!holders.optString(i).equals(packageName)) {
                kept.put(holders.optString(i));
            }
        }
        try {
            entry.put("holders", kept);
        } catch (JSONException ignored) {
        }
    }

    private void notifyChanged(int reason, QihooAccount account) {
        List<String> packages = new ArrayList<String>(avaliableService);
        if (!packages.contains(context.getPackageName())) {
            packages.add(context.getPackageName());
        }
        for (String pkg : packages) {
            Intent intent = new Intent(ACTION_ACCOUNTS_UPDATED);
            intent.setPackage(pkg);
            intent.putExtra("reason", reason);
            intent.putExtra("key_accounts_changed_account", account.hashCode());
            context.sendBroadcast(intent);
        }
    }

    private void load() {
        File file = ServiceFileUtils.getAccountsFile(context);
        if (!file.exists()) {
            return;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONArray array = new JSONArray(new String(buffer, 0, read, "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.optJSONObject(i);
                if (entry != null && entry.optJSONObject("account") != null) {
                    entries.add(entry);
                }
            }
        } catch (IOException | JSONException ignored) {
        } finally {
            IoStreamUtils.closeSilently(in);
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        for (Iterator<JSONObject> it = entries.iterator(); it.hasNext(); ) {
            array.put(it.next());
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(ServiceFileUtils.getAccountsFile(context));
            out.write(array.toString().getBytes("UTF-8"));
        } catch (IOException ignored) {
        } finally {
            IoStreamUtils.closeSilently(out);
        }
    }
}
