package com.qihoo360.qos.library;

import android.content.Context;

/**
 * The id service's view of an msa (device identifier) SDK: QosService loads an implementation by
 * class name and falls back to DEFAULT, which has no SDK behind it and is never ready.
 */
public abstract class MsaProviders {

    public static final MsaProviders DEFAULT = new MsaProviders() {
        @Override
        public boolean isProvidersReady() {
            return false;
        }

        @Override
        public void JLibrary_InitEntry(Context context) {
        }

        @Override
        public int MdidSdkHelper_InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
    };

    /** MdidSdkHelper_InitSdk results: 0 when the ids come (through the listener), else the reason. */
    public static final int INIT_OK = 0;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1;

    public abstract boolean isProvidersReady();

    /** Loads the SDK's library; called once before MdidSdkHelper_InitSdk. */
    public abstract void JLibrary_InitEntry(Context context);

    /** Starts the SDK; the ids arrive at listener.OnSupport. */
    public abstract int MdidSdkHelper_InitSdk(Context context, boolean logEnabled, IIdentifierListener listener);

    public interface IIdentifierListener {
        void OnSupport(boolean supported, IdSupplier supplier);
    }

    public interface IdSupplier {
        boolean isSupported();

        String getOAID();

        String getVAID();

        String getAAID();

        void shutDown();
    }
}
