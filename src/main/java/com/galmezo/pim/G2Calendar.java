/*
 * Writes calendar events into the phone's calendar provider, counts and deletes them, and hands
 * reading to an FDCalendarRead. addnewItem maps an Item's numbered fields onto event columns and
 * builds a recurrence rule through getRecurrenceRule and populateEventRecurrence. It then inserts
 * the event through a sync-adapter URI and, when an alarm field is present, a reminder row. Items
 * carrying field 10000 go instead to addNewItemFromAndroid, which copies columns from JSON.
 * SetAccount must run before inserting into an account's calendar: it finds or creates that
 * account's calendar and stores its id in ncal_id, which both insert paths write as calendar_id.
 */
package com.galmezo.pim;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.quanonix.adtres.Logger;
import com.galmezo.pim.read.FDCalendarRead;
import com.galmezo.publicobj.Field;
import com.galmezo.publicobj.Item;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TimeZone;

import org.json.JSONObject;

public class G2Calendar extends CPim {
	private final static String TAG = "G2Calendar";
	/**
	 * Calendar id written into every inserted event; starts at 1 and is replaced by GetCalendarID
	 * or insertSyncAccount when SetAccount runs.
	 */
	private int ncal_id = 1;	
	private boolean bHasCalendarId = false;	
	private FDCalendarRead	rdCalendar = null;
	/**
	 * Selection used only by getPhoneMemCounts; fixed once in the constructor from the phone
	 * account found there.
	 */
	private String queryCondition = null;
	
    public G2Calendar(Context c) {
        super(c);
        // Default selection: rows whose account-type column is null and not deleted. It stays in
        // force when account init fails or the type is "native".
        queryCondition = mAccountUtil.GetCalendarAccountTypeTag() + " is null and deleted = 0";
        
        boolean gb = mAccountUtil.InitPhoneAccount(c, 1);
        if( true == gb ){
        	sAccountName = mAccountUtil.GetPhoneAccountName();
	        sAccountType = mAccountUtil.GetPhoneAccountType();
	        
	        // For any non-native account type, counting narrows to events of that account type.
	        if(!sAccountType.equalsIgnoreCase("native")) {
	        	queryCondition = mAccountUtil.GetCalendarAccountTypeTag() + " = '" + mAccountUtil.GetPhoneAccountType() + "' and deleted = 0";
	        }
	        Logger.d(TAG, queryCondition);
        } else {
        	Logger.e(TAG, "Init phone account failed!");
        }
    }
    
    /**
     * Returns the shared m_pim cast to this class, creating it on the first call with the given
     * context.
     */
    public G2Calendar getInstance(Context c){
    	if (m_pim != null) {
    		return (G2Calendar)m_pim;
    	} else {    		
    		m_pim = new G2Calendar(c);
    	}
    	return (G2Calendar)m_pim;
    }
    
    @Override
    public int getCounts() {
    	// Counts non-deleted events across every calendar, not just this account's. A null cursor
    	// or any exception yields 0, and the finally block closes a cursor left open.
    	int nCounts = 0;
		Cursor cursor = null;
		try {
			cursor = cr.query(Calendar.Events.CONTENT_URI, null,
					"deleted= 0 ", null, null);
			if(cursor != null) {
				nCounts = cursor.getCount();
				cursor.close();
			} 
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "Event Counts Exception.",e);
			nCounts = 0;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		Logger.d("[calendar query]",String.format("calendar count:%d",nCounts));
		return nCounts;
    }

