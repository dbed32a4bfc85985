package com.galmezo.pim;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;

import com.quanonix.adtres.Logger;
import com.galmezo.pim.read.FDTaskRead;
import com.galmezo.publicobj.Field;
import com.galmezo.publicobj.Item;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Extends CPim, whose inherited cr, context, WrittenUri, sAccountType and sAccountName are used
 * here; every provider call goes through cr.
 */
public class G2Task extends CPim {
	public static final String LOGTAG = "G2Task";
	// Task database versions, told apart by the columns of table 'Place'
	private static final int DBVERSION_0 = 0;
	/**
	 * Chosen when table Place has exactly the columns POI, _id and last_update.
	 */
	private static final int DBVERSION_3 = 3;
	/**
	 * Chosen when Place also has Address, Latitude and Longitude; only this version lets place
	 * data through TransformHtcTodoTask.
	 */
	private static final int DBVERSION_6 = 6;

	public static final Uri URI_Account		= Uri.parse("content://com.htc.task.dm/Account");
	public static final Uri URI_TaskAlert	= Uri.parse("content://com.htc.task.dm/TaskAlert");
	public static final Uri URI_TaskList	= Uri.parse("content://com.htc.task.dm/TaskList");
	public static final Uri URI_TaskSource	= Uri.parse("content://com.htc.task.dm/TaskSource");
	public static final Uri URI_TodoTask	= Uri.parse("content://com.htc.task.dm/TodoTask");
	public static final Uri URI_Place		= Uri.parse("content://com.htc.task.dm/Place");
	public static final Uri URI_Attendee	= Uri.parse("content://com.htc.task.dm/Attendee");

	/**
	 * Filled only by GetDefAccountID, which clears it first and adds at most one id;
	 * getPhoneMemCounts builds its account filter from it, and SetAccount never changes it.
	 */
	private ArrayList<Integer> accountIDList = new ArrayList<>();
	/**
	 * -1 means unresolved; both transforms write this value as AccountId as it stands, even when
	 * it is -1.
	 */
	private int defAccountID = -1;
	private int defTasklistID = -1;
	/**
	 * Stays DBVERSION_0 when the Place columns match neither known set, and Initialize then
	 * reports failure.
	 */
	private int taskDBVersion = DBVERSION_0;
	private boolean supportPeople = false;
	private boolean supDueTimeSet = false;
	/**
	 * True only when TaskAlert has both reminderSet and reminderTime; gates writing those two
	 * alert columns.
	 */
	private boolean supReminderSetAndTime = false;

	/**
	 * When false, addnewItem returns 1 and both count methods return 0.
	 */
	private boolean bInitialized = false;
	/**
	 * Created by InitRead; null until then.
	 */
	private FDTaskRead readTask = null;

	/**
	 * A failed Initialize is only logged: the object is still built, but its write and count
	 * methods return early.
	 */
	public G2Task(Context context){
		super(context);

		sAccountType	= "com.htc.task";
		sAccountName	= "My task";

		if(!(bInitialized = Initialize())) {
			Logger.d(LOGTAG, "fail in intializing object of G2Task");
		}
	}
	
	@Override
	public int DeleteAll(){
		try{
			if(null != cr)
				cr.delete(URI_TodoTask,null,null);
		}
		catch(Exception e){
			return 1;
		}
		Logger.d(LOGTAG, "delete all task records");
		return 0;
	}
	
