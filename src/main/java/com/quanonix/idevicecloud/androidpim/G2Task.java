package com.quanonix.idevicecloud.androidpim;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;

import com.quanonix.idevicecloud.Utility;
import com.quanonix.idevicecloud.common.Field;
import com.quanonix.idevicecloud.common.Item;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import org.json.JSONObject;

public class G2Task extends CPim{
    public static final String LOGTAG = "G2Task";
    /**
     * Account ids used to filter getPhoneMemCounts; GetDefAccountID clears it and adds at most one
     * id, the first matching account.
     */
    private ArrayList<Integer> accountIDList = new ArrayList<Integer>();
    /**
     * -1 means not found. Every inserted task takes AccountId and TaskListId from these two
     * fields, and taskDBVersion comes from GetDBVersion.
     */
    private int defAccountID = -1, defTasklistID= -1, taskDBVersion = DBVERSION_0;
    /**
     * Set once by Initialize from schema probes and never changed afterwards; both the write and
     * read paths consult them.
     */
    private	boolean supportPeople = false, supDueTimeSet = false, supReminderSetAndTime = false, bInitialized = false;
    /**
     * Created afresh by each InitRead call and null until the first one.
     */
    private	ReadTask readTask = null;
    /**
     * Layout codes returned by GetDBVersion: 0 when the Place columns match neither known set, 6
     * for the set that includes Address, Latitude and Longitude.
     */
    private static final int DBVERSION_0 = 0;
    private static final int DBVERSION_3 = 3;
    private static final int DBVERSION_6 = 6;
    /**
     * All seven URIs share one authority and differ only in the table path.
     */
    public static final Uri URI_Account = Uri.parse("content://com.htc.task.dm/Account");
    public static final Uri URI_TaskAlert = Uri.parse("content://com.htc.task.dm/TaskAlert");
    public static final Uri URI_TaskList = Uri.parse("content://com.htc.task.dm/TaskList");
    public static final Uri URI_TaskSource = Uri.parse("content://com.htc.task.dm/TaskSource");
    public static final Uri URI_TodoTask = Uri.parse("content://com.htc.task.dm/TodoTask");
    public static final Uri URI_Place = Uri.parse("content://com.htc.task.dm/Place");
    public static final Uri URI_Attendee = Uri.parse("content://com.htc.task.dm/Attendee");

    /**
     * If Initialize fails, bInitialized stays false, and addnewItem, getCounts and
     * getPhoneMemCounts return early; the read path keeps its own initialization flag inside
     * ReadTask.
     */
    public G2Task(Context context){
        super(context);
        sAccountType = "com.htc.task";
        sAccountName = "My task";

        bInitialized = Initialize();
        if( bInitialized == false ){
            Log.i(LOGTAG, "fail in intializing object of G2Task");
        }
    }

    @Override
    public int DeleteAll(){
        // Returns 0 even when cr is null and nothing was deleted; only an exception from delete
        // yields 1.
        int ret = 0;

        try{

            if( cr != null ){
                cr.delete(URI_TodoTask, null, null);
            }

        }catch(Exception e){
            return 1;
        }

        Log.i(LOGTAG, "delete all task records");
        return ret;
    }