	// function:get calendar item counts in phone memory
    @Override
    public int getPhoneMemCounts() {
		// Counts with queryCondition; a null cursor makes getCount throw, which is caught and
		// leaves the count at 0.
		int nCounts = 0;
		Cursor cursor = null;
		try {
			cursor = cr.query(Calendar.Events.CONTENT_URI, null,
					queryCondition, null, null);
			nCounts = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "InquireCalendarNumbers Exception.",e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		Logger.d("[calendar query]",String.format("calendar count in phonememory:%d",nCounts)); 
		return nCounts;
	}

	// function: Delete All event from Phone Memory
	@Override
	public int DeleteAll() {
		// Deletes every event with calendar_id 1. Returns 0 on success and 1 on any exception; a
		// null cursor throws on getCount and lands there too.
		int nret = 0;
		Cursor cursor = null;
		try {
			cursor = cr.query(Calendar.Events.CONTENT_URI, null,
					"calendar_id=1", null, null); 
			if (cursor.getCount() > 0) {
				String eventId = null,strIsAlarm = null;
				Uri eventUri;
				cursor.moveToFirst();
				do {
					eventId = cursor.getString(cursor.getColumnIndex("_id"));
					strIsAlarm = cursor.getString(cursor.getColumnIndex("hasAlarm"));
					// Reminder rows are removed by event_id only when hasAlarm reads "1", before
					// the event row itself is deleted through its id URI.
					if (strIsAlarm != null && "1".equals(strIsAlarm)) {
						cr.delete(Calendar.Reminders.CONTENT_URI, "event_id="
								+ eventId, null);
					}
					eventUri = Uri.withAppendedPath(Calendar.Events.CONTENT_URI, eventId);
					cr.delete(eventUri, null, null);
				} while (cursor.moveToNext());

			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "DeleteAllEvents Exception.",e);
			nret = 1;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return nret;
	}
	 
	@Override
	public int addnewItem(Item item, boolean installMode) {
		int ret = 0;
		// Index of the entry read from each field list; only the first entry of every key is used.
		final int len = 0;

		// Field 10000 carries a whole event as JSON and takes the separate path below, whose
		// result code this method returns.
		if( (item != null) && (item.m_objFieldArray.containsKey(10000)) ){
			ret = addNewItemFromAndroid(item, installMode);
			return ret;
		}
		
		try {
			// An item without field 1, or with a non-zero first value there, is refused with 20004
			// before anything is written.
			if (!IsEvent(item)) {									
				return 20004;
			}
			ContentValues v = new ContentValues();		
			Time strdtstart = null;
			Time strdend = null;
			int hasalarm = 0;
			int nWeekmask = 0;
			long reminders = -1;
			String recurrenceend = null;		
			String strduration = "";			
			boolean timealarms = false;			
			Enumeration<Integer> e = item.m_objFieldArray.keys();
			Time alarmtime = null;
			ArrayList<Field> aFlds = null;
			Integer kkey;
			Field f = new Field();
			
			// Null when field 218 is absent; otherwise a "GMT"-prefixed offset handed to every
			// String2Time call below.
			String strTimeZon = getTimeZonefromFld(item);			
			 
			while (e.hasMoreElements()) {
				kkey = e.nextElement();
				aFlds = item.m_objFieldArray.get(kkey);
				f = new Field();
				// Any key with an empty list aborts the whole item with 20019, before anything is
				// inserted.
				if (aFlds.size() <= 0) {			
					Logger.w(TAG, "ITEM NO DATA ,FIELDID :" + kkey);					
					return 20019;
				}	
				f = aFlds.get(len);
				// Field 1 is the type marker already checked by IsEvent.
				if (kkey == 1) {			
					continue;
				} else if (kkey == 11 || kkey == 16) {			
					// Keys 11 and 16 both fill the title, so whichever the enumeration yields last
					// wins. CRLF is reduced to LF in all text fields.
					v.put("title", f.m_strBuffer.replace("\r\n", "\n"));
				} else if (kkey == 12) {		
					v.put("description", f.m_strBuffer.replace("\r\n", "\n"));
				} else if (kkey == 13) {			
					v.put("eventLocation", f.m_strBuffer.replace("\r\n", "\n"));
				} else if (kkey == 101) {
					// Start time; an unparsable value returns 20019. The event timezone is always
					// the device default, whatever field 218 says.
					strdtstart = String2Time(f.m_strBuffer, strTimeZon);					
						if(strdtstart == null){						
							return 20019;
						}
						v.put("dtstart", strdtstart.toMillis(false));
						//默认时区
						v.put("eventTimezone", TimeZone.getDefault().getID());
				} else if (kkey == 102) {
					strdend = String2Time(f.m_strBuffer, strTimeZon);
					if(strdend == null){						
						return 20019;
					}					
					v.put("dtend", strdend.toMillis(false));
					
				} else if (kkey == 204) {		
					
					 // A value starting with "P" is stored as given; otherwise it is read as
					 // minutes, so 90 becomes "P5400S" and 0 writes nothing. This is overwritten
					 // at the computeDuration step whenever a start time exists.
					 if (f.m_strBuffer.matches("P.*")) {		
						 
				          strduration = f.m_strBuffer;
				          v.put("duration", strduration);
			        } else {
			          // duration given in minutes
			          int num = f.GetInt();
			          if (num != 0) {
			            strduration = "P" + Integer.toString(num * 60) + "S";
			            v.put("duration", strduration);
			          }
			        }
								
				} else if(kkey == 208){ 			
					// Passed to getRecurrenceRule as effectLimit, which populateEventRecurrence
					// stores as the recurrence count when it is non-zero.
					nWeekmask = f.GetInt();
				}else if(kkey == 103){
					
				}else if(kkey == 104){
					// Passed unchanged as the recurrence's until value.
					recurrenceend = f.m_strBuffer;
				}else if(kkey == 201){
					ArrayList<Field> alarmpros;				
					// Only the first property decides the alarm kind: 105 is an absolute alarm
					// time converted to minutes later, 230 is minutes before start. hasalarm is
					// set even with no property, but reminders then stays -1 and no reminder row
					// is written.
					if (f.GetInt() > 0) {
						if (f.m_property.size() > 0) {
							alarmpros = f.m_property;
							Field pro = alarmpros.get(0);
							if (pro.GetID() == 105) {
								// absolute alarm time
								v.put("hasAlarm", 1);											
								alarmtime = String2Time(pro.m_strBuffer, strTimeZon);
								timealarms = true;
							} else if (pro.GetID() == 230) {
								// alarm in minutes before the event
								v.put("hasAlarm", 1);											
								reminders = Long.parseLong(pro.m_strBuffer);							
								
							}
						}
						hasalarm = 1;
					}
				}else if(kkey == 221){
					// Field 221 equal to 0 stores availability 1; any other value stores 0.
					if(f.GetInt() == 0){
						v.put("availability",1);			
					}else{
						v.put("availability",0);	
					}
				}					
			}

			
			// An empty string comes back when field 211 is missing or the rule cannot be built,
			// and no rrule column is written then.
			String strrule=getRecurrenceRule(item,strdtstart,nWeekmask,recurrenceend);			 
			if( strrule != null && strrule.length() > 0 ){		
			  v.put("rrule",strrule);
			}
			
			
			// A missing, invalid (-1) or earlier end is replaced by the start, giving a
			// zero-length event. If field 101 was absent, strdtstart is null here, the call throws
			// and the catch returns 1.
			if((strdend == null) || (strdend.toMillis(false) == -1) || (strdtstart.toMillis(false)>strdend.toMillis(false))){	
				v.put("dtend", strdtstart.toMillis(false));
				strdend = strdtstart;
			}
			
			
			// With both times known, the duration is recomputed from them; 10:00 to 11:30 gives
			// "P5400S", and an end reset to the start gives "P0S".
			if(strdtstart != null && strdend != null){
				  strduration = computeDuration(strdtstart, strdend);
			      if (strduration.length() > 0) {
			         v.put("duration", strduration);
			      }
			}
		
			v.put("calendar_id", ncal_id);			
			v.put(FDUri.getCalVISIBILITY(), 0);
			v.put("hasExtendedProperties", 0);
			
			Uri eventsUri = Calendar.Events.CONTENT_URI;
			v.put(FDUri.getDirty(), 0);
			 // The event is inserted as a sync-adapter write; account name and type are appended
			 // only for non-native accounts.
			 Uri.Builder builder = Calendar.Events.CONTENT_URI.buildUpon();
		      builder.appendQueryParameter("caller_is_syncadapter", "true");
		      
			
			 if(!sAccountType.equalsIgnoreCase("native")) {
			 builder.appendQueryParameter(mAccountUtil.GetCalendarAccountNameTag(), sAccountName);
			 builder.appendQueryParameter(mAccountUtil.GetCalendarAccountTypeTag(), sAccountType);
			 }
			 
			 eventsUri = builder.build();
			
			Uri insertUri = cr.insert(eventsUri, v);
			Logger.d(TAG,v.toString()); 
			// Each successful insert URI is recorded in WrittenUri; a null result returns 20019.
			if (insertUri != null) 
				WrittenUri.add(insertUri);						
			else{
				Logger.e(TAG, "INSERT ENVETN FAILED!");
				return 20019;
			}
					
			if (hasalarm == 0){
				return ret;
			}			
			v.clear();
			// The reminder points at the new event through the id in the last segment of its URI.
			v.put("event_id", insertUri.getLastPathSegment());      
	        if (timealarms) {
	        	  // Start 10:00 with alarm 09:45 gives 15 minutes. If the alarm time failed to
	        	  // parse it is null, this throws, and 1 is returned even though the event row
	        	  // already exists.
	        	  reminders = computeReminderTime(strdtstart, alarmtime);
	        }
	        // at most one week
	        if(reminders > 7*24*60){
	        	reminders = 7*24*60;
	        }
	        
	        // -1 means no usable alarm property, so the event stays without a reminder row. An
	        // absolute alarm exactly one minute after the start also computes to -1 and is
	        // skipped.
	        if(reminders == -1)
	        	return ret;
	        
	        v.put("minutes",reminders);
	        Uri reminderUri = cr.insert(Calendar.Reminders.CONTENT_URI, v); 
	        Logger.d(TAG,v.toString());
			// A non-null reminder URI is success (0); a null one falls through to 20019.
			if (reminderUri != null) {
				return ret;
			}
			WrittenUri.add(reminderUri);
			Logger.w(TAG, "INSERT Event  Reminder failed ,Event id :" + insertUri.getLastPathSegment());
			ret = 20019;
		} catch (Exception e) {
			Logger.e(TAG, "addNewOneEvent Exception" + e.getMessage());
			e.printStackTrace();
			// Any exception returns 1, even when the event row was already inserted and recorded.
			ret = 1;
		}
		return ret;
	}
	

	// function : check whether the item is an event
	public static boolean IsEvent(Item item) {
		// Defaults to true, so an empty field-1 list or an exception still counts as an event;
		// only a missing key or a non-zero first value gives false.
		boolean bret = true ;
		try{
			if(!item.m_objFieldArray.containsKey(1))
				return false;
		      ArrayList<Field> fs = item.m_objFieldArray.get(1);
		      if (fs.size() > 0)
		      {
		        int cal = fs.get(0).GetInt();
		        if (cal == 0) {
		        	bret = true;
		        } else {
		        	bret = false;
		        }
	      	}
		}catch(Exception e){
			e.printStackTrace();
			Logger.e(TAG, "isEvent exception" + e.getMessage());
		}
		return bret;
	}
	
	/**
	 * Returns the first field-218 value with "GMT" prefixed when it lacks it, e.g. "+05:30"
	 * becomes "GMT+05:30"; null when the key is missing, its list is empty, or an exception
	 * occurs.
	 */
	public static String getTimeZonefromFld(Item item){
		String strTimeZon = null;		
		try{
			if(!item.m_objFieldArray.containsKey(218)){
				return strTimeZon;
			}
			
			ArrayList<Field> f = item.m_objFieldArray.get(218);			
			if(f.size() > 0){
					strTimeZon = f.get(0).m_strBuffer;					
					
					if(!strTimeZon.regionMatches(0, "GMT", 0, 3)) {
						strTimeZon = "GMT" + strTimeZon; //GMT-08:00
	                } 
					
			}														
		}catch(Exception e){
			e.printStackTrace();
			Logger.d(TAG, "Cannot getTimefromFld:" + e.toString());		
		}
		return strTimeZon;
	}
	
	// maps a Time week day to its bit in the week mask
	public static int WeekDay2GenerialWeekDay(int nWeekDay){
		// Time.WEDNESDAY maps to 8; unknown values log a warning and return 0, which sets no bit.
		int nRet = 0;
		switch (nWeekDay) {
		case Time.SUNDAY:
			nRet = 1;
			break;
		case Time.MONDAY:
			nRet = 2;
			break;
		case Time.TUESDAY:
			nRet = 4;
			break;
		case Time.WEDNESDAY:
			nRet = 8;
			break;
		case Time.THURSDAY:
			nRet = 16;
			break;
		case Time.FRIDAY:
			nRet = 32;
			break;
		case Time.SATURDAY:
			nRet = 64;
			break;
		default:
			Logger.w(TAG,"bad day of week: " + nWeekDay);
			break;
		}
		return nRet;
	}
	/**
	 * Fills recurrence from field f. f's int picks the frequency type 1 to 4, and its properties
	 * give the month-week flag (216), month day (209), start month (210), week mask (212) and
	 * interval (213). Property 223 is read and ignored. Returns false when the type is 0 or an
	 * exception occurs, and true otherwise, including for unknown types that set no frequency.
	 */
	public static boolean populateEventRecurrence( Field f,
		EventRecurrence recurrence, int end, String endString ){
		final int LEN = 0;
		boolean bRet = false;
		try{
			int freq = f.GetInt();
			if(freq == 0){							
				Logger.d(TAG,"populateEventRecurrence,no recurrence type !");
				return bRet;
			}
			
			ArrayList<Field> pro = f.m_property;
			
			int nWeekmask = 0;
			int nMonthDay = 0;
			int nMonthWeekFlag = 0;
			int nStartMonth = 0;
			for(int i = 0; i < pro.size(); i++){
				Field field = pro.get(i);
				if(field.m_nID == 216){
					nMonthWeekFlag = field.GetInt();					
				}else if(field.m_nID == 209) {
					nMonthDay = field.GetInt();					
				}else if(field.m_nID == 210){
					nStartMonth = field.GetInt();	
				}else if(field.m_nID == 223){
				}else if(field.m_nID == 212){
					nWeekmask = field.GetInt();
				}else if(field.m_nID == 213){
					recurrence.interval = field.GetInt();					
				}				
			}
			
			// A zero end leaves the recurrence count untouched.
			if(end != 0){
				recurrence.count = end;
			}	
			
			recurrence.until = endString;
			// Normalizing computes the start's weekDay and monthDay, which the defaults below
			// read.
			recurrence.startDate.normalize(true);
			recurrence.wkst = 65536;
			
			// week mask bits: 1 = Sunday ... 64 = Saturday
			if(freq == 1){					
					recurrence.freq = 4;
					// Each set mask bit appends its paired byday value in bit order with bydayNum
					// 0. For example, mask 10 (bits 2 and 8) yields two entries and bydayCount 2.
					// Type 1 with a zero mask sets no byday at all.
					if( nWeekmask > 0 ){
						recurrence.bydayNum = new int[7];
						recurrence.byday = new int[7];						
						int aByday = LEN;
							
						Logger.d(TAG, "nWeekMask:" + nWeekmask);
						
						if((nWeekmask & 1) == 1){
							recurrence.bydayNum[aByday] = 0;
							recurrence.byday[aByday] = 65536;
							aByday++;
						}
						
						if((nWeekmask & 2) == 2){
							recurrence.bydayNum[aByday] = 0;
							recurrence.byday[aByday] = 131072;
							aByday++;
						}
						
						if((nWeekmask & 4) == 4){
							recurrence.bydayNum[aByday] = 0;
							recurrence.byday[aByday] = 262144;
							aByday++;
						}
						
						if((nWeekmask & 8) == 8){
							recurrence.bydayNum[aByday] = 0;
							recurrence.byday[aByday] = 524288;
							aByday++;
						}
						
						if((nWeekmask & 16) == 16){
							recurrence.bydayNum[aByday] = 0;
							recurrence.byday[aByday] = 1048576;
							aByday++;
						}
						
						if((nWeekmask & 32) == 32){
							recurrence.bydayNum[aByday] = 0;
							recurrence.byday[aByday] = 2097152;
							aByday++;
						}
						
						if((nWeekmask & 64) == 64){
							recurrence.bydayNum[aByday] = 0;
							recurrence.byday[aByday] = 4194304;
							aByday++;
						}
						
						recurrence.bydayCount = aByday;												
					}
							
				}else if(freq == 2){		
					recurrence.freq = 5;
					recurrence.bydayNum = new int[7];
					recurrence.byday = new int[7];
					
					
					// Type 2 with no mask falls back to the start date's own weekday bit.
					if( nWeekmask == 0){
						nWeekmask = WeekDay2GenerialWeekDay(recurrence.startDate.weekDay);
					}
						
					int aByday = LEN;
						
					Logger.d(TAG, "nWeekMask:" + nWeekmask);
					
					if((nWeekmask & 1) == 1){
						recurrence.bydayNum[aByday] = 0;
						recurrence.byday[aByday] = 65536;
						aByday++;
					}
					
					if((nWeekmask & 2) == 2){
						recurrence.bydayNum[aByday] = 0;
						recurrence.byday[aByday] = 131072;
						aByday++;
					}
					
					if((nWeekmask & 4) == 4){
						recurrence.bydayNum[aByday] = 0;
						recurrence.byday[aByday] = 262144;
						aByday++;
					}
					
					if((nWeekmask & 8) == 8){
						recurrence.bydayNum[aByday] = 0;
						recurrence.byday[aByday] = 524288;
						aByday++;
					}
					
					if((nWeekmask & 16) == 16){
						recurrence.bydayNum[aByday] = 0;
						recurrence.byday[aByday] = 1048576;
						aByday++;
					}
					
					if((nWeekmask & 32) == 32){
						recurrence.bydayNum[aByday] = 0;
						recurrence.byday[aByday] = 2097152;
						aByday++;
					}
					
					if((nWeekmask & 64) == 64){
						recurrence.bydayNum[aByday] = 0;
						recurrence.byday[aByday] = 4194304;
						aByday++;
					}
					
					recurrence.bydayCount = aByday;
					Logger.d(TAG, "count:" + recurrence.bydayCount);
				}else if(freq == 3){				
					recurrence.freq = 6;
					// Month day defaults to the start's day of month.
					if(nMonthDay == 0){
						nMonthDay = recurrence.startDate.monthDay;
					}
					
					if(nMonthWeekFlag == 0){
						//按月几号类型的
						recurrence. bymonthdayCount = 1;
						recurrence.bymonthday = new int[1];
						recurrence.bymonthday[0] = nMonthDay;
					}else if(nMonthWeekFlag == 1){	
						//按月第几周
						recurrence.bydayNum = new int[7];
						recurrence.byday = new int[7];

						// Week ordinal from the month day: day 14 gives 2 and day 15 gives 3,
						// paired with the start date's weekday.
						if(nMonthDay%7 == 0)
							recurrence.bydayNum[0] = nMonthDay/7;
						else
							recurrence.bydayNum[0] = nMonthDay/7 + 1;  
						recurrence.byday[0] = EventRecurrence.timeDay2Day(recurrence.startDate.weekDay);
						
						recurrence.bydayCount = 1;
					}
					
				}else if(freq == 4){				
					recurrence.freq = 7;
					if(nMonthDay == 0){
						nMonthDay = recurrence.startDate.monthDay;
					}
					
					if(nStartMonth == 0){
						// Time.month is zero-based, so adding 1 yields 1 to 12.
						nStartMonth = recurrence.startDate.month + 1;					
					}
					
					if(nMonthWeekFlag == 0){
						//几月几号
						recurrence. bymonthdayCount = 1;
						recurrence.bymonthday = new int[1];
						recurrence.bymonthday[0] = nMonthDay;
						
						recurrence. bymonthCount = 1;
						recurrence.bymonth = new int[1];
						recurrence.bymonth[0] = nStartMonth;
	
					}else if(nMonthWeekFlag == 1){
						//几月第几周
						recurrence. bymonthCount = 1;
						recurrence.bymonth = new int[1];
						recurrence.bymonth[0] = nStartMonth;
						recurrence.bydayCount = 1;
						recurrence.byday = new int[1];
						recurrence.byday[0] = EventRecurrence.timeDay2Day(recurrence.startDate.weekDay);
						recurrence.bydayNum = new int[1];
						if(nMonthDay%7 == 0)
							recurrence.bydayNum[0] = nMonthDay/7;
						else
							recurrence.bydayNum[0] = nMonthDay/7 + 1;  
					}
					
				}	
			
			if(recurrence.interval == 1)
				recurrence.interval = 0;
			
			bRet = true;
		}catch(Exception e){
			Logger.e(TAG, "populateEventRecurrence(),Exception");
			e.printStackTrace();
		}	
		return bRet;		
	}
	
	/**
	 * Returns the rule text, or "" when field 211 is missing or empty, population fails, or an
	 * exception occurs.
	 */
	public static String getRecurrenceRule(Item item,Time start, int effectLimit, String end)
	{
		String strRet = "";
		try{
			if(!item.m_objFieldArray.containsKey(211)){
				return strRet;
			}			
			
			ArrayList<Field> aFlds = item.m_objFieldArray.get(211);
			Field f = new Field();
			if( aFlds.size() > 0 ){
				
				f = aFlds.get(0);
				
				EventRecurrence recurrence=new EventRecurrence();  
			 
				
				Time tStartDay = new Time(start);
				
				// Only the copy is shifted by TimeZoneOffset for its own zone, so the caller's
				// start Time keeps its value.
				tStartDay.set(tStartDay.toMillis(false) + TimeZoneOffset(tStartDay.timezone));
				
				recurrence.setStartDate(tStartDay);
				if(populateEventRecurrence(f,recurrence,effectLimit,end)){
					strRet=recurrence.toString();
				}			
			}
		}catch(Exception e){
			Logger.e(TAG, "getRecurrenceRule(),Exception");
			e.printStackTrace();
		}
		
		
		return strRet;	
	}
	
  /**
   * Minutes from alarm to event, truncated by integer division: 90 seconds before the start gives
   * 1, and an alarm after the start gives a negative value.
   */
  public static long computeReminderTime(Time eventTime, Time alarmTime)
  {
    long alarmMinutes =
    		(eventTime.toMillis(false) - alarmTime.toMillis(false)) / DateUtils.SECOND_IN_MILLIS / 60;
    return alarmMinutes;
  }

  /**
   * Duration in whole seconds; an invalid end (-1) is treated as the start, giving "P0S".
   */
  private String computeDuration(Time s, Time e) {
    if (e.toMillis(false) == -1)
      e = s;
    long diff = e.toMillis(false) - s.toMillis(false);
    return "P" + diff / DateUtils.SECOND_IN_MILLIS + "S";
  }
  
  /**
   * Resets the flag so the lookup is redone for the new account. If no calendar matches, one is
   * created, and ncal_id keeps its old value if that insert fails.
   */
  @Override
  public void SetAccount(String account, String type) {
  	super.SetAccount(account, type);
  	bHasCalendarId = false;
  	GetCalendarID();
  	if(bHasCalendarId == false)
  		insertSyncAccount();
  }
  
  /**
   * Scans every calendar row and takes the first whose account type and name equal the current
   * ones exactly and case-sensitively, parsing its _id into ncal_id.
   */
  private void GetCalendarID(){
		Cursor cur = null;
		Uri uri = Calendar.Calendars.CONTENT_URI;

		String[] mCalendarsProjection = new String[] { "_id", mAccountUtil.GetCalendarAccountNameTag(),
				mAccountUtil.GetCalendarAccountTypeTag()};
		String selection = null;
		
		try {
			cur = cr.query(uri, mCalendarsProjection, selection, null, null);

			if (cur != null && cur.moveToFirst()) {
				Logger.d(TAG, "Listing Selected Calendars Only");

				do {
					String accountName = cur.getString(cur.getColumnIndex(mAccountUtil.GetCalendarAccountNameTag()));
					String accountType = cur.getString(cur.getColumnIndex(mAccountUtil.GetCalendarAccountTypeTag()));
					String calID = cur.getString(cur.getColumnIndex("_id"));
					if (sAccountType.equals(accountType) && (sAccountName.equals(accountName)) ) {
						bHasCalendarId = true;						
						ncal_id = Integer.parseInt(calID);
						break;
					}
				} while (cur.moveToNext());

				cur.close();
			} else {
				Logger.d(TAG, "No Calendars");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "GetCalendarID exception" + e.getMessage());
		}
  }
  
  /**
   * Creates this account's calendar row through a sync-adapter URI and stores its new id in
   * ncal_id. Native accounts get no name, type, display or owner columns, and only "com.google"
   * accounts get the cal_sync1 to cal_sync3 feed URLs. Returns 0 on success and 1 on any
   * exception, including a null insert URI, which leaves ncal_id unchanged.
   */
  private synchronized int insertSyncAccount() {
		int nret = 1;
		try {
			Uri insertUri;
			ContentValues c = new ContentValues();
			if( !sAccountType.equalsIgnoreCase("native")){
				c.put(mAccountUtil.GetCalendarAccountNameTag(), sAccountName);
				c.put(mAccountUtil.GetCalendarAccountTypeTag(), sAccountType);
				c.put("name", sAccountName);
				c.put(FDUri.getCalDisplayName(), sAccountName);
				c.put("ownerAccount", sAccountName);
			}
			c.put(FDUri.getVisible(), 1);
			c.put("sync_events", 1);

			c.put(FDUri.getCalAccesslevel(), 700);
			c.put(FDUri.getCalColor(), 0xFF123456);
			c.put(FDUri.getTimezone(), "America/Los_Angeles");
			if(sAccountType.equalsIgnoreCase("com.google")) {
				c.put("cal_sync1",String.format("https://www.google.com/calendar/feeds/%s/private/full",URLEncoder.encode(sAccountName)));
				c.put("cal_sync2",String.format("https://www.google.com/calendar/feeds/default/allcalendars/full/%s",URLEncoder.encode(sAccountName)));
				c.put("cal_sync3",String.format("https://www.google.com/calendar/feeds/default/allcalendars/full/%s",URLEncoder.encode(sAccountName)));
			}
	
			Uri.Builder builder = Calendar.Calendars.CONTENT_URI.buildUpon();
			builder.appendQueryParameter("caller_is_syncadapter", "true");
			
			if(!sAccountType.equalsIgnoreCase("native")) {
				builder.appendQueryParameter(mAccountUtil.GetCalendarAccountNameTag(), sAccountName);
				builder.appendQueryParameter(mAccountUtil.GetCalendarAccountTypeTag(),  sAccountType);
			}
			
			insertUri = builder.build();
			insertUri = cr.insert(insertUri, c);
			ncal_id = Integer.parseInt(insertUri.getLastPathSegment());
			Logger.d(TAG, "insertSyncAccount:" + insertUri);
			nret = 0;
		} catch (Exception e){
			e.printStackTrace();
			Logger.e(TAG, "InsertSyncAccount exception" + e.getMessage());
		}

		return nret;
	}
	
	/**
	 * Reads the first entry of field 10000 as a JSON event and copies each listed key present into
	 * the matching column. Every value is cast to String, so a non-string JSON value throws and
	 * yields 1. A null field-10000 list returns 0 without inserting, and an empty list throws and
	 * returns 1.
	 */
	public int addNewItemFromAndroid(Item item, boolean installMode){
		int ret = 1;
		if (item == null)
			return ret;
		ContentValues v = null;
		try{
			ArrayList<Field> aFlds = item.m_objFieldArray.get(10000);
			if(aFlds != null) {
				Field f = aFlds.get(0);
				String strCalData = f.m_strBuffer;
				JSONObject jsonData = new JSONObject(strCalData);
				v = new ContentValues();
				// Device timezone is the default, replaced below when the JSON carries
				// eventTimezone.
				v.put("eventTimezone", TimeZone.getDefault().getID());
				if (jsonData.has("title")) 
					v.put("title", (String)jsonData.get("title"));
				if (jsonData.has("deleted"))
					v.put("deleted", (String)jsonData.get("deleted"));
				if (jsonData.has("eventLocation"))
					v.put("eventLocation", (String)jsonData.get("eventLocation"));
				if (jsonData.has("description"))
					v.put("description", (String)jsonData.get("description"));
				if (jsonData.has("dtend"))
					v.put("dtend", (String)jsonData.get("dtend"));
				if (jsonData.has("dtstart"))
					v.put("dtstart", (String)jsonData.get("dtstart"));
				if (jsonData.has("duration"))
					v.put("duration", (String)jsonData.get("duration"));
				if (jsonData.has("hasAlarm"))
					v.put("hasAlarm", (String)jsonData.get("hasAlarm"));
				if (jsonData.has("rrule"))
					v.put("rrule", (String)jsonData.get("rrule"));
				if (jsonData.has("eventTimezone"))
					v.put("eventTimezone", (String)jsonData.get("eventTimezone"));
				if (jsonData.has("allDay"))
					v.put("allDay", (String)jsonData.get("allDay"));

				v.put("calendar_id", ncal_id);
				v.put("hasExtendedProperties", 0);

				// Unlike addnewItem, this inserts through the plain events URI, without
				// sync-adapter parameters.
				Uri eventUri = cr.insert(Calendar.Events.CONTENT_URI, v);
				Logger.d(TAG, v.toString());
				if (eventUri == null ) {
					Logger.e(TAG, "INSERT ENVETN FAILED!");
					return 20019;
				} else {
					WrittenUri.add(eventUri);
				}
				// A reminder row is added only when the JSON has "minutes"; a failed reminder
				// insert returns 20019 with the event already inserted and recorded.
				if (jsonData.has("minutes")) {
					v = new ContentValues();
					String strReminder = (String)jsonData.get("minutes");
					v.put("event_id", eventUri.getLastPathSegment());
			        v.put("minutes",strReminder);
			        Uri reminderUri = cr.insert(Calendar.Reminders.CONTENT_URI, v); 
					Logger.d(TAG,v.toString());
					if (reminderUri == null) {
						WrittenUri.add(reminderUri);
						Logger.w(TAG, "INSERT Event  Reminder failed ,Event id :" + eventUri.getLastPathSegment());
						return 20019;
					} 
				}
			}
			ret = 0;
		}catch(Exception e){
			Logger.e(TAG, "addNewOneEvent Exception" + e.getMessage());
			e.printStackTrace();
		}
		return ret;
	}
	
  	@Override
  	public int InitRead(){
  		// Each call replaces the reader with a new one; UnInitRead and ReadItem use this reader
  		// and need InitRead to have run first.
  		rdCalendar = new FDCalendarRead(context);
  		return rdCalendar.InitRead();
  	}
	@Override
  	public int UnInitRead(){
  		return rdCalendar.UnInitRead();
  	}
  	@Override
  	public int ReadItem(JSONObject jo){
  		return rdCalendar.ReadItem(jo);
  	}  	
}
