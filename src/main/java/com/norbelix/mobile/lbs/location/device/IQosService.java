/*
 * A Binder interface for a remote service that reports whether it is ready and supported, and
 * returns a vendor name, oaid, device serial and advertising id. Stub is the receiving side:
 * onTransact checks the interface token, sends each transaction code to the matching abstract
 * method, then writes a no-exception marker followed by the result. Proxy2 is the calling side: it
 * writes the token, sends the code, rethrows any remote exception and reads the result. Both sides
 * have to agree on DESCRIPTOR and on the transaction codes, which follow the method order from
 * FIRST_CALL_TRANSACTION.
 */
package com.norbelix.mobile.lbs.location.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQosService extends IInterface {
    abstract class Stub extends Binder implements IQosService {

        /**
         * Returns null for a null binder. It returns the local object itself when the binder lives
         * in this process and implements the interface, and otherwise a Proxy2 that marshals each
         * call across processes.
         */
        public static IQosService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IQosService) {
                return (IQosService) iin;
            }
            return new Proxy2(obj);
        }

        /**
         * Each handled code returns true; other codes go to Binder's default handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard interface query with the descriptor, so a caller can check
                // what it is bound to.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isReady: {
                    // Throws if the caller's token does not match DESCRIPTOR, so a proxy for a
                    // different interface cannot reach these methods.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isReady();
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false; the proxy treats any
                    // non-zero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isSupported: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isSupported();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getVendorName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getVendorName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getOaid: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getOaid();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getDeviceSerial: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getDeviceSerial();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getAdvertisingId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getAdvertisingId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side proxy. Each method repeats one sequence: obtain parcels, write the token,
         * transact, read, recycle.
         */
        static final class Proxy2 implements IQosService {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isReady() throws RemoteException {
                // Parcels come from a shared pool and go back in finally, even when the call
                // throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a blocking two-way call that waits for the reply.
                    remote.transact(Stub.TRANSACTION_isReady, data, reply, 0);
                    // Rethrows an exception written by the remote side before any result is read,
                    // so the reply layout has to match what onTransact writes.
                    reply.readException();
                    return (reply.readInt() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSupported() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_isSupported, data, reply, 0);
                    reply.readException();
                    return (reply.readInt() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getVendorName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getVendorName, data, reply, 0);
                    reply.readException();
                    // readString returns whatever the service wrote, which may be null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getOaid, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getDeviceSerial() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getDeviceSerial, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getAdvertisingId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getAdvertisingId, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Each proxy call writes this token and each handled transaction checks it; changing it on
         * one side only makes every call fail enforceInterface.
         */
        private static final String DESCRIPTOR = "com.qihoo360.qos.aidl.IQOSService";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order; a service built with
         * a different order would run the wrong method.
         */
        static final int TRANSACTION_isReady = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isSupported = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getVendorName = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getOaid = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getDeviceSerial = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getAdvertisingId = (IBinder.FIRST_CALL_TRANSACTION + 5);
    }

    /**
     * 是否准备好
     */
    boolean isReady() throws RemoteException;

    /**
     * 是否支持
     */
    boolean isSupported() throws RemoteException;

    String getVendorName() throws RemoteException;

    /**
     * OAID
     */
    String getOaid() throws RemoteException;

    String getDeviceSerial() throws RemoteException;

    String getAdvertisingId() throws RemoteException;
}
