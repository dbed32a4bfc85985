/*
 * Carries one integer, one string and a list of strings across a Parcel, for use as a message
 * parameter. writeToParcel and readFromparcel must keep the same field order (int, string, list),
 * because CREATOR rebuilds an instance by reading fields back in that sequence.
 */
package com.galmezo.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DMIMsgParam implements Parcelable {

	public int iData = 0;
	/**
	 * This can become null after unparcelling if a null was written.
	 */
	public String strData = "";
	public ArrayList<String> liststrData = new ArrayList<String>();
	
	public DMIMsgParam() {
	}
	
	public DMIMsgParam(Parcel input) {
		readFromparcel(input);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(iData);
		dest.writeString(strData);
		dest.writeStringList(liststrData);
	}

	public static final Creator<DMIMsgParam> CREATOR = new Creator<DMIMsgParam>() {

		@Override
		public DMIMsgParam createFromParcel(Parcel source) {
			return new DMIMsgParam(source);
		}

		@Override
		public DMIMsgParam[] newArray(int size) {
			return new DMIMsgParam[size];
		}
		
	};
	
	private void readFromparcel(Parcel input) {
		iData = input.readInt();
		strData = input.readString();
		// Reads into the list created at field initialization rather than assigning a new one.
		input.readStringList(liststrData);
	}

	
	@Override
	public String toString() {
		// Only strData is shown, so two instances with different iData or lists can print the
		// same.
		return strData;
	}
}
