/*
 * Reads and writes file-content entries laid out as a 4-byte length through Util.switchEndian,
 * counting the 5 header bytes, then a category byte and the data. The byte-array constructor
 * parses one entry and, if bytes remain, exactly one more into mFileBinData, leaving that entry's
 * own trailing bytes unread. toByteArray sizes its output from mData rather than mLen and does not
 * include mFileBinData.
 */
package com.teltario.datatransfer.wireless.protocol;

import com.teltario.datatransfer.wireless.Util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;

public class TPCommandFileContentBody extends TPCommandBody {

    public TPCommandFileContentBody(byte dataCategory, byte[] data){
        try {
            mLen = data.length + 5;
            mDataCategory = dataCategory;
            mData = data;
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Exceptions are dropped silently; a declared length longer than the remaining bytes leaves
     * mData null.
     */
    public TPCommandFileContentBody(DataInputStream dis){
        try {
            mLen = Util.switchEndian(dis.readInt());
            mDataCategory = dis.readByte();
            if(mLen - 5 > 0) {
                if(mLen - 5 > dis.available()) {
                    throw new EOFException("TPCommandFileContentBody data length exceeds the size");
                }
                mData = new byte[mLen - 5];
                dis.read(mData);
            }else{
                mData = null;
            }
        } catch(Exception ex){
        }
    }

    public TPCommandFileContentBody(byte[] dataSend){
        try {
            ByteArrayInputStream bai = new ByteArrayInputStream(dataSend);
            DataInputStream dis= new DataInputStream(bai);

            mLen = Util.switchEndian(dis.readInt());
            mDataCategory = dis.readByte();
            if(mLen - 5 > 0) {
                if(mLen - 5 > dis.available()) {
                    throw new EOFException("TPCommandFileContentBody data length exceeds the size");
                }
                mData = new byte[mLen - 5];
                dis.read(mData);
            }else{
                mData = null;
            }

            // Only one follow-on entry is parsed, through the stream constructor, which never
            // reads past its own data.
            if(dis.available() > 0)
            {
                mFileBinData = new TPCommandFileContentBody(dis);
            }
            dis.close();
            bai.close();

        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public byte[] toByteArray(){
        byte[] bRetData = null;
        try {
            // Example: 4 data bytes give a 9-byte array; null or empty mData gives just the 5-byte
            // header.
            int dataLen = mData != null ? mData.length:0;
            dataLen += 5;

            bRetData = new byte[dataLen];
            int idx = 0;
            // The index returned by Util.writeInt is used as the position for the category byte.
            idx = Util.writeInt(bRetData, idx, Util.switchEndian(mLen));
            bRetData[idx++] = (mDataCategory);

            if(mData != null && mData.length > 0) {
                System.arraycopy(mData, 0, bRetData, idx, mData.length);
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return bRetData;
    }

    public byte mDataCategory = 0x00;
    public int mLen = 0;
    public TPCommandFileContentBody mFileBinData = null;

    public static final String TAG = "TPCommandFileContentBody";

}
