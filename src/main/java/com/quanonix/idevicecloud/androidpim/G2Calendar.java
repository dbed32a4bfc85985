/*
 * Writes calendar items, each a map from numeric field ids to lists of Field values, into the
 * Android calendar provider, and counts or deletes the events of calendar 1. addnewItem first
 * checks the type flag with IsEvent and reads the time zone field. It then walks every field to
 * fill one set of event values and builds an RRULE string through getRecurrenceRule and
 * populateEventRecurrence, which fill an EventRecurrence from the start date. Finally it inserts
 * the event and then one reminder row per alarm value. The provider access (cr), the shared
 * instance (m_pim) and the list of written Uris (WrittenUri) are inherited and shared by all these
 * methods.
 */
package com.quanonix.idevicecloud.androidpim;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.format.Time;

import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.common.Field;
import com.quanonix.idevicecloud.common.Item;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;

public class G2Calendar extends CPim
{
	private static final String TAG = "G2Calendar";
	/**
	 * Calendar id used both when deleting and when inserting events and reminders; getCounts
	 * writes its id as the literal 1 in its selection instead.
	 */
	private int ncal_id = 1;
	public G2Calendar(Context cnt)
	{
		super(cnt);
	}
	/**
	 * Returns the instance cached in the inherited m_pim field, creating it only on the first
	 * call, so later calls ignore the context they pass.
	 */
	public G2Calendar getInstance(Context cnt) {
		if (m_pim != null)
			return (G2Calendar)m_pim;
		m_pim = new G2Calendar(cnt);
		return (G2Calendar)m_pim;
	}
	
	/**
	 * Counts the provider's event rows whose calendar_id is 1; a null cursor or any exception
	 * gives 0, and the cursor is closed on both paths.
	 */
	@Override
	public int getCounts()
	{
	    Cursor cursor = null;
        int ItemCounts = 0;
        try {
                cursor = cr.query(Events.CONTENT_URI, null , "calendar_id=1", null,null);
                if (cursor != null)
                {  
                        ItemCounts = cursor.getCount();
                        cursor.close();
                }
        } catch (Exception e) {
                Logger.e(TAG,  "Event Counts Exception.", e);
                if (cursor!=null&& !cursor.isClosed()){
                        cursor.close();
                }
        } 
        Logger.i("[calendar query]",String.format("calendar count:%d",ItemCounts));
		return ItemCounts;
	}
        
