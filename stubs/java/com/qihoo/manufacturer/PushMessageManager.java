package com.qihoo.manufacturer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.qihoo.pushsdk.cx.QPushReceiver;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.NotificationUtil;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push SDK's message hub. Every channel (the SDK's own and the makers') hands its
 * messages here; a notification message is shown in the notification bar first. The app gets each
 * message at the QPushReceiver subclasses its manifest declares, as an explicit broadcast, or, when
 * it declares none, at its PushIntentService subclasses.
 */
public class PushMessageManager {

    public static final String ACTION_MESSAGE = "com.qihoo.pushsdk.action.MESSAGE";
    public static final String EXTRA_MESSAGE = "key_message";

    private static final String TAG = "PushMessageManager";
    private static final PushMessageManager INSTANCE = new PushMessageManager();

    public static PushMessageManager getInstance() {
        return INSTANCE;
    }

    public void sendMessage(Context context, PushMessageModel model) {
        if (context == null || model == null) {
            return;
        }
        Context app = context.getApplicationContext();
        if (PushMessageModel.TYPE_NOTIFICATION_ARRIVED.equals(model.messageType)) {
            NotificationUtil.showNotification(app, model);
        }
        List<ComponentName> receivers = appComponents(app, QPushReceiver.class, true);
        if (!receivers.isEmpty()) {
            for (ComponentName receiver : receivers) {
                Intent intent = new Intent(ACTION_MESSAGE);
                intent.setComponent(receiver);
                intent.putExtra(EXTRA_MESSAGE, model);
                app.sendBroadcast(intent);
            }
            return;
        }
        for (ComponentName service : appComponents(app, PushIntentService.class, false)) {
            Intent intent = new Intent(ACTION_MESSAGE);
            intent.setComponent(service);
            intent.putExtra(EXTRA_MESSAGE, model);
            app.startService(intent);
        }
    }

    /** Keeps a command for the push server, such as the maker channel's token. */
    public void sendCommand(Context context, String command, String value) {
        LogUtils.d(TAG, "command " + command + "=" + value);
        SharePreferenceUtils.getInstance(context).putCommand(command, value);
    }

    /** The app's receivers (or services) whose class extends the given SDK class. */
    public static List<ComponentName> appComponents(Context context, Class<?> base, boolean receivers) {
        List<ComponentName> result = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    receivers ? PackageManager.GET_RECEIVERS : PackageManager.GET_SERVICES);
            ComponentInfo[] components = receivers ? info.receivers : info.services;
            if (components == null) {
                return result;
            }
            for (ComponentInfo component : components) {
                try {
                    Class<?> cls = Class.forName(component.name, false, context.getClassLoader());
                    if (base.isAssignableFrom(cls)) {
                        result.add(new ComponentName(context.getPackageName(), component.name));
                    }
                } catch (Throwable e) {
                    // a component whose class is absent is not the app's push handler
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.d(TAG, e.toString());
        }
        return result;
    }
}
