/*
 * Gives the app one static entry point to three SQLite databases: the main one opened through
 * DBConnection for transfer records, modules and apps, and two file-tracking ones opened through
 * FilesConnection as file.db and file2.db. Each init method must run before its database is used;
 * the connections live in static fields shared by all callers, and the close methods null them so
 * a later init can reopen. Writes take JSON strings, turn them into column values with the
 * matching table class, and skip the write when nothing parsed. Most methods catch every exception
 * and only print or log it, so a failure shows up as a no-op, a zero or a null result.
 */
package com.teltario.datatransfer.wireless.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltario.datatransfer.wireless.AppContext;
import com.quanonix.adtres.Logger;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class DBHelper {
    /**
     * Main database helper and its writable handle; both stay null until init or the constructor
     * runs.
     */
    private static DBConnection dbConnection;
    private static SQLiteDatabase db;
    /**
     * Helper and handle for file.db, set by initFile.
     */
    private static FilesConnection dbFileConnection;
    private static SQLiteDatabase dbFile;

    /**
     * Helper and handle for file2.db, set by initFile2; file updates, raw queries and queryFile go
     * here.
     */
    private static FilesConnection dbFileConnection2;
    private static SQLiteDatabase dbFile2;

    private static final String TAG = "DBHelper";

    /**
     * Opens the main database like init, but without the null check, so it replaces any existing
     * static connection.
     */
    private DBHelper(Context c) {
        dbConnection = new DBConnection(c);
        db = dbConnection.getWritableDatabase();
    }

    /**
     * Repeat calls do nothing while a connection exists; after close() a call opens a fresh one.
     */
    public static void init(Context c) {
        if (dbConnection == null) {
            dbConnection = new DBConnection(c);
            db = dbConnection.getWritableDatabase();
        }
    }

    public static void initFile(Context c) {
        if (dbFileConnection == null) {
            dbFileConnection = new FilesConnection(c,FilesConnection.DB_FILE);
            dbFile = dbFileConnection.getWritableDatabase();
        }
    }

    public static void initFile2(Context c) {
        if (dbFileConnection2 == null) {
            dbFileConnection2 = new FilesConnection(c,FilesConnection.DB_FILE2);
            dbFile2 = dbFileConnection2.getWritableDatabase();
        }
    }

    /**
     * isFile selects file.db, otherwise the main database; file2.db has no transaction helpers
     * here. A null handle is skipped silently, so a call before the matching init does nothing.
     * Each begin should be paired with endTransaction on the same flag.
     */
    public static void beginTransaction(boolean isFile){
        if(isFile) {
            if(dbFile != null)
                dbFile.beginTransaction();
        }else{
            if(db != null)
                db.beginTransaction();
        }
    }

    /**
     * Marks the open transaction on the chosen database so that endTransaction commits instead of
     * rolling back.
     */
    public static void setTransactionSuccessful(boolean isFile){
        if(isFile) {
            if(dbFile != null)
                dbFile.setTransactionSuccessful();
        }else{
            if(db != null)
                db.setTransactionSuccessful();
        }
    }

    /**
     * Without a prior setTransactionSuccessful, SQLite rolls back every change made since
     * beginTransaction.
     */
    public static void endTransaction(boolean isFile){
        if(isFile) {
            if(dbFile != null)
                dbFile.endTransaction();
        }else{
            if(db != null)
                db.endTransaction();
        }
    }

    /**
     * Nulling both fields lets init reopen the database later; a second call does nothing.
     */
    public static void close(){
        if (db != null) {
            db.close();
            dbConnection = null;
            db = null;
        }
    }

    public static void closeFile(){
        if (dbFile != null) {
            dbFile.close();
            dbFileConnection = null;
            dbFile = null;
        }
    }

    public static void closeFile2(){
        if (dbFile2 != null) {
            dbFile2.close();
            dbFileConnection2 = null;
            dbFile2 = null;
        }
    }

    /**
     * CONFLICT_REPLACE means a record whose key already exists replaces the old row instead of
     * failing.
     */
    public static void addOneTransferRecord(String record){
        try {
            ContentValues values = TransferRecordTable.jsonToContentValues(record);
            if (values.size()>0) {
                db.insertWithOnConflict(TransferRecordTable.TNAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }catch(Exception e){
            Logger.d(TAG,"addOneTransferRecord: Exception"+e.toString());
            e.printStackTrace();
        }

    }

    /**
     * isSource picks which serial column to match: true matches the source serial, false the
     * target serial. Every matching row gets the parsed values, and the changed-row count is only
     * logged.
     */
    public static void updateTransferRecord(String deviceJson, String serialNo, boolean isSource){
        try {
            Logger.i(TAG, "updateTransferRecord: "+deviceJson+", "+serialNo);

            ContentValues values = TransferRecordTable.jsonToContentValues(deviceJson);
            if (values.size()>0) {
                String strFilter = TransferRecordTable.TARGET_SERIAL_NO+"=?";
                if(isSource){
                    strFilter = (TransferRecordTable.SOURCE_SERIAL_NO+"=?");
                }
                String[] args = {serialNo};
                int rowCount = db.update(TransferRecordTable.TNAME, values, strFilter, args);
                Logger.i(TAG, "updateTransferRecord: rowCount" + rowCount);
            }
        }catch(Exception e){
            e.printStackTrace();
            Logger.d(TAG,"updateTransferRecord: Exception"+e.toString());
        }

    }

    /**
     * The flag is written as the string "1" or "0", and the serial column is chosen from the app's
     * current source or target mode at call time, not by a parameter.
     */
    public static void updateTransferRecord_IsNeedResumeTransfer(String serial_no,boolean value){
        try {
            Logger.d(TAG, "updateTransferRecord_IsNeedResumeTransfer start");
            String strIsNeedResume ="0";
            if(value){
                strIsNeedResume = "1";
            }

            String strFilter = TransferRecordTable.SOURCE_SERIAL_NO;
            if(!AppContext.isSourceMode()){
                strFilter = TransferRecordTable.TARGET_SERIAL_NO;
            }

            // Only the table and column names are formatted into the SQL; the flag and serial stay
            // bound parameters.
            String uups = String.format("UPDATE %s SET %s = ? where %s = ?", TransferRecordTable.TNAME,
                    TransferRecordTable.IS_NEED_RESUME_TRANSFER,strFilter);

            db.execSQL(uups, new Object[]{strIsNeedResume, serial_no});

            Logger.d(TAG, "updateTransferRecord_IsNeedResumeTransfer end");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void updateTransferStatus(int moduleId, String updateStatus){
        try {
            Logger.d(TAG, String.format("updateTransferStatus %d:%s",moduleId, updateStatus));
            // The module id is formatted straight into the SQL as a decimal integer, so module 3
            // gives a clause ending "= 3"; only the status is bound.
            String uups = String.format("UPDATE %s SET %s = ? where %s = %d", ModulesTable.TNAME,
                    ModulesTable.TRANSFER_STATUS,ModulesTable.MODULE_ID, moduleId);

            db.execSQL(uups, new Object[]{updateStatus});
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On a key conflict the existing module row is replaced rather than the insert failing.
     */
    public static void addOneModule(String module){
        try {
            ContentValues values = ModulesTable.jsonToContentValues(module);
            if (values.size()>0) {
                db.insertWithOnConflict(ModulesTable.TNAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public static void updateModules(String strJsonInfo,String moduleId){
        try {
            // No quote doubling: the values are bound through ContentValues.
            ContentValues values = ModulesTable.jsonToContentValues(strJsonInfo);
            // Only the module whose id equals moduleId changes, and only in the columns the JSON
            // supplied.
            if (values.size()>0) {
                String strFilter = ModulesTable.MODULE_ID+"=?";
                String[] args = {moduleId};
                db.update(ModulesTable.TNAME, values, strFilter, args);
            }
        }catch(Exception e){
           e.printStackTrace();
        }
    }

    /**
     * Asks the helper for its handle again instead of returning the cached field; before init the
     * helper is null, so the exception is printed and null returned.
     */
    public static SQLiteDatabase getWriteDB() {
        SQLiteDatabase result = null;
        try {
            result =  dbConnection.getWritableDatabase();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null before initFile2 or after closeFile2.
     */
    public static SQLiteDatabase getWriteFileDB2() {

        return dbFile2;
    }

    // The database argument is not used; the row always goes to the file database.
    public  static  void addOneFile(SQLiteDatabase database,String strValue){
        try {
            ContentValues values = FilesTable.jsonToContentValues(strValue);

            if (values.size()>0) {
                dbFile.insertWithOnConflict(FilesTable.TNAME,null,values,SQLiteDatabase.CONFLICT_REPLACE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inserts into file.db; on a key conflict the existing row is replaced.
     */
    public static void addOneFile(String strValue){
        try {
            ContentValues values = FilesTable.jsonToContentValues(strValue);

            if (values.size()>0) {
                dbFile.insertWithOnConflict(FilesTable.TNAME,null,values,SQLiteDatabase.CONFLICT_REPLACE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Column values are parsed with the files-table mapping and then inserted into the
     * transfer-status table in file.db.
     */
    public static void addOneFileStatus(String strValue){
        try {
            ContentValues values = FilesTable.jsonToContentValues(strValue);

            if (values.size()>0) {
                dbFile.insertWithOnConflict(FilesTransferStatusTable.TNAME,null,values,SQLiteDatabase.CONFLICT_REPLACE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes go to file2.db, changing rows whose file path equals where.
     */
    public static void updateFiles(String strValue,String where){
        try {

            // No quote doubling: the values are bound through ContentValues.
            String strJsonInfo = strValue;

            ContentValues values = FilesTable.jsonToContentValues(strJsonInfo);
            if (values.size()>0) {
                String strFilter = FilesTable.FILE_PATH+"=?";
                String[] args = {where};

                dbFile2.update(FilesTable.TNAME,values,strFilter,args);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void updateFilesTransferStatus(){
        try {

            Logger.i(TAG, "updateFilesTransferStatus start");

            // 一次更新所有状态为DOING和DONE_FAIL的数据
            String strSql = String.format("update %s set %s='%s',%s=0 where (%s='%s' or %s='%s')",
                                            FilesTable.TNAME,
                                            FilesTable.TRANSFER_STATUS,"NOT_RUN",
                                            FilesTable.IS_MODIFIED,
                                            FilesTable.TRANSFER_STATUS,"DOING",
                                            FilesTable.TRANSFER_STATUS,"DONE_FAIL"
                                            );
            // Besides resetting the status, the modified flag is set to 0 on the same rows, and
            // the change applies to file2.db; rows already NOT_RUN or DONE_SUCCESS are left alone.
            dbFile2.execSQL(strSql);

            Logger.i(TAG, "updateFilesTransferStatus end...");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //根据文件路径刷新文件的传输状态。
    public static int updateFilesTransferStatusByCondition(int moduleId, String pathKey,long fileSize,String status){
        // Builds a complete row as JSON, converts it with the files-table mapping, and updates the
        // file2.db row whose path equals pathKey. The result is the number of rows changed, so 0
        // means no row has that path or the update threw.
        int result = 0;
        try {
            JSONObject jsonNewObj = new JSONObject();
            jsonNewObj.put(FilesTable.FILE_PATH, pathKey);
            jsonNewObj.put(FilesTable.MIME_TYPE, "");
            jsonNewObj.put(FilesTable.MEDIA_TYPE, "");
            jsonNewObj.put(FilesTable.MODULE_ID, moduleId);
            jsonNewObj.put(FilesTable.TRANSFER_STATUS, "DONE_SUCCESS");
            jsonNewObj.put(FilesTable.FILE_SIZE, fileSize);
            jsonNewObj.put(FilesTable.IS_MODIFIED, 0);

            // This second put replaces the DONE_SUCCESS set above, so the stored status is always
            // the status argument.
            jsonNewObj.put(FilesTable.TRANSFER_STATUS, status);
            ContentValues contentValues = FilesTable.jsonToContentValues(jsonNewObj.toString());

            String strFilter = FilesTable.FILE_PATH+"=?";
            String[] args = {pathKey};
            // If the new values clash with another row's unique key, that row is replaced instead
            // of the update aborting.
            result = dbFile2.updateWithOnConflict(FilesTable.TNAME, contentValues, strFilter, args, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Logger.d(TAG,"updateFilesTransferStatusByCondition Exception:"+e.toString());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * An app already stored under the same package name, the table's primary key, is replaced.
     */
    public static void addOneApp(String appinfo){
        try {
            ContentValues values = AppsTable.jsonToContentValues(appinfo);
            if (values.size()>0) {
                db.insertWithOnConflict(AppsTable.TNAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the row for package_name changes; a package name inside the JSON that differs from it
     * would rewrite the key itself.
     */
    public static void updateApps(String strJsonInfo,String package_name){

        Logger.i(TAG,"updateApps " + strJsonInfo.toString());
        try {
            ContentValues values = AppsTable.jsonToContentValues(strJsonInfo);
            if (values.size()>0) {
                String strFilter = AppsTable.PACKAGE_NAME+"=?";
                String[] args = {package_name};
                db.update(AppsTable.TNAME, values, strFilter, args);

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Changes only the status column of one app; nothing changes when the package is not stored.
     */
    public static void updateAppTransferStatus(String packageName, String updateStatus){
        try {

            String uups = String.format("UPDATE %s SET %s = ? where %s = ?", AppsTable.TNAME,
                    AppsTable.TRANSFER_STATUS,AppsTable.PACKAGE_NAME);

            db.execSQL(uups, new Object[]{updateStatus, packageName});
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole stored app info string for one package with strAppInfo.
     */
    public static void updateAppInstallStatus(String strAppInfo,String packageName){
        try {
            String uups = String.format("UPDATE %s SET %s = ? where %s = ?", AppsTable.TNAME,
                    AppsTable.APP_INFO,AppsTable.PACKAGE_NAME);

            db.execSQL(uups, new Object[]{strAppInfo, packageName});
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void delete(String tableName,String[] where) {

    }

    public static List query(String tableName,String[] columns,
                             String where,String orderby) {
        return null;
    }

    public static void update(ContentValues values, String where, String[] args) {

    }

    /**
     * Queries the main database; returns null on failure, and the caller owns the returned cursor
     * and must close it.
     */
    public static Cursor query(String ttsb, String[] cols, String selection, String[] selectionArgs, String groupBy, String having,
                               String orderBy){
        Cursor cursor = null;
        try {
            cursor = db.query(ttsb, cols, selection, selectionArgs, groupBy, having,
                    orderBy);
        }catch(Exception e){
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Runs raw SQL against file2.db; args fill the ? placeholders in order, and the caller must
     * close the cursor.
     */
    public static Cursor rawQueryFilesDB(String sql,String[] args){
        Cursor cursor = null;
        try{
            cursor = dbFile2.rawQuery(sql,args);
        }catch (Exception e){
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Reads file2.db through the helper's readable handle instead of the cached field; before
     * initFile2 the helper is null and null is returned.
     */
    public static Cursor queryFile(String ttsb, String[] cols, String selection, String[] selectionArgs, String groupBy, String having,
                               String orderBy){
        Cursor cursor = null;
        try {
            SQLiteDatabase dbFileConnection2DB = dbFileConnection2.getReadableDatabase();
            cursor = dbFileConnection2DB.query(ttsb, cols, selection, selectionArgs, groupBy, having,
                    orderBy);
        }catch(Exception e){
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * The files table is read from file.db and every other table from the main database; the name
     * then picks the matching serializer, and an unrecognized name returns an empty string. The
     * cursor is closed in finally even when serializing throws.
     */
    public static String listAll(String tableName){
        String strAllValue = "";
        Cursor allValues = null;
        try {
            if(tableName.equals(FilesTable.TNAME)) {
                allValues = dbFile.query(tableName, null, null, null, null, null, null);
            }else{
                allValues = db.query(tableName, null, null, null, null, null, null);
            }
            if(tableName.equals(TransferRecordTable.TNAME)){
                strAllValue = TransferRecordTable.listAllValue(allValues);
            }else if(tableName.equals(ModulesTable.TNAME)){
                strAllValue = ModulesTable.listAllValue(allValues);
            }else if(tableName.equals(FilesTable.TNAME)){
                strAllValue = FilesTable.listAllValue(allValues);
            }else if(tableName.equals(AppsTable.TNAME)){
                strAllValue = AppsTable.listAllValue(allValues);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        finally{
            if(allValues!=null)
                allValues.close();
        }
        return strAllValue;
    }

    /**
     * The files and file-status tables are emptied in file.db, others in the main database. The
     * name is joined into the SQL as it is, so it must be a bare table name; failures are
     * swallowed without logging.
     */
    public static void deleteTable(String tableName){
        try {
            Logger.d(TAG,"deleteTable Start..."+tableName);
            String dels = "delete from " + tableName;
            if(tableName.equals(FilesTable.TNAME) || tableName.equals(FilesTransferStatusTable.TNAME)) {
                dbFile.execSQL(dels);
            }else {
                db.execSQL(dels);
            }
            Logger.d(TAG,"deleteTable end..."+tableName);
        }catch(Exception e){

        }
    }

    /**
     * Runs four deletes in order on the main database; if one throws, the rest are skipped and
     * nothing is reported.
     */
    public static void deleteAllTable(){
        try {
            String dels = "delete from " + TransferRecordTable.TNAME;
            db.execSQL(dels);
            dels = "delete from " + ModulesTable.TNAME;
            db.execSQL(dels);
            dels = "delete from " + FilesTable.TNAME;
            db.execSQL(dels);
            dels = "delete from " + AppsTable.TNAME;
            db.execSQL(dels);
        }catch(Exception e){

        }
    }

    /**
     * Routes like deleteTable but removes the table itself; an error such as a missing table is
     * swallowed.
     */
    public static void dropTable(String tName){
        try {
            String dels = "DROP TABLE "+tName;
            if(tName.equals(FilesTable.TNAME) || tName.equals(FilesTransferStatusTable.TNAME)) {
                dbFile.execSQL(dels);
            }else {
                db.execSQL(dels);
            }
        }catch(Exception e){

        }
    }

    /**
     * Deletes the named database through the given context; any error is ignored.
     */
    public static void DropDatabase(Context c, String strDBName){
        try {
            c.deleteDatabase(strDBName);
        }catch(Exception e){

        }
    }

    /**
     * The target is resolved as a sibling of the main database file, so the path must be read
     * before close() clears db, and init must have run. The main database is closed even when
     * strDBName names a different file; SQLiteDatabase.deleteDatabase also removes the journal and
     * other companion files.
     */
    public static void delDB(String strDBName){
        File dbToDelete = new File(new File(db.getPath()).getParentFile(), strDBName);
        close();
        SQLiteDatabase.deleteDatabase(dbToDelete);
    }



    /**
     * The logged count is 0 when the package was not stored.
     */
    public static void deleteAppInfo(String packageName){
        try {
            String strFilter = AppsTable.PACKAGE_NAME+"=?";
            int rows = db.delete(AppsTable.TNAME, strFilter, new String[]{packageName});
            Logger.d(TAG, "deleteAppInfo rows :" + rows);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Doubles each single quote for use inside a quoted SQL literal, so don't becomes don''t.
     */
    public static String sqliteEscape(String keyWord){
        keyWord = keyWord.replace("'", "''");
        return keyWord;
    }
}
