/*
 * Reads to-do tasks from a task content provider and turns each task row into a JSON object, one
 * task per read call. The constructor maps table names to content URIs and probes the provider's
 * schema. The Place table's column layout picks a database version, and test queries decide
 * whether optional alert and due-time columns exist. InitRead collects account ids, builds the
 * task query and keeps its cursor open in mCursor. ReadItem and ReadOneItem then copy the current
 * row, attach its alert and, for the newer layout, its place, and advance the cursor. UnInitRead
 * closes the cursor and must come last, since it also empties the URI map the other queries look
 * up.
 */
package com.galmezo.pim.read;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quanonix.adtres.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class FDTaskRead extends BasePimRead{
    private static final String Uri_Account = "account";
    private static final String Uri_Place = "place";
    private static final String Uri_Attendee = "attendee";
    private static final String Uri_TodoTask = "todotask";
    private static final String Uri_TaskAlert = "taskalert";
    /**
     * Schema layouts recognised by GetDBVersion; 0 means the Place table matched neither layout,
     * and InitRead then refuses to start.
     */
    private static final int DBVERSION_0 = 0;
    private static final int DBVERSION_3 = 3;
    private static final int DBVERSION_6 = 6;
    private int taskDBVersion = DBVERSION_0;
    private boolean supportPeople = false;

    /**
     * Set once in the constructor from probe queries; when true, InitRead appends the optional
     * columns to the projections below.
     */
    private boolean supDueTimeSet = false;
    private boolean supReminderSetAndTime = false;

    /**
     * Ids of the matching accounts, refilled by GetAccountID on each InitRead and joined into the
     * task selection.
     */
    private ArrayList<Integer> accountIDList = new ArrayList<Integer>();
    private boolean bInitialized = false;
    /**
     * True when the task cursor has no current row, either because the query was empty or because
     * the last row has been read.
     */
    private boolean bCompleted = false;

    /**
     * Projection for the alert query in ReadTaskAlert; InitRead may replace it with a copy
     * extended by reminderSet and reminderTime.
     */
    public String[] TA_COLUMN_NAMES = new String[]{
            "alarmTime",
            "createTime",
            "duedate",
            "notifyTime",
            "receivedTime",
            "reminderTimer",
            "state",
            "taskTitle",
            "last_update"
    };

    /**
     * Projection for the task query; the _id and PlaceId entries are read back by ReadOneItem
     * before being dropped from the output.
     */
    public String[] TT_COLUMN_NAMES = new String[]{
            "DateCompleted",
            "Description",
            "DueDate",
            "Extras",
            "UTCStartDate",
            "Importer",
            "Complete",
            "IsDeleted",
            "IsDirty",
            "ReminderSet",
            "IsSyncing",
            "PlaceId",
            "Priority",
            "Progress",
            "Recurrence",
            "_recur_dead_occur",
            "_recur_regen",
            "_recur_start_date",
            "ReminderTime",
            "ServerId",
            "StartDate",
            "Status",
            "Title",
            "UTCDueDate",
            "_id",
            "last_update"
    };

    public FDTaskRead(Context context) {
        super(context);
        TAG = "FDTaskRead";
        mUriMap.put(Uri_Account, Uri.parse("content://com.htc.task.dm/Account"));
        mUriMap.put(Uri_Place, Uri.parse("content://com.htc.task.dm/Place"));
        mUriMap.put(Uri_Attendee, Uri.parse("content://com.htc.task.dm/Attendee"));
        mUriMap.put(Uri_TodoTask, Uri.parse("content://com.htc.task.dm/TodoTask"));
        mUriMap.put(Uri_TaskAlert, Uri.parse("content://com.htc.task.dm/TaskAlert"));

        // Schema probing runs here, so these queries reach the provider once per instance, before
        // any read.
        taskDBVersion = GetDBVersion();
        supDueTimeSet = IsThisFieldSupported(mUriMap.get(Uri_TodoTask), "DueTimeSet");
        supReminderSetAndTime = (IsThisFieldSupported(mUriMap.get(Uri_TaskAlert), "reminderSet")&&(IsThisFieldSupported(mUriMap.get(Uri_TaskAlert), "reminderTime")));
    }

    private int GetDBVersion(){
        Cursor cursor = null;
        int ret = 0;

        Logger.d(TAG, "GetDBVersion in");
        try {
            Logger.d(TAG, "Cursor(place) open");
            cursor  = mContentResolver.query(mUriMap.get(Uri_Place), null, null, null, null);
            String getNameList = "";
            if(cursor != null){
                // Builds a string of every column name followed by a comma and space; a Place
                // table with columns POI, _id, last_update gives "POI, _id, last_update, ", which
                // matches the first layout.
                for(int rol = 0; rol<cursor.getColumnCount();rol++){
                    String colName = cursor.getColumnName(rol);
                    colName += ", ";
                    getNameList += colName;
                }
                // The comparison ignores case but needs exactly these columns in this order; any
                // other layout, a null cursor or an exception leaves the result at 0.
                if( "POI, _id, last_update, ".equalsIgnoreCase(getNameList)){
                    ret = DBVERSION_3;
                }else if("Address, Latitude, Longitude, POI, _id, last_update, ".equalsIgnoreCase(getNameList)){
                    ret = DBVERSION_6;
                }
            }
            Logger.d(TAG, "The list of column names of tabel 'Place' :"+ getNameList);
        } catch (Exception e) {
            Logger.e(TAG, "GetDBVersion Exception", e);
            e.printStackTrace();
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
            Logger.d(TAG, "Cursor(place) closed");
        }

        Logger.d(TAG, "GetDBVersion out");
        return ret;
    }

    /**
     * Queries the table with a one-column projection; a returned cursor counts the column as
     * present, while a null cursor or any exception counts it as absent.
     */
    private boolean IsThisFieldSupported(Uri target,String filedName){
        Cursor cursor = null;
        boolean ret = false;

        try {
            Logger.d(TAG, "Cursor(field) open");
            cursor  = mContentResolver.query(target, new String[]{filedName}, null, null, null);
            if(cursor != null) ret = true;
        } catch (Exception e) {
            Logger.e(TAG, "IsThisFieldSupported Exception", e);
            e.printStackTrace();
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
            Logger.d(TAG, "Cursor(field) closed");
        }
        return ret;
    }

    @Override
    public int InitRead(){
        Cursor cursor = null;
        int ret = 0;

        bCompleted = false;

        // GetAccountID returns 0 only when at least one account row was found, so an empty account
        // list also stops initialisation here.
        bInitialized = (GetAccountID() == 0)? true:false;

        if(!bInitialized || (taskDBVersion == DBVERSION_0)){
            Logger.d(TAG, "fail in initializing accountID");
            return 1;
        }


        // Joins the ids with "or"; accounts 2 and 5 give "AccountId=2 or AccountId=5", which is
        // wrapped in parentheses below so the IsDeleted test applies to the whole disjunction.
        String selection = "";
        for (Integer tmp : accountIDList) {
            String exp = "AccountId=" + tmp.intValue();
            if (selection.length() > 0) {
                selection += " or ";
            }
            selection += exp;
        }

        // The extended copy replaces the public array, so the later queries in ReadTaskAlert pick
        // up the added columns.
        if(supReminderSetAndTime == true){
            int number = TA_COLUMN_NAMES.length;
            String[] Ext_TA_COLUMN_NAMES = new String[number + 2];
            System.arraycopy(TA_COLUMN_NAMES, 0, Ext_TA_COLUMN_NAMES, 0, number);
            Ext_TA_COLUMN_NAMES[TA_COLUMN_NAMES.length]="reminderSet";
            Ext_TA_COLUMN_NAMES[TA_COLUMN_NAMES.length+1]="reminderTime";
            TA_COLUMN_NAMES = Ext_TA_COLUMN_NAMES;
        }
        if(supDueTimeSet == true){
            int number = TT_COLUMN_NAMES.length;
            String[] Ext_TT_COLUMN_NAMES = new String[number + 1];
            System.arraycopy(TT_COLUMN_NAMES, 0, Ext_TT_COLUMN_NAMES, 0, number);
            Ext_TT_COLUMN_NAMES[TT_COLUMN_NAMES.length] = "DueTimeSet";
            TT_COLUMN_NAMES = Ext_TT_COLUMN_NAMES;
        }

        try {
            Logger.d(TAG, "Cursor(task to do) open");
            cursor = mContentResolver.query(mUriMap.get(Uri_TodoTask), TT_COLUMN_NAMES, "("+selection+") and IsDeleted = 0", null, null);
            if (cursor != null) {
                mCursor = cursor;
                // moveToFirst positions the cursor on the first task; an empty result marks the
                // read as already complete.
                bCompleted = !mCursor.moveToFirst();
            }else{
                ret = 1;
            }
        } catch (Exception e) {
            Logger.e(TAG, "Cursor(task to do) exception");
            e.printStackTrace();
            ret = 1;
        } finally {
            // mCursor stays open for ReadOneItem; UnInitRead closes it
            if ((cursor != null) && (cursor != mCursor) && (!cursor.isClosed())) {
                cursor.close();
            }
            Logger.d(TAG, "Cursor(task to do) closed");
        }

        return ret;
    }
    @Override
    public int UnInitRead(){
        // Removes the URIs the query methods look up, so no other read method can be used after
        // this call.
        mUriMap.clear();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
        Logger.d(TAG, "Cursor close.");
        return 0;
    }
    @Override
    public int ReadItem(JSONObject mJSONObject){
        int result = 1;
        Logger.d(TAG, "ReadItem in");

        if(mJSONObject != null){
            this.mJSONObject = mJSONObject;
            result = ReadOneItem();
        }
        Logger.d(TAG, "ReadItem out");
        return result;
    }
    @Override
    protected int ReadOneItem(){
        Logger.d(TAG, "ReadOneItem in");
        int ret = 1;
        try {
            if (mCursor == null) {
                return 1;
            }

            // Once every row has been read the method returns 0 and leaves the JSON object
            // unchanged.
            if (!bCompleted) {
                int columnCount = mCursor.getColumnCount();
                for (int i = 0; i < columnCount; ++i) {
                    mJSONObject.put(mCursor.getColumnName(i), mCursor.getString(i));
                }

                JSONObject JSONTaskAlert = new JSONObject();
                // A failed alert query aborts the item with 1 before the cursor advances, so the
                // next call works on the same row again.
                if( ReadTaskAlert(mJSONObject.getString("_id"),JSONTaskAlert)!=0){
                    Logger.d(TAG, "fail in reading alert of task which id is " + mJSONObject.getString("_id"));
                    return 1;
                }
                mJSONObject.put("TaskAlert", JSONTaskAlert);

                // Only the layout with address and coordinates gets place details attached; for
                // other layouts PlaceId is still removed below.
                if(taskDBVersion == DBVERSION_6){
                    if(mJSONObject.isNull("PlaceId") == false) {
                        String PlaceID = mJSONObject.getString("PlaceId");
                        if((PlaceID != null) && (PlaceID.length() > 0)){
                            JSONObject JSONPlace = new JSONObject();
                            if(ReadPlace(PlaceID,JSONPlace)!=0){
                                Logger.d(TAG, "fail in reading place of task which id is " + mJSONObject.getString("_id"));
                                return 1;
                            }
                            mJSONObject.put("Place",JSONPlace);
                        }
                    }
                }
                mJSONObject.remove("PlaceId");
                if(supportPeople) ReadAttendee(mJSONObject.getString("_id"),mJSONObject);
                // _id is kept until the alert and attendee lookups have used it, then removed so
                // only task data remains.
                mJSONObject.remove("_id");
                Logger.d(TAG, mJSONObject.toString());

                // Advancing happens only after the whole item was built; moving past the last row
                // sets bCompleted.
                bCompleted = !mCursor.moveToNext();
            }
            // Reached both after a complete item and when no rows remain; exceptions from the
            // cursor or JSON calls leave the result at 1.
            ret = 0;
        } catch (Exception e) {
            Logger.d(TAG, "ReadOneItem exception");
            e.printStackTrace();
        }
        Logger.d(TAG, "ReadOneItem out");
        return ret;
    }

    /**
     * Fills accountIDList with the _id of every account whose accountType matches the quoted task
     * type; returns 0 when at least one was found and 1 otherwise, including on exceptions.
     */
    private int GetAccountID(){

        Cursor cursor = null;
        accountIDList.clear();
        int ret = 1;

        try {
            Logger.d(TAG, "Cursor(account id) open");
            cursor = mContentResolver.query(
                    mUriMap.get(Uri_Account),
                    new String[] { "_id" },"accountType=\"com.htc.task\"",
                    null,null);
            if(cursor != null && cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(0);
                    accountIDList.add(id);
                } while(cursor.moveToNext());

                ret = 0;
            }
            Logger.d(TAG,"the number of accountID = "+String.valueOf(accountIDList.size())
                    + " & ret = " +String.valueOf(ret));
        } catch (Exception e) {
            Logger.e(TAG, "GetAccountID Exception", e);
            e.printStackTrace();
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
            Logger.d(TAG, "Cursor(account id) closed");
        }

        return ret;
    }

    /**
     * Copies the first alert row of the task into target; a task with no alert still returns 0 and
     * leaves target empty, and only an exception returns 1.
     */
    private int ReadTaskAlert(String TaskID,JSONObject target){
        Logger.d(TAG, "ReadTaskAlert in");
        int ret = 1;
        Cursor cursor = null;
        try {
            Logger.d(TAG, "Cursor(task alert) open");
            // TaskID comes from the task row's _id column and is appended unquoted to the
            // selection.
            cursor = mContentResolver.query(mUriMap.get(Uri_TaskAlert), TA_COLUMN_NAMES, "task_Id=" + TaskID, null, null);
            if (cursor != null &&  cursor.moveToFirst()) {
                int columnCount = cursor.getColumnCount();
                for (int i = 0; i < columnCount; ++i) {
                    target.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
            Logger.d(TAG, "ALERT: " + target.toString());
            ret = 0;
        } catch (Exception e) {
            Logger.e(TAG, "ReadTaskAlert Exception", e);
            e.printStackTrace();
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
            Logger.d(TAG, "Cursor(task alert) close");
        }
        Logger.d(TAG, "ReadTaskAlert out");

        return ret;
    }

    /**
     * Copies every column of the place row with the given id into target, since the projection is
     * null, and then drops _id; no matching row still returns 0, and only an exception returns 1.
     */
    private int ReadPlace(String PlaceID,JSONObject target){
        Logger.d(TAG, "ReadPlace in");
        Cursor cursor = null;
        int ret = 1;
        try {
            Logger.d(TAG, "Cursor(place) open");
            cursor = mContentResolver.query(mUriMap.get(Uri_Place), null, "_id=" + PlaceID, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnCount = cursor.getColumnCount();
                for (int i = 0; i < columnCount; ++i) {
                    target.put(cursor.getColumnName(i), cursor.getString(i));
                }
                target.remove("_id");
            }
            Logger.d(TAG, "PLACE: " + target.toString());
            ret = 0;
            Logger.d(TAG, "ReadPlace out");
        } catch (Exception e) {
            Logger.e(TAG, "ReadPlace Exception", e);
            e.printStackTrace();
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
            Logger.d(TAG, "Cursor(place) closed");
        }
        return ret;
    }

    /**
     * Collects the first column of each attendee row for the task under keys contact1, contact2
     * and so on inside a contacts object; with no rows, target gets no contacts entry.
     */
    private int ReadAttendee(String TaskID,JSONObject target){
        Logger.d(TAG, "ReadAttendee in");
        Cursor cursor = null;
        int ret = 1;

        try {
            Logger.d(TAG, "Cursor(attendee) open");
            cursor = mContentResolver.query(mUriMap.get(Uri_Attendee), null, "todoTaskId=" + TaskID, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                JSONObject JSONcontacts = new JSONObject();
                int count = 1;
                do {
                    JSONcontacts.put("contact" + String.valueOf(count), cursor.getString(0));
                    count += 1;
                } while(cursor.moveToNext());
                target.put("contacts", JSONcontacts);
            }
            ret = 0;
        } catch (Exception e) {
            Logger.e(TAG, "ReadAttendee Exception", e);
            e.printStackTrace();
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
            Logger.d(TAG, "Cursor(attendee) closed");
        }
        Logger.d(TAG, "ReadAttendee out");

        return ret;
    }

}
