/*
 * Receives the bound oaid service for DeviceUtils2.getOaid and passes the result back through a
 * shared one-slot array and a latch. On connection it checks support, then readiness, and stores
 * the oaid in results[0] when both hold, recording support in DeviceUtils2.oaidSupported.
 */
package com.norbelix.mobile.lbs.location.device;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

public final class OaidServiceConnection implements ServiceConnection {

    private String packageName;
    private String[] results;
    private CountDownLatch latch;

    public OaidServiceConnection(String packageName, String[] results, CountDownLatch latch) {
        this.packageName = packageName;
        this.results = results;
        this.latch = latch;
    }

    /**
     * Runs on the main thread. Whatever happens, the finally block counts the latch down, so the
     * waiting caller wakes as soon as this finishes instead of sitting out the full timeout.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        IQosService oaidService = IQosService.Stub.asInterface(service);
        String msg = null;
        try {
            if (oaidService == null) {
                msg = "oaid get error " + packageName + "-->service is null";
            } else if (!oaidService.isSupported()) {
                // Marks the service unsupported for the rest of the process, so getOaid stops
                // binding.
                DeviceUtils2.oaidSupported = false;
                msg = "oaid get error " + packageName + "-->service not surpport";
            } else {
                DeviceUtils2.oaidSupported = true;
                // 判断服务是否就绪
                if (oaidService.isReady()) {
                    // 获取信息
                    results[0] = oaidService.getOaid();
                    Log.i("DeviceUtils1", "oaid ********** " + results[0] + " **********");
                } else {
                    msg = "oaid get error " + packageName + "-->service not ready";
                }
            }
            if (msg != null) {
                Log.e("DeviceUtils1", msg);
            }
        } catch (Throwable e) {
            Log.e("DeviceUtils1", "oaid get error " + packageName + "\n" + e.getMessage());
        } finally {
            latch.countDown();
        }
    }

    /**
     * Nothing to clean up; the result slot and the latch belong to the caller.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
