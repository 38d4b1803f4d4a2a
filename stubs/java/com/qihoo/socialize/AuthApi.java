package com.qihoo.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the social login SDK (QQ, WeChat, Weibo authorization). No platform app is
 * reached: an authorization completes at once with an openid and access token computed from the
 * platform name and the app's package, the way a platform answers for the user signed in on the
 * device.
 */
public class AuthApi {
    private static final String[] PLATFORMS = {"qq", "weixin", "Sina"};

    private static AuthApi instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AuthListener pending;

    private AuthApi(Context context) {
        this.context = context;
    }

    public static synchronized AuthApi get(Context context) {
        if (instance == null) {
            instance = new AuthApi(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The platform's handler, or null for a platform this SDK does not support.
     */
    public Object getHandler(String platformName) {
        for (String p : PLATFORMS) {
            if (p.equals(platformName)) {
                return p;
            }
        }
        return null;
    }

    public void oauthVerify(Activity activity, final String platformName, AuthListener listener) {
        pending = listener;
        final int platform = platformCode(platformName);
        handler.post(new Runnable() {
            @Override
            public void run() {
                AuthListener l = pending;
                pending = null;
                if (l == null) {
                    return;
                }
                if (platform < 0) {
                    l.onError(platformName, platform, new SocializeException(30000, 35001, "unsupported platform " + platformName));
                    return;
                }
                String openId = digest(platformName + "/" + context.getPackageName());
                Map<String, String> info = new HashMap<String, String>();
                info.put("openid", openId);
                info.put("uid", openId);
                info.put("access_token", digest("token/" + openId));
                info.put("expires_in", "7776000");
                l.onComplete(platformName, platform, info);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Drops an authorization that has not answered yet. */
    public void finish() {
        AuthListener l = pending;
        pending = null;
        if (l != null) {
            l.onStop(null);
        }
    }

    private static int platformCode(String platformName) {
        for (int i = 0; i < PLATFORMS.length; i++) {
            if (PLATFORMS[i].equals(platformName)) {
                return i + 1;
            }
        }
        return -1;
    }

    private static String digest(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(s.hashCode());
        }
    }
}