 /**
  * Removes every event of calendar ncal_id, deleting its reminder rows before the event itself;
  * returns 0 when done and 1 on any exception, including a null cursor, after closing the cursor.
  */
 @Override
 public int DeleteAll()
 {
     Cursor cursor = null;

      try {
      cursor = cr.query(Events.CONTENT_URI,
         null, "calendar_id="+ncal_id, null, null); //"calendar_id=1"

      // The moveToFirst/do-while form needs at least one row, which is why the count is checked
      // first; an empty calendar skips straight to closing the cursor.
      if (cursor.getCount() > 0) {
          cursor.moveToFirst();
          do {
              String eventID = cursor.getString(cursor.getColumnIndex("_id"));

              // Reminder rows are removed only when the event's hasAlarm column reads exactly "1";
              // other events are deleted without touching the reminders table.
              String hasAlarm = cursor.getString(cursor.getColumnIndex("hasAlarm"));
              if(hasAlarm != null && "1".equals(hasAlarm))
              {
                  cr.delete(Reminders.CONTENT_URI, "event_id=" + eventID, null);
              }
          
              Uri deleteUri = null;
              deleteUri = Uri.withAppendedPath(Events.CONTENT_URI, eventID);
              cr.delete(deleteUri, null, null);
              
          } while (cursor.moveToNext());

      }
         cursor.close();
     } catch (Exception e) {
    	 Logger.e(TAG,  "DeleteAllEvents Exception.", e);
    	 if (cursor!=null&& !cursor.isClosed()){
    		 cursor.close();
    	 }
    	 return 1;
     }
     return 0;
 }
 /**
  * Returns 0 on success, 1 on any exception, 20004 when the item is not an event, and 20019 for an
  * empty field list, an unparsable date, a failed event insert or a failed reminder insert; the
  * updateitem flag is not read here.
  */
 @Override
 public int addnewItem(Item aPimItem, boolean updateitem)
 {
	 int nResult = 0;
	 try
	 {
		 // Nothing is written for non-events, so the provider stays untouched on this path.
		 if(!IsEvent(aPimItem))
			 return 20004;
		 
		 ContentValues mEvent = new ContentValues();
	     Time mEventDate = null;
	     Time mEventEndDate = null;

	     int nWeeks = 0;
	     String strUntil = null;
		List<Long> mReminderlist = new ArrayList<Long>() ;
	     
	     boolean bHasRemimder = false;
	   
	 	
	     String strtimezone = getTimeZonefromFld(aPimItem);
	     
	     // Field handling does not depend on order, except that when both 11 and 16 are present,
	     // whichever is enumerated later sets the title.
	     Enumeration <Integer> eNumberField = aPimItem.m_objFieldArray.keys();

		 int nSingleFieldArray;
		
	     while (eNumberField.hasMoreElements()) 
	     {			  
	    	 nSingleFieldArray = eNumberField.nextElement();
			 ArrayList<Field> sfArray = aPimItem.m_objFieldArray.get(nSingleFieldArray);
		
			 Field mfieldAttach = new Field();			
				// Any field id with an empty list aborts the whole item before the insert, so no
				// partial event is written.
				if (sfArray.size() <= 0)
				{
					Logger.w(TAG, "ITEM NO DATA ,FIELDID :" + nSingleFieldArray);
					return 20019;
				}
				
				mfieldAttach = sfArray.get(0);
				
				// Field 1 is the type flag already checked by IsEvent, so it carries no event
				// data.
				if (nSingleFieldArray == 1) // need not to handle
				{
					continue;
				}
				else if(nSingleFieldArray == 11 || nSingleFieldArray == 16)//Summary
				{		    	
		    			// CRLF pairs are turned into single newlines so multi-line text is stored
		    			// in provider form; location and notes do the same.
		    			mEvent.put(Events.TITLE, mfieldAttach.m_strBuffer.replace("\r\n", "\n"));
				}
				else if(nSingleFieldArray == 13) //Location
				{			
					mEvent.put(Events.EVENT_LOCATION, mfieldAttach.m_strBuffer.replace("\r\n", "\n"));
					continue;
				}
				else if(nSingleFieldArray == 12) //Notes
				{
					mEvent.put(Events.DESCRIPTION, mfieldAttach.m_strBuffer.replace("\r\n", "\n"));
				}
				else if(nSingleFieldArray == 101) // StartDate 
				{	
			   	    TimeZone tz = TimeZone.getDefault();
			   	    // The text is read in the item's own time zone from field 218, or with a null
			   	    // zone when that field is absent; a null result aborts with 20019.
			   	    mEventDate = String2Time(mfieldAttach.m_strBuffer, strtimezone);
			   	    if (mEventDate == null) {
						return 20019;
					}
			   	    
					mEvent.put(Events.DTSTART, mEventDate.toMillis(false));
			   	    // The stored event zone is the device default, not the item's zone; the
			   	    // millisecond value above already fixes the instant.
			   	    mEvent.put(Events.EVENT_TIMEZONE, tz.getID());	
				}
				
				else if(nSingleFieldArray == 102) // EndDate
				{		    	
					mEventEndDate = String2Time(mfieldAttach.m_strBuffer, strtimezone);
					if (null == mEventEndDate)
						return 20019;
					mEvent.put(Events.DTEND, mEventEndDate.toMillis(false));
				}	
				
				else if(nSingleFieldArray == 204) // Duration
				{
					// The value is taken as minutes and written as seconds, for example 30 becomes
					// "P1800S"; 0 leaves DURATION unset.
					int eTime = mfieldAttach.GetInt();
					if (0 == eTime)
						continue;

					String strDuration = "P";
					strDuration += Integer.toString(eTime*60);
					strDuration += "S";
					mEvent.put(Events.DURATION, strDuration);
				}
				else if(nSingleFieldArray == 221) // Busy Status
				{
					mEvent.put(Events.AVAILABILITY, mfieldAttach.GetInt());
				}
				else if(nSingleFieldArray == 205) // All Day
				{
					mEvent.put(Events.ALL_DAY, mfieldAttach.GetInt());
				}
				else if(nSingleFieldArray == 208) // end after  occurg times
				{
					// Occurrence count; stays 0 when absent, and populateEventRecurrence then sets
					// no count.
					nWeeks  = mfieldAttach.GetInt();
				} 
				
				else if (nSingleFieldArray == 103) // OccurrgDates
				{
						continue;				
				}
				else if (nSingleFieldArray == 104) // recurrence end
				{
					// Passed unchanged as the recurrence's until value.
					strUntil = mfieldAttach.m_strBuffer;
					continue;
				}		 

			    else if(nSingleFieldArray == 105)//Alarm
             		{
             		    mEvent.put(Events.HAS_ALARM, 1);
             		    
             		    // The comma-separated values are divided by 60 with integer division, then
             		    // made positive, for example "-900,3600" gives 15 and 60; a non-numeric
             		    // value throws before anything is inserted, so the method returns 1.
             		    String arralarm[] =mfieldAttach.GetStringData().split(",");
             		    
             		    for (int i=0;i< arralarm.length;i++)
             		    {
             		    	Logger.d(TAG,"addnewItem, mReminder= "+(Math.abs(Long.parseLong(arralarm[i])/60)));
             		    	mReminderlist.add(Math.abs(Long.parseLong(arralarm[i])/60));		    	
             		    }
             		    bHasRemimder = true;
                    }
			 			    
		 }
	     
	     // the recurrence needs the start date, so it is handled after all fields
	     String eventRRuleString = getRecurrenceRule(aPimItem, mEventDate, nWeeks, strUntil);
	     // getRecurrenceRule returns an empty string when there is no field 211 or building the
	     // rule fails, so RRULE is then left out.
	     if (null != eventRRuleString && eventRRuleString.length() > 0) 
	     {
                mEvent.put(Events.RRULE,eventRRuleString);
	     }
	     
	     // no valid end or end before start: the event ends at its start
	     if (mEventDate != null && 
	    		 (mEventEndDate == null || mEventEndDate.toMillis(false) == -1 || mEventDate.toMillis(false) > mEventEndDate.toMillis(false))) 
	     {
		    mEvent.put(Events.DTEND, mEventDate.toMillis(false));
	     }
	     // The provider takes DURATION for a recurring event and DTEND for any other, never both.
	     if (mEvent.containsKey(Events.DURATION))
	     {
		    // Example: a weekly event with DTEND and DURATION keeps only DURATION; a single event
		    // with both keeps only DTEND.
		    mEvent.remove(mEvent.containsKey(Events.RRULE) ? Events.DTEND : Events.DURATION);
	     }
	     mEvent.put(Events.CALENDAR_ID, ncal_id);
	     mEvent.put(Events.HAS_EXTENDED_PROPERTIES, 0);
	     // The inserted event's Uri is recorded in WrittenUri only when the insert succeeds; a
	     // null Uri returns 20019 and no reminders are written.
	     Uri newevent = cr.insert(Events.CONTENT_URI, mEvent);
	     Logger.d(TAG, mEvent.toString());
	     if (newevent != null)
	     {
	    	 WrittenUri.add(newevent);
	    	 if(bHasRemimder)
	    	 {
	    		 ContentValues values = new ContentValues();
		    	 // The new event's row id is the last segment of its Uri, and the same values
		    	 // object is reused with MINUTES overwritten for each reminder.
		    	 values.put(Reminders.EVENT_ID,  newevent.getLastPathSegment());
		    	 
		    	 if (!mReminderlist.isEmpty())
		    	 {
		    		for(long reminderMinutesBefore : mReminderlist ) 
		    		{
		    		    // Caps a reminder at 10080 minutes, which is 7 × 24 × 60, seven days
		    		    // before the event.
		    		    if (reminderMinutesBefore > 10080) reminderMinutesBefore = 10080;
		        	    if (reminderMinutesBefore != -1) 
		        	    {
							values.put(Reminders.MINUTES, reminderMinutesBefore);							
							Uri newID = cr.insert(Reminders.CONTENT_URI, values);	
							Logger.d(TAG, values.toString());
							// A failed reminder insert sets the result to 20019 but the loop goes
							// on with the remaining reminders and the event stays inserted.
							if(newID == null)
							{
								WrittenUri.add(newID);	
								Logger.w(TAG, "INSERT Event  Reminder failed ,Event id :"+ newevent.getLastPathSegment());
								nResult = 20019;
							}
						}
					 }
		    	 }

	    	 }

	     } 
	     else 
	     {
	    	 Logger.e(TAG, "INSERT EVENT FAILED!");
	    	 return 20019;
	     }

	 }
	 catch (Exception e)
	 {			
			// Any runtime failure, including parse errors from fields, lands here after the event
			// values may already be partly built; whether an insert already happened depends on
			// where it threw.
			Logger.e(TAG,"addNewOneEvent Exception" + e.getMessage());
			e.printStackTrace();
			return 1;
	 }
	 
	 return nResult;
 }	
 
