/*
 * Parses an oauthLogin reply into an access token, an open id, user info and a must-complete flag;
 * BaseAuthListener uses the token to choose between profile completion and direct login.
 */
package com.qihoo360.accounts.ui.base.oauth.model;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;

import org.json.JSONObject;

public class RpcAuthInfo extends RpcResponseInfo {

    private String accessToken;
    private String openId;
    private UserJsonInfo userInfo;
    private boolean mustSetInfo = false; //是否必须完善资料

    @Override
    public void from(JSONObject object) {
        super.from(object);
        if (object == null) {
            return;
        }
        // token_info is optional; when it is absent, the token and open id stay null, which sends
        // the caller down the login-success path.
        JSONObject tokenObject = object.optJSONObject("token_info");
        if (tokenObject != null) {
            this.accessToken = tokenObject.optString("access_token");
            this.openId = tokenObject.optString("openid");
        }
        userInfo = new UserJsonInfo("user");
        userInfo.from(object);

        if (userInfo != null) {
            // Reply cookies are attached to the user only when its errno is 0.
            if (userInfo.errno == 0) {
                userInfo.updateUserCookie(getCookies());
            }
        }
        // A missing must flag means completion is optional.
        mustSetInfo = object.optBoolean("must", false);

    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public UserTokenInfo getUserInfo() {
        UserTokenInfo info = null;
        if (userInfo != null) {
            info = userInfo.toUserTokenInfo("");
        }
        return info;
    }

    public boolean isMustSetInfo() {
        return mustSetInfo;
    }

}
