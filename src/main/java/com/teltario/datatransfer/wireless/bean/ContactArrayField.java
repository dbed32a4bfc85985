/*
 * Groups values under one label name; AddValue ignores null, so mValue holds only non-null
 * objects.
 */
package com.teltario.datatransfer.wireless.bean;

import java.util.ArrayList;

public class ContactArrayField
{
	
	public String mName;
	public String type;
	public ArrayList<Object> mValue = new ArrayList<Object>();
	
	public ContactArrayField(String name){
		mName = name;
	}
	
	public void AddValue(Object obj){
		
		if(obj != null){
			mValue.add(obj);
		}
	}
}