 /**
  * Reads field 1: a missing key gives false, a first value of 0 gives true and any other value
  * false. An empty list or an exception leaves the default true.
  */
 public static boolean IsEvent(Item aPimItem) {
		boolean bReturn = true; //default  as event
		try
		{
			if (!aPimItem.m_objFieldArray.containsKey(1)){
				return false;
			}
			ArrayList<Field> sfArray = aPimItem.m_objFieldArray.get(1);
			if (sfArray.size() > 0)
			{
				Field mfield = sfArray.get(0);
				if (mfield.GetInt() == 0)
				{
					bReturn = true;
				}
				else
				{
					bReturn = false;
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Logger.e(TAG, "isEvent exception"+e.getMessage());
		}
		return bReturn; 
	}
 
 /**
  * Returns the first value of field 218 with "GMT" prefixed unless it already starts with it, or
  * null when the field is missing, empty or its text cannot be read.
  */
 public static String getTimeZonefromFld(Item aPimItem)
 {
     String name = null;
     try
     {
         if (aPimItem.m_objFieldArray.containsKey(218))
         {
        	 
             ArrayList<Field> sfArray = aPimItem.m_objFieldArray.get(218);

             if (sfArray.size() > 0)
             {
                 Field mfieldTask = sfArray.get(0);

                 String strName = mfieldTask.m_strBuffer;
                 // Example: "+08:00" becomes "GMT+08:00", while "GMT+08:00" is kept as is.
                 if (!strName.regionMatches(0, "GMT", 0, 3))
                     strName = "GMT" + strName;

                 name = strName;
                 return name;        

               }
            }
        }
        catch (Exception e)
        {
            Logger.d(TAG,"Cannot getTimefromFld", e);
        }
        return name;
 }
 
 // Maps a Time week day to its bit in the week mask.
 public static int WeekDay2GenerialWeekDay(int aWeekDay)
 {
     int nWeekDay = 0;
     // Example: Time.WEDNESDAY maps to 8; an unknown value maps to 0 and is logged.
     switch (aWeekDay)
     {
     case Time.SUNDAY:
         nWeekDay |= 1;
         break;
     case Time.MONDAY:
         nWeekDay |= 2;
         break;
     case Time.TUESDAY:
         nWeekDay |= 4;
         break;
     case Time.WEDNESDAY:
         nWeekDay |= 8;
         break;
     case Time.THURSDAY:
         nWeekDay |= 16;
         break;
     case Time.FRIDAY:
          nWeekDay |= 32;
          break;
     case Time.SATURDAY:
         nWeekDay |= 64;
         break;
     default:
         Logger.w(TAG, "bad day of week: " + aWeekDay);
         break;
     }
     
     return nWeekDay;
 }
	
 
 /**
  * Fills the recurrence from the type value of field 211 and its sub-properties, after setting
  * count, until and the week start. Returns true once this succeeds, even for a type outside 1 to
  * 4, in which case only the common parts are set. Returns false for type 0 or on an exception.
  */
 public static boolean populateEventRecurrence(Field aFieldArray,EventRecurrence aEventRecurrence, int nWeeks,String strUntil)
 {
     
     boolean bReturn = false;
     
     try
     {
         int n = aFieldArray.GetInt();
         
         // Type 0 means no recurrence, so the caller writes no RRULE.
         if (0 == n)
         {
             Logger.w(TAG,"populateEventRecurrence,no recurrence type !");
             return bReturn;
         }
         
         int nProperty;
         int nWeekDay = 0;
         int nMonthWeek = 0;
         int nSpecDayOfMonth = 0; 
         int nSpecMonthOfYear = 0;
         
         // Sub-properties are read by id; a repeated id overwrites the earlier value, and ids not
         // listed are ignored.
         int nCount = aFieldArray.m_property.size();
         Field aTempFieldArray;
         for (int i = 0; i < nCount; i++)
         {
             aTempFieldArray = aFieldArray.m_property.get(i);
                     
             nProperty = aTempFieldArray.m_nID .intValue();
             if (216 == nProperty) //month week
             {
                 nMonthWeek = aTempFieldArray.GetInt();
             }
             
             else if (209 == nProperty)//spec day of month
             {
                 nSpecDayOfMonth = aTempFieldArray.GetInt();
             }
             
             else if (210 == nProperty) //spec month of year
             {
                 nSpecMonthOfYear = aTempFieldArray.GetInt();
             }
             else if (223 == nProperty) 
             {
                 // not used
             }
             
             else if (212 == nProperty) //week day
             {
                 nWeekDay = aTempFieldArray.GetInt();
             }
             
             else if (213 == nProperty) //every % week/month/year
             {
                 aEventRecurrence.interval = aTempFieldArray.GetInt();
             }        

         }
         
         // A count of 0 means unlimited, so count is set only for a non-zero value; until is
         // always copied, even when null.
         if (0 != nWeeks)
         {
             aEventRecurrence.count = nWeeks;
         }
         aEventRecurrence.until = strUntil;    
         
         // Normalizing fills in the start's weekDay and monthDay, which the type 2, 3 and 4
         // branches below read as fallbacks.
         aEventRecurrence.startDate.normalize(true);
         aEventRecurrence.wkst = 65536; // SU
         
         // Type 1 adds weekday entries only when a week mask was supplied; otherwise just freq and
         // interval apply.
         if (1 == n)
         {
             aEventRecurrence.freq = 4;
             
             if (nWeekDay > 0)
             {
                 aEventRecurrence.bydayNum = new int[7];
                 aEventRecurrence.byday = new int[7];
                 
                
                 Logger.d(TAG,"nWeekMask:" + nWeekDay);
                 
                 nCount = 0;
                 if ((nWeekDay & 1) == 1)     //sunday
                 {
                     aEventRecurrence.bydayNum[nCount] = 0;
                     aEventRecurrence.byday[nCount] = 65536;

                     nCount++; 
                 }
                 
                 if ((nWeekDay & 2) == 2) //Monday
                 {
                     aEventRecurrence.bydayNum[nCount] = 0;
                     aEventRecurrence.byday[nCount] = 131072;

                     nCount++; 
                 }
                 
                 if ((nWeekDay & 4) == 4)  //Tuesday
                 {
                     aEventRecurrence.bydayNum[nCount] = 0;
                     aEventRecurrence.byday[nCount] = 262144;
 
                     nCount++; 
                 }
                 
                 if ((nWeekDay & 8) == 8)  //Wed
                 {
                     aEventRecurrence.bydayNum[nCount] = 0;
                     aEventRecurrence.byday[nCount] = 524288;

                     nCount++; 
                 }
  
                 if ((nWeekDay & 16) == 16)  //Thurs
                 {
                     aEventRecurrence.bydayNum[nCount] = 0;
                     aEventRecurrence.byday[nCount] = 1048576;

                     nCount++; 
                 }
                  
                 if ((nWeekDay & 32) == 32)  //Friday
                 {
                     aEventRecurrence.bydayNum[nCount] = 0;
                     aEventRecurrence.byday[nCount] = 2097152;

                     nCount++; 
                 }
                 
                 if ((nWeekDay & 64) == 64)     //Saturday
                 {
                     aEventRecurrence.bydayNum[nCount] = 0;
                     aEventRecurrence.byday[nCount] = 4194304;

                     nCount++; 
                 }
                             
                 aEventRecurrence.bydayCount = nCount;                      
 
             }
             
         }
         
         else if (2 == n)
         {
             aEventRecurrence.freq = 5;
             aEventRecurrence.bydayNum = new int[7];
             aEventRecurrence.byday = new int[7];
             
             // With no mask supplied, the start date's own weekday becomes the single day, for
             // example a Wednesday start gives mask 8.
             if (0 == nWeekDay)
             {
                 nWeekDay = WeekDay2GenerialWeekDay(aEventRecurrence.startDate.weekDay);
             }
             
             
             
             Logger.d(TAG,"nWeekMask:" + nWeekDay);
             
             nCount = 0;
             if ((nWeekDay & 1) == 1)     //sunday
             {
                                  
                 aEventRecurrence.bydayNum[nCount] = 0;
                 aEventRecurrence.byday[nCount] = 65536;

                 nCount++;
             }
             
             if ((nWeekDay & 2) == 2) //Monday
             {
             
                  aEventRecurrence.bydayNum[nCount] = 0;
                  aEventRecurrence.byday[nCount] = 131072;

                  nCount++;
             }
             
             if ((nWeekDay & 4) == 4)  //Tuesday
             {                  
                  aEventRecurrence.bydayNum[nCount] = 0;
                  aEventRecurrence.byday[nCount] = 262144;

                  nCount++;
             }
             
             if ((nWeekDay & 8) == 8)  //Wed
             {
                 aEventRecurrence.bydayNum[nCount] = 0;
                 aEventRecurrence.byday[nCount] = 524288;

                 nCount++;
                 
             }
 
             if ((nWeekDay & 16) == 16)  //Thurs
             {
                 aEventRecurrence.bydayNum[nCount] = 0;
                 aEventRecurrence.byday[nCount] = 1048576;

                 nCount++;
             }
              
             if ((nWeekDay & 32) == 32)  //Friday
             {
                 aEventRecurrence.bydayNum[nCount] = 0;
                 aEventRecurrence.byday[nCount] = 2097152;

                 nCount++;
             }
             
             if ((nWeekDay & 64) == 64)     //Saturday
             {
                 aEventRecurrence.bydayNum[nCount] = 0;
                 aEventRecurrence.byday[nCount] = 4194304;

                 nCount++;
             }
             
             aEventRecurrence.bydayCount = nCount;
             Logger.d(TAG, "count:"+aEventRecurrence.bydayCount);
         }
         
         else if (3 == n) //each month
         {
             // The day of month defaults to the start's day. A month-week value of 0 repeats on
             // that day, 1 repeats on the nth weekday, and any other value sets only freq.
             aEventRecurrence.freq = 6;
             if (0 == nSpecDayOfMonth)
             {
                 nSpecDayOfMonth = aEventRecurrence.startDate.monthDay;
             }
             if (0 == nMonthWeek)//per%month,specday
             {
                 
                 aEventRecurrence.bymonthdayCount=1;
                 aEventRecurrence.bymonthday = new int[1];
                 aEventRecurrence.bymonthday[0] = nSpecDayOfMonth;
 
             }
             
             else if (1 == nMonthWeek)//per%month,weekday,specdayofmonth/7+1
             {
                 aEventRecurrence.bydayNum = new int[7];
                 aEventRecurrence.byday = new int[7];
                 
                 // The nth weekday is the day of month divided by 7, rounded up: day 14 gives 2
                 // and day 15 gives 15/7+1 = 3.
                 if (0 == nSpecDayOfMonth % 7)
                 {
                     aEventRecurrence.bydayNum[0] = nSpecDayOfMonth / 7;
                 }
                 else
                 {
                     aEventRecurrence.bydayNum[0] = nSpecDayOfMonth / 7 + 1;
                 }
                 
                 // The weekday comes from the start date, not from the specified day of month, so
                 // the two can disagree when 209 is supplied.
                 aEventRecurrence.byday[0] = EventRecurrence.timeDay2Day(aEventRecurrence.startDate.weekDay);
                
                 aEventRecurrence.bydayCount = 1;
 
             }

         }
         
         else if (4 == n) //each year
         {
             // The yearly rules mirror the monthly ones and add a single month, defaulting to the
             // start's month.
             aEventRecurrence.freq = 7;
             
             if (0 == nSpecDayOfMonth)
             {
                 nSpecDayOfMonth = aEventRecurrence.startDate.monthDay;
             }
             
             if (0 == nSpecMonthOfYear)
             {
                 // Time months count from 0, so a January start (0) becomes month 1.
                 nSpecMonthOfYear = aEventRecurrence.startDate.month + 1;
             }

             if (0 == nMonthWeek)//per%year,specday
             {
                 aEventRecurrence.bymonthdayCount = 1;                
                 aEventRecurrence.bymonthday = new int[1];
                 aEventRecurrence.bymonthday[0] = nSpecDayOfMonth;
                 
                 aEventRecurrence.bymonthCount = 1;
                 aEventRecurrence.bymonth = new int[1];                
                 aEventRecurrence.bymonth[0] = nSpecMonthOfYear; 
             }
             
             else if (1 == nMonthWeek)//per%year,weekday,specdayofmonth/7+1
             {
                 aEventRecurrence.bymonthCount = 1;
                 aEventRecurrence.bymonth = new int[1];                
                 aEventRecurrence.bymonth[0] = nSpecMonthOfYear;
                 
                 aEventRecurrence.bydayCount = 1;
                 aEventRecurrence.byday = new int[1];                
                 aEventRecurrence.byday[0] = EventRecurrence.timeDay2Day(aEventRecurrence.startDate.weekDay);

                 
                 aEventRecurrence.bydayNum = new int[1];
                 
                 if (0 == nSpecDayOfMonth % 7)
                 {
                     aEventRecurrence.bydayNum[0]= nSpecDayOfMonth / 7;
                 }
                 else
                 {
                     aEventRecurrence.bydayNum[0] = nSpecDayOfMonth / 7 + 1;
                 }
 
             }
 
         }
         
         // An interval of 1 is stored as 0, so an every-1 repeat and an unset interval end up the
         // same.
         if (1 == aEventRecurrence.interval)
         {
             aEventRecurrence.interval = 0;
         }
         
         bReturn = true;

     }
     
     catch (Exception e) 
     {
         Logger.e(TAG,"populateEventRecurrence(),Exception");
         e.printStackTrace();
     }
     
     return bReturn;
 }
 
 /**
  * Builds the RRULE text from the first value of field 211, or returns an empty string when the
  * field is absent or empty, populateEventRecurrence fails, or any step throws, including a
  * missing start date.
  */
 public static String getRecurrenceRule(Item aPimItem, Time mEventDate1, int nWeeks,String strUntil)
 {
     String eventRRuleString = "";
     
     try
     {
         if (aPimItem.m_objFieldArray.containsKey(211))
         {
             ArrayList<Field> sfArray = aPimItem.m_objFieldArray.get(211);
             Field mfieldAttach = new Field();			
             
             if (sfArray.size() > 0)
             {
                 mfieldAttach = sfArray.get(0);
                 
                 EventRecurrence eventRecurrence = new EventRecurrence();
                 Time augMayDate = new Time(mEventDate1);
                 // The copy is shifted by the offset TimeZoneOffset returns for its zone before
                 // becoming the start, so weekday and day-of-month fallbacks are read from the
                 // shifted time; the caller's start Time is not changed.
                 augMayDate.set(augMayDate.toMillis(false) + TimeZoneOffset(augMayDate.timezone));

                 eventRecurrence.setStartDate(augMayDate);
                 if (populateEventRecurrence(mfieldAttach,eventRecurrence, nWeeks,strUntil))
                 {
                     eventRRuleString = eventRecurrence.toString();
                 }
             }

         }
     }
     catch (Exception e) 
     {
         Logger.e(TAG,"getRecurrenceRule(),Exception");
         e.printStackTrace();
     }

     return eventRRuleString;	
 }
 
 /**
  * Returns whole minutes from the reminder to the start, truncated, for example a 10:00 start and
  * a 9:45 reminder give 15; a reminder after the start gives a negative value.
  */
 public static long computeReminderTime(Time eventStart, Time reminderTime) 
 {
     long reminderMSBeforeEvent = ( (eventStart.toMillis(false) - reminderTime.toMillis(false)) / 1000 / 60 );
     return reminderMSBeforeEvent;
 }
 /**
  * Builds a seconds-based duration string; an end of -1 falls back to the start and gives "P0S",
  * and ends 90 minutes apart give "P5400S".
  */
 private String computeDuration(Time startTime, Time endTime) 
 {
     long endMillis = (endTime.toMillis(false) == -1 ? startTime : endTime).toMillis(false);

     long msDuration =  (endMillis - startTime.toMillis(false)) / 1000;

     return "P"+msDuration +"S";
 }
 
 /**
  * Only delegates to the inherited account setter.
  */
 @Override
 public void SetAccount(String strAccountName, String strAccountType)
 {
	 super.SetAccount(strAccountName, strAccountType);
 }
}
