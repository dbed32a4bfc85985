/*
 * Frames command packets with a 9-byte header, then the payload. The header holds one command
 * byte, a 4-byte total length and a 4-byte packet ID. Each int is read big-endian by
 * DataInputStream and passed through Util.switchEndian. Parsing an incoming packet stores its ID
 * in g_RemoteDevicePacketID; building one reuses that ID unless AppContext.workingMode is 1, when
 * getNextPacketID supplies a fresh one, so outside mode 1 a new packet carries the ID of the last
 * one parsed. Exceptions are printed and swallowed, never thrown.
 */
package com.teltario.datatransfer.wireless.protocol;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;

public class TPCommand {

    public static final String TAG = "TPCommand";
    /**
     * Shared by all instances and starts at 0, so the first ID handed out is 1.
     */
    public static int g_LocalDevicePacketID = 0;
    public static int g_RemoteDevicePacketID = 0;
    public int mLen;
    public int mPacketID;
    public byte mCommand;
    public byte[] mData;

    public TPCommand(byte cmd, byte[] data) {
        mCommand = cmd;
        mData = data;
        // Header size only; null data leaves mLen at 9 and mData null.
        mLen = 9;

        if (AppContext.workingMode == 1) {
            mPacketID = TPCommand.getNextPacketID();
        } else {
            mPacketID = g_RemoteDevicePacketID;
        }

        if (mData != null) {
            mLen += mData.length;
        }
    }

    /**
     * Null or empty mData ends in a caught exception and returns 0, the same result as a real 0
     * byte.
     */
    public byte GetDataAsByte() {
        byte byRetVal = 0;
        try {
            byRetVal = mData[0];
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return byRetVal;
    }

    /**
     * Reads the first 4 payload bytes with the same readInt-then-switchEndian steps used for
     * header fields; null data or fewer than 4 bytes returns 0.
     */
    public int GetDataAsInt() {
        int iRetVal = 0;
        try {
            ByteArrayInputStream bai = new ByteArrayInputStream(mData);
            DataInputStream dis = new DataInputStream(bai);
            iRetVal = Util.switchEndian(dis.readInt());
            dis.close();
            bai.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return iRetVal;
    }

    public TPCommand(byte[] data) {
        try {
            ByteArrayInputStream bai = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bai);

            mCommand = dis.readByte();
            mLen = Util.switchEndian(dis.readInt());
            mPacketID = Util.switchEndian(dis.readInt());
            g_RemoteDevicePacketID = mPacketID;

            // Example: mLen 20 leaves 11 payload bytes. If fewer remain, the caught EOFException
            // leaves mData null, while the header fields and g_RemoteDevicePacketID keep the
            // parsed values.
            if (mLen - 9 > 0) {
                if (mLen - 9 > dis.available()) {
                    throw new EOFException("TPCommand data length exceeds the packet size");
                }
                mData = new byte[mLen - 9];
                dis.available();
                dis.read(mData);
            } else {
                mData = null;
            }
            dis.close();
            bai.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null input or fewer than 5 bytes ends in a caught exception and returns false.
     */
    public static boolean IsValidCommandPkg(byte[] pkgData) {
        boolean bRetVal = false;

        try {
            ByteArrayInputStream bai = new ByteArrayInputStream(pkgData);
            DataInputStream dis = new DataInputStream(bai);

            dis.readByte();
            int iPkgLen = Util.switchEndian(dis.readInt());
            if (iPkgLen == pkgData.length) {
                bRetVal = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bRetVal;
    }

    /* Like IsValidCommandPkg, but checks the header length against the given length instead of the array size. */
    public static boolean IsValidCommandPkg2(byte[] pkgData, int len) {
        boolean bRetVal = false;

        try {
            ByteArrayInputStream bai = new ByteArrayInputStream(pkgData);
            DataInputStream dis = new DataInputStream(bai);

            dis.readByte();
            int iPkgLen = Util.switchEndian(dis.readInt());
            if (iPkgLen == len) {
                bRetVal = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bRetVal;
    }

    /**
     * Returns the header length field without checking it against the array, or 0 when fewer than
     * 5 bytes exist.
     */
    public static int getDataLen(byte[] data) {
        int retValue = 0;
        try {
            ByteArrayInputStream bai = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bai);
            dis.readByte();/**ignore result**/

            retValue = Util.switchEndian(dis.readInt());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retValue;
    }

    public static int getNextPacketID() {
        // Resets before the increment could overflow, so IDs run from 1 to Integer.MAX_VALUE.
        if (g_LocalDevicePacketID == Integer.MAX_VALUE) {
            g_LocalDevicePacketID = 0;
        }
        return ++g_LocalDevicePacketID;
    }
}
