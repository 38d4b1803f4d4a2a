package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * QQ authorization: the token and user id the platform returned go to the account server.
 */
public class QQAuthListener extends BaseAuthListener {

    public QQAuthListener(Context context, Bundle options, AuthLoginListener listener) {
        super(context, options, listener);
    }

    @Override
    protected Map<String, String> parseParams(Map<String, String> params) {
        Map<String, String> result = new HashMap<String, String>();
        if (params != null) {
            result.put("access_token", params.get("access_token"));
            result.put("openid", params.get("openid"));
        }
        return result;
    }

    @Override
    protected int getErrorType() {
        return 10000;
    }
}
