/*
 * Adapts the com.coloros.mcssdk push SDK to the AbstractPushManager interface. The constructor
 * resolves the app key and secret, from PushClientConfig first and otherwise from manifest
 * meta-data with "OPPO_" removed, and creates a default notification channel. register passes both
 * values to the SDK with this object as the callback. Only onRegister acts: on success it stores
 * the SDK version code and token and reports the token to PushMessageManager as both a command and
 * a message. The other callbacks and the silent-time and on/off methods are empty, and getToken
 * returns null.
 */
package com.taldalor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.qihoo.manufacturer.AbstractPushManager;
import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;

import java.util.List;

public class TaldaLorManager implements PushCallback, AbstractPushManager {
    public static final String TAG = "TaldaLorManager";
    /**
     * Lowercased so the comparison with the lowercased BRAND ignores case.
     */
    private static final String OPPO = "OPPO".toLowerCase();
    private static final String BRAND = android.os.Build.BRAND;
    private Context context;
    private String taldaLorAppKey = "";
    private String taldaLorAppSecret = "";

    /**
     * With a null context, context stays null and key and secret stay empty, so register returns
     * early and onRegister ignores every callback.
     */
    public TaldaLorManager(Context context) {
        if (context == null) {
            return;
        }
        this.context = context;
        try {
            taldaLorAppKey = PushClientConfig.getOppoAppKey();
            if (TextUtils.isEmpty(taldaLorAppKey)) {
                taldaLorAppKey = AndroidUtils.getMetaData(context, "TALDALOR_APPKEY");
                // replace removes every "OPPO_", e.g. "OPPO_123" gives "123". A null meta-data
                // value throws here; the catch swallows it, leaving the key null, which register
                // treats as empty, and createChannel is skipped.
                taldaLorAppKey = taldaLorAppKey.replace("OPPO_", "");
            }
            taldaLorAppSecret = PushClientConfig.getOppoAppSecret();
            if (TextUtils.isEmpty(taldaLorAppSecret)) {
                taldaLorAppSecret = AndroidUtils.getMetaData(context, "TALDALOR_APPSECRET");
                taldaLorAppSecret = taldaLorAppSecret.replace("OPPO_", "");
            }
            createChannel(context);
        } catch (Throwable e) {
        }
    }

    /**
     * The brand test runs first, so the SDK's support check is only reached on a matching brand.
     */
    public static boolean checkOPPODevice(Context context) {
        if (isOPPODevice()) {
            return PushManager.isSupportPush(context);
        }
        return false;
    }

    private void createChannel(Context context) {
        try {
            // Notification channels exist only from API 26 (O); on earlier versions nothing is
            // created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String mChannelID = "ID";
                String mChannelName = "Channel";

                NotificationChannel channel = new NotificationChannel(mChannelID, mChannelName,
                        NotificationManager.IMPORTANCE_DEFAULT);

                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns the version code saved by the last successful onRegister, or 0 if none was saved or
     * the read throws.
     */
    public static int getVersionCode(Context context) {
        try {
            return SharePreferenceUtils.getInstance(context).getOppoPushVersionCode();
        } catch (Throwable e) {
        }
        return 0;
    }

    public static boolean isOPPODevice() {
        if (TextUtils.equals(OPPO, BRAND.toLowerCase())) {
            return true;
        }
        return false;
    }

    @Override
    public void onGetAliases(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onGetNotificationStatus(int i, int i1) {

    }

    @Override
    public void onGetPushStatus(int i, int i1) {

    }

    @Override
    public void onGetTags(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onGetUserAccounts(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onRegister(int code, String token) {
        // Code 0 means success; a non-null context and a non-empty token are also required before
        // anything is stored or sent.
        if (code == 0 && context != null && !TextUtils.isEmpty(token)) {
            int versionCode = PushManager.getInstance().getPushVersionCode();
            // The version code is saved first so getVersionCode reflects this registration before
            // the token is sent out.
            SharePreferenceUtils.getInstance(context).setOppoPushVersionCode(versionCode);
            PushMessageManager.getInstance().sendCommand(context, "manufacturer_token", token);
            SharePreferenceUtils.getInstance(context).setManufacturerDeviceToken(token);

            PushMessageModel pushMessageModel = new PushMessageModel();
            pushMessageModel.messageSource = "oppo";
            pushMessageModel.messageType = "key_on_token";
            pushMessageModel.token = token;
            PushMessageManager.getInstance().sendMessage(context, pushMessageModel);
        }
    }

    @Override
    public void onSetAliases(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onSetPushTime(int i, String s) {

    }

    @Override
    public void onSetTags(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onSetUserAccounts(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onUnRegister(int i) {

    }

    @Override
    public void onUnsetAliases(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onUnsetTags(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onUnsetUserAccounts(int i, List<SubscribeResult> list) {

    }

    @Override
    public void register(Context context) {
        // Both key and secret must be non-empty; otherwise registration is skipped and no callback
        // will arrive.
        if (TextUtils.isEmpty(taldaLorAppKey)) {
            return;
        }
        if (TextUtils.isEmpty(taldaLorAppSecret)) {
            return;
        }
        PushManager.getInstance().register(context, taldaLorAppKey, taldaLorAppSecret, this);
    }

    @Override
    public void unregister(Context context) {
        // The context argument is not used; the SDK singleton unregisters on its own.
        PushManager.getInstance().unRegister();
    }


    @Override
    public void setSilentTime(Context context, int startTime, int endTime) {
    }

    @Override
    public void turnOffPush(Context context) {
    }

    @Override
    public void turnOnPush(Context context) {
    }

    @Override
    public String getToken(Context context) {
        // Always null; the token from onRegister is kept in SharePreferenceUtils, not returned
        // here.
        return null;
    }

}
