/*
 * Adapts the vivo PushClient to the AbstractPushManager interface. Static checks decide whether
 * the device brand is vivo and whether the SDK supports it; register initializes the client and
 * getToken reads its registration id. Turning push on or off is asynchronous, with results
 * arriving in IPushActionListener callbacks. When turnOnPush succeeds, the registration id is
 * published the same way LanvaVanReceiver.onReceiveRegId publishes a new one. PushClient instances
 * are always obtained through the application context.
 */
package com.lanvavan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.manufacturer.AbstractPushManager;
import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class LanvaVanManager implements AbstractPushManager {

    private static final String logTag = "LanvaVanManager";

    private static final String vendorKey = "VIVO".toLowerCase();

    private static final String deviceBrand = Build.BRAND;

    /**
     * Checks the brand first, so the SDK's isSupport is queried only on vivo devices.
     */
    public static boolean checkVIVODevice(Context context) {
        if (isVIVODevice()) {
            return PushClient.getInstance(context.getApplicationContext()).isSupport();
        }

        return false;
    }

    /**
     * Returns the installed version code of the vivo push service package, or 0 when it is missing
     * or any error is thrown while looking it up.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.vivo.pushservice", 0);
            if (pi != null) {
                return pi.versionCode;
            }
        } catch (Throwable localThrowable) {
        }
        return 0;
    }

    public static boolean isVIVODevice() {
        // Build.BRAND is lower-cased before comparing, so "VIVO" and "Vivo" both match.
        if (TextUtils.equals("vivo", deviceBrand.toLowerCase())) {
            return true;
        }
        return false;
    }

    public LanvaVanManager(Context context) {

    }

    @Override
    public String getToken(Context context) {
        return PushClient.getInstance(context.getApplicationContext()).getRegId();
    }

    @Override
    public void register(Context context) {
        PushClient.getInstance(context.getApplicationContext()).initialize();
    }

    @Override
    public void unregister(Context context) {
    }

    @Override
    public void setSilentTime(Context context, int start, int end) {
        //VIVO辅助通道无此功能
    }

    @Override
    public void turnOffPush(Context context) {
        PushClient.getInstance(context.getApplicationContext()).turnOffPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                LogUtils.d(logTag, "turnOffPushResult:" + state);
            }
        });
    }

    @Override
    public void turnOnPush(final Context context) {
        // context is final so that the listener can use it later, when the state callback arrives.
        PushClient.getInstance(context.getApplicationContext()).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                LogUtils.d(logTag, "turnOnPushResult:" + state);
                //VIVO - 0代表开启push成功
                if (state == 0) {
                    try {
                        // A successful turn-on republishes the current id: it is sent as the
                        // "manufacturer_token" command, stored in preferences, and broadcast as a
                        // "key_on_token" message with source "vivo"; an empty id skips all three
                        // steps, and any exception stops them silently.
                        String token = PushClient.getInstance(context.getApplicationContext()).getRegId();
                        if (context != null && (!TextUtils.isEmpty(token))) {
                            PushMessageManager.getInstance().sendCommand(context, "manufacturer_token", token);
                            SharePreferenceUtils.getInstance(context).setManufacturerDeviceToken(token);
                            PushMessageModel pushMessageModel = new PushMessageModel();
                            pushMessageModel.messageSource = "vivo";
                            pushMessageModel.messageType = "key_on_token";
                            pushMessageModel.token = token;
                            PushMessageManager.getInstance().sendMessage(context, pushMessageModel);
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        });
    }
}
