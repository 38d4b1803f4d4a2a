/*
 * Binder IPC contract for a remote service that reports whether it is ready and supported, and
 * returns four identifier strings. Stub is the service side: onTransact checks the interface
 * token, calls the matching abstract method, and writes a no-exception marker followed by the
 * result. Proxy is the client side: each method writes the token, sends transaction code 1 to 6
 * with transact, reads the marker and then the value, and recycles both parcels. asInterface
 * chooses between the two. Both sides must agree on the descriptor string and the codes, or
 * enforceInterface and the reads fail.
 */
package com.norbelix.mobile.lbs.aitraffic.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQOSService extends IInterface
{
  public abstract boolean isServiceReady()
          throws RemoteException;

  public abstract boolean isSupported()
          throws RemoteException;

  public abstract String getUDID()
          throws RemoteException;

  public abstract String getOAID()
          throws RemoteException;

  public abstract String getVAID()
          throws RemoteException;

  public abstract String getAAID()
          throws RemoteException;

  public static abstract class Stub extends Binder
          implements IQOSService
  {
    /**
     * Must match the token that Proxy writes and that enforceInterface checks. It is also the key
     * used by queryLocalInterface.
     */
    private static final String DESCRIPTOR = "com.qihoo360.qos.aidl.IQOSService";
    /**
     * These codes form the wire contract between Proxy and onTransact. Changing one side without
     * the other routes calls to the wrong method.
     */
    static final int TRANSACTION_isServiceReady = 1;
    static final int TRANSACTION_isSupported = 2;
    static final int TRANSACTION_getUDID = 3;
    static final int TRANSACTION_getOAID = 4;
    static final int TRANSACTION_getVAID = 5;
    static final int TRANSACTION_getAAID = 6;

    public Stub()
    {
      // Registers this object under the descriptor, so that asInterface in the same process
      // returns it directly instead of wrapping it in a Proxy.
      attachInterface(this, "com.qihoo360.qos.aidl.IQOSService");
    }

    /**
     * Returns null for a null binder. It returns the local object when the binder lives in this
     * process and implements the interface, and otherwise a new Proxy that marshals every call.
     */
    public static IQOSService asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.qihoo360.qos.aidl.IQOSService");
      if ((localInterface != null) && ((localInterface instanceof IQOSService)))
        return (IQOSService)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Booleans travel as int 1 or 0. writeNoException must come before the value, because Proxy
     * calls readException before reading it.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
    {
      switch (code)
      {
        default:
          return super.onTransact(code, data, reply, flags);
        // Answers the framework's descriptor query with the same descriptor string, without
        // checking a token.
        case INTERFACE_TRANSACTION:
          reply.writeString("com.qihoo360.qos.aidl.IQOSService");
          return true;
        case TRANSACTION_isServiceReady:
          data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
          boolean serviceReady = isServiceReady();
          reply.writeNoException();
          int serviceReadyValue = serviceReady ? 1 : 0;
          reply.writeInt(serviceReadyValue);
          return true;
        case TRANSACTION_isSupported:
          data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
          boolean supported = isSupported();
          reply.writeNoException();
          int supportedValue = supported ? 1 : 0;
          reply.writeInt(supportedValue);
          return true;
        case TRANSACTION_getUDID:
          data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
          String udid = getUDID();
          reply.writeNoException();
          reply.writeString(udid);
          return true;
        case TRANSACTION_getOAID:
          data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
          String oaid = getOAID();
          reply.writeNoException();
          reply.writeString(oaid);
          return true;
        case TRANSACTION_getVAID:
          data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
          String vaid = getVAID();
          reply.writeNoException();
          reply.writeString(vaid);
          return true;
        // TRANSACTION_getAAID has no body and falls out of the switch into the AAID handling below.
        // Every other unlisted code has already returned through default.
        case TRANSACTION_getAAID:
      }
      data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
      String aaid = getAAID();
      reply.writeNoException();
      reply.writeString(aaid);
      return true;
    }

    private static class Proxy
            implements IQOSService
    {
      /**
       * Every call on this proxy goes through this binder; flag 0 on transact makes each call
       * block until the reply arrives.
       */
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return "com.qihoo360.qos.aidl.IQOSService";
      }

      /**
       * Any nonzero int reads as true, which matches Stub's 1/0 encoding. readException rethrows
       * an exception that the service wrote in place of the no-exception marker.
       */
      public boolean isServiceReady()
              throws RemoteException
      {
        boolean result = false;
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
          this.mRemote.transact(TRANSACTION_isServiceReady, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          // Runs even when transact or readException throws, so both pooled parcels are always
          // returned and never touched again.
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isSupported()
              throws RemoteException
      {
        boolean result = false;
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
          this.mRemote.transact(TRANSACTION_isSupported, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * A null string written by the service reads back as null, so callers must handle a null
       * identifier.
       */
      public String getUDID()
              throws RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
          this.mRemote.transact(TRANSACTION_getUDID, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getOAID()
              throws RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
          this.mRemote.transact(TRANSACTION_getOAID, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getVAID()
              throws RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
          this.mRemote.transact(TRANSACTION_getVAID, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getAAID()
              throws RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
          this.mRemote.transact(TRANSACTION_getAAID, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