	/**
	 * Returns 0 on success, 1 when the object is not initialized, the item is null or a transform
	 * fails, and 20019 for any failed insert, query or update.
	 */
	@Override
	public int addnewItem(Item Item, boolean IsGMailNeeded){
		int ret = 1;
		if(!bInitialized || null == Item) {
			return 1;
		}

		ContentValues newTaskValues = new ContentValues();
		ContentValues newAlertValues = new ContentValues();
		ContentValues newPlaceValues = new ContentValues();

		// The presence of field 5500 selects the JSON path, which parses the buffer of the first
		// such field; otherwise the item's generic fields are mapped.
		ArrayList<Field> fldArray = Item.getFields(5500);
		if(fldArray == null){
			ret = TransformGeneralTask(Item,newTaskValues,newAlertValues);
		} else{
			ret = TransformHtcTodoTask(fldArray.get(0).m_strBuffer, newTaskValues, newAlertValues, newPlaceValues);
		}

		try{
			// A failed transform or an empty task set writes nothing and returns ret unchanged.
			if (ret == 0 && newTaskValues.size() > 0) {
				int nAlertComplete = 0;
				// The Complete value chosen here later decides whether the alert row is updated or
				// inserted.
				if (newTaskValues.containsKey("Complete")) {
					nAlertComplete = newTaskValues.getAsInteger("Complete").intValue();
				}

				// Place values are only filled at DBVERSION_6; the place is inserted first so that
				// its _id can be stored in the task as PlaceId.
				if (newPlaceValues.size() > 0) {
					String strPOI = newPlaceValues.getAsString("POI");
					// CorrectPOI returns null for a null POI and "" when its query throws, so both
					// cases are rejected below.
					strPOI = CorrectPOI(strPOI);
					if (null == strPOI || strPOI.isEmpty()) {
						Logger.d(LOGTAG,"Null or Empty value is not permitted for POI.");
						return 20019;
					}

					if (!strPOI.equals(newPlaceValues.getAsString("POI"))) {
						newPlaceValues.remove("POI");
						newPlaceValues.put("POI", strPOI);
						Logger.d(LOGTAG, "corrected POI is " + strPOI);
					}

					Uri uriNew = null;
					uriNew = cr.insert(URI_Place, newPlaceValues);
					if (null == uriNew) {
						Logger.d(LOGTAG, "fail in inserting place entry ");
						return 20019;
					}
					Cursor cursor = cr.query(uriNew, new String[] {"_id"}, null, null, null);
					if (null == cursor || !cursor.moveToFirst()) {
						Logger.d(LOGTAG, "fail in querying the _id of the place which has just been inserted ");
						return 20019;
					}

					newTaskValues.put("PlaceId", cursor.getInt(0));
				}

				Uri uriNew,uriAlert;
				// At this point PlaceId, when present, already refers to the inserted place row.
				uriNew = cr.insert(URI_TodoTask,newTaskValues);
				if(null == uriNew){
					Logger.d(LOGTAG, "fail in inserting task entry ");
					return 20019;
				}

				// Only the task row's Uri is recorded in WrittenUri; place and alert rows are not.
				WrittenUri.add(uriNew);

				if(newAlertValues != null && newAlertValues.size() > 0){
					uriAlert = uriNew;

					// Reads back the new task's _id, which links the alert row through task_Id.
					Cursor cur= cr.query(uriAlert, new String[]{"_id"}, null, null, null);
					if(cur==null || !cur.moveToFirst())
					{
						
						Logger.d(LOGTAG, "fail in querying the _id of the task which has just been inserted ");
						return 20019;
					}
					int nAlertId = cur.getInt(0);
					// When Complete is 0, an alert row with this task_Id must already be there,
					// since updating zero rows counts as failure; otherwise a new alert row is
					// inserted carrying task_Id.
					if(nAlertComplete == 0)
					{
						int nAlertRcrd = cr.update(URI_TaskAlert, newAlertValues, "task_Id=" + nAlertId, null);
						if(nAlertRcrd<1)
						{
							Logger.d(LOGTAG, "fail in updating the alert record of the task which has just been inserted ");
							return 20019;
						}
					}
					else {
						newAlertValues.put("task_Id", nAlertId);
						uriAlert = cr.insert(URI_TaskAlert,newAlertValues);
						if(null == uriAlert){
							Logger.d(LOGTAG, "fail in inserting alert entry ");
							return 20019;
						}
					}
				}				
			}
		} catch (Exception e){
			Logger.e(LOGTAG,"AddNewItem Exception",e);
			e.printStackTrace();
			ret = 20019;
		}
		return ret;
	}
	
