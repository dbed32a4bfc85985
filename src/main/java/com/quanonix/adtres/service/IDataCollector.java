/*
 * Defines a binder contract of five analytics calls, together with the client and server sides
 * that carry them between processes. A client call goes through Proxy, which writes the interface
 * token and arguments into a Parcel and calls transact with the method's transaction code. On the
 * server, Stub.onTransact checks the token, reads the arguments back in the same order and calls
 * the server's implementation of that method. Transaction codes and argument order must stay
 * identical on both sides. Every call blocks until the reply arrives, and the reply then carries a
 * no-exception marker that the proxy checks.
 */
package com.quanonix.adtres.service;

public interface IDataCollector extends android.os.IInterface
{
  /**
   * The interface token written by every Proxy call and checked by onTransact; it is also the key
   * under which the stub registers itself for queryLocalInterface. Both processes must use the
   * same string, or the token check fails.
   */
  public static final java.lang.String DESCRIPTOR = "com.quanonix.adtres.service.IDataCollector";
  /** Default implementation for IDataCollector. */
  public static class Default implements com.quanonix.adtres.service.IDataCollector
  {
    /**
     * Every Default method does nothing, so this class can stand in where an IDataCollector is
     * required but no calls should have an effect.
     */
    @Override public void initFireBase() throws android.os.RemoteException
    {
    }
    @Override public void logScreenView(java.lang.String screenName) throws android.os.RemoteException
    {
    }
    @Override public void logEventWithStringValue(java.lang.String eventName, java.lang.String key, java.lang.String value) throws android.os.RemoteException
    {
    }
    @Override public void logEventWithLongValue(java.lang.String eventName, java.lang.String key, long value) throws android.os.RemoteException
    {
    }
    @Override public void logEventWithDoubleValue(java.lang.String eventName, java.lang.String key, double value) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // With a null binder, a Default instance cannot be handed to another process.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.quanonix.adtres.service.IDataCollector
  {
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering under DESCRIPTOR lets queryLocalInterface in the same process return this
      // object instead of a proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.quanonix.adtres.service.IDataCollector interface,
     * generating a proxy if needed.
     */
    public static com.quanonix.adtres.service.IDataCollector asInterface(android.os.IBinder obj)
    {
      // A null binder yields a null interface rather than a proxy, so callers must check the
      // result.
      if ((obj == null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // In the same process, the stub itself is returned, so calls are plain Java calls with no
      // parceling.
      if (((iin != null) && (iin instanceof com.quanonix.adtres.service.IDataCollector))) {
        return ((com.quanonix.adtres.service.IDataCollector) iin);
      }
      // Otherwise, the binder belongs to another process and is wrapped in a Proxy that marshals
      // each call.
      return new com.quanonix.adtres.service.IDataCollector.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      // Only application call codes carry an interface token; system codes such as
      // INTERFACE_TRANSACTION skip the check. enforceInterface throws SecurityException when the
      // token does not match.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code) {
        case INTERFACE_TRANSACTION:
        {
          // Answers a descriptor query with the interface name, without calling any method.
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_initFireBase:
        {
          this.initFireBase();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_logScreenView:
        {
          java.lang.String _arg0;
          // Arguments are read in exactly the order Proxy wrote them: strings first, then the
          // typed value in the long and double cases.
          _arg0 = data.readString();
          this.logScreenView(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_logEventWithStringValue:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          java.lang.String _arg2;
          _arg2 = data.readString();
          this.logEventWithStringValue(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_logEventWithLongValue:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          long _arg2;
          _arg2 = data.readLong();
          this.logEventWithLongValue(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_logEventWithDoubleValue:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          double _arg2;
          _arg2 = data.readDouble();
          this.logEventWithDoubleValue(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes that are not recognized here are handed to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.quanonix.adtres.service.IDataCollector
    {
      /**
       * The remote binder that every transaction goes through; asBinder exposes it to callers.
       */
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void initFireBase() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 make this a synchronous call, so the caller's thread waits until the server's
          // onTransact returns.
          mRemote.transact(Stub.TRANSACTION_initFireBase, _data, _reply, 0);
          // Rethrows any exception that the server recorded in the reply; on success, it only
          // consumes the no-exception marker.
          _reply.readException();
        }
        finally {
          // Recycling in finally returns both parcels to the pool even when transact or
          // readException throws.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void logScreenView(java.lang.String screenName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(screenName);
          mRemote.transact(Stub.TRANSACTION_logScreenView, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void logEventWithStringValue(java.lang.String eventName, java.lang.String key, java.lang.String value) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(eventName);
          _data.writeString(key);
          _data.writeString(value);
          mRemote.transact(Stub.TRANSACTION_logEventWithStringValue, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void logEventWithLongValue(java.lang.String eventName, java.lang.String key, long value) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(eventName);
          _data.writeString(key);
          _data.writeLong(value);
          mRemote.transact(Stub.TRANSACTION_logEventWithLongValue, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void logEventWithDoubleValue(java.lang.String eventName, java.lang.String key, double value) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(eventName);
          _data.writeString(key);
          _data.writeDouble(value);
          mRemote.transact(Stub.TRANSACTION_logEventWithDoubleValue, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Each code is FIRST_CALL_TRANSACTION plus the method's position; for example, logScreenView
     * is FIRST_CALL_TRANSACTION + 1. Renumbering changes which method a given code reaches on the
     * other side.
     */
    static final int TRANSACTION_initFireBase = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_logScreenView = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_logEventWithStringValue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_logEventWithLongValue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_logEventWithDoubleValue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
  }
  public void initFireBase() throws android.os.RemoteException;
  public void logScreenView(java.lang.String screenName) throws android.os.RemoteException;
  public void logEventWithStringValue(java.lang.String eventName, java.lang.String key, java.lang.String value) throws android.os.RemoteException;
  public void logEventWithLongValue(java.lang.String eventName, java.lang.String key, long value) throws android.os.RemoteException;
  public void logEventWithDoubleValue(java.lang.String eventName, java.lang.String key, double value) throws android.os.RemoteException;
}
