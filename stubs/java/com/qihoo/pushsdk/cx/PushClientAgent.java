package com.qihoo.pushsdk.cx;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;

/**
 * Stand-in for the push SDK's client. There is no push server here: start connects at once, and
 * the device token is made on the device (from the package and the device's M2) and kept. The
 * connection, token and alias results reach the app through the SDK's hub like any message.
 */
public class PushClientAgent {

    private static final PushClientAgent INSTANCE = new PushClientAgent();
    private static final String SOURCE = "qihoo";

    public static PushClientAgent getInstance() {
        return INSTANCE;
    }

    /** Connects and hands the app its token. */
    public void start(Context context) {
        Context app = context.getApplicationContext();
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(app);
        String token = prefs.getDeviceToken();
        if (TextUtils.isEmpty(token)) {
            token = AndroidUtils.getDeviceM2(app).substring(0, 16) + Long.toHexString(
                    app.getPackageName().hashCode() & 0xffffffffL);
            prefs.setDeviceToken(token);
        }
        PushMessageModel connected = new PushMessageModel();
        connected.messageSource = SOURCE;
        connected.messageType = PushMessageModel.TYPE_CONNECTED;
        PushMessageManager.getInstance().sendMessage(app, connected);

        PushMessageModel tokenModel = new PushMessageModel();
        tokenModel.messageSource = SOURCE;
        tokenModel.messageType = PushMessageModel.TYPE_TOKEN;
        tokenModel.token = token;
        PushMessageManager.getInstance().sendMessage(app, tokenModel);
    }

    /** An empty alias is refused. */
    public void setAlias(Context context, String alias) {
        Context app = context.getApplicationContext();
        PushMessageModel model = new PushMessageModel();
        model.messageSource = SOURCE;
        model.messageType = PushMessageModel.TYPE_ALIAS;
        model.alias = alias;
        model.aliasSuccess = !TextUtils.isEmpty(alias);
        if (model.aliasSuccess) {
            SharePreferenceUtils.getInstance(app).setAlias(alias);
        }
        PushMessageManager.getInstance().sendMessage(app, model);
    }
}
