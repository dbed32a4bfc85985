/*
 * Keeps an ordered list of Item objects, and each method locks on the instance so calls from
 * several threads do not interleave.
 */
package com.galmezo.publicobj;

import java.util.ArrayList;

public class ItemArray {
	public ArrayList<Item> m_objItemArray = new ArrayList<Item>();
	
	public void Reset() {
		synchronized(this) {
			m_objItemArray.clear();
		}	
	}
	
	public boolean AddItem(Item pItem) {
		synchronized(this) {
			// An Item whose GetFieldCount is zero or less is not stored, and the call still
			// returns true.
			if (pItem.GetFieldCount() <= 0) {
				return true;
			}
			
			if (m_objItemArray.add(pItem)) {
				return true;
			} else {
				return false;
			}
		}	
	}
	
	public boolean RemoveItem(int iIndex) {
		synchronized(this) {
			// Indexes at or past the end return false instead of reaching ArrayList.remove.
			if (iIndex < m_objItemArray.size()) {
				if (m_objItemArray.remove(iIndex) != null) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}
	
	public boolean AddItem(ArrayList<Item> arObjItem) {
		synchronized(this) {
			if (m_objItemArray.addAll(arObjItem)) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	public int GetItemCount() {
		synchronized(this) {
			return m_objItemArray.size();
		}
	}
	
	public Item GetItemAt(int iIndex) {
		synchronized(this) {
			return m_objItemArray.get(iIndex);
		}
	}
}
