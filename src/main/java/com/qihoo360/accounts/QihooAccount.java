package com.qihoo360.accounts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in 360 account as apps keep and share it: the account name (mAccount), qid, the Q/T
 * cookie pair and the profile fields (user name, nickname, e-mail, mobile, avatar, platform).
 */
public class QihooAccount implements Parcelable {
    public static final String KEY_USERNAME = "username";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_LOGIN_EMAIL = "loginemail";
    public static final String KEY_AVATOR = "head_pic";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_LOGIN_PLATFORM = "login_platform";

    public final String mAccount;
    public final String mQID;
    public final String mQ;
    public final String mT;
    private final boolean isDefault;
    private final JSONObject userInfo;

    public QihooAccount(String account, String qid, String q, String t, boolean isDefault, JSONObject userInfo) {
        this.mAccount = account == null ? "" : account;
        this.mQID = qid == null ? "" : qid;
        this.mQ = q;
        this.mT = t;
        this.isDefault = isDefault;
        this.userInfo = userInfo == null ? new JSONObject() : userInfo;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getUserName() {
        String name = userInfo.optString(KEY_USERNAME);
        return TextUtils.isEmpty(name) ? mAccount : name;
    }

    public String getMobile() {
        return userInfo.optString(KEY_MOBILE);
    }

    /** The secure mobile the server knows for this account. */
    public String getSecMobile() {
        return getMobile();
    }

    public String getAvatorUrl() {
        return userInfo.optString(KEY_AVATOR);
    }

    /** "default_360" for a 360 account. */
    public String getPlatform() {
        return userInfo.optString(KEY_PLATFORM, "default_360");
    }

    /** How the account name reads: 1 a mobile number, 2 an e-mail address, 3 a user name. */
    public int getLoginType() {
        if (mAccount.contains("@")) {
            return 2;
        }
        if (mAccount.matches("\\+?[0-9*]{5,18}")) {
            return 1;
        }
        return 3;
    }

    /** True for the placeholder account an app creates before anyone signs in. */
    public boolean accountValueIsDefault() {
        return isDefault;
    }

    /** True when the fresh copy carries other cookies or other profile fields than this one. */
    public boolean compareIfNeedUpdate(QihooAccount fresh) {
        if (fresh == null) {
            return false;
        }
        return !TextUtils.equals(mQ, fresh.mQ) || !TextUtils.equals(mT, fresh.mT)
                || !TextUtils.equals(mAccount, fresh.mAccount)
                || !userInfo.toString().equals(fresh.userInfo.toString());
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("account", mAccount).put("qid", mQID).put("q", mQ).put("t", mT)
                    .put("default", isDefault).put("info", userInfo);
        } catch (JSONException ignored) {
        }
        return o;
    }

    public static QihooAccount fromJson(JSONObject o) {
        if (o == null) {
            return null;
        }
        return new QihooAccount(o.optString("account"), o.optString("qid"), o.optString("q", null),
                o.optString("t", null), o.optBoolean("default"), o.optJSONObject("info"));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QihooAccount)) {
            return false;
        }
        QihooAccount other = (QihooAccount) o;
        return mQID.equals(other.mQID) && mAccount.equals(other.mAccount);
    }

    @Override
    public int hashCode() {
        return (mQID + "/" + mAccount).hashCode();
    }

    @Override
    public String toString() {
        return "QihooAccount{" + mAccount + ", qid=" + mQID + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccount);
        dest.writeString(mQID);
        dest.writeString(mQ);
        dest.writeString(mT);
        dest.writeInt(isDefault ? 1 : 0);
        dest.writeString(userInfo.toString());
    }

    public static final Creator<QihooAccount> CREATOR = new Creator<QihooAccount>() {
        @Override
        public QihooAccount createFromParcel(Parcel in) {
            String account = in.readString();
            String qid = in.readString();
            String q = in.readString();
            String t = in.readString();
            boolean isDefault = in.readInt() != 0;
            JSONObject info;
            try {
                info = new JSONObject(in.readString());
            } catch (Exception e) {
                info = new JSONObject();
            }
            return new QihooAccount(account, qid, q, t, isDefault, info);
        }

        @Override
        public QihooAccount[] newArray(int size) {
            return new QihooAccount[size];
        }
    };
}