    @Override
    public int addnewItem(Item item, boolean bContact){
        int ret = 0;

        // Refuses with 1 when the constructor's probes failed, so defAccountID and defTasklistID
        // are known before any row is built.
        if( ( bInitialized != true ) || ( item == null ) ) return 1;

        try{

            ContentValues cv_task = new ContentValues();
            ContentValues cv_alert = new ContentValues();
            ContentValues cv_place = new ContentValues();

            // When field 5500 is present, only its first value is used, and it is parsed as a JSON
            // task description; otherwise the Item's ordinary fields are mapped one by one.
            ArrayList<Field> alField = item.getFields(5500);
            if( alField == null ){
                ret = TransformGeneralTask(item, cv_task, cv_alert);
            }else{
                ret = TransformHtcTodoTask(alField.get(0).m_strBuffer, cv_task, cv_alert, cv_place);
            }

            int alert_Id = 0;

            // A transform error returns its own code. An empty cv_task ends here with ret 0, so
            // nothing is inserted and the call still reports success.
            if( ( ret != 0 ) || ( cv_task.size() <= 0 ) ){
                return ret;
            }

            // ContentValues.getAsInteger also converts a string such as "1". A missing or zero
            // Complete value leads to the update branch further down, and any other value leads to
            // the insert branch.
            if(cv_task.containsKey("Complete")){
                alert_Id = cv_task.getAsInteger("Complete");
            }

            // Only the JSON path on a version-6 schema fills cv_place.
            if( cv_place.size() > 0 ){
                String strPOI = cv_place.getAsString("POI");
                // The POI may be renamed so it does not collide with an existing place; a null or
                // empty result rejects the whole item before any row is written.
                String strNewPOI = CorrectPOI(strPOI);
                if( (strNewPOI == null) || (strNewPOI.isEmpty()) ){

                    Log.i(LOGTAG, "Null or Empty value is not permitted for POI.");

                    return 20019;
                }

                if( Utility.stringEquals(strNewPOI, strPOI) == false ){
                    cv_place.remove("POI");
                    cv_place.put("POI", strNewPOI);
                    Log.i(LOGTAG, "corrected POI is " + strNewPOI);
                }

                // The place goes in before the task so that its _id can be stored in the task's
                // PlaceId column.
                Uri taskUri = cr.insert(URI_Place, cv_place);

                if( taskUri == null ){
                    Log.i(LOGTAG, "fail in inserting place entry ");
                    return 20019;
                }

                // The insert returns only a URI, so the new row is queried back to read its
                // numeric _id.
                Cursor cursorPlace = cr.query(taskUri, new String[]{"_id"}, null, null, null);
                if( ( cursorPlace == null ) || ( cursorPlace.moveToFirst() != true) ){
                    Log.i(LOGTAG, "fail in querying the _id of the place which has just been inserted ");
                    return 20019;
                }

                int placeId = cursorPlace.getInt(0);
                cv_task.put("PlaceId", placeId);
            }

            Uri taskUri = cr.insert(URI_TodoTask, cv_task);
            if( taskUri == null ){
                Log.i(LOGTAG, "fail in inserting task entry ");
                return 20019;
            }
            // The task URI is recorded only after a successful insert; a later alert failure does
            // not remove it from WrittenUri.
            WrittenUri.add(taskUri);

            // Only a transform that found a reminder fills cv_alert; otherwise the task is added
            // with no alert row.
            if( cv_alert.size() > 0 ){//alert record
                Cursor cursorTask = cr.query(taskUri, new String[]{"_id"}, null, null, null);
                if( ( cursorTask == null ) || ( cursorTask.moveToFirst() != true) ){
                    Log.i(LOGTAG, "fail in querying the _id of the task which has just been inserted ");
                    return 20019;
                }

                int nCR = 0;
                int taskId = cursorTask.getInt(0);
                // With Complete at 0, the existing alert row for this task_Id is updated and the
                // count of updated rows goes into nCR; otherwise a new alert row is inserted
                // carrying task_Id.
                if( alert_Id == 0 ){
                    String strWhere = "task_Id=" + taskId;
                    nCR = cr.update(URI_TaskAlert, cv_alert, strWhere, null);
                }else{
                    cv_alert.put("task_Id", taskId);
                    taskUri = cr.insert(URI_TaskAlert, cv_alert);
                    if( taskUri == null ){
                        Log.i(LOGTAG, "fail in inserting alert entry ");
                        return 20019;
                    }else{
                        nCR = 1;
                    }
                }

                // Either branch must touch at least one row. An update that matches nothing
                // returns 20019, although the task row has already been inserted.
                if( nCR < 1 ){
                    Log.i(LOGTAG, "fail in updating the alert record of the task which has just been inserted ");
                    return 20019;
                }
            }

        }catch(Exception e){
            Log.e(LOGTAG, "addnewItem Exception." + e.getMessage(), e.getCause());
            e.printStackTrace();
            // Any exception during the transform or the provider calls is reported as 1.
            return 1;
        }

        return ret;
    }

    @Override
    public int getCounts(){
        int nCount = 0;

        if( bInitialized != true ) return nCount;

        // Builds the selection "IsDeleted=0 " by concatenation.
        Cursor cursor = cr.query(URI_TodoTask, null, "IsDeleted"+"="+0+" ", null, null);
        if(cursor != null){
            try{
                nCount = cursor.getCount();
            }
            catch(Exception e){
                nCount = 0;
            }
            finally{
                cursor.close();
            }
        }
        Log.i("[task query]", String.format("the total count of task: %d", nCount));

        return nCount;
    }

    @Override
    public int getPhoneMemCounts(){
        int nCount = 0;

        if( bInitialized != true ) return nCount;
        
        // ORs one term per account id, so ids 3 and 7 would give "(AccountId=3 or AccountId=7) and
        // IsDeleted = 0". A true bInitialized implies GetDefAccountID added one id, so the
        // parentheses are never empty here.
        String strWhere = "";
        for (int accountID : accountIDList)
        {
        	String strItem = "AccountId="+accountID;
        	if( strWhere.length() > 0 ){
        		strWhere += " or ";
        	}
        	strWhere += strItem;
        }
        
        strWhere = "(" + strWhere + ") and IsDeleted = 0";

        Cursor cursor = cr.query(URI_TodoTask, null, strWhere, null, null);
        try{
        	if(cursor != null){
        		nCount = cursor.getCount();
        	}
        }catch(Exception e){
        	Log.e(LOGTAG, "getPhoneMemCounts Exception." + e.getMessage(), e.getCause());
        	e.printStackTrace();
        }finally{
            if( cursor != null ){
                cursor.close();
            }
        }
        
        Log.i("[task query]", String.format("the count of task in phone memory: %d", nCount));
        
        return nCount;
    }

