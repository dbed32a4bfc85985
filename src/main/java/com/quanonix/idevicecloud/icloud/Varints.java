package com.quanonix.idevicecloud.icloud;

import com.quanonix.idevicecloud.Utility;

import java.util.ArrayList;

public class Varints {
    static final String TAG = "Varints";
    public byte type;
    public byte flag;
    private ArrayList<Byte> value;

    void setType(byte type) {
        this.type = type;
    }

    void setFlag(byte flag) {
        this.flag = flag;
    }

    void setValue(ArrayList<Byte> value) {
        this.value = value;
    }

    public ArrayList<Byte> getValue() {
        return value;
    }

    public final String getHexString() {
        return Utility.bytesToHex(getValueByteArray());
    }

    public static String getHexString(ArrayList<Byte> bytes) {
        byte buff[] = Utility.ArrayListToByteArray(bytes);
        return Utility.bytesToHex(buff);
    }

    public final String getUDID() {
        return getHexString();
    }

    public static String getHashString(ArrayList<Byte> hashString) {
        return getHexString(hashString);
    }

    public final String getString() {
        return Utility.ListByteToString(value);
    }

    public byte[] getValueByteArray() {
        return Utility.ArrayListToByteArray(value);
    }

    public static ArrayList<Varints> GetVarintList(byte[] bytes) {
        ArrayList<Varints> tlvs;
        tlvs = GetVarintItemList(bytes, bytes.length);
        return tlvs;
    }

    public static ArrayList<Varints> GetVarintList(byte[] bytes, boolean f) {
        ArrayList<Varints> tlvs;
        tlvs = GetVarintListNDK(bytes, bytes.length);
        return tlvs;
    }

    public static ArrayList<Varints> GetVarintList(String strXml) {
        ArrayList<Varints> tlvs;
        tlvs = GetVarintItemListS(strXml);
        return tlvs;
    }

    public static ArrayList<Varints> GetVarintList(String strXml, boolean f) {
        ArrayList<Varints> tlvs;
        tlvs = GetVarintListSNDK(strXml);
        return tlvs;
    }

    public static ArrayList<String> GetUdidList(byte[] bytes) {
        ArrayList<String> tlvs;
        tlvs = GetUdidListNDK(bytes, bytes.length);
        return tlvs;
    }

    static native ArrayList<Varints> GetVarintListNDK(byte[] bytes, int bytes_len);

    static native ArrayList<Varints> GetVarintListSNDK(String strXml);

    static native ArrayList<Varints> GetVarintItemList(byte[] bytes, int bytes_len);

    static native ArrayList<Varints> GetVarintItemListS(String strXml);

    static native ArrayList<String> GetUdidListNDK(byte[] bytes, int bytes_len);

    public static ArrayList<Byte> ToVarintsField(int key, int type, ArrayList<Byte> value) {
        byte buff[] = Utility.ArrayListToByteArray(value);
        return ToVarintsFieldNDK(key, type, buff, buff.length);
    }

    static native ArrayList<Byte> ToVarintsFieldNDK(int key, int type, byte[] value, int len);

    static {
        System.loadLibrary("IDeviceCloud");
    }

    public static int ReadVarintInt(byte[] header, int nheader) {
        ArrayList<Byte> ListByte = new ArrayList<Byte>();
        for (byte letter : header) {
            ListByte.add(letter);
            if ((letter & 0x80) != 0x80) {
                if (nheader == 0)
                    break;
                nheader--;
                ListByte = new ArrayList<Byte>();
            }
        }
        return Utility.ListByteToUInt32(ListByte);
    }
}
