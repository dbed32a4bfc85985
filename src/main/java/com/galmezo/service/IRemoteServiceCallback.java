/*
 * Defines a Binder callback with a single one-way method, valueChanged, that carries a DMIMessage
 * between processes. A caller gets an IRemoteServiceCallback through Stub.asInterface. In the same
 * process this is the local Stub itself, so calls are direct; across processes it is a Proxy. The
 * Proxy writes the interface token and the message into a Parcel and sends transaction code
 * FIRST_CALL_TRANSACTION without waiting for a reply. On the receiving side, Stub.onTransact
 * checks the token, reads the message back and calls the implementer's valueChanged. _Parcel
 * writes and reads the message with a leading 1/0 marker, so a null message survives the trip as
 * null.
 */
package com.galmezo.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface
{
  /** Local-side IPC implementation stub class. */
  abstract class Stub extends Binder implements IRemoteServiceCallback
  {
    /** Construct the stub at attach it to the interface. */
    @SuppressWarnings("this-escape")
    public Stub()
    {
      // Registers this object under DESCRIPTOR, so that queryLocalInterface in asInterface finds
      // it and same-process callers skip the Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.galmezo.service.IRemoteServiceCallback interface,
     * generating a proxy if needed.
     */
    public static IRemoteServiceCallback asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // A local object of some other interface type falls through to a Proxy.
      if (((iin != null) && (iin instanceof IRemoteServiceCallback))) {
        return ((IRemoteServiceCallback) iin);
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
			// Checks the token written by writeInterfaceToken in the Proxy; a mismatch throws
			// instead of reading misaligned data.
			data.enforceInterface(DESCRIPTOR);
		}
		switch (code) {
		case INTERFACE_TRANSACTION: // 1598968902
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_valueChanged: // 1
			// The message can be null if the sender passed null, and it is handed to valueChanged
			// as is.
			DMIMessage msg = _Parcel.readTypedObject(data,
					DMIMessage.CREATOR);
			valueChanged(msg);
			return true;
		}
		// Unknown codes go to Binder's default handling, which returns false for codes it does not
		// recognize.
		return super.onTransact(code, data, reply, flags);
	}

    static final int TRANSACTION_valueChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);

    private static class Proxy implements IRemoteServiceCallback
    {
      private IBinder mRemote;
      Proxy(IBinder remote)
      {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder()
      {
        return mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }

      @Override
      public void valueChanged(DMIMessage text) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeTypedObject(data, text, 0);
          // FLAG_ONEWAY makes transact return without waiting for the receiver, so no reply Parcel
          // is needed and remote exceptions are not reported back.
          mRemote.transact(Stub.TRANSACTION_valueChanged, data, null, IBinder.FLAG_ONEWAY);
        } finally {
          // Placed in finally so the pooled Parcel is released even if transact throws.
          data.recycle();
        }
      }
    }
  }

  void valueChanged(DMIMessage text) throws RemoteException;

  static final String DESCRIPTOR = "com.galmezo.service.IRemoteServiceCallback";
  /** Default implementation for IRemoteServiceCallback. */
  class Default implements IRemoteServiceCallback
  {
    @Override
    public void valueChanged(DMIMessage text) throws RemoteException
    {
    }
    @Override
    public IBinder asBinder() {
      // Returning null means this object cannot be sent through Binder.
      return null;
    }
  }

  class _Parcel
  {
    /**
     * The marker must match writeTypedObject: 0 means null, and any other value means the object's
     * fields follow.
     */
    private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
      if (parcel.readInt() != 0) {
          return c.createFromParcel(parcel);
      } else {
          return null;
      }
    }

    private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
      if (value != null) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, parcelableFlags);
      } else {
        parcel.writeInt(0);
      }
    }
  }
}