	/**
	 * Counts rows with IsDeleted = 0 across every account; a null cursor or an exception gives 0.
	 */
	@Override
	public int getCounts(){
		if(!bInitialized)
			return 0;

		int nCount = 0;
		String sDeleted = "IsDeleted = 0 ";

		try {
			Cursor cur = cr.query(URI_TodoTask, null, sDeleted, null, null);
			nCount = (null == cur) ? 0 : cur.getCount();
			if(null != cur)
				cur.close();
		} catch (Exception e) {
			nCount = 0;
		}

		Logger.d("[task query]", String.format("the total count of task: %d", nCount));
		return nCount;
	}

	@Override
	public int getPhoneMemCounts() {
		if(!bInitialized)
			return 0;
		int nPhoneCount = 0;

		String sDeleted = "";
		// With accountIDList holding 7, the selection built here becomes "(AccountId=7) and
		// IsDeleted = 0".
		for (Iterator<Integer> iter = accountIDList.iterator(); iter.hasNext(); ) {
			Integer nAcctId = iter.next();
			String sAccountID = "AccountId=" + nAcctId.intValue();
			if(sDeleted.length() > 0) 
				sDeleted += " or ";
			sDeleted += sAccountID;
		}
		sDeleted = "(" + sDeleted + ") and IsDeleted = 0";

		try {
			Cursor cur = cr.query(URI_TodoTask, null, sDeleted, null, null);
			nPhoneCount = (null == cur) ? 0 : cur.getCount();
			if(null != cur)
				cur.close();
		} catch (Exception e) {
			Logger.e(LOGTAG,"GetPhoneMemCounts Exception",e);
			e.printStackTrace();
		}
		
		Logger.d("[task query]", String.format("the count of task in phone memory: %d", nPhoneCount));
		return nPhoneCount; 
	}

	/**
	 * Resets both default ids, then finds or creates the account and its task list; on any
	 * exception the ids stay at -1 wherever the lookup stopped.
	 */
	@Override
	public void SetAccount(String sAcctName, String sAcctType) {
		super.SetAccount(sAcctName, sAcctType);

		defAccountID = -1;
		defTasklistID = -1;

		Uri uriAcct = URI_Account;
		String sWhere = "";
		String[] sWhereArgs;
		ContentValues newValues = null;
		Cursor cur = null;

		// For the local type (compared without case) any account of that type matches; other types
		// must also match the account name.
		if (sAccountType.compareToIgnoreCase("com.htc.task") == 0) {
			sWhere = "accountType=?";
			sWhereArgs = new String[] { sAccountType };
		} else {
			sWhere = "accountName=? and accountType=?";
			sWhereArgs = new String[] { sAccountName, sAccountType };
		}

		try {
			// Used when no TaskSource row has the account type, so a created account then points
			// at source 1.
			int nTaskSourceId = 1;

			cur = cr.query(uriAcct, new String[] { "_id" }, sWhere, sWhereArgs, null);
			if (cur != null && cur.moveToFirst()) {
				defAccountID = cur.getInt(0);
			} else {
				// No account matched, so a new one is inserted and its _id read back from the
				// returned Uri.
				sWhere = "AccountType=?";
				cur = cr.query(URI_TaskSource, new String[] { "_id" }, sWhere, new String[] { sAccountType }, null);

				if (cur != null && cur.moveToFirst())
					nTaskSourceId = cur.getInt(0);

				newValues = new ContentValues();
				newValues.put("accountName", sAccountName);
				newValues.put("accountType", sAccountType);
				newValues.put("TaskSourceName", sAccountName);
				newValues.put("TaskSourceId", Integer.valueOf(nTaskSourceId));

				Uri uriNew = cr.insert(uriAcct, newValues);
				if (uriNew != null) {
					cur = cr.query(uriNew, new String[] { "_id" }, null, null, null);
					if (cur != null && cur.moveToFirst())
						defAccountID = cur.getInt(0);
				}
			}
			// GetDefTaskListID filters by the just-resolved defAccountID; when that finds no list,
			// a list named "List 1" is created for the account.
			if (defAccountID != -1) {
				GetDefTaskListID();

				if (defTasklistID == -1) {
					newValues = new ContentValues();
					newValues.put("AccountId", Integer.valueOf(defAccountID));
					newValues.put("ListName", "List 1");
					Uri uriNew = cr.insert(URI_TaskList, newValues);
					if (uriNew != null) {
						cur = cr.query(uriNew, new String[] { "_id" }, null, null, null);
						if (cur != null && cur.moveToFirst())
							defTasklistID = cur.getInt(0);
					}
				}
			}
		} catch (Exception e) {
			Logger.e(LOGTAG,"SetAccount Exception",e);
			if (null != cur && !cur.isClosed())
				cur.close();
			e.printStackTrace();
		}
	}

