/*
 * Picks the CPim handler for a module type and forwards account, phone-info, add and delete calls
 * to it. The constructor chooses the handler once through getInstance, and it stays in use unless
 * getInstance is called again.
 */
package com.quanonix.idevicecloud.androidpim;

import android.content.Context;
import android.net.Uri;

import com.quanonix.idevicecloud.common.Item;

import java.util.ArrayList;

public class CPimMgr {
	private CPim pim=null;
	protected Context context = null;
	public CPimMgr(Context context, int iModType) {
		this.context = context;
		getInstance(iModType);
	}
	
	public CPim getPim()
	{
		return pim;
	}
	
	public void SetPhoneInfo(String sPhoneInfo)
	{
	    if(pim!=null)
	        pim.SetPhoneInfo(sPhoneInfo);
	}
	
	public void getInstance(int iModType)
	{
		// MUSIC and PHOTO share the file handler. SETTINGS and any unlisted type leave pim null,
		// and then the add, delete, account and phone-info calls do nothing or return 0.
		switch(iModType)
		{
		case Constants.PHONEBOOK: pim = new G2Phonebook(context); break;
		case Constants.CALENDAR: pim = new G2Calendar(context); break;
		case Constants.SMS: pim = new G2Sms(context); break;
		case Constants.BOOKMARK: pim = new G2BookMark(context); break;
		case Constants.MUSIC:
		case Constants.PHOTO: pim = new G2File(context); break;
		case Constants.TASK: pim = new G2Task(context); break;
		case Constants.ALARM: pim = new G2AlarmClock(context); break;
		case 1000: pim  = new G2Info(context); break; //device info read
		default:
				pim = null;
		}
		
	}
	
	public int addNewOnePim(int iModType, Item item, boolean bWriteAgent) {
	    int ret = 0;
		if(pim!=null){
            // Type 0 passes the item through even when it is null, while other types skip a null
            // item and return 0.
            if(iModType == 0){
                ret = pim.addnewItem(item, bWriteAgent);
            }else{
                if(item != null)
                    ret = pim.addnewItem(item, bWriteAgent);
            }
		}
		
		return ret;
	}
	
	public void SetAccount(String sAccountType, String sAccountName)
	{
	    if(pim!=null)
	        pim.SetAccount(sAccountType, sAccountName);
	}
		
	public ArrayList<Uri> GetResult() {
		return pim.WrittenUri;
	}

	public int DeleteData(int iModType) {
		CPim oPim;
		int ret = 0;
		oPim = pim;
		// iModType is not consulted: the handler chosen at construction deletes its own recorded
		// rows.
		if (oPim != null)
			ret = oPim.DeleteWrittenData();
		return ret;
	}
}
