/*
 * Groups Field objects by their id in a Hashtable, with each id mapping to a list of fields kept
 * in the order they were added. The AddField helpers each build a Field and pass it through
 * AddField, and ItemArray uses GetFieldCount to decide whether an Item is kept. Sizes and counts
 * are worked out by walking every list on each call.
 */
package com.galmezo.publicobj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class Item implements Serializable {
	public Hashtable<Integer, ArrayList<Field>> m_objFieldArray = new Hashtable<Integer, ArrayList<Field>>();
	
	/**
	 * Sums GetFieldSize over every field in every list; an empty table gives 0.
	 */
	public int GetItemSize() {
		int nSize = 0;
		
		if (m_objFieldArray == null || m_objFieldArray.isEmpty()) {
			nSize = 0;
		} else {
			Enumeration<ArrayList<Field>> e = m_objFieldArray.elements();
		    while(e.hasMoreElements()){
		        ArrayList<Field> arrayList = e.nextElement();
		        int nlen = arrayList.size();
		        for (int i = 0; i < nlen; i++) {
		        	Field fd = arrayList.get(i);
		        	nSize += fd.GetFieldSize();
		        }
		    }
		}
		
		return nSize;
	}
	
	public void Reset() {
		m_objFieldArray.clear();
	}
	
	/**
	 * Appends to the existing list for this id or starts a new one; the put is needed only for a
	 * new list, and putting an existing list again changes nothing. Hashtable rejects a null key,
	 * so the field's id must be set.
	 */
	public boolean AddField(Field fd) {
		ArrayList<Field> fields = null;
		if (m_objFieldArray.containsKey(fd.GetID())) {
			fields = m_objFieldArray.get(fd.GetID());
			fields.add(fd);
		} else {
			fields = new ArrayList<Field>();
			fields.add(fd);
		}

		m_objFieldArray.put(fd.GetID(), fields);
		
		return true;
	}
	
	public int GetFieldCount() {
		int cnt = 0;
		Enumeration<ArrayList<Field>> e = m_objFieldArray.elements();
	    while(e.hasMoreElements()){
	        ArrayList<Field> arrayList = e.nextElement();
	        int nlen = arrayList.size();
	        for (int i = 0; i < nlen; i++) {
	        	// For id 4033 each field adds its child count plus one; for 5100, 5101 and 5102 it
	        	// adds its child count; any other id adds the whole list length once and stops
	        	// scanning that list. E.g. three fields with id 7 add 3, and one 4033 field with
	        	// two children adds 3.
	        	Field fd = arrayList.get(i);
	        	// these field ids are counted by their properties rather than by list entries
	        	if (fd.GetID() == 4033) {
	        		cnt += fd.m_property.size() + 1;
	        	} else {
	        		if (fd.GetID() == 5102 ||
	        				fd.GetID() == 5100 ||
	        				fd.GetID() == 5101) {
	        			cnt += fd.m_property.size();
	        		} else {
	        			cnt += arrayList.size();
	        			break;
	        		}
	        	}
	        }
	    }
		
		return cnt;
	}
	
	public ArrayList<Field> getFields(int fid) {
		return m_objFieldArray.get(fid);
	}
	
	public boolean AddFieldBinary(int nFID, byte[] byteFieldData, int nlen) {
		if (nFID == 0 || byteFieldData == null)
			return false;
		
		Field fd = new Field();
		fd.SetBinaryData(nFID, byteFieldData, nlen);
		AddField(fd);
		
		return true;
	}

	public boolean AddFieldString(int nFID, String strData) {
		Field fd = new Field();
		fd.SetStringData(nFID, strData);
		AddField(fd);
		
		return true;
	}

	public boolean AddFieldIntData(int nFID, int nData) {
		Field fd = new Field();
		fd.SetStringData(nFID, String.valueOf(nData));
		AddField(fd);
		
		return true;
	}
	
	/**
	 * Removes every field that shares this id at once.
	 */
	public void DeleteField(int nFID) {
		m_objFieldArray.remove(nFID);
	}
	
	/**
	 * Adds the same Field objects, not copies, so changes to them show in both items.
	 */
	public void AppendItem(Item srcItem) {
		Enumeration<ArrayList<Field>> e = srcItem.m_objFieldArray.elements();
	    while(e.hasMoreElements()){	    	
	        ArrayList<Field> arrayList = e.nextElement();
	        int nlen = arrayList.size();
	        for (int i = 0; i < nlen; i++) {
	        	Field fd = arrayList.get(i);
	        	AddField(fd);
	        }
	    }
	}
}