	/**
	 * All three probes run first; the && chain then short-circuits, so a missing account skips the
	 * task-list lookup and leaves defTasklistID at -1.
	 */
	private boolean Initialize(){
		taskDBVersion = GetDBVersion();
		supportPeople = DoesThisTableExist(URI_Attendee);
		supDueTimeSet = IsThisFieldSupported(URI_TodoTask, "DueTimeSet");
		supReminderSetAndTime	= (IsThisFieldSupported(URI_TaskAlert, "reminderSet")
				&& IsThisFieldSupported(URI_TaskAlert, "reminderTime"));
		boolean bRet = (GetDefAccountID() == 0)
					&& (GetDefTaskListID() == 0)
					&& (taskDBVersion != DBVERSION_0);
		return bRet;
	}

	/**
	 * Takes the first row whose type is the fixed "com.htc.task", not sAccountType; returns 0 only
	 * when a row is found.
	 */
	private int GetDefAccountID(){
		accountIDList.clear();
		Uri uri = URI_Account;
		int ret = 1;
		defAccountID = -1;
		Cursor cur = null;
		try{
			String[] projection = new String[]{"accountName","_id"};
			String whereClause = "accountType=\"com.htc.task\"";
			cur = cr.query(uri, projection, whereClause, null, null);
			if(null != cur && cur.moveToFirst()){
				defAccountID = cur.getInt(1);
				accountIDList.add(defAccountID);
				ret = 0;	
			}
			Logger.d(LOGTAG,"accountID = " + String.valueOf(defAccountID) + " & ret = " + String.valueOf(ret));
		} catch (Exception e){
			Logger.e(LOGTAG,"GetDefAccountID Exception",e);
			if (null != cur && !cur.isClosed())
				cur.close();
			e.printStackTrace();
		}
		return ret;	
	}
	
	/**
	 * Takes the first list whose AccountId matches; on no match it returns 1 and leaves
	 * defTasklistID at its earlier value, which is why SetAccount resets it to -1 first.
	 */
	private int GetDefTaskListID() {
		Uri uri = URI_TaskList;
		int ret = 1;
		Cursor cur = null;
		try{
			String[] projection = new String[]{"_id"};
			String whereClause = "AccountId=" + defAccountID;
			cur = cr.query(uri, projection, whereClause, null, null);
			if(null != cur && cur.moveToFirst()){
				defTasklistID = cur.getInt(0);
				ret = 0;				
			}
			Logger.d(LOGTAG,"tasklistID = " + String.valueOf(defTasklistID) + " & ret = " + String.valueOf(ret));
		} catch (Exception e){
			Logger.e(LOGTAG,"GetDefTaskListID Exception",e);
			if (null != cur && !cur.isClosed())
				cur.close();
			e.printStackTrace();
		}
		return ret;	
	}

