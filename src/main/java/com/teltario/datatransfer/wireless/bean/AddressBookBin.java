/*
 * Holds an address-book payload as two byte arrays plus an entry count, and can make an
 * independent copy of itself.
 */
package com.teltario.datatransfer.wireless.bean;

public class AddressBookBin {
    public byte[] mJSon;
    public byte[] mBin;
    public int mCount = 0;

    /**
     * Makes deep copies of both arrays, so the copy shares no buffers with the original. A null or
     * zero-length array stays null in the copy, so an empty array does not survive cloning.
     */
    @Override
    public AddressBookBin clone() {
        AddressBookBin abb = new AddressBookBin();
        if (mJSon != null && mJSon.length > 0) {
            abb.mJSon = new byte[mJSon.length];
            System.arraycopy(mJSon, 0, abb.mJSon, 0, mJSon.length);
        }
        if (mBin != null && mBin.length > 0) {
            abb.mBin = new byte[mBin.length];
            System.arraycopy(mBin, 0, abb.mBin, 0, mBin.length);
        }
        abb.mCount = mCount;

        return abb;
    }
}
