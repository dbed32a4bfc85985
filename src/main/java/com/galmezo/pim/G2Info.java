/*
 * Exposes one info record through the CPim interface, delegating reads to an FDInfoRead built in
 * InitRead; deleting and adding do nothing and return 0.
 */
package com.galmezo.pim;

import android.content.Context;

import com.galmezo.pim.read.FDInfoRead;
import com.galmezo.publicobj.Item;

import org.json.JSONObject;

public class G2Info extends CPim
{	
	private FDInfoRead infoRead = null;
	public G2Info(Context c)
	{
		super(c);
	}
	
	public int getCounts(){
		return 1;
	}
	
	public int InitRead()
	{
		infoRead =  new FDInfoRead(context);
		return infoRead.InitRead();
	}
	
	/**
	 * Requires a prior InitRead, because infoRead is null until then.
	 */
	public int UnInitRead()
	{
		return infoRead.UnInitRead();
	}
	
	public int ReadItem(JSONObject jsonObject)
	{
		return infoRead.ReadItem(jsonObject);
	}	
	
	@Override
	public int DeleteAll() {
		return 0;
	}
	@Override
	public int addnewItem(Item item, boolean bCover) {
		return 0;
	}

}
