/*
 * Holds a raw payload as bytes, built from a string in the platform default charset, an array
 * stored by reference, a single byte or an int. toByteArray returns mData as is; subclasses
 * replace it with their own encoding.
 */
package com.teltario.datatransfer.wireless.protocol;

import com.teltario.datatransfer.wireless.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class TPCommandBody {
    public TPCommandBody(){

    }

    public TPCommandBody(String strData) {
        if(strData != null) {
            mData = strData.getBytes();
        }
    }

    public TPCommandBody(byte[] data){
        mData = data;
    }

    public TPCommandBody(byte data){
        mData = new byte[1];
        mData[0] = data;
    }

    /**
     * Passes the int through Util.switchEndian and then writeInt, giving 4 bytes that
     * TPCommand.GetDataAsInt reads with the mirror steps.
     */
    public TPCommandBody(int data){
        try {
            mData = null;
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bao);
            dos.writeInt(Util.switchEndian(data));
            dos.close();

            mData = bao.toByteArray();
            bao.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public byte[] toByteArray(){
        return mData;
    }

    public byte[] mData =null;
}