	/**
	 * Joins Place's column names in cursor order, each followed by ", ", and compares the result
	 * without case to two fixed strings; a different column order or an extra column leaves
	 * version 0.
	 */
	private int GetDBVersion() {
		int nVersion = DBVERSION_0;

		Cursor cur = null;
		String sFields = "";
		try {
			cur = cr.query(URI_Place, null, null, null, null);
			if (cur != null) {
				for (int i = 0; i < cur.getColumnCount(); i++) {
					String sName = cur.getColumnName(i);
					sName += ", ";
					sFields += sName;
				}
				// For columns POI, _id and last_update the joined string is "POI, _id,
				// last_update, ", which gives version 3.
				if ("POI, _id, last_update, ".equalsIgnoreCase(sFields))
					nVersion = DBVERSION_3;
				else if ("Address, Latitude, Longitude, POI, _id, last_update, ".equalsIgnoreCase(sFields))
					nVersion = DBVERSION_6;
				cur.close();
			}
			Logger.d(LOGTAG,"The list of column names of tabel 'Place' :" + sFields);
		} catch (Exception e) {
			Logger.e(LOGTAG,"GetDBVersion Exception",e);
			if (null != cur && !cur.isClosed())
				cur.close();
			e.printStackTrace();
		}
		return nVersion;
	}

