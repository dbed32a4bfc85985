/*
 * Base for per-data-kind handlers that write to Android content providers through a
 * ContentResolver taken from the given Context. Subclasses supply counting, adding and deleting.
 * The base keeps the account type and name, plus a list of written Uris that DeleteWrittenData
 * removes in one pass. It also has helpers that turn a GMT offset string into milliseconds and a
 * compact date-time string into a Time.
 */
package com.galmezo.pim;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.format.Time;

import com.quanonix.adtres.Logger;
import com.galmezo.config.Constants;
import com.galmezo.publicobj.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import com.quanonix.idevicecloud.androidpim.SqliteWrapper;

public abstract class CPim{
	protected ContentResolver cr = null;
	protected Context context = null;
	/**
	 * These Uris are consumed by DeleteWrittenData and handed out as the same list by
	 * CPimMgr.GetResult.
	 */
	public ArrayList<Uri> WrittenUri = new ArrayList<Uri>();
	protected CPim m_pim = null;	
	/**
	 * Starts as "native"/"device" from Constants and changes only through SetAccount.
	 */
	protected String sAccountType = Constants.DEFAULT_ACCOUNT_TYPE; 
	protected String sAccountName = Constants.DEFAULT_ACCOUNT_NAME;
	protected String sCfgPhoneInfo = "";
	protected FDAccountUtil mAccountUtil = new FDAccountUtil();	
	
    public CPim(Context _context){
    	context = _context; 
    	cr = context.getContentResolver();
    	return;
    }
	
	public abstract int getCounts();
	public abstract int addnewItem(Item item, boolean bAddProperty);
	public abstract int DeleteAll();

	public void SetAccount(String s1, String s2)
	{
		// Both values must be non-empty; otherwise the current pair is kept unchanged.
		if(s1==null || s2==null || s1.length()<=0 || s2.length()<=0) return;
		
		sAccountType = s1;
		sAccountName = s2;
	}	
	
	public String getAccountType() { return sAccountType; }
	public String getAccountName() { return sAccountName; }
	
	public void SetPhoneInfo(String sInfo){ sCfgPhoneInfo = sInfo; }
	
	public CPim GetPIM() { return m_pim; }
	
	/**
	 * Returns -1 when there is no resolver. Otherwise it deletes each recorded Uri, then clears
	 * the list and returns 1, so a repeat call deletes nothing.
	 */
	public int DeleteWrittenData(){
		if(cr==null) return -1;
		
		Iterator<Uri> it = WrittenUri.iterator();
		while(it.hasNext()){
			SqliteWrapper.delete(cr, it.next(), null, null);
		}
		WrittenUri.clear();
		return 1;
	}
	
	public int getPhoneMemCounts(){ return getCounts(); } //Return phone mem data counts.
    /**
     * Default read hooks that return fixed results, for subclasses to override.
     */
    public int InitRead(){ return 0; }
	public int ReadItem(JSONObject jItem){return 1;}
	public int UnInitRead(){ return 0; }
    
    
	/**
	 * Matches "GMT" followed by an optional sign, 1-2 digit hours and optional minutes, anywhere
	 * in the string. For example, "GMT-5:30" gives -(5*3600000 + 30*60000) = -19800000. When
	 * nothing matches, the default zone's raw offset is returned.
	 */
	protected static long TimeZoneOffset(String strTZ) {
		long millis = 0;
		// example: GMT+8:00
		Pattern p = Pattern.compile("GMT([+-]?)(\\d{1,2})[:]?(\\d{1,2})?");
		Matcher m = p.matcher(strTZ);
		if (m.find()) {
			String sign, hours, mins;
			MatchResult mr = m.toMatchResult();
			sign = mr.group(1);
			hours = mr.group(2);
			mins = mr.group(3);
			
			boolean positiveOffset = (sign == null || sign.length() == 0 || sign
					.equals("+"));
			if (hours != null && hours.length() > 0)
				millis += Long.parseLong(hours) * 3600000;
			if (mins != null && mins.length() > 0)
				millis += Long.parseLong(mins) * 60000;
			if (!positiveOffset)
				millis = 0 - millis;
		} else {
			TimeZone tz = TimeZone.getDefault();
			millis = tz.getRawOffset();
		}
		
		return millis;
	}
	
	protected Time String2Time(String sDateTime, String timezone) 
	{ 
		// 19960612T080000
		// 19960612T080000Z
		boolean convertFromUTC = (sDateTime.indexOf("Z")>0) ? false : true;
		Time target = new Time(Time.TIMEZONE_UTC);
		if(timezone != null)
			target.clear(timezone);
	    else
	    	target.clear(TimeZone.getDefault().getDisplayName());
		try{
		    // Parses fixed positions. "19960612T080000" gives 1996, month 6 (stored as 5 because
		    // Time months are zero-based), day 12, and 08:00:00 from the characters after the "T".
		    // An 8-character date leaves midnight. Bad input is logged, and target is returned
		    // with whatever fields were already set.
		    int year = Integer.valueOf(sDateTime.substring(0, 4));
		    int month = Integer.valueOf(sDateTime.substring(4, 6));
		    int day = Integer.valueOf(sDateTime.substring(6, 8));
		    int hour = 0;
		    int minute = 0;
		    int second = 0;
		    if(sDateTime.length() > 8) {
		      hour = Integer.valueOf(sDateTime.substring(9, 11));
		      minute = Integer.valueOf(sDateTime.substring(11, 13));
		      second = Integer.valueOf(sDateTime.substring(13, 15));
		    }
		    target.set(second, minute, hour, day, month-1, year); 
		    long millis;
			// When timezone is null or not a known zone ID, the time is shifted by the offset
			// parsed from target.timezone; with "GMT+8:00", 08:00 becomes 00:00.
			if(convertFromUTC && (timezone == null || !Arrays.asList(TimeZone.getAvailableIDs()).contains(timezone))){
				millis = target.toMillis(false) - CPim.TimeZoneOffset(target.timezone);
				target.set(millis);
				target.normalize(false);
			} 
		}catch(Exception e){
			Logger.e("CPIM", "parse starttime exception", e);
		}
	    
	    return target;
	  }

    
}
