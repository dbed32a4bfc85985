/*
 * Uses the same single-entry layout as the contact body: a 4-byte length passed through
 * Util.switchEndian that includes the 5 header bytes, one category byte, then the data. The
 * byte-array constructor reads one entry only. toByteArray writes mLen as stored rather than from
 * the size of mData.
 */
package com.teltario.datatransfer.wireless.protocol;

import com.teltario.datatransfer.wireless.Util;
import com.quanonix.adtres.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

public class TPCommandDataBody extends TPCommandBody {

    public TPCommandDataBody(byte dataCategory, byte[] data){
        try {
            // A null array throws before any field is set, so mLen and mDataCategory keep 0 and
            // mData stays null.
            mLen = data.length + 5;
            mDataCategory = dataCategory;
            mData = data;
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Exceptions here are dropped silently; if the declared length exceeds the remaining bytes,
     * mData stays null.
     */
    public TPCommandDataBody(DataInputStream dis){
        try {
            mLen = Util.switchEndian(dis.readInt());
            mDataCategory = dis.readByte();
            if(mLen - 5 > 0) {
                if(mLen - 5 > dis.available()) {
                    throw new EOFException("TPCommandDataBody data length exceeds the size");
                }
                mData = new byte[mLen - 5];
                // Only logs; since available is at least the data length here, the message means
                // trailing bytes follow.
                if(mData.length != dis.available())
                {
                    Logger.d(TAG, "TPCommandDataBody data length not match the size");
                }
                dis.read(mData);
            }else{
                mData = null;
            }
        } catch(Exception ex){
        }
    }

    /**
     * Unlike the contact body, bytes left after the first entry are not parsed.
     */
    public TPCommandDataBody(byte[] dataSend){
        try {
            ByteArrayInputStream bai = new ByteArrayInputStream(dataSend);
            DataInputStream dis= new DataInputStream(bai);

            mLen = Util.switchEndian(dis.readInt());
            mDataCategory = dis.readByte();
            if(mLen - 5 > 0) {
                if(mLen - 5 > dis.available()) {
                    throw new EOFException("TPCommandDataBody data length exceeds the size");
                }
                mData = new byte[mLen - 5];
                if(mData.length != dis.available())
                {
                    Logger.d(TAG, "TPCommandContactBody data length not match the size");
                }
                dis.read(mData);
            }else{
                mData = null;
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
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bao);
            dos.writeInt(Util.switchEndian(mLen));
            dos.writeByte(mDataCategory);
            // Null mData makes this throw; the exception is caught and null is returned.
            dos.write(mData);
            dos.close();
            bRetData = bao.toByteArray();
            bao.close();
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return bRetData;
    }

    public byte mDataCategory = 0x00;
    public int mLen = 0;

    public static final String TAG = "TPCommandDataBody";
}
