package com.qihoo360.accounts.api.auth.model;

import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in user as the server returned it: the account name shown (u), qid, the Q/T cookie
 * pair, the profile fields and the weak or leaked password notices.
 */
public class UserTokenInfo {
    public String u;
    public String qid;
    public String q;
    public String t;
    public String mUsername;
    public String mNickname;
    public String mLoginEmail;
    public String mAvatorUrl;
    public String mSecPhoneNumber;
    public String mPlatformName;
    public boolean isWeakPwd;
    public boolean isLeakPwd;
    public boolean noticeWhenWeak;
    public boolean noticeWhenLeak;
    public boolean isLimitWhenLeak;
    public JSONObject mOrigJson;

    public QihooAccount toQihooAccount() {
        JSONObject info = new JSONObject();
        try {
            info.put(QihooAccount.KEY_USERNAME, nz(mUsername));
            info.put(QihooAccount.KEY_NICKNAME, nz(mNickname));
            info.put(QihooAccount.KEY_LOGIN_EMAIL, nz(mLoginEmail));
            info.put(QihooAccount.KEY_AVATOR, nz(mAvatorUrl));
            info.put(QihooAccount.KEY_MOBILE, nz(mSecPhoneNumber));
            info.put(QihooAccount.KEY_PLATFORM, "default_360");
            if (!TextUtils.isEmpty(mPlatformName)) {
                info.put(QihooAccount.KEY_LOGIN_PLATFORM, mPlatformName);
            }
        } catch (JSONException ignored) {
        }
        return new QihooAccount(u, qid, q, t, false, info);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    @Override
    public String toString() {
        return "UserTokenInfo{u=" + u + ", qid=" + qid + ", username=" + mUsername + "}";
    }
}
