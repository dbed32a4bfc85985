/*
 * Maps three provider codes to their base content Uris and supplies calendar column names as fixed
 * strings.
 */
package com.galmezo.pim;

import android.net.Uri;

public class FDUri {
	public static final int URI_CONTACTS    = 0;
	public static final int URI_CALENDAR    = 1;
	public static final int URI_BOOKMARK    = 2;
	
	/**
	 * Codes other than URI_CONTACTS, URI_CALENDAR and URI_BOOKMARK fall through the switch and
	 * return null.
	 */
	public static Uri getUri(int type){
		Uri uri = null;
		switch(type)
		{
			case URI_CONTACTS:
				uri = Uri.parse("content://com.android.contacts");
				break;
			case URI_CALENDAR:
				uri = Uri.parse("content://com.android.calendar");
				break;
			case URI_BOOKMARK:
				uri = Uri.parse("content://com.android.browser/bookmarks");
				break;
		}
		return uri;
	}
	
	public static String getCalDisplayName(){
		return "calendar_displayName";
	}
	
	public static String getCalAccesslevel(){
		return "calendar_access_level";
	}
	
	public static String getCalColor(){
		return "calendar_color";
	}
	
	public static String getTimezone(){ 
		return "calendar_timezone";
	}

	public static String getVisible(){ 
		return "visible";
	}
	/**
	 * Returns "accessLevel", which differs from the "visible" text that getVisible returns.
	 */
	public static String getCalVISIBILITY(){ 
		return "accessLevel";
	}
	public static String getDirty() {
		return "dirty";
	}
}