	/**
	 * Counts the table as present when the query returns a non-null cursor without throwing.
	 */
	private boolean DoesThisTableExist(Uri uri) {
		boolean bRet = false;
		try {
			Cursor cur = cr.query(uri, null, null, null, null);
			if (cur != null)
				bRet = true;
		} catch (Exception e) {
			Logger.e(LOGTAG,"DoesThisTableExist Exception",e);
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Requests only the given column; a query that throws or returns null counts as unsupported.
	 */
	private boolean IsThisFieldSupported(Uri uri, String fld) {
		boolean bRet = false;
		try {
			Cursor cur = cr.query(uri, new String[] { fld }, null, null, null);
			if (cur != null)
				bRet = true;
		} catch (Exception e) {
			Logger.e(LOGTAG,"IsThisFieldSupported Exception",e);
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Returns 20004 for items G2Calendar.IsEvent accepts, 20019 when a field id has an empty list,
	 * 1 on any exception and 0 otherwise; times are stored as seconds, toMillis divided by 1000.
	 */
	private int TransformGeneralTask(Item Item, ContentValues newTaskValues, ContentValues newAlertValues) {
		if (G2Calendar.IsEvent(Item))
			return 20004;

		try {
			newTaskValues.clear();
			newTaskValues.put("AccountId", Integer.valueOf(defAccountID));
			newTaskValues.put("TaskListId", Integer.valueOf(defTasklistID));

			// The literal text "null" becomes the title unless a non-empty field 11 is found.
			String sTitle = "null";
			String sDescription = "";
			Time tmDue = null;
			Time tmDtStart = null;
			Time tmAlarmTime = null;
			String sRecurStart = null;
			boolean bPriorited = false;
			boolean bAlarm = false;
			boolean bAlarmTime = false;
			int nRecurPeriod = 0;
			long nAlarmTimer = -1L;
			
			newAlertValues.clear();
			String strTimeZone = G2Calendar.getTimeZonefromFld(Item);

			// Fields 16, 13 and 12 are joined into the description with no separator, in the order
			// the keys are enumerated.
			for (Enumeration<Integer> keys = Item.m_objFieldArray.keys(); keys.hasMoreElements();) {
				Integer k = keys.nextElement();
				ArrayList<Field> strarray = Item.m_objFieldArray.get(k);
				Field field = new Field();
				if (strarray.size() > 0) {
					field = strarray.get(0);
				} else {
					Logger.w(LOGTAG,"The imported item object does no have field which id is " + k);
					return 20019;
				}

				if ((k.intValue() != 16) && (k.intValue() != 13)
						&& (k.intValue() != 12)) {
					if (k.intValue() == 11) {
						String sTmp = field.m_strBuffer.replace("\r\n", "\n");
						if(sTmp.length() > 0)
							sTitle = sTmp;
					} else if (k.intValue() == 202) {
						newTaskValues.put("Complete", field.m_strBuffer);
					} else if (k.intValue() == 102) {
						// The same buffer is parsed twice: DueDate in the item's time zone and
						// UTCDueDate in UTC.
						tmDue = String2Time(field.m_strBuffer, strTimeZone);
						if (tmDue != null)
							newTaskValues.put("DueDate", Long.valueOf(tmDue.toMillis(false) / 1000L));

						Time tmUtcDue = String2Time(field.m_strBuffer, "UTC");
						if (tmUtcDue != null)
							newTaskValues.put("UTCDueDate", Long.valueOf(tmUtcDue.toMillis(false) / 1000L));

						if (supDueTimeSet) {
							newTaskValues.put("DueTimeSet", Integer.valueOf(1));
						}
					} else if (k.intValue() == 101) {
						String2Time(field.m_strBuffer, strTimeZone);
					} else if (k.intValue() == 103) {
						tmDtStart = String2Time(field.m_strBuffer, strTimeZone);
						if (tmDtStart != null) {
							newTaskValues.put("_recur_start_date", Long.valueOf(tmDtStart.toMillis(false) / 1000L));
						}
					} else if (k.intValue() == 104) {
						sRecurStart = field.m_strBuffer;
						String2Time(field.m_strBuffer, strTimeZone);
					} else if (k.intValue() == 208) {
						nRecurPeriod = field.GetInt();
					} else if (k.intValue() == 206) {
						newTaskValues.put("priority", field.m_strBuffer);
						bPriorited = true;
					} else if (k.intValue() == 201) {
						// An alarm flag of 0 or less skips the rest of this field, including its
						// time property.
						if (field.GetInt() > 0) {
							bAlarm = true;
							newTaskValues.put("ReminderSet", Integer.valueOf(1));
						} else {
							continue;
						}
						if (field.m_property.size() > 0) {
							Field fldAlarm = field.m_property.get(0);
							if (fldAlarm.GetID().intValue() == 105) {
								tmAlarmTime = String2Time(fldAlarm.m_strBuffer, strTimeZone);
								bAlarmTime = true;
							}
							// minutes before the due date
							else if (fldAlarm.GetID().intValue() == 230)
								nAlarmTimer = Long.parseLong(fldAlarm.m_strBuffer);
						}
					}
				} else {
					sDescription += field.m_strBuffer.replace("\r\n", "\n");
				}
			}

			// A recurrence rule is only built when field 103 gave a start time.
			if (tmDtStart != null) {
				String strRecur = G2Calendar.getRecurrenceRule(Item, tmDtStart, nRecurPeriod, sRecurStart);
				if (strRecur != null && strRecur.length() > 0) {
					newTaskValues.put("Recurrence", strRecur);
				}
			}

			if (sDescription.length() > 0)
				newTaskValues.put("Description", sDescription);
			newTaskValues.put("Title", sTitle);

			// Priority defaults to 1 when field 206 is absent.
			if (!bPriorited) {
				newTaskValues.put("priority", Integer.valueOf(1));
			}
			
			// With no due date, the absolute alarm time is also used as the due date, so the alert
			// below gets a duedate.
			if(tmDue == null && tmAlarmTime != null) {
				newTaskValues.put("DueDate", Long.valueOf(tmAlarmTime.toMillis(false) / 1000L));
				tmDue = tmAlarmTime;
			}
			// Without an alarm, newAlertValues stays empty and addnewItem writes no alert row.
			if (!bAlarm) {
				return 0;
			}
			newAlertValues.put("taskTitle", sTitle);
			if (tmDue != null)
				newAlertValues.put("duedate", Long.valueOf(tmDue.toMillis(false) / 1000L));

			if (bAlarmTime) {
				newAlertValues.put("alarmTime", Long.valueOf(tmAlarmTime.toMillis(false) / 1000L));
				if (supReminderSetAndTime) {
					newAlertValues.put("reminderSet", Integer.valueOf(1));
					newAlertValues.put("reminderTime", Long.valueOf(tmAlarmTime.toMillis(false) / 1000L));
				}
				newTaskValues.put("ReminderTime", Long.valueOf(tmAlarmTime.toMillis(false) / 1000L));

				// computeReminderTime's result is multiplied by 60 before it is stored as
				// reminderTimer.
				newAlertValues.put("reminderTimer", Long.valueOf(G2Calendar.computeReminderTime(tmDue, tmAlarmTime) * 60L));
			} else if(nAlarmTimer != -1L) {
				newAlertValues.put("alarmTime", Long.valueOf(tmDue.toMillis(false) / 1000L - nAlarmTimer * 60L));
				if (supReminderSetAndTime) {
					newAlertValues.put("reminderSet", Integer.valueOf(1));
					newAlertValues.put("reminderTime", Long.valueOf(tmDue.toMillis(false) / 1000L - nAlarmTimer * 60L));
				}
				newTaskValues.put("ReminderTime", Long.valueOf(tmDue.toMillis(false) / 1000L - nAlarmTimer * 60L));
				newAlertValues.put("reminderTimer", Long.valueOf(nAlarmTimer * 60L));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		return 0;
	}

	/**
	 * A JSON object without an integer ReminderSet throws, and the method returns 1; the keys not
	 * handled separately below, ReminderSet included, are copied into the task as strings.
	 */
	private int TransformHtcTodoTask(String strTask, ContentValues newTaskValues, ContentValues newAlertValues, ContentValues newPlaceValues) {
		try {
			JSONObject task = new JSONObject(strTask);

			newTaskValues.clear();
			newAlertValues.clear();
			newPlaceValues.clear();
			newTaskValues.put("AccountId", Integer.valueOf(defAccountID));
			newTaskValues.put("TaskListId", Integer.valueOf(defTasklistID));

			int nReminderSet = task.getInt("ReminderSet");

			String sDescription = "";
			String sContacts = "";
			boolean bDueDate = false;
			boolean bDueTimeSet = false;

			for (Iterator<?> keys = task.keys(); keys != null && keys.hasNext();) {
				String key = (String) keys.next();
				// Place is split into the place row only at DBVERSION_6; at other versions it
				// reaches the final branch like any other key.
				if (key.equalsIgnoreCase("Place") && taskDBVersion == DBVERSION_6) {
					JSONObject place = new JSONObject(task.getString(key));
					Iterator<?> keysPlace = place.keys();

					if (keysPlace == null || !keysPlace.hasNext())
						continue;

					while (keysPlace.hasNext()) {
						String sKey = (String) keysPlace.next();
						newPlaceValues.put(sKey, place.getString(sKey));
					}
				} else if (key.equalsIgnoreCase("TaskAlert")) {
					// TaskAlert is used only when ReminderSet is 1, and it must contain alarmTime.
					if (nReminderSet == 1) {
						JSONObject alert = new JSONObject(task.getString(key));
						Iterator<?> keysAlert = alert.keys();

						if (keysAlert == null || !keysAlert.hasNext()) {
							continue;
						}

						int nAlarmTime = alert.getInt("alarmTime");

						boolean bAlertRemindSet = false;
						boolean bAlertRemindTime = false;
						while (keysAlert.hasNext()) {
							String sKey = (String) keysAlert.next();
							if (sKey.equalsIgnoreCase("reminderSet")) {
								bAlertRemindSet = true;
								// reminderSet and reminderTime are dropped when unsupported; when
								// supported but absent, they are filled from ReminderSet and
								// alarmTime after the loop.
								if(!supReminderSetAndTime)
									continue;
							} else if (sKey.equalsIgnoreCase("reminderTime")) {
								bAlertRemindTime = true;
								if(!supReminderSetAndTime)
									continue;
							}
							newAlertValues.put(sKey, alert.getString(sKey));
						}
						if (supReminderSetAndTime && !bAlertRemindSet) {
							newAlertValues.put("reminderSet", Integer.valueOf(nReminderSet));
						}
						if (supReminderSetAndTime && !bAlertRemindTime) {
							newAlertValues.put("reminderTime", Integer.valueOf(nAlarmTime));
						}
					}
				} else if (key.equalsIgnoreCase("contacts")) {
					// Contacts become ":" followed by "\n" and each value; with description "Buy"
					// and one contact "Ann" the result is "Buy\n:\nAnn".
					sContacts = ":";
					JSONObject contacts = new JSONObject(task.getString(key));
					Iterator<?> keysContact = contacts.keys();

					if (keysContact == null || !keysContact.hasNext())
						continue;
					while (keysContact.hasNext()) {
						String sKey = (String) keysContact.next();
						sContacts = sContacts + "\n" + contacts.getString(sKey);
					}
				} else if (key.equalsIgnoreCase("Description")) {
					sDescription = task.getString(key);
				} else if (key.equalsIgnoreCase("DueTimeSet")) {
					if (supDueTimeSet)
						newTaskValues.put(key, task.getString(key));
					bDueTimeSet = true;
				} else {
					if (key.equalsIgnoreCase("DueDate"))
						bDueDate = true;
					newTaskValues.put(key, task.getString(key));
				}
			}
			// DueTimeSet defaults to 1 when a DueDate came without a DueTimeSet.
			if (supDueTimeSet && bDueDate && !bDueTimeSet) {
				newTaskValues.put("DueTimeSet", Integer.valueOf(1));
			}
			// The contacts are appended to the description
			if (sContacts.length() > 0) {
				if (sDescription.length() > 0)
					sDescription = sDescription + "\n";
				sDescription = sDescription + sContacts;
			}
			if (sDescription.length() > 0)
				newTaskValues.put("Description", sDescription);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Finds stored POIs starting with strPOI and appends 1, 2 and so on until the name is unused;
	 * with "Home" and "Home1" stored, "Home" becomes "Home2".
	 */
	private String CorrectPOI(String strPOI) {
		Cursor cur = null;
		try {
			if (null == strPOI) {
				Logger.d(LOGTAG,"poi is null, this is not permitted.");
				return null;
			}
			
			String strSelection = " POI LIKE ? ";
			cur = cr.query(URI_Place, new String[] { "POI" }, strSelection, new String[] { strPOI + "%" }, null);
			if (cur != null && cur.moveToFirst()) {
				ArrayList<String> strArrayOfPOI = new ArrayList<>();
				do {
					strArrayOfPOI.add(cur.getString(0));
				} while (cur.moveToNext());

				int nIndexOfPOI = 1;
				String strNewPOI = strPOI;
				// The check is an exact match against the prefix results, so stored names that
				// only start with strPOI never block it.
				while (strArrayOfPOI.contains(strNewPOI)) {
					strNewPOI = strPOI + String.valueOf(nIndexOfPOI);
					++nIndexOfPOI;
				}
				strPOI = strNewPOI;
			}

			if(null != cur)
				cur.close();

		} catch (Exception e) {
			Logger.e(LOGTAG,"CorrectPOI Exception",e);
			if (null != cur && !cur.isClosed())
				cur.close();
			e.printStackTrace();
			// An empty result tells addnewItem that the correction failed.
			strPOI = "";
		}
		Logger.d(LOGTAG,"POI: " + strPOI);
		return strPOI;
	}
	
	
	/**
	 * Each call replaces readTask with a new reader and returns that reader's InitRead result.
	 */
	@Override
	public int InitRead() {
		readTask = new FDTaskRead(context);
		return readTask.InitRead();
	}
	
	
	@Override
	public int UnInitRead() {
		// Returns 1 when InitRead was never called.
		if( readTask == null ) return 1;
		return readTask.UnInitRead();
	}

	@Override
	public int ReadItem(JSONObject jCPimObj) {
		// Returns 1 until InitRead has created the reader; otherwise the result is the reader's.
		if (readTask == null) return 1;
		return readTask.ReadItem(jCPimObj);
	}

}
