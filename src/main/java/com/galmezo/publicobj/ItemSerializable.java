/*
 * Saves Item objects and photo path strings to app-private files through Java object
 * serialization, and reads them back. Each save names its file "fditem_" plus the current time in
 * milliseconds. SerializeItem records that name in the shared static list, while SerializePhoto
 * returns it to the caller. The reading methods take such a name and return null when the file is
 * missing or cannot be read back, and removeSerializedFile deletes a file by name.
 */
package com.galmezo.publicobj;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class ItemSerializable implements Serializable {
	/**
	 * Static, so the names of all saved items are shared by every caller in the process.
	 */
	public static ArrayList<String> m_arStrFileName = new ArrayList<String>();
	
	public ItemSerializable(ItemArray pItemArray, int iSize) {
	}
	
	/**
	 * On an I/O error the stack trace is printed and no name is added to m_arStrFileName.
	 */
	public static void SerializeItem(Context cxt, Item pItem) {
		try { 
			String strFName = "fditem_" + String.valueOf(System.currentTimeMillis());
			FileOutputStream output_stream = cxt.openFileOutput(strFName, Context.MODE_PRIVATE);
			ObjectOutputStream obj_out = new ObjectOutputStream (output_stream); 
			obj_out.writeObject(pItem); 	//把物件寫到outputstart
			obj_out.close(); 
			m_arStrFileName.add(strFName); 
		} catch (FileNotFoundException e) { 
			e.printStackTrace(); 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} 
	}
	
	public static Item ReverseSerializeItem(Context cxt, String strFileName) {
		ObjectInputStream obj_in;
		Item obj = null;
		
		try {
			FileInputStream input_stream = cxt.openFileInput(strFileName);
			obj_in = new ObjectInputStream (input_stream);  
			// The cast needs the file to hold an Item written by SerializeItem; any other content
			// throws ClassCastException, which the generic catch turns into a null return.
			obj = (Item) obj_in.readObject(); 
			obj_in.close();
			input_stream.close();
		} catch (FileNotFoundException e) { 
			e.printStackTrace();
		} catch (Exception e) { 
			e.printStackTrace();
		} 
		
		return obj;
	}
	
	public static String SerializePhoto(Context cxt, String strFilePath) {
		try { 
			String strFName = "fditem_" + String.valueOf(System.currentTimeMillis());
			FileOutputStream output_stream = cxt.openFileOutput(strFName, Context.MODE_PRIVATE);
			ObjectOutputStream obj_out = new ObjectOutputStream (output_stream); 
			obj_out.writeObject(strFilePath); 	//把物件寫到outputstart
			obj_out.close();
			output_stream.close();
			
			return strFName;
		} catch (FileNotFoundException e) { 
			e.printStackTrace(); 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} 
		
		return null;
	}
	
	public static String ReverseSerializePhoto(Context cxt, String strFileName) {
		ObjectInputStream obj_in;
		String obj = null;
		try {
			FileInputStream input_stream = cxt.openFileInput(strFileName);
			obj_in = new ObjectInputStream (input_stream);  
			// A file written by SerializeItem holds an Item, so this cast fails and the method
			// returns null.
			obj = (String) obj_in.readObject(); 
			obj_in.close();
		} catch (FileNotFoundException e) { 
			e.printStackTrace();
		} catch (Exception e) { 
			e.printStackTrace();
		} 
		
		return obj;
	}
	
	public static void removeSerializedFile(Context cxt, String strFileName) {
		cxt.deleteFile(strFileName);
	}
}
