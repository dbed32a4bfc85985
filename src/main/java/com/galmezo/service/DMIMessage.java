package com.galmezo.service;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A copy of an android.os.Message (what, arg1, arg2, obj and its data Bundle) that can be kept
 * after the Message is recycled and sent across the service callback. obj crosses a Parcel only
 * when it is Parcelable, as with Message itself.
 */
public class DMIMessage implements Parcelable {

	public int what;
	public int arg1;
	public int arg2;
	public Object obj;
	private Bundle data;

	public DMIMessage() {
	}

	public DMIMessage(Parcel input) {
		ClassLoader loader = DMIMessage.class.getClassLoader();
		what = input.readInt();
		arg1 = input.readInt();
		arg2 = input.readInt();
		if (input.readInt() != 0) {
			obj = input.readParcelable(loader);
		}
		data = input.readBundle(loader);
	}

	public void copyFrom(Message msg) {
		what = msg.what;
		arg1 = msg.arg1;
		arg2 = msg.arg2;
		obj = msg.obj;
		data = msg.peekData() == null ? null : new Bundle(msg.peekData());
	}

	/** Never null: an empty Bundle is made on first use, as Message.getData does. */
	public Bundle getData() {
		if (data == null) {
			data = new Bundle();
		}
		return data;
	}

	public void setData(Bundle bundle) {
		data = bundle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(what);
		dest.writeInt(arg1);
		dest.writeInt(arg2);
		if (obj instanceof Parcelable) {
			dest.writeInt(1);
			dest.writeParcelable((Parcelable) obj, flags);
		} else {
			dest.writeInt(0);
		}
		dest.writeBundle(data);
	}

	public static final Creator<DMIMessage> CREATOR = new Creator<DMIMessage>() {

		@Override
		public DMIMessage createFromParcel(Parcel source) {
			return new DMIMessage(source);
		}

		@Override
		public DMIMessage[] newArray(int size) {
			return new DMIMessage[size];
		}
	};
}
