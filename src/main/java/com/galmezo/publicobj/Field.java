/*
 * Holds one tagged value: an integer id, its payload kept as a String, and a list of child Field
 * objects that form a tree. Each setter clears the node through Reset before storing the new id
 * and payload, so any children are dropped. Numbers are stored as decimal text and parsed back on
 * read.
 */
package com.galmezo.publicobj;

import java.io.Serializable;
import java.util.ArrayList;

public class Field implements Serializable {
	public Integer m_nID = new Integer(0);
	public String m_strBuffer = new String();
	public ArrayList<Field> m_property = new ArrayList<Field>();
	
	public Field() {
		Reset();
	}
	
	// copy constructs
	public Field(Field src) {
		Reset();
		m_strBuffer = src.m_strBuffer;
		m_nID = src.m_nID;
		m_property.addAll(src.m_property);
	}
	
	public Field(Integer nID, String string_buf) {
		m_nID = nID;
		m_strBuffer = string_buf;
	}
	
	/**
	 * Counts two per character of the text, plus the size of every non-null child, recursively;
	 * e.g. text "abc" with one child "de" gives 6 + 4 = 10.
	 */
	public int GetFieldSize() {
		int size = 0;
		if (m_strBuffer != null)
			size = m_strBuffer.length() * 2;
		
		if (m_property != null) {
			for (int i = 0, len = m_property.size(); i < len; i++) {
				Field fd = m_property.get(i);
				if (fd != null)
					size += fd.GetFieldSize();
			}
		}
		
		return size;
	}
	
	public void Reset() {
		m_nID = 0;
		m_strBuffer = "";
		m_property.clear();
	}
	
	public ArrayList<Field> GetProperty() {
		return m_property;
	}
	
	public boolean AddProperty(Field fd) {
		return m_property.add(fd);
	}
	
	public boolean SetInt(int nID, int nValue) {
		Reset();
		m_nID = nID;
		m_strBuffer = String.valueOf(nValue);
		
		return true;
	}
	
	/**
	 * Integer.valueOf throws NumberFormatException when the text is not a decimal integer, such as
	 * after SetStringData with words.
	 */
	public int GetInt() {
		return Integer.valueOf(m_strBuffer);
	}
	
	public Integer GetID() {
		return m_nID;
	}
	
	public byte[] GetBinaryData(int nLen) {
		nLen = m_strBuffer.length();
		return m_strBuffer.getBytes();
	}
	
	/**
	 * Returns false on null data or a non-positive length and leaves the current state untouched;
	 * otherwise it takes at most strBuffer.length bytes and decodes them with the platform default
	 * charset.
	 */
	public boolean SetBinaryData(int nID, byte[] strBuffer, int nLen) {
		if (strBuffer == null || nLen <= 0)
			return false;
		
		Reset();
		m_nID = nID;
		m_strBuffer = new String(strBuffer, 0, Math.min(nLen, strBuffer.length));
		
		return true;
	}
	
	public boolean SetStringData(int nID, String strBuffer) {
		Reset();
		m_nID = nID;
		m_strBuffer = strBuffer;
		
		return true;
	}
	
	public boolean SetIntData(int nID, int nValue) {
		Reset();
		m_nID = nID;
		m_strBuffer = String.valueOf(nValue);
		
		return true;
	}
	
	public String GetStringData() {
		return m_strBuffer;
	}
	
	/**
	 * Counts bytes in the default charset, so the result can differ from GetFieldSize, which
	 * counts two per character.
	 */
	public int GetBufferLen() {
		return m_strBuffer.getBytes().length;
	}
}
