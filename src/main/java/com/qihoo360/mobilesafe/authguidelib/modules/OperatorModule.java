package com.qihoo360.mobilesafe.authguidelib.modules;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.qihoo360.mobilesafe.authguidelib.AuthGuider;
import com.qihoo360.mobilesafe.authguidelib.dispatcher.EventDispatcher;
import com.qihoo360.mobilesafe.authguidelib.dispatcher.EventReceiver;
import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePrefWrapper;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.Rom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.PermissionUtils;

import java.util.Map;

/**
 * Acts on the request screen's results: stores each requested code's new status (1 granted, 2
 * not), wakes a waiting requestAuthSync, and once the screen has closed lets the queued requests go.
 */
public class OperatorModule {

    public void init(EventDispatcher dispatcher) {
        dispatcher.register(new EventDispatcher.IEventCallback() {
            @Override
            public void onHandleMessage(int id, Bundle data) {
                switch (id) {
                    case EventReceiver.EVENT_REQUEST_QUEUE:
                        if (AuthGuider.sHandler != null) {
                            AuthGuider.sHandler.sendEmptyMessage(AuthGuider.REQUEST_CACHE_QUEUE_AUTH);
                        }
                        break;
                    case EventReceiver.EVENT_AUTH_RESULT:
                        storeResults(data);
                        wakeWaitingRequest();
                        break;
                    case EventReceiver.EVENT_SPEC_AUTH_RESULT:
                        int code = data.getInt("auth_code");
                        if (code == 66) {
                            store(code, PermissionUtils.checkSystemAlert(SdkEnv.context));
                        } else if (code == 71) {
                            store(code, PermissionUtils.checkWriteSettings(SdkEnv.context));
                        }
                        wakeWaitingRequest();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * A single request names its code; a group request carries the permissions and their results,
     * which settle every code that maps to one of them; codes recorded while the screen was busy
     * are settled by checking their permission.
     */
    private static void storeResults(Bundle data) {
        int authCode = data.getInt("auth_code");
        if (authCode != 0 && data.containsKey("auth_is_granted")) {
            store(authCode, data.getBoolean("auth_is_granted"));
        }
        String[] permissions = data.getStringArray("permissions");
        int[] results = data.getIntArray("grant_results");
        if (permissions != null && results != null) {
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                for (Map.Entry<Integer, String> entry : Rom.codePermMap.entrySet()) {
                    if (permissions[i].equals(entry.getValue())) {
                        store(entry.getKey(), results[i] == PackageManager.PERMISSION_GRANTED);
                    }
                }
            }
        }
        int[] recorded = data.getIntArray("auth_code_record_array");
        if (recorded != null) {
            for (int code : recorded) {
                String permission = Rom.codePermMap.get(code);
                store(code, PermissionUtils.isPermissionGrantedByCheckSelfPermission(SdkEnv.context, permission));
            }
        }
    }

    private static void store(int authCode, boolean granted) {
        AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, granted ? 1 : 2);
    }

    private static void wakeWaitingRequest() {
        synchronized (AuthGuider.threadLock) {
            AuthGuider.threadLock.notifyAll();
        }
    }
}
