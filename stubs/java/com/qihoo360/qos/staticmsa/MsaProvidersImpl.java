package com.qihoo360.qos.staticmsa;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.qihoo360.qos.library.MsaProviders;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Stand-in for the msa (Mobile Security Alliance) device-identifier SDK that QosService loads by
 * this class name. The device's vendor id service is not here: the OAID is made from the device's
 * Android id (or, without one, a random id kept on the device), the VAID from the OAID and the
 * device maker, the AAID from the OAID and the app's package.
 */
public class MsaProvidersImpl extends MsaProviders {

    public static Callable<MsaProviders> createProvidersFactory() {
        return new Callable<MsaProviders>() {
            @Override
            public MsaProviders call() {
                return new MsaProvidersImpl();
            }
        };
    }

    @Override
    public boolean isProvidersReady() {
        return true;
    }

    @Override
    public void JLibrary_InitEntry(Context context) {
    }

    @Override
    public int MdidSdkHelper_InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        final String oaid = deviceOaid(context.getApplicationContext());
        final String vaid = uuid("vaid:" + oaid + ":" + android.os.Build.MANUFACTURER);
        final String aaid = uuid("aaid:" + oaid + ":" + context.getPackageName());
        listener.OnSupport(true, new IdSupplier() {
            private volatile boolean open = true;

            @Override
            public boolean isSupported() {
                return open;
            }

            @Override
            public String getOAID() {
                return open ? oaid : null;
            }

            @Override
            public String getVAID() {
                return open ? vaid : null;
            }

            @Override
            public String getAAID() {
                return open ? aaid : null;
            }

            @Override
            public void shutDown() {
                open = false;
            }
        });
        return INIT_OK;
    }

    private static synchronized String deviceOaid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return uuid("oaid:" + androidId);
        }
        SharedPreferences prefs = context.getSharedPreferences("msa_device_id", Context.MODE_PRIVATE);
        String id = prefs.getString("oaid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", id).commit();
        }
        return id;
    }

    private static String uuid(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
