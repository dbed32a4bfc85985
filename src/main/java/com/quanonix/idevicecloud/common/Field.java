/*
 * A data field identified by an integer ID that keeps its value as text (numbers and decoded bytes
 * included) and may hold nested child fields. The setters replace the whole field: each one calls
 * Reset, which clears the ID, text and children before the new values are stored. GetFieldSize
 * adds up a size estimate over the field and all its descendants, and Item uses it when totalling
 * its own size.
 */
package com.quanonix.idevicecloud.common;

import com.quanonix.adtres.Logger;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @description: 项目明细字段，例如名字，电话号码，相片等等
 */
public class Field implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The ID is the Item hashtable key, so it must not be null once the field is added to an Item.
     */
    public Integer m_nID;
    public String m_strBuffer;
    public ArrayList<Field> m_property;

    /**
     * m_property must be created before Reset, because Reset calls clear on it.
     */
    public Field() {
        m_nID = 0;
        m_strBuffer = new String();
        m_property = new ArrayList<Field>();
        Reset();
    }

    /**
     * 拷贝构造
     */
    public Field(Field objMain) {
        m_nID = 0;
        m_strBuffer = new String();
        m_property = new ArrayList<Field>();
        Reset();
        m_strBuffer = objMain.m_strBuffer;
        m_nID = objMain.m_nID;
        // The child list is new, but it holds the same child Field objects, so editing a child
        // changes both copies.
        m_property.addAll(objMain.m_property);
    }

    /**
     * Skips Reset and keeps strValue as given, including null.
     */
    public Field(Integer nID, String strValue) {
        m_property = new ArrayList<Field>();
        m_nID = nID;
        m_strBuffer = strValue;
    }

    /**
     * 计算字段（含子字段）的字节长度
     *
     * @return 缓存长度
     */
    public int GetFieldSize() {
        int iTotal = 0;
        if (m_strBuffer != null) {
            // For ID 5103 a buffer shaped "fditem_<...>_<n>" stands for a file, and the number
            // after the last underscore is used as the length: "fditem_ab_120" gives 120 and a
            // size of 240. A suffix that is not a number throws NumberFormatException.
            if (m_nID == 5103) {
                // photo
                int length = m_strBuffer.length();
                if (m_strBuffer.startsWith("fditem_")) {
                    // Image photo name size, format: fditem_**_lastindex
                    int index = m_strBuffer.lastIndexOf("_");
                    String fileIndex = m_strBuffer.substring(index + 1);
                    length = Integer.parseInt(fileIndex);
                }
                iTotal = length * 2;
                Logger.d("Field", "get photo size: " + iTotal);
            } else {
                // Counts two bytes per character whatever the encoding, so "abc" counts as 6.
                iTotal = m_strBuffer.length() * 2;
            }
        } else
            iTotal = 0;
        // Children are sized recursively and null children are skipped, so a parent with "ab" and
        // one child "c" totals 4 + 2 = 6.
        if (m_property != null) {
            int nCount = m_property.size();
            for (int i = 0; i < nCount; i++) {
                Field obj = m_property.get(i);
                if (obj != null)
                    iTotal += obj.GetFieldSize();
            }
        }
        return iTotal;
    }

    public void Reset() {
        m_nID = 0;
        m_strBuffer = "";
        m_property.clear();
    }

    public ArrayList<Field> GetProperty() {
        return m_property;
    }

    /**
     * 增加子字段
     *
     * @param objField 子字段对象
     */
    public boolean AddProperty(Field objField) {
        return m_property.add(objField);
    }

    /**
     * 设置整型信息
     *
     * @param lValue 数值
     */
    public boolean SetInt(int nID, int lValue) {
        // Drops any children and stores the number in decimal, so 42 becomes "42".
        Reset();
        m_nID = nID;
        m_strBuffer = String.valueOf(lValue);
        return true;
    }

    /**
     * 提取整型
     *
     * @return 数值
     */
    public int GetInt() {
        // Throws NumberFormatException if the buffer is not a decimal integer, "" included.
        return Integer.valueOf(m_strBuffer);
    }

    public Integer GetID() {
        return m_nID;
    }

    /**
     * iIndex is not used; the text is encoded with the platform default charset.
     */
    public byte[] GetBinaryData(int iIndex) {
        int iSize = m_strBuffer.length();
        return m_strBuffer.getBytes();
    }

    /**
     * 设置二进制数据
     *
     * @param bData    二进制数据地址
     * @param iDataLen 数据长度
     * @return 执行状态
     */
    public boolean SetBinaryData(int nID, byte[] bData, int iDataLen) {
        // Rejected input leaves the field unchanged. Only the bytes that exist are decoded:
        // iDataLen 10 with a 4-byte array decodes 4 bytes.
        if ((bData == null) || (iDataLen <= 0))
            return false;
        Reset();
        m_nID = nID;
        m_strBuffer = new String(bData, 0, Math.min(iDataLen, bData.length));
        return true;
    }

    /**
     * A null strBuffer is kept and counts as 0 in GetFieldSize.
     */
    public boolean SetStringData(int nID, String strBuffer) {
        Reset();
        m_nID = nID;
        m_strBuffer = strBuffer;
        return true;
    }

    public boolean SetIntData(int nID, int value) {
        Reset();
        m_nID = nID;
        m_strBuffer = String.valueOf(value);
        return true;
    }

    /**
     * 等同于GetBinaryData
     */
    public String GetStringData() {
        return m_strBuffer;
    }

    /**
     * Counts encoded bytes, so for non-ASCII text it can differ from the two-per-character
     * estimate of GetFieldSize.
     */
    public int GetBufferLen() {
        return m_strBuffer.getBytes().length;
    }
}
