/*
 * Encodes entries with a 5-byte header, then mLen - 5 data bytes, so the length counts the header.
 * The header is a 4-byte length passed through Util.switchEndian and one category byte. The
 * byte-array constructor reads the first entry into this object, then any further entries into a
 * list linked by mNextAddressBookBody, using the stream constructor for each. toByteArray writes
 * back only this one entry.
 */
package com.teltario.datatransfer.wireless.protocol;

import com.teltario.datatransfer.wireless.Util;
import com.quanonix.adtres.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

public class TPCommandContactBody extends TPCommandBody {

    /**
     * Example: 3 data bytes give mLen 8. Null data throws inside the try, leaving mLen 0, category
     * 0 and mData null.
     */
    public TPCommandContactBody(byte dataCategory, byte[] data){
        try {
            mLen = data.length + 5;
            mDataCategory = dataCategory;
            mData = data;
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Any exception is dropped without a trace, keeping the fields read so far. When the length
     * exceeds the bytes left, mData stays null and the data bytes remain unread in dis.
     */
    public TPCommandContactBody(DataInputStream dis){
        try {
            mLen = Util.switchEndian(dis.readInt());
            mDataCategory = dis.readByte();
            if(mLen - 5 > 0) {
                if(mLen - 5 > dis.available()) {
                    throw new EOFException("TPCommandContactBody data length exceeds the size");
                }
                mData = new byte[mLen - 5];
                // Only logs; a mismatch here means bytes follow this entry, which in a chained
                // buffer is true for every entry but the last.
                if(mData.length != dis.available())
                {
                    Logger.d(TAG, "TPCommandContactBody data length not match the size");
                }
                dis.read(mData);
            }else{
                mData = null;
            }
        } catch(Exception ex){
        }
    }

    public TPCommandContactBody(byte[] dataSend){
        try {
            ByteArrayInputStream bai = new ByteArrayInputStream(dataSend);
            DataInputStream dis= new DataInputStream(bai);

            mLen = Util.switchEndian(dis.readInt());
            mDataCategory = dis.readByte();
            if(mLen - 5 > 0) {
                if(mLen - 5 > dis.available()) {
                    throw new EOFException("TPCommandContactBody data length exceeds the size");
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

            // Leftover bytes form further entries, linked in order through mNextAddressBookBody.
            TPCommandContactBody tail = this;
            while(dis.available() > 0)
            {
                tail.mNextAddressBookBody = new TPCommandContactBody(dis);
                tail = tail.mNextAddressBookBody;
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
            // Writes the stored mLen rather than recomputing it from mData. Null mData makes write
            // throw, and null is returned.
            dos.writeInt(Util.switchEndian(mLen));
            dos.writeByte(mDataCategory);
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
    public TPCommandContactBody mNextAddressBookBody = null;

    public static final String TAG = "TPCommandContactBody";
}
