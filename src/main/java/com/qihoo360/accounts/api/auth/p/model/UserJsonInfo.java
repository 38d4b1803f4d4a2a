package com.qihoo360.accounts.api.auth.p.model;

import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import org.json.JSONObject;

import java.util.Map;

/**
 * An answer that carries a user: the fields asked for (qid, username, nickname, loginemail,
 * head_pic, mobile) and the password notices, read from the object under the user key.
 */
public class UserJsonInfo extends RpcResponseInfo {
    public String qid;
    public String username;
    public String nickname;
    public String loginEmail;
    public String headPic;
    public String mobile;
    public boolean weakPwd;
    public boolean leakPwd;
    public boolean noticeWeak;
    public boolean noticeLeak;
    public boolean limitLeak;
    public JSONObject userJson;

    private final String userKey;
    private Map<String, String> userCookies;

    public UserJsonInfo() {
        this("user");
    }

    public UserJsonInfo(String userKey) {
        this.userKey = userKey;
    }

    @Override
    public void from(JSONObject object) {
        super.from(object);
        if (object == null) {
            return;
        }
        JSONObject user = TextUtils.isEmpty(userKey) ? object : object.optJSONObject(userKey);
        if (user == null) {
            return;
        }
        userJson = user;
        qid = user.optString("qid");
        username = user.optString("username");
        nickname = user.optString("nickname");
        loginEmail = user.optString("loginemail");
        headPic = user.optString("head_pic");
        mobile = user.optString("mobile");
        weakPwd = user.optBoolean("weak_pwd");
        leakPwd = user.optBoolean("leak_pwd");
        noticeWeak = user.optBoolean("notice_weak");
        noticeLeak = user.optBoolean("notice_leak");
        limitLeak = user.optBoolean("limit_leak");
    }

    /**
     * Takes the Q/T cookies the server set with this answer. The map is kept, not copied, so
     * cookies filled in after the parse still reach toUserTokenInfo. False while Q or T is missing.
     */
    public boolean updateUserCookie(Map<String, String> cookies) {
        userCookies = cookies;
        return cookies != null && !TextUtils.isEmpty(cookies.get("Q")) && !TextUtils.isEmpty(cookies.get("T"));
    }

    /**
     * The signed-in user under the account name u.
     */
    public UserTokenInfo toUserTokenInfo(String u) {
        UserTokenInfo info = new UserTokenInfo();
        info.u = u;
        info.qid = qid;
        if (userCookies != null) {
            info.q = userCookies.get("Q");
            info.t = userCookies.get("T");
        }
        info.mUsername = username;
        info.mNickname = nickname;
        info.mLoginEmail = loginEmail;
        info.mAvatorUrl = headPic;
        info.mSecPhoneNumber = mobile;
        info.isWeakPwd = weakPwd;
        info.isLeakPwd = leakPwd;
        info.noticeWhenWeak = noticeWeak;
        info.noticeWhenLeak = noticeLeak;
        info.isLimitWhenLeak = limitLeak;
        info.mOrigJson = userJson;
        return info;
    }
}
