/*
 * Maps a content type constant to the provider URI for contacts, calendar or browser bookmarks,
 * returning null for any other value. It also supplies fixed column names for account, calendar
 * and dirty-flag fields as static getters.
 */
package com.quanonix.idevicecloud.androidpim;

import android.net.Uri;

public class FDUri {
	public static final int URI_CONTACTS = 0;
	public static final int URI_CALENDAR = 1;
	public static final int URI_BOOKMARK = 2;

	public static Uri getUri(int nType) {
		Uri uri = null;
		switch (nType) {
		case URI_CONTACTS:
			uri = Uri.parse("content://com.android.contacts");
			break;
		case URI_CALENDAR:
			uri = Uri.parse("content://com.android.calendar");
			break;

		case URI_BOOKMARK:
			uri = Uri.parse("content://com.android.browser/bookmarks");
			break;
		default:
			break;
		}
		return uri;
	}
	
	public static String getAccountType(){
		return "account_type";
	}
	
	public static String getAccountName(){
		return "account_name";
	}
	
	public static String getCalVISIBILITY() {
		return "accessLevel";
	}

	public static String getCalDisplayName() {
		return "calendar_displayName";
	}
	
	public static String getVisible(){
		return "visible";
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


	public static String getDirty() {
		return "dirty";
	}
	
}
