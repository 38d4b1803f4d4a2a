package com.qihoo360.accounts;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the account service (AccountService) that apps share signed-in accounts
 * through. The calling app names its package with each call; the service checks it.
 */
public interface IQihooAccountManager extends IInterface {

    boolean isAlive() throws RemoteException;

    QihooAccount[] getAccounts(String packageName, IQihooAmResponse response) throws RemoteException;

    void addAccount(Bundle options, String packageName, IQihooAmResponse response) throws RemoteException;

    void removeAccount(QihooAccount account, String packageName, IQihooAmResponse response) throws RemoteException;

    boolean attachAccount(QihooAccount account, String packageName, IQihooAmResponse response) throws RemoteException;

    boolean detachAccount(QihooAccount account, String packageName, IQihooAmResponse response) throws RemoteException;

    String getUserData(QihooAccount account, String key, String packageName, IQihooAmResponse response)
            throws RemoteException;

    void setUserData(QihooAccount account, String key, String value, String packageName, IQihooAmResponse response)
            throws RemoteException;

    void authClient(String packageName, IQihooAmResponse response) throws RemoteException;

    abstract class Stub extends Binder implements IQihooAccountManager {
        private static final String DESCRIPTOR = "com.qihoo360.accounts.IQihooAccountManager";
        static final int TRANSACTION_isAlive = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getAccounts = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_addAccount = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_removeAccount = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_attachAccount = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_detachAccount = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getUserData = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setUserData = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_authClient = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IQihooAccountManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IQihooAccountManager) {
                return (IQihooAccountManager) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static QihooAccount readAccount(Parcel data) {
            return data.readInt() != 0 ? QihooAccount.CREATOR.createFromParcel(data) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_isAlive || code > TRANSACTION_authClient) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_isAlive: {
                    boolean alive = isAlive();
                    reply.writeNoException();
                    reply.writeInt(alive ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getAccounts: {
                    QihooAccount[] accounts = getAccounts(data.readString(),
                            IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeTypedArray(accounts, Parcelable_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_addAccount: {
                    Bundle options = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    addAccount(options, data.readString(), IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeAccount: {
                    QihooAccount account = readAccount(data);
                    removeAccount(account, data.readString(), IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_attachAccount:
                case TRANSACTION_detachAccount: {
                    QihooAccount account = readAccount(data);
                    String pkg = data.readString();
                    IQihooAmResponse response = IQihooAmResponse.Stub.asInterface(data.readStrongBinder());
                    boolean done = code == TRANSACTION_attachAccount
                            ? attachAccount(account, pkg, response) : detachAccount(account, pkg, response);
                    reply.writeNoException();
                    reply.writeInt(done ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getUserData: {
                    QihooAccount account = readAccount(data);
                    String value = getUserData(account, data.readString(), data.readString(),
                            IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeString(value);
                    return true;
                }
                case TRANSACTION_setUserData: {
                    QihooAccount account = readAccount(data);
                    setUserData(account, data.readString(), data.readString(), data.readString(),
                            IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                default: {
                    authClient(data.readString(), IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
            }
        }

        private static final int Parcelable_WRITE_RETURN_VALUE = android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE;

        private static class Proxy implements IQihooAccountManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private static void writeAccount(Parcel data, QihooAccount account) {
                if (account != null) {
                    data.writeInt(1);
                    account.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            private static IBinder binder(IQihooAmResponse response) {
                return response != null ? response.asBinder() : null;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public boolean isAlive() throws RemoteException {
                Parcel reply = call(TRANSACTION_isAlive, start());
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public QihooAccount[] getAccounts(String packageName, IQihooAmResponse response) throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                data.writeStrongBinder(binder(response));
                Parcel reply = call(TRANSACTION_getAccounts, data);
                try {
                    return reply.createTypedArray(QihooAccount.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void addAccount(Bundle options, String packageName, IQihooAmResponse response) throws RemoteException {
                Parcel data = start();
                if (options != null) {
                    data.writeInt(1);
                    options.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeString(packageName);
                data.writeStrongBinder(binder(response));
                call(TRANSACTION_addAccount, data).recycle();
            }

            @Override
            public void removeAccount(QihooAccount account, String packageName, IQihooAmResponse response)
                    throws RemoteException {
                Parcel data = start();
                writeAccount(data, account);
                data.writeString(packageName);
                data.writeStrongBinder(binder(response));
                call(TRANSACTION_removeAccount, data).recycle();
            }

            @Override
            public boolean attachAccount(QihooAccount account, String packageName, IQihooAmResponse response)
                    throws RemoteException {
                return changeAccount(TRANSACTION_attachAccount, account, packageName, response);
            }

            @Override
            public boolean detachAccount(QihooAccount account, String packageName, IQihooAmResponse response)
                    throws RemoteException {
                return changeAccount(TRANSACTION_detachAccount, account, packageName, response);
            }

            private boolean changeAccount(int code, QihooAccount account, String packageName, IQihooAmResponse response)
                    throws RemoteException {
                Parcel data = start();
                writeAccount(data, account);
                data.writeString(packageName);
                data.writeStrongBinder(binder(response));
                Parcel reply = call(code, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getUserData(QihooAccount account, String key, String packageName, IQihooAmResponse response)
                    throws RemoteException {
                Parcel data = start();
                writeAccount(data, account);
                data.writeString(key);
                data.writeString(packageName);
                data.writeStrongBinder(binder(response));
                Parcel reply = call(TRANSACTION_getUserData, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setUserData(QihooAccount account, String key, String value, String packageName,
                                    IQihooAmResponse response) throws RemoteException {
                Parcel data = start();
                writeAccount(data, account);
                data.writeString(key);
                data.writeString(value);
                data.writeString(packageName);
                data.writeStrongBinder(binder(response));
                call(TRANSACTION_setUserData, data).recycle();
            }

            @Override
            public void authClient(String packageName, IQihooAmResponse response) throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                data.writeStrongBinder(binder(response));
                call(TRANSACTION_authClient, data).recycle();
            }
        }
    }
}
