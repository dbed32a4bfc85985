/*
 * Picks one CPim handler from an integer data-kind code at construction. It forwards account,
 * phone-info, add and delete calls to that handler, doing nothing or returning 0 when no handler
 * was chosen.
 */
package com.galmezo.pim;

import android.content.Context;
import android.net.Uri;

import com.galmezo.config.Constants;
import com.galmezo.publicobj.Item;

import java.util.ArrayList;

public class CPimMgr {
	private CPim pim = null;
	protected Context context;
	public CPimMgr(Context c,int intType){
		context = c; 
		getInstance(intType);
	}
	
	public CPim getPim() { return pim; }
	
	public void SetPhoneInfo(String s) {
		if (pim != null) {
			pim.SetPhoneInfo(s);
		}
	}
	
	/**
	 * Codes 0-6 follow Constants.PHONEBOOK through TASK, with 4 and 5 sharing G2File. 1000 selects
	 * G2Info, and any unlisted code leaves pim null.
	 */
	public void getInstance(int i){
			if(i==0)
			pim = new G2Phonebook(context);
			else if(i==1)
			pim = new G2Calendar(context);
			else if(i==2)
			pim = new G2Sms(context);
			else if(i==3)
			pim = new G2BookMark(context);
			else if(i==4 || i==5) //Photo & Music
			pim = new G2File(context);
			else if(i==6)
			pim = new G2Task(context);
			else if(i==Constants.ALARM)
			pim = new G2AlarmClock(context);
			else if(i==Constants.SETTINGS)
			pim = new G2Settings(context);
			else if (i == 1000) {
				pim = new G2Info(context);
			}
			else pim = null;
			
		return; 
	}
	
	public int addNewOnePim(int i, Item item, boolean bAddProperty) {
		if (pim != null) {
			// Phonebook items are passed on even when null; other kinds return 0 for a null item.
			if (i == Constants.PHONEBOOK)
			{
					return pim.addnewItem(item, bAddProperty);
			}
			else
			{
				return (item != null) ? pim.addnewItem(item, bAddProperty) : 0;
			}
		}
		
		return 0;
	}
	
	public void SetAccount(String sAccountType, String sAccountName)
	{
		if(pim != null){
			pim.SetAccount(sAccountType, sAccountName);
		}		
	}
	
	/**
	 * Needs a non-null pim; returns the handler's own list, not a copy.
	 */
	public ArrayList<Uri> GetResult(){ return pim.WrittenUri; }
	
	public int DeleteData(int iType){
		if(pim != null) 
			return pim.DeleteWrittenData();
		return 0;
	}
}