    @Override
    public void SetAccount(String strAccountType, String strAccountName){
        super.SetAccount(strAccountType, strAccountName);

        // Reset first so that a failed lookup leaves both ids at -1, not at the values from the
        // previous account.
        defAccountID  = -1;
        defTasklistID = -1;

        String where = "";
        String[] whereArgs;
        // For the type assigned in the constructor, any account of that type matches and the name
        // is ignored; for other types, name and type must both match.
        if( sAccountType.compareToIgnoreCase("com.htc.task") == 0 ){
            where = "accountType=?";
            whereArgs = new String[]{sAccountType};
        }else{
            where = "accountName=? and accountType=?";
            whereArgs = new String[]{sAccountName, sAccountType};
        }

        try{

            Cursor cur = cr.query(URI_Account, new String[]{"_id"}, where, whereArgs, null);
            if(cur != null && cur.moveToFirst()){
                defAccountID = cur.getInt(0);
            }else{
                //if not exist, should create this account.
                int nTaskSourceId = 1;

                cur = cr.query(URI_TaskSource, new String[]{"_id"}, "AccountType=?", new String[]{sAccountType}, null);
                if(cur != null && cur.moveToFirst()){
                    nTaskSourceId = cur.getInt(0);
                }

                ContentValues cv = new ContentValues();
                cv.put("accountName", sAccountName);
                cv.put("accountType", sAccountType);
                cv.put("TaskSourceName", sAccountName);
                cv.put("TaskSourceId", nTaskSourceId);

                // The new account's _id is read back from the returned URI; if that fails,
                // defAccountID stays -1.
                Uri uri = cr.insert(URI_Account, cv);

                if(uri != null){
                    cur = cr.query(uri, new String[]{"_id"}, null, null, null);
                    if(cur != null && cur.moveToFirst()){
                        defAccountID = cur.getInt(0);
                    }

                }

            }

            // Without an account, no task list can be looked up or created, because lists are
            // keyed by AccountId.
            if( defAccountID == -1 ) return;

            // Takes the first list of the account, if there is one; when none exists, "List 1" is
            // created and its _id read back.
            GetDefTaskListID();
            if( defTasklistID == -1 ){
                ContentValues cv = new ContentValues();
                cv.put("AccountId", defAccountID);
                cv.put("ListName", "List 1");

                Uri uri = cr.insert(URI_TaskList, cv);

                if(uri != null){
                    cur = cr.query(uri, new String[]{"_id"}, null, null, null);
                    if(cur != null && cur.moveToFirst()){
                        defTasklistID = cur.getInt(0);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The schema probes run unconditionally, so the capability flags are set even when
     * initialization later fails. The result is false if there is no account, no task list, or an
     * unrecognized Place layout.
     */
    private boolean Initialize(){
        boolean bRet = true;

        taskDBVersion = GetDBVersion();

        supportPeople = DoesThisTableExist(URI_Attendee);

        supDueTimeSet = IsThisFieldSupported(URI_TodoTask, "DueTimeSet");

        supReminderSetAndTime = IsThisFieldSupported(URI_TaskAlert, "reminderSet") && IsThisFieldSupported(URI_TaskAlert, "reminderTime");

        // The task-list lookup runs only after an account is found, because it filters on
        // defAccountID.
        int nCR = GetDefAccountID();
        if( nCR != 0 ){
            bRet = false;
        }else{//If there is an account, there must be, at least, one task list
            nCR = GetDefTaskListID();
            if( nCR != 0 ) bRet = false;
        }

        if( taskDBVersion == DBVERSION_0 ) bRet = false;

        return bRet;
    }

    /**
     * Clears accountIDList and defAccountID, then keeps only the first account of the
     * constructor's type. It returns 1 when there is no row, a null cursor or an exception.
     */
    private int GetDefAccountID(){
        int ret = 0;

        accountIDList.clear();
        defAccountID = -1;

        // The type is embedded in the selection as a double-quoted literal rather than passed as a
        // whereArgs value.
        Cursor cursor = cr.query(URI_Account, new String[]{"accountName", "_id"}, "accountType=\""+"com.htc.task"+"\"", null, null);
        try{
            if(cursor != null){
                if(cursor.moveToFirst() == true){
                    // Column index 1 is _id, because the projection lists accountName first.
                    defAccountID = cursor.getInt(1);
                    accountIDList.add(defAccountID);
                    ret = 0;
                }else{
                    ret = 1;
                }
            }else{
                ret = 1;
            }
        }catch(Exception e){
            Log.e(LOGTAG, "GetDefAccountID Exception." + e.getMessage(), e.getCause());
            e.printStackTrace();
            ret = 1;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }

        Log.i(LOGTAG,"accountID = "+String.valueOf(defAccountID)+" & ret = "+String.valueOf(ret));
        return ret;
    }

    /**
     * Keeps the first task list of defAccountID. On failure it returns 1 and leaves defTasklistID
     * unchanged rather than resetting it.
     */
    private int GetDefTaskListID(){
        int ret = 0;

        String strWhere = "AccountId=" + defAccountID;
        Cursor cursor = cr.query(URI_TaskList, new String[]{"_id"}, strWhere, null, null);
        try{
            if(cursor != null){
                if(cursor.moveToFirst() == true){
                    defTasklistID = cursor.getInt(0);
                    ret = 0;
                }else{
                    ret = 1;
                }
            }else{
                ret = 1;
            }
        }catch(Exception e){
            Log.e(LOGTAG, "GetDefTaskListID Exception." + e.getMessage(), e.getCause());
            e.printStackTrace();
            ret = 1;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }

        Log.i(LOGTAG,"tasklistID = "+String.valueOf(defTasklistID)+" & ret = "+String.valueOf(ret));
        return ret;
    }

    /**
     * Identifies the schema by the exact sequence of Place column names. The columns POI, _id and
     * last_update concatenate to "POI, _id, last_update, " and match version 3. A different order,
     * an extra column or a null cursor leaves DBVERSION_0.
     */
    private int GetDBVersion(){
        int nRet = DBVERSION_0;

        Cursor cursor = cr.query(URI_Place, null, null, null, null);
        String strColNames = "";
        try{
            if( cursor != null ){
                for( int i = 0; i < cursor.getColumnCount(); i++ ){
                    String strColName = cursor.getColumnName(i) + ", ";
                    strColNames += strColName;
                }

                String strVerThree = "POI, _id, last_update, ";
                String strVerSix = "Address, Latitude, Longitude, POI, _id, last_update, ";

                // The comparison ignores case but not order or spacing, so the provider must
                // report the columns in exactly this order.
                if( strVerThree.equalsIgnoreCase(strColNames) ){
                    nRet = DBVERSION_3;
                }else if( strVerSix.equalsIgnoreCase(strColNames) ){
                    nRet = DBVERSION_6;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }

        Log.i(LOGTAG, "The list of column names of tabel 'Place' :" + strColNames);

        return nRet;
    }

    /**
     * A table counts as existing when an unfiltered query returns a non-null cursor; the cursor is
     * closed at once.
     */
    private boolean DoesThisTableExist(Uri uri){
        boolean bIs = true;
        Cursor cursor = cr.query(uri, null, null, null, null);
        if(cursor == null){
            bIs = false;
        }

        if(cursor != null ){
            cursor.close();
        }

        return bIs;
    }

    /**
     * A column counts as supported when a query projecting only that column returns a non-null
     * cursor.
     */
    private boolean IsThisFieldSupported(Uri uri, String strFld){
        boolean bIs = true;

        Cursor cursor = cr.query(uri, new String[]{strFld}, null, null, null);
        if(cursor == null){
            bIs = false;
        }

        if(cursor != null ){
            cursor.close();
        }

        return bIs;
    }

    /**
     * Maps each numbered Item field into task and alert values, all times stored as seconds
     * (milliseconds divided by 1000). Items that G2Calendar.IsEvent reports as events are rejected
     * with 20004.
     */
    private int TransformGeneralTask(Item item, ContentValues cv_task, ContentValues cv_alert){
        int ret = 0;

        if( G2Calendar.IsEvent(item) == true ) return 20004;

        try{
            cv_task.clear();
            cv_task.put("AccountId", defAccountID);
            cv_task.put("TaskListId", defTasklistID);

            // The title defaults to the literal text "null" when no non-empty field 11 is present.
            String strTitle = "null", strDescription = "";
            boolean bPriorityFld = false, bSetReminder = false, bHasAlarmTime = false;
            Time timeDueDate = null, timeAlarm = null, timRecurStart = null;
            String strRecur = null;
            int nFreqRecur = 0;
            long nFrequency = -1;

            cv_alert.clear();

            String strTZ = G2Calendar.getTimeZonefromFld(item);

            // Hashtable key order is unspecified, so the order in which fields 16, 13 and 12 are
            // joined into the description is not fixed, and no separator is added between them.
            Enumeration<Integer> e = item.m_objFieldArray.keys();
            //iterate through Hashtable keys Enumeration
            while(e.hasMoreElements())
            {
                Integer fldID = e.nextElement();
                ArrayList<Field> alFld = item.m_objFieldArray.get(fldID);
                Field field = new Field();
                // A field id whose value list is empty aborts the whole transform with 20019.
                if( alFld.size() > 0 ){
                    field = alFld.get(0);
                }else{
                    Log.w(LOGTAG, "The imported item object does no have field which id is " + fldID);
                    return 20019;
                }

                String strValue;
                if( fldID == 16 || fldID == 13 || fldID == 12 ){
                    strValue = field.m_strBuffer.replace("\r\n", "\n");;
                    if( strValue.length() > 0 ){
                        strDescription = strDescription + strValue;
                    }
                }else if( fldID == 11 ){
                    strValue = field.m_strBuffer.replace("\r\n", "\n");
                    if( strValue.length() > 0 ){
                        strTitle = strValue;
                    }
                }else if( fldID == 102 ){
                    // The due date is parsed twice: in the item's time zone for DueDate, and as
                    // UTC for UTCDueDate.
                    timeDueDate = String2Time(field.m_strBuffer, strTZ);
                    if( timeDueDate != null ){
                        cv_task.put("DueDate", timeDueDate.toMillis(false) / 1000);
                    }

                    Time timeUTCDueDate = String2Time(field.m_strBuffer, "UTC");
                    if( timeUTCDueDate != null ){
                        cv_task.put("UTCDueDate", timeUTCDueDate.toMillis(false) / 1000);
                    }

                    if( supDueTimeSet == true ){
                        cv_task.put("DueTimeSet", 1);
                    }
                }else if( fldID == 101 ){
                    String2Time(field.m_strBuffer, strTZ);
                }else if( fldID == 103 ){
                    // The recurrence start is stored directly, and it also gates the rule built
                    // after the loop.
                    timRecurStart = String2Time(field.m_strBuffer, strTZ);
                    if( timRecurStart != null ){
                        cv_task.put("_recur_start_date", timRecurStart.toMillis(false) / 1000);
                    }
                }else if( fldID == 104 ){
                    String2Time(field.m_strBuffer, strTZ);
                    // The raw field text is kept and passed to G2Calendar.getRecurrenceRule
                    // together with the start date and the field-208 value.
                    strRecur = field.m_strBuffer;
                }else if( fldID == 202 ){
                    cv_task.put("Complete", field.m_strBuffer);
                }else if( fldID == 206 ){
                    cv_task.put("priority", field.m_strBuffer);
                    bPriorityFld = true;
                }else if( fldID == 208 ){
                    nFreqRecur = field.GetInt();
                }else if( fldID == 201 ){
                    // A positive field 201 turns the reminder on. Only its first property is read:
                    // id 105 gives an absolute alarm time, and id 230 gives an offset that is
                    // later multiplied by 60 and subtracted from the due time in seconds.
                    if( field.GetInt() > 0 ){
                        cv_task.put("ReminderSet", 1);
                        if( field.m_property.size() > 0 ){
                            Field pty = field.m_property.get(0);
                            if( pty.GetID() == 105 ){
                                timeAlarm = String2Time(pty.m_strBuffer, strTZ);
                                bHasAlarmTime = true;
                            }else if( pty.GetID() == 230 ){
                                nFrequency = Long.parseLong(pty.m_strBuffer);
                            }
                        }

                        if( bSetReminder != true ){
                            bSetReminder = true;
                        }
                    }
                }
            }


            // A recurrence is written only when a start date was seen and the generated rule is
            // non-empty.
            if( timRecurStart != null ){
                strRecur = G2Calendar.getRecurrenceRule(item, timRecurStart, nFreqRecur, strRecur);
                if( strRecur != null && strRecur.length() > 0 ){
                    cv_task.put("Recurrence", strRecur);
                }
            }

            if( strDescription.length() > 0 ){
                cv_task.put("Description", strDescription);
            }

            cv_task.put("Title", strTitle);

            // Priority 1 is the default when field 206 is absent.
            if( bPriorityFld == false ){
                cv_task.put("priority", 1);
            }

            // A task with an alarm but no due date gets the alarm time as its due date, so the
            // alert's duedate is filled as well.
            if( ( timeDueDate == null ) && ( timeAlarm != null ) ){
                cv_task.put("DueDate", timeAlarm.toMillis(false) / 1000);
                timeDueDate = timeAlarm;
            }

            // With no reminder, cv_alert stays empty, and addnewItem then skips the alert row.
            if( bSetReminder != true ) return ret;

            cv_alert.put("taskTitle", strTitle);

            if( timeDueDate != null ){
                cv_alert.put("duedate", timeDueDate.toMillis(false) / 1000);
            }

            if( bHasAlarmTime ){
                cv_alert.put("alarmTime", timeAlarm.toMillis(false) / 1000);
                if( supReminderSetAndTime == true ){
                    cv_alert.put("reminderSet", 1);
                    cv_alert.put("reminderTime", timeAlarm.toMillis(false) / 1000);
                }
                cv_task.put("ReminderTime", timeAlarm.toMillis(false) / 1000);
                long reminderTimer = G2Calendar.computeReminderTime(timeDueDate, timeAlarm);
                // The value from G2Calendar.computeReminderTime is multiplied by 60 before being
                // stored.
                cv_alert.put("reminderTimer", reminderTimer * 60);
            }else if( nFrequency != -1 ){
                // Offset case: with a due time of 1,000,000 s and nFrequency 15, alarmTime and
                // ReminderTime become 999,100 and reminderTimer becomes 900.
                long timeDue = timeDueDate.toMillis(false) / 1000;

                cv_alert.put("alarmTime", timeDue - nFrequency * 60);
                if( supReminderSetAndTime == true ){
                    cv_alert.put("reminderSet", 1);
                    cv_alert.put("reminderTime", timeDue - nFrequency * 60);
                }
                cv_alert.put("reminderTimer", nFrequency * 60);
                cv_task.put("ReminderTime", timeDue - nFrequency * 60);
            }
        }catch(Exception en){
            en.printStackTrace();
            ret = 1;
        }

        return ret;
    }

    /**
     * Copies a JSON task object into the three ContentValues. Most top-level keys go straight into
     * the task as strings; TaskAlert, Place, contacts, Description and DueTimeSet get special
     * handling, matching the nested keys that ReadTodoTask produces.
     */
    private int TransformHtcTodoTask(String jSon_TodoTask, ContentValues cv_task, ContentValues cv_alert, ContentValues cv_place){
        int ret = 0;

        try{
            JSONObject jFeed = new JSONObject(jSon_TodoTask);

            cv_task.clear();
            cv_alert.clear();
            cv_place.clear();

            cv_task.put("AccountId", defAccountID);
            cv_task.put("TaskListId", defTasklistID);

            // ReminderSet is required; if it is missing, getInt throws and the method returns 1.
            int nReminderSet = jFeed.getInt("ReminderSet");

            String strDescription = "";

            Iterator<String> itJson = jFeed.keys();
            if( (itJson == null) || (!itJson.hasNext()) ) return 1;
            
            boolean bHasDueDate = false, bHasDueTimeSet = false;
            while(itJson.hasNext()){
                String strKey = itJson.next();

                if( strKey.equalsIgnoreCase("TaskAlert") ){
                    // Alert data is taken only when ReminderSet is exactly 1, and alarmTime must
                    // then be present inside TaskAlert.
                    if( nReminderSet == 1 ){
                        String strAlert = jFeed.getString(strKey);
                        JSONObject jAlert = new JSONObject(strAlert);

                        Iterator<String> itJAlert = jAlert.keys();
                        if( (itJAlert == null) || (!itJAlert.hasNext()) ) continue;
            
                        boolean bHasReminderSet = false, bHasReminderTime = false;
                        int nAlarmTime = jAlert.getInt("alarmTime");
                        while(itJAlert.hasNext()){
                            String strKeyAlert = itJAlert.next();

                            //reminderSet & reminderTime are not supported on some devices, so we have to base on alarmTime and reminderSet to determine de value of reminderTime
                            if( strKeyAlert.equalsIgnoreCase("reminderSet") ){
                                if( supReminderSetAndTime == true ){ cv_alert.put(strKeyAlert, jAlert.getString(strKeyAlert)); }
                                bHasReminderSet = true;
                            }else if( strKeyAlert.equalsIgnoreCase("reminderTime") ){
                                if( supReminderSetAndTime == true ){ cv_alert.put(strKeyAlert, jAlert.getString(strKeyAlert)); }
                                bHasReminderTime = true;
                            }else{
                                cv_alert.put(strKeyAlert, jAlert.getString(strKeyAlert));
                            }
                        }

                        //Put the default value of the fields not existent which are reminderSet and reminderTime
                        if( (supReminderSetAndTime == true) && (bHasReminderSet != true) ){
                            // Defaults: reminderSet takes the task's ReminderSet value, which is 1
                            // here, and reminderTime takes alarmTime.
                            cv_alert.put("reminderSet", nReminderSet);
                        }

                        if( (supReminderSetAndTime == true) && (bHasReminderTime != true) ){
                            cv_alert.put("reminderTime", nAlarmTime);
                        }
                    }
                }else if( strKey.equalsIgnoreCase("Place") && taskDBVersion == DBVERSION_6 ){
                    String strPlace = jFeed.getString(strKey);
                    JSONObject jPlace = new JSONObject(strPlace);

                    Iterator<String> itJPlace = jPlace.keys();
                    if( (itJPlace == null) || (!itJPlace.hasNext()) ) continue;

                    while(itJPlace.hasNext()){
                        String strKeyPlace = itJPlace.next();

                        // Every place key is copied as a string, including POI, which addnewItem
                        // later de-duplicates.
                        cv_place.put(strKeyPlace, jPlace.getString(strKeyPlace));
                    }

                }else if( strKey.equalsIgnoreCase("contacts") || strKey.equalsIgnoreCase("Place") ){
                    continue;
                }else if( strKey.equalsIgnoreCase("Description") ){
                    // The description is held back and written after the loop, so an empty
                    // Description key adds nothing.
                    strDescription = jFeed.getString(strKey);
                }else if( strKey.equalsIgnoreCase("DueTimeSet") ){
                    if( supDueTimeSet == true ){
                        cv_task.put(strKey, jFeed.getString(strKey));
                    }

                    bHasDueTimeSet = true;
                }else{
                    if( strKey.equalsIgnoreCase("DueDate") ){
                        bHasDueDate = true;
                    }

                    // Any other key, including unknown ones, becomes a task column with the same
                    // name.
                    cv_task.put(strKey, jFeed.getString(strKey));
                }
            }

            if( supDueTimeSet == true ){
                // When the source has DueDate but no DueTimeSet, DueTimeSet is set to 1 on schemas
                // that support it.
                if( (bHasDueDate == true) && (bHasDueTimeSet != true) ){
                    cv_task.put("DueTimeSet", 1);
                }
            }

            if( strDescription.length() > 0 ){
                cv_task.put("Description", strDescription);
            }


        }catch(Exception e){
            e.printStackTrace();
            ret = 1;
        }

        return ret;
    }

    /**
     * Returns a POI that no existing Place row uses. For "Home", with existing rows "Home" and
     * "Home1", the loop tries "Home1" and then "Home2" and returns "Home2". A null input returns
     * null, and an exception returns "", both of which addnewItem rejects.
     */
    private String CorrectPOI(String strOriginPOI){
        String strPOI = null;

        if( strOriginPOI == null ){
            Log.i(LOGTAG, "poi is null, this is not permitted.");
            return strPOI;
        }else{
            strPOI = strOriginPOI;
        }

        int nIdx = 1;
        String strWhere = " POI LIKE ? ";
        // A prefix LIKE fetches the original name together with every numbered variant, so the
        // loop below can test the candidates against one list.
        Cursor cursor = cr.query(URI_Place, new String[]{"POI"}, strWhere, new String[]{strPOI + "%"}, null);
        try{
            if( cursor != null && cursor.moveToFirst() ){

                ArrayList<String> alPOIs = new ArrayList<String>();
                do {
                    alPOIs.add(cursor.getString(0));
                } while (cursor.moveToNext());

                while( alPOIs.contains(strPOI) ){
                    strPOI = strOriginPOI + String.valueOf(nIdx);
                    nIdx++;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            strPOI = "";
        }finally{
            if( cursor != null ){
                cursor.close();
            }
        }

        Log.i(LOGTAG, "POI: " + strPOI);

        return strPOI;
    }

    @Override
    public int InitRead(){
        // A new ReadTask is created on every call, so each read pass starts from a fresh cursor.
        readTask = new ReadTask(context);

        return readTask.InitRead();
    }

    @Override
    public int UnInitRead(){
        // Returns 1 when InitRead has never been called.
        if( readTask == null ) return 1;

        return readTask.UnInitRead();
    }

    @Override
    public int ReadItem(JSONObject jItem){
        // Returns 1 before InitRead; otherwise the ReadTask reports the result.
        if( readTask == null ) return 1;

        return readTask.ReadItem(jItem);
    }

    //////////////////////// Inner Class  /////////////////////////
    private class ReadTask{
        public final String LOGTAG = "ReadTask";
        /**
         * Alert columns to read; InitRead appends reminderSet and reminderTime when the schema has
         * them.
         */
        public	String[] TA_COLUMN_NAMES = new String[]{"alarmTime","createTime","duedate","notifyTime","receivedTime","reminderTimer","state","taskTitle",
            "last_update"
        };
        /**
         * Task columns to read; InitRead appends DueTimeSet when supported.
         */
        public String[] TT_COLUMN_NAMES = new String[]{"DateCompleted","Description","DueDate","Extras","UTCStartDate",
            "Importer","Complete","IsDeleted","IsDirty","ReminderSet","IsSyncing","PlaceId","Priority","Progress",
            "Recurrence","_recur_dead_occur","_recur_regen","_recur_start_date","ReminderTime","ServerId",
            "StartDate","Status","Title","UTCDueDate","_id", "last_update"
        };

        private Context	mContext = null;
        private	ContentResolver mCR = null;
        private	Cursor mCurTask = null;
        /**
         * Becomes true once the cursor has no current row, either because the result was empty or
         * because it moved past the last row.
         */
        private boolean bCompleted = false;
        private ArrayList<Integer> accountIDList = new ArrayList<Integer>();
        private boolean	bInitialized = false;

        public ReadTask(Context context){
            mContext = context;
            mCR = mContext.getContentResolver();
        }

        /**
         * Gathers the account ids first, then widens the column lists, then opens the task cursor.
         * Because the outer InitRead builds a new ReadTask each time, the column lists are widened
         * once per instance.
         */
        public int InitRead(){
            int ret = 1;

            mCurTask = null;
            bCompleted = false;

            ret = GetAccountID();
            if( ret == 0 ){
                bInitialized = true;
            }else{
                bInitialized = false;
            }

            // An unrecognized schema version also stops reading, even when accounts exist.
            if( ( bInitialized == false ) || ( taskDBVersion == DBVERSION_0 ) ){
                Log.i(LOGTAG, "fail in initializing accountID");
                return 1;
            }

            if( supReminderSetAndTime == true ){
                String[] astrColumnNames = new String[TA_COLUMN_NAMES.length+2];
                System.arraycopy(TA_COLUMN_NAMES, 0, astrColumnNames, 0, TA_COLUMN_NAMES.length);
                astrColumnNames[TA_COLUMN_NAMES.length] = "reminderSet";
                astrColumnNames[TA_COLUMN_NAMES.length+1] = "reminderTime";

                TA_COLUMN_NAMES = astrColumnNames;
            }

            if( supDueTimeSet == true ){
                String[] astrColumnNames = new String[TT_COLUMN_NAMES.length+1];
                System.arraycopy(TT_COLUMN_NAMES, 0, astrColumnNames, 0, TT_COLUMN_NAMES.length);
                astrColumnNames[TT_COLUMN_NAMES.length] = "DueTimeSet";

                TT_COLUMN_NAMES = astrColumnNames;
            }
            
            String strWhere = "";
            // Same OR clause as getPhoneMemCounts, but this list holds every account of the type,
            // and GetAccountID returning 0 guarantees it is non-empty.
            for (int accountID : accountIDList)
            {
            	String strItem = "AccountId="+accountID;
            	if( strWhere.length() > 0 ){
            		strWhere += " or ";
            	}
            	strWhere += strItem;
            }

            strWhere = "(" + strWhere + ") and IsDeleted = 0";
            Cursor cursor = mCR.query(URI_TodoTask, TT_COLUMN_NAMES, strWhere, null, null);
            try{
                if( cursor != null ){
                    mCurTask = cursor;
                    ret = 0;

                    // The cursor is kept open for ReadItem; an empty result marks the read as
                    // complete straight away.
                    bCompleted = !mCurTask.moveToFirst();
                }else{
                    ret = 1;
                }
            }catch(Exception e){
                Log.e(LOGTAG, "InitRead Exception." + e.getMessage(), e.getCause());
                e.printStackTrace();
                ret = 1;
            }

            return ret;
        }

        /**
         * Always returns 0, including when there was no cursor to close.
         */
        public int UnInitRead(){
            int ret = 0;

            if( mCurTask != null ){
                mCurTask.close();
                mCurTask = null;
            }

            return ret;
        }

        public int ReadItem(JSONObject jItem){
            int ret = 1;

            ret = ReadTodoTask(jItem);

            return ret;
        }

        /**
         * Unlike GetDefAccountID, this collects the _id of every account of the type; it returns 1
         * when none exist.
         */
        private int GetAccountID(){
            int ret = 0;

            accountIDList.clear();

            Cursor cursor = mCR.query(URI_Account, new String[]{"_id"}, "accountType=\""+"com.htc.task"+"\"", null, null);
            try{
                if(cursor != null){
                    if(cursor.moveToFirst() == true){
                        do{
                            int accountID = cursor.getInt(0);
                            accountIDList.add(accountID);
                        }while(cursor.moveToNext());

                        ret = 0;
                    }else{
                        ret = 1;
                    }
                }else{
                    ret = 1;
                }
            }catch(Exception e){
                Log.e(LOGTAG, "GetAccountID Exception." + e.getMessage(), e.getCause());
                e.printStackTrace();
                ret = 1;
            }finally{
                if(cursor != null){
                    cursor.close();
                }
            }

            Log.i(LOGTAG,"the number of accountID = "+String.valueOf(accountIDList.size())+" & ret = "+String.valueOf(ret));
            return ret;
        }

        /**
         * Fills the JSON object from the current row and advances the cursor. It returns 1 when
         * there is no cursor or when reading the alert or place fails. Once the rows are exhausted
         * it returns 0 and leaves the object untouched.
         */
        private int ReadTodoTask(JSONObject jsInfoTask){
            int ret = 1;

            try{
                if( mCurTask == null ){
                    return ret;
                }

                if( bCompleted != true ){
                    for( int i = 0; i < mCurTask.getColumnCount(); i++ ){
                        // Every column is copied as a string, so numeric values reach the JSON as
                        // text.
                        jsInfoTask.put(mCurTask.getColumnName(i), mCurTask.getString(i));
                    }

                    JSONObject alert = new JSONObject();

                    // The alert is looked up by _id before _id is removed further down.
                    if( ReadTaskAlert(jsInfoTask.getString("_id"), alert) != 0 ){
                        Log.i(LOGTAG, "fail in reading alert of task which id is " + jsInfoTask.getString("_id"));
                        return ret;
                    }
                    jsInfoTask.put("TaskAlert", alert);

                    if( taskDBVersion == DBVERSION_6 ){
                        // The place is nested only on version-6 schemas and only when PlaceId is
                        // non-null; PlaceId is removed in every case, so the output never carries
                        // a raw place id.
                        if( jsInfoTask.isNull("PlaceId") == false ){
                            String placeId = jsInfoTask.getString("PlaceId");
                            if( (placeId != null) && (placeId.length() > 0) ){
                                JSONObject jPlace = new JSONObject();
                                if( ReadPlace(placeId, jPlace) != 0 ){
                                    Log.i(LOGTAG, "fail in reading place of task which id is " + jsInfoTask.getString("_id"));
                                    return ret;
                                }

                                jsInfoTask.put("Place", jPlace);
                            }
                        }
                    }
                    jsInfoTask.remove("PlaceId");

                    if( supportPeople == true ){
                        // Attendee failures are not checked; their return value is ignored.
                        ReadAttendee(jsInfoTask.getString("_id"), jsInfoTask);
                    }
                    // _id is removed after its last use, so the emitted object carries no local
                    // row id.
                    jsInfoTask.remove("_id");

                    Log.i(LOGTAG, jsInfoTask.toString());

                    // Advancing here means the next ReadItem call reads the following row.
                    bCompleted = !mCurTask.moveToNext();
                }

                ret = 0;
            }catch(Exception e){
                e.printStackTrace();
                ret = 1;
            }

            return ret;
        }

        /**
         * Copies only the first alert row for the task; when there is none, the object stays empty
         * and the result is still 0.
         */
        private int ReadTaskAlert(String strTaskId, JSONObject jsAlert){
            int ret = 1;

            String strWhere = "task_Id=" + strTaskId;

            Cursor cur = mCR.query(URI_TaskAlert, TA_COLUMN_NAMES, strWhere, null, null);
            try{
                if( cur != null && cur.moveToFirst()   ){
                    for( int i = 0; i < cur.getColumnCount(); i++ ){
                        jsAlert.put(cur.getColumnName(i), cur.getString(i));
                    }
                }

                Log.i(LOGTAG, "ALERT: " + jsAlert.toString());
                ret = 0;
            }catch(Exception e){
                e.printStackTrace();
                ret = 1;
            }finally{
                if( cur != null ){
                    cur.close();
                }
            }

            return ret;
        }

        /**
         * Copies every column of the place row and then drops _id. A missing row leaves the object
         * empty and still returns 0.
         */
        private int ReadPlace(String strPlaceId, JSONObject jsPlace){
            int ret = 1;

            String strWhere = "_id=" + strPlaceId;

            Cursor cur = mCR.query(URI_Place, null, strWhere, null, null);
            try{
                if( cur != null && cur.moveToFirst() ){
                    for( int i = 0; i < cur.getColumnCount(); i++ ){
                        jsPlace.put(cur.getColumnName(i), cur.getString(i));
                    }

                    jsPlace.remove("_id");
                }

                Log.i(LOGTAG, "PLACE: " + jsPlace.toString());
                ret = 0;
            }catch(Exception e){
                e.printStackTrace();
                ret = 1;
            }finally{
                if( cur != null ){
                    cur.close();
                }
            }

            return ret;
        }

        /**
         * Stores the first column of each attendee row as contact1, contact2 and so on, under a
         * nested "contacts" object; with no rows, no contacts key is added.
         */
        private int ReadAttendee(String strTaskId, JSONObject jsTask){
            int ret = 0;

            String strWhere = "todoTaskId=" + strTaskId;

            Cursor cur = mCR.query(URI_Attendee, null, strWhere, null, null);
            try{
                if( cur != null ){
                    if( cur.moveToFirst() ){
                        JSONObject jsContacts = new JSONObject();
                        int nIdx = 1;

                        do{
                            // Column 0 of the full projection is whichever column the provider
                            // lists first for the Attendee table.
                            jsContacts.put("contact"+String.valueOf(nIdx), cur.getString(0));
                            nIdx++;
                        }while( cur.moveToNext() );

                        jsTask.put("contacts", jsContacts);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
                ret = 1;
            }finally{
                if( cur != null ){
                    cur.close();
                }
            }

            return ret;
        }
    }
}
