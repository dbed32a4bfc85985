/*
 * Static helpers sit between the transfer logic and DBHelper, turning rows of the modules, apps,
 * files, files-transfer-status and transfer-record tables into bean objects and back. Reads open a
 * Cursor through DBHelper, parse the JSON kept in text columns into beans, and close the cursor in
 * a finally block. Writes build a JSONObject keyed by column names and pass its text to a DBHelper
 * add or update method. Most methods catch every exception and return what was built so far, so
 * callers get empty lists, zero counts, empty strings or null rather than errors.
 */
package com.teltario.datatransfer.wireless.database;

import android.content.Context;
import android.database.Cursor;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.StringUtils;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.CountSizeInfo;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.bean.TransferRecord;
import com.teltario.datatransfer.wireless.content.manager.AppManager;
import com.teltario.datatransfer.wireless.task.TaskParam;
import com.teltario.datatransfer.wireless.task.TaskStatus;
import com.quanonix.adtres.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, and the only shared state it touches is
 * AppContext and whatever DBHelper keeps.
 */
public class DBUtil {

	private final static String TAG = "DBUtil";
	
    /**
     * Reads every row of the transfer-record table with no filter and no ordering, so the list
     * follows whatever order DBHelper's query returns.
     */
    public static List<TransferRecord> queryTransferRecord()
    {
        List<TransferRecord> infos = new ArrayList<TransferRecord>();
        Cursor cursor = null;
        try {
            cursor = DBHelper.query(TransferRecordTable.TNAME, null, null, null, null, null, null);
            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    while (cursor.moveToNext())
                    {
                        TransferRecord record = new TransferRecord();
                        record.setSourceSerialNo(cursor.getString(cursor.getColumnIndex(TransferRecordTable.SOURCE_SERIAL_NO)));
                        record.setTargetSerialNo(cursor.getString(cursor.getColumnIndex(TransferRecordTable.TARGET_SERIAL_NO)));
                        record.setTransferResult(cursor.getString(cursor.getColumnIndex(TransferRecordTable.TRANSFER_RESULT)));
                        // Exit time, last scan time and connection mode are read as text and
                        // parsed. A NULL or non-numeric value throws here, the catch below ends
                        // the loop, and the caller gets only the records built before that row.
                        record.setExitTime(Long.valueOf(cursor.getString(cursor.getColumnIndex(TransferRecordTable.EXIT_TIME))));
                        record.setLastScanTime(Long.valueOf(cursor.getString(cursor.getColumnIndex(TransferRecordTable.LAST_SCAN_TIME))));
                        record.setConnectionMode(Integer.valueOf(cursor.getString(cursor.getColumnIndex(TransferRecordTable.CONNECTION_MODE))));
                        record.setExitCode(cursor.getInt(cursor.getColumnIndex(TransferRecordTable.EXIT_CODE)));
                        // The resume flag is stored as an integer; only the value 1 counts as
                        // true, so 0, 2 or any other value gives false.
                        record.setNeedResumeTransfer(cursor.getInt(cursor.getColumnIndex(TransferRecordTable.IS_NEED_RESUME_TRANSFER)) == 1);
                        infos.add(record);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }
	

    /**
     * Returns apps of module 13 whose transfer has finished either way, DONE_SUCCESS or DONE_FAIL.
     * Only the app_info column is fetched, so each row costs one JSON parse.
     */
    public static List<AppInfo> query3thTransferredApp()
    {
    	List<AppInfo> apps = new ArrayList<AppInfo>();
        Cursor cursor = null;
        try {
        	// The status test is wrapped in parentheses so the "or" does not escape the module
        	// filter. Without them, a DONE_FAIL row of any module would match.
        	String where = AppsTable.MODULE_ID + " = 13";
        	where += " and (" + String.format("%s = '%s'", AppsTable.TRANSFER_STATUS, "DONE_SUCCESS") +
        			"or " + String.format("%s = '%s'", AppsTable.TRANSFER_STATUS, "DONE_FAIL") + ")";
            cursor = DBHelper.query(AppsTable.TNAME, new String[]{AppsTable.APP_INFO}, where, null, null, null, null);
            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    while (cursor.moveToNext())
                    {
                    	String json = cursor.getString(cursor.getColumnIndex(AppsTable.APP_INFO));
                    	apps.add(AppInfo.fromJSONString(json));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return apps;
    }
    
    /**
     * Same as query3thTransferredApp but keeps only DONE_SUCCESS rows, so a failed app is left
     * out.
     */
    public static List<AppInfo> query3thTransferDoneApp()
    {
    	List<AppInfo> apps = new ArrayList<AppInfo>();
        Cursor cursor = null;
        try {
        	String where = AppsTable.MODULE_ID + " = 13";
        	where += " and " + String.format("%s = '%s'", AppsTable.TRANSFER_STATUS, "DONE_SUCCESS");
            cursor = DBHelper.query(AppsTable.TNAME, new String[]{AppsTable.APP_INFO}, where, null, null, null, null);
            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    while (cursor.moveToNext())
                    {
                    	String json = cursor.getString(cursor.getColumnIndex(AppsTable.APP_INFO));
                    	apps.add(AppInfo.fromJSONString(json));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return apps;
    }

    /**
     * With needSelected true only rows whose is-selected flag is 1 are returned; otherwise the
     * where string stays empty and no filter text is added.
     */
    public static List<ModuleInfo> queryModuleList(boolean needSelected)
    {
        List<ModuleInfo> modules = new ArrayList<ModuleInfo>();
        Cursor cursor = null;
        try {
            String where = "";
            if (needSelected)
            {
                where = ModulesTable.IS_SELECTED + " = 1";
            }
            cursor = DBHelper.query(ModulesTable.TNAME, new String[]{ModulesTable.MODULE_INFO}, where, null, null, null, null);
            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    while (cursor.moveToNext())
                    {
                    	String moduleJson = cursor.getString(cursor.getColumnIndex(ModulesTable.MODULE_INFO));
                    	// Rows whose module_info is NULL are skipped, so the list can be shorter
                    	// than the row count.
                    	if (moduleJson != null)
                    	{
                    		modules.add(ModuleInfo.fromJSONString(moduleJson));
                    	}
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return modules;
    }

    /**
     * Builds one filter with String.format. For example, the arguments become "<module column> =
     * 13 and (<status column>='DONE_SUCCESS') and <selected column> = 1", so an app must be module
     * 13, finished and selected all at once.
     */
    public static ArrayList<AppInfo> query3thAppTransferList()
    {
    	ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        Cursor cursor = null;
        try {
        	// Only selected apps that were transferred successfully
        	String where = String.format("%s = %d and (%s='%s') and %s = 1", 
        			AppsTable.MODULE_ID, 13, 
        			FilesTable.TRANSFER_STATUS, "DONE_SUCCESS", AppsTable.IS_SELECTED);
            // A null projection fetches all columns, though only app_info is read below.
            cursor = DBHelper.query(AppsTable.TNAME, null, where, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String appJson = cursor.getString(cursor.getColumnIndex(AppsTable.APP_INFO));
                    if (appJson != null) {
                        AppInfo appInfo = AppInfo.fromJSONString(appJson);
                        apps.add(appInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "query3thAppList Exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return apps;
    }
    
    /**
     * The base filter is module 13; needSelected adds the is-selected = 1 test. Rows with a NULL
     * app_info are skipped.
     */
    public static ArrayList<AppInfo> query3thAppList(boolean needSelected)
    {
    	ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        Cursor cursor = null;
        try {
        	String where = AppsTable.MODULE_ID + " = 13";
        	if (needSelected)
        	{
        		where += " and " + AppsTable.IS_SELECTED + " = 1";
        	}
            cursor = DBHelper.query(AppsTable.TNAME, null, where, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                	String appJson = cursor.getString(cursor.getColumnIndex(AppsTable.APP_INFO));
                	if (appJson != null) {
                		AppInfo appInfo = AppInfo.fromJSONString(appJson);
                		apps.add(appInfo);
                	}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "query3thAppList Exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return apps;
    }
    
    /**
     * Returns the first app row of the given module with a non-NULL app_info, or null if there is
     * none. An empty status means no status filter. A null status throws inside the try and also
     * yields null.
     */
    public static AppInfo queryZenUIApp(int moduleId, String status) {
        AppInfo appInfo = null;
        Cursor cursor = null;
        try {
            String where = AppsTable.MODULE_ID + " = " + moduleId;
            if (!status.isEmpty()) {
                where += " and " + String.format("%s = '%s'", AppsTable.TRANSFER_STATUS, status);
            }
            cursor = DBHelper.query(AppsTable.TNAME, null, where, null, null, null, null);
            // The loop breaks on the first usable row, so when several rows match, only the one
            // the cursor yields first is used.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String appJson = cursor.getString(cursor.getColumnIndex(AppsTable.APP_INFO));
                    if (appJson != null) {
                        appInfo = AppInfo.fromJSONString(appJson);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "queryZenUIAppById Exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return appInfo;
    }

    /**
     * Counts and sums the files of one module that are still to be sent, meaning their status is
     * NOT_RUN or DONE_STOP. The module id goes in as a bound "?" argument.
     */
    public static CountSizeInfo queryFileCountAndSize(int modouleType)
    {
    	CountSizeInfo countSizeInfo = new CountSizeInfo();
        Cursor cursor = null;
        try {
        	String sql = "SELECT COUNT(module_id) AS count, SUM(_size) AS size FROM files WHERE module_id = ?";
        	sql += " and (transfer_status='NOT_RUN' or transfer_status='DONE_STOP')";
        	cursor = DBHelper.rawQueryFilesDB(sql, new String[]{String.valueOf(modouleType)});
            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    // An aggregate query without GROUP BY gives exactly one row. For example,
                    // three pending files of 100, 200 and 50 bytes give count "3" and size "350".
                    while (cursor.moveToNext())
                    {
                    	countSizeInfo.setItemCount(Integer.valueOf(cursor.getString(0)));
                    	String sizeStr = cursor.getString(1);
                    	// SUM over no rows is NULL in SQL, so with zero matching files the count
                    	// is set to 0 and the size keeps whatever CountSizeInfo starts with.
                    	if (sizeStr != null)
                    	{
                    		countSizeInfo.setSize(Long.parseLong(sizeStr));
                    	}
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return countSizeInfo;
    }


    /**
     * Maps every file path in the files table to its _size value, across all modules and all
     * statuses.
     */
    public static Map<String, Long> queryAllFiles()
    {
        Map<String, Long> hashMap = new HashMap<String, Long>();
        Cursor cursor = null;
        try {
        	String sql = "SELECT * FROM " + FilesTable.TNAME;
        	cursor = DBHelper.rawQueryFilesDB(sql, null);
            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    while (cursor.moveToNext())
                    {
                    	String path = cursor.getString(cursor.getColumnIndex(FilesTable.FILE_PATH));
                    	long size = cursor.getLong(cursor.getColumnIndex(FilesTable.FILE_SIZE));
                        // Keys are lowercased, so two paths that differ only by case fold into one
                        // entry and the later row's size wins. A NULL path throws here and ends
                        // the loop with a partial map.
                        hashMap.put(String.format("%s", path.toLowerCase()), size);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hashMap;
    }
    
    /**
     * Like queryAllFiles but limited to one module, and the path keys keep their case. Duplicate
     * paths keep the size of the last row read.
     */
    public static Map<String, Long> queryAllFilesByModule(int moduleId)
    {
        Map<String, Long> hashMap = new HashMap<String, Long>();
        Cursor cursor = null;
        try {
        	String sql = "SELECT * FROM " + FilesTable.TNAME + " WHERE module_id = ?";
        	cursor = DBHelper.rawQueryFilesDB(sql, new String[]{String.valueOf(moduleId)});
            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    while (cursor.moveToNext())
                    {
                    	String path = cursor.getString(cursor.getColumnIndex(FilesTable.FILE_PATH));
                    	long size = cursor.getLong(cursor.getColumnIndex(FilesTable.FILE_SIZE));
                        hashMap.put(path, size);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hashMap;
    }

    /**
     * Counts module-13 apps with DONE_SUCCESS status, counting only rows whose app_info is not
     * NULL. This can differ from the raw row count.
     */
    public static int querySuccess3thAppCount()
    {
        int count = 0;

        Cursor cursor = null;
        try {
            String where = AppsTable.MODULE_ID + " = 13 and " + AppsTable.TRANSFER_STATUS + "='DONE_SUCCESS'";
            cursor = DBHelper.query(AppsTable.TNAME, null, where, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                	String appJson = cursor.getString(cursor.getColumnIndex(AppsTable.APP_INFO));
                	if (appJson != null) {
                		count = count + 1;
                	}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "querySuccess3thAppCount Exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Same aggregate as queryFileCountAndSize but over DONE_SUCCESS files. The single result row
     * is read with one moveToNext instead of a loop.
     */
    public static CountSizeInfo querySuccessFileCountAndSize(int modouleType)
    {
        CountSizeInfo countSizeInfo = new CountSizeInfo();

        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(module_id) AS count, SUM(_size) AS size FROM files WHERE module_id = ?";
            sql += " and transfer_status='DONE_SUCCESS'";
            cursor = DBHelper.rawQueryFilesDB(sql, new String[]{String.valueOf(modouleType)});
            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    if(cursor.moveToNext())
                    {
                    	countSizeInfo.setItemCount(Integer.valueOf(cursor.getString(0)));
                        String sizeStr = cursor.getString(1);
                        if (sizeStr != null)
                        {
                            countSizeInfo.setSize(Long.parseLong(sizeStr));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return countSizeInfo;
    }

    /**
     * Fills the two caller-owned maps, keyed by module id, from the selected module rows. Nothing
     * happens if either map is null. Both maps are cleared first, so earlier contents are always
     * replaced, even if the query then fails.
     */
    public static void queryTransferredModulesAndTaskStatus(Context mContext, Map<Integer,ModuleInfo> selectedModuleInfos,
                                                      Map<Integer, TaskStatus> selectedTaskStatus)
    {
    	if (selectedModuleInfos == null || selectedTaskStatus == null)
    	{
    		return;
    	}
		selectedModuleInfos.clear();
		selectedTaskStatus.clear();
    	
        Cursor cursor = null;
        try {
        	String where = ModulesTable.IS_SELECTED + " = 1";
        	cursor = DBHelper.query(ModulesTable.TNAME, null, where, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                	int moduleType = cursor.getInt(cursor.getColumnIndex(ModulesTable.MODULE_ID));
    				String jsonModuleInfo = cursor.getString(cursor.getColumnIndex(ModulesTable.MODULE_INFO));
    				// Module info is stored for every selected row. A task status is stored only
    				// when the status column is non-empty, so a module added by addModuleToDB with
    				// its "" status has an info entry but no status entry.
    				ModuleInfo moduleInfo = ModuleInfo.fromJSONString(jsonModuleInfo);
					selectedModuleInfos.put(moduleType, moduleInfo);
					
					String jsonTaskStatus = cursor.getString(cursor.getColumnIndex(ModulesTable.TRANSFER_STATUS));
					if(!StringUtils.isEmpty(jsonTaskStatus))
					{
						TaskStatus taskStatus = TaskStatus.parseJSONString(jsonTaskStatus);
						if (Util.isCategoryFilesType(moduleType))
						{
							taskStatus.setCurrentCount(taskStatus.getCurrentCount());
							taskStatus.setCurrentSize(taskStatus.getCurrentSize());
						}
						else if (Util.isAppModule(moduleType))
						{
							taskStatus.setCurrentCount(0);
							taskStatus.setCurrentSize(0);
						}
						selectedTaskStatus.put(moduleType, taskStatus);
					}
                }
            }
			
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "queryTransferredModulesAndTaskStatus Exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        
        // The app sub-list is built only after the cursor is closed, and only when module 13 is
        // among the selected modules.
        if (selectedModuleInfos.get(13) != null)
		{
			ArrayList<AppInfo> apps = DBUtil.query3thAppList(true);
			
			// The sort rule lives in a cache file and is copied into the shared
			// AppContext.appSortRule. It is reset to 0 first, so a missing or empty value means
			// sort by name. A non-numeric value makes parseInt throw, and that is not caught in
			// this method.
			String rule = Util.getValueFromCacheFile(mContext, "app_sort_rule.temp", "app_sort_rule");
			AppContext.appSortRule = 0;
			if (!StringUtils.isEmpty(rule)) {
				AppContext.appSortRule = Integer.parseInt(rule);
			}
			// Rule 0 sorts by name, 2 by size from largest to smallest, and 1 by app usage. Any
			// other number leaves the list in database order.
			if(AppContext.appSortRule == 0) {
				Collections.sort(apps, AppManager.COMPARATOR_APP_BY_NAME);

			} else if (AppContext.appSortRule == 2){
				Collections.sort(apps, AppManager.COMPARATOR_APP_BY_SIZE_GREAT_TO_LESS);

			} else if (AppContext.appSortRule == 1){
				Collections.sort(apps, AppManager.COMPARATOR_APP_BY_APP_USAGE);
			}
			
			selectedModuleInfos.get(13).setSubItemList(apps);
		}
        
        // Every ZenUI app module in the map gets a sub-list of at most one app, the first row
        // found for that module id with no status filter.
        Iterator<Integer> iter = selectedModuleInfos.keySet().iterator();
        while (iter.hasNext()) {
            int key = iter.next();
            if (Util.isZenUIAppModule(key))
            {
                ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
                AppInfo app = DBUtil.queryZenUIApp(key, "");
                if (app != null) {
                    apps.add(app);
                }
                selectedModuleInfos.get(key).setSubItemList(apps);
            }
        }
    }

    /**
     * For each module id, reads the stored task status JSON, sets a new status and writes it back.
     * Modules whose parsed content type is -1 are left untouched. An exception on one module is
     * caught inside the loop, so the other modules are still processed.
     */
    public static void batchUpdateTransferStatus(List<Integer> moduelIds, String status)
    {
    	for (Integer moduleId : moduelIds)
    	{
    		String jsonTaskStatus = queryTaskStatusJsonStr(moduleId);
    		try {
    			TaskStatus taskStatus = TaskStatus.parseJSONString(jsonTaskStatus);
    			if (taskStatus.getContentType() != -1)
    			{
    				taskStatus.setStatus(status);
    				// Base-DB and app modules also get their progress count and size reset to 0,
    				// so a later run starts them from zero. File modules keep their progress.
    				if (Util.isBaseDBModule(taskStatus.getContentType()) ||
    						Util.isAppModule(taskStatus.getContentType()))
    				{
    					taskStatus.setCurrentCount(0);
    					taskStatus.setCurrentSize(0);
    				}
    				DBHelper.updateTransferStatus(moduleId, taskStatus.toJSONObject().toString());
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }

    /**
     * Applies to the selected module-13 apps; the transfer status is written through DBHelper per
     * package name.
     */
    public static void batchResetAppStatus(String transferStatus)
    {
    	ArrayList<AppInfo> apps = query3thAppList(true);
    	for (AppInfo appInfo : apps)
    	{
            appInfo.setInstallStatus("WAITING");
            appInfo.setAppDataRestoreStatus("NO_DATA_TO_RESTORE");
            DBHelper.updateAppTransferStatus(appInfo.getPackageName(), transferStatus);
        }
    }

    /**
     * Returns the status field of the first selected module row with this id. It returns "" when
     * there is no such row, when the status column is empty, or when parsing throws.
     */
    public static String queryTaskStatus(int moduleId)
    {
        String status = "";
        Cursor cursor = null;
        try {
        	String where = ModulesTable.IS_SELECTED + " = 1 and " + ModulesTable.MODULE_ID + " = " + String.valueOf(moduleId);

        	cursor = DBHelper.query(ModulesTable.TNAME, null, where, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                	String jsonTaskStatus = cursor.getString(cursor.getColumnIndex(ModulesTable.TRANSFER_STATUS));
                	if(!StringUtils.isEmpty(jsonTaskStatus))
                	{
                		TaskStatus taskStatus = TaskStatus.parseJSONString(jsonTaskStatus);
                		status = taskStatus.getStatus();
                	}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "queryTaskStatus Exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }
    
    /**
     * Returns the raw status JSON of the first selected module row with this id, or "" when there
     * is none. String.valueOf turns a NULL column into the text "null" rather than a Java null.
     */
    public static String queryTaskStatusJsonStr(int moduleId)
    {
    	String jsonTaskStatus = "";
        Cursor cursor = null;
        try {
        	String where = ModulesTable.IS_SELECTED + " = 1 and " + ModulesTable.MODULE_ID + " = " + String.valueOf(moduleId);
        	cursor = DBHelper.query(ModulesTable.TNAME, null, where, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                	jsonTaskStatus = String.valueOf(cursor.getString(cursor.getColumnIndex(ModulesTable.TRANSFER_STATUS)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "queryTaskStatusJsonStr Exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return jsonTaskStatus;
    }

    /**
     * The app is passed as a JSON row description: app_info holds the app's own JSON as a string,
     * and is_selected comes from the app's isChoose flag.
     */
    public static void addAppToDB(int moduleId, AppInfo appInfo, String transferStatus)
    {
    	try {
        	JSONObject jsonObject = new JSONObject();
        	jsonObject.put(AppsTable.PACKAGE_NAME, appInfo.getPackageName());
        	jsonObject.put(AppsTable.APP_INFO, appInfo.toJSON().toString());
        	jsonObject.put(AppsTable.TRANSFER_STATUS, transferStatus);
        	jsonObject.put(AppsTable.IS_SELECTED, appInfo.isChoose());
			jsonObject.put(AppsTable.MODULE_ID, moduleId);
        	DBHelper.addOneApp(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "addAppToDB Exception: " + e.toString());
		}
    }
    
    /**
     * The module's transfer status is written as "", which queryTaskStatus reads as no status and
     * queryTransferredModulesAndTaskStatus skips when filling its status map.
     */
    public static void addModuleToDB(ModuleInfo moduleInfo, boolean isInstallChoose, boolean isDataChoose)
    {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(ModulesTable.MODULE_ID, moduleInfo.getModuleType());
			jsonObject.put(ModulesTable.MODULE_INFO, moduleInfo.toJSON(isInstallChoose, isDataChoose));
			jsonObject.put(ModulesTable.IS_SELECTED, moduleInfo.isChoose());
			jsonObject.put(ModulesTable.TRANSFER_STATUS, "");
			DBHelper.addOneModule(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "addModuleToDB Exception: " + e.toString());
		}
    }

    /**
     * Looks up the stored module_info for the task's content type. It then passes a full module
     * row to DBHelper.addOneModule again, with that info, the selection flag from the task's
     * ModuleInfo and the new status.
     */
    public static void updateTaskStatusToDB(TaskParam taskParam, TaskStatus taskStatus)
    {
    	String moduleInfoJson = "";
        Cursor cursor = null;
        try {
        	String selectSql = "module_info";
        	String where = "module_id = " + taskParam.getContentType();
        	cursor = DBHelper.query(ModulesTable.TNAME, new String[]{selectSql}, where, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // If several rows match, the last one's module_info is kept. If none match,
                    // module_info stays "".
                    while (cursor.moveToNext())
                    {
                    	moduleInfoJson = cursor.getString(cursor.getColumnIndex(ModulesTable.MODULE_INFO));
                    }
                }
                cursor.close();
            }
			
        	JSONObject jsonObject = new JSONObject();
			jsonObject.put(ModulesTable.MODULE_ID, taskParam.getContentType());
			jsonObject.put(ModulesTable.MODULE_INFO, moduleInfoJson);
			jsonObject.put(ModulesTable.IS_SELECTED, taskParam.getModuleInfo().isChoose());
			// The status goes in as a nested JSONObject rather than a string, unlike module_info
			// above.
			jsonObject.put(ModulesTable.TRANSFER_STATUS, taskStatus.toJSONObject());
			DBHelper.addOneModule(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "updateTaskStatusToDB Exception: " + e.toString());
		} finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Code 2 makes this device the source and the remote device the target; any other code swaps
     * them. The new record has exit code 0, last scan time 0, connection mode 1 and the resume
     * flag false. The JSON text is returned even if a put or the add throws, in which case it
     * holds only the fields set before the failure.
     */
    public static String addOrUpdateTransferRecordToDB(int code, String transferResult, long exitTime)
    {
		JSONObject jsonOBJ = new JSONObject();
		try {
			if (code == 2)
	        {
				jsonOBJ.put(TransferRecordTable.SOURCE_SERIAL_NO, Util.getSerialNo(AppContext.getContext()));
				jsonOBJ.put(TransferRecordTable.TARGET_SERIAL_NO, AppContext.remoteDeviceInfo.getSerialNo());
	        } else
			{
				jsonOBJ.put(TransferRecordTable.SOURCE_SERIAL_NO, AppContext.remoteDeviceInfo.getSerialNo());
				jsonOBJ.put(TransferRecordTable.TARGET_SERIAL_NO, Util.getSerialNo(AppContext.getContext()));
			}

			jsonOBJ.put(TransferRecordTable.TRANSFER_RESULT, transferResult);
			jsonOBJ.put(TransferRecordTable.EXIT_TIME, exitTime);
			jsonOBJ.put(TransferRecordTable.EXIT_CODE, 0);
			jsonOBJ.put(TransferRecordTable.LAST_SCAN_TIME, 0L);
			jsonOBJ.put(TransferRecordTable.CONNECTION_MODE, 1);
			jsonOBJ.put(TransferRecordTable.IS_NEED_RESUME_TRANSFER, false);
	        DBHelper.addOneTransferRecord(jsonOBJ.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "addTransferRecord Exception: " + e.toString());
		}
		return jsonOBJ.toString();
    }


    /**
     * Runs only in source mode. It carries the last scan time of the first stored record over into
     * a fresh record, along with the given exit code and result. The exit time comes from
     * Util.getSecond().
     */
    public static void updateTransferRecord_TransferStatus(int exitCode, String transferResult)
    {
		if(AppContext.isSourceMode())
		{
			Cursor cursor = null;
			long lastScanTime = 0;
			try {
				cursor = DBHelper.query(TransferRecordTable.TNAME, null, null, null, null, null, null);
				if (cursor != null && cursor.getCount() > 0)
				{
					if(cursor.moveToNext())
					{
						// If no record exists or the read fails, lastScanTime stays 0 and is
						// written as 0.
						lastScanTime = cursor.getLong(cursor.getColumnIndex(TransferRecordTable.LAST_SCAN_TIME));
						cursor.getString(cursor.getColumnIndex(TransferRecordTable.TARGET_SERIAL_NO));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			JSONObject jsonOBJ = new JSONObject();
			try {
				// The device roles follow the same rule as addOrUpdateTransferRecordToDB, but the
				// value tested is the global working mode instead of a parameter.
				if (AppContext.getWorkingMode() == 2){
					jsonOBJ.put(TransferRecordTable.SOURCE_SERIAL_NO, Util.getSerialNo(AppContext.getContext()));
					jsonOBJ.put(TransferRecordTable.TARGET_SERIAL_NO, AppContext.remoteDeviceInfo.getSerialNo());
				} else {
					jsonOBJ.put(TransferRecordTable.SOURCE_SERIAL_NO, AppContext.remoteDeviceInfo.getSerialNo());
					jsonOBJ.put(TransferRecordTable.TARGET_SERIAL_NO, Util.getSerialNo(AppContext.getContext()));
				}
				jsonOBJ.put(TransferRecordTable.TRANSFER_RESULT, transferResult);
				jsonOBJ.put(TransferRecordTable.EXIT_CODE, exitCode);
				jsonOBJ.put(TransferRecordTable.EXIT_TIME, Util.getSecond());
				jsonOBJ.put(TransferRecordTable.LAST_SCAN_TIME, lastScanTime);
				jsonOBJ.put(TransferRecordTable.CONNECTION_MODE, 1);

				DBHelper.addOneTransferRecord(jsonOBJ.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
    }

	/**
	 * Passes straight through to DBHelper, keyed by source serial number.
	 */
	public static void updateTransferRecord_IsNeedResumeTransfer(String sourceSerialNo, boolean isNeedResumeTransfer)
	{
		DBHelper.updateTransferRecord_IsNeedResumeTransfer(sourceSerialNo, isNeedResumeTransfer);
	}
    
    /**
     * Read-modify-write of one app's JSON: fetch app_info by package name as a bound argument,
     * change one field, and store the whole JSON back. With several matching rows the last one
     * read is used; with none, or an empty value, nothing is written.
     */
    public static void updateAppDataBackupStatus(String packageName, String backupStatus)
    {
    	String appInfoStr = "";
    	Cursor cursor = null;
        try {
        	String where = String.format("%s = ?", AppsTable.PACKAGE_NAME);
        	cursor = DBHelper.query(AppsTable.TNAME,
        			new String[]{AppsTable.APP_INFO},
        			where, new String[]{packageName}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext())
                    {
                    	appInfoStr = cursor.getString(cursor.getColumnIndex(AppsTable.APP_INFO));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        if (!StringUtils.isEmpty(appInfoStr))
        {
            AppInfo appInfo = AppInfo.fromJSONString(appInfoStr);
            appInfo.setAppDataBackupStatus(backupStatus);
            // All three per-app status updaters write the whole app_info through
            // DBHelper.updateAppInstallStatus, so each changes only the field it set on the parsed
            // object.
            DBHelper.updateAppInstallStatus(appInfo.toJSON().toString(), packageName);
        }
    }

    /**
     * Same read-modify-write as updateAppDataBackupStatus, applied to the data restore status
     * field.
     */
    public static void updateAppDataRestoreStatus(String packageName, String restoreStatus)
    {
        String appInfoStr = "";
        Cursor cursor = null;
        try {
            String where = String.format("%s = ?", AppsTable.PACKAGE_NAME);
            cursor = DBHelper.query(AppsTable.TNAME,
                    new String[]{AppsTable.APP_INFO},
                    where, new String[]{packageName}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext())
                    {
                        appInfoStr = cursor.getString(cursor.getColumnIndex(AppsTable.APP_INFO));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (!StringUtils.isEmpty(appInfoStr))
        {
            AppInfo appInfo = AppInfo.fromJSONString(appInfoStr);
            appInfo.setAppDataRestoreStatus(restoreStatus);
            DBHelper.updateAppInstallStatus(appInfo.toJSON().toString(), packageName);
        }
    }
     
    /**
     * Same read-modify-write again, applied to the install status field.
     */
    public static void updateAppInstallStatus(String packageName, String installStatus)
    {
        String appInfoStr = "";
        Cursor cursor = null;
        try {
            String where = String.format("%s = ?", AppsTable.PACKAGE_NAME);
            cursor = DBHelper.query(AppsTable.TNAME,
                    new String[]{AppsTable.APP_INFO},
                    where, new String[]{packageName}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext())
                    {
                        appInfoStr = cursor.getString(cursor.getColumnIndex(AppsTable.APP_INFO));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (!StringUtils.isEmpty(appInfoStr))
        {
            AppInfo appInfo = AppInfo.fromJSONString(appInfoStr);
            appInfo.setInstallStatus(installStatus);
            DBHelper.updateAppInstallStatus(appInfo.toJSON().toString(), packageName);
        }
    }
    
    /**
     * Copies DONE_SUCCESS from the files-transfer-status table to the files table. For each path
     * that table marks as finished for this module, one update call is made. A module with 1,000
     * finished files therefore makes 1,000 calls.
     */
    public static void updateFileTransferStatus(int moduleId)
    {
        Cursor cursor = null;
        
        try {
    		String where = String.format("%s = '%s' and %s = %d",
    				FilesTransferStatusTable.TRANSFER_STATUS, "DONE_SUCCESS",
    				FilesTransferStatusTable.MODULE_ID,
    				moduleId);
    		
    		// The query goes through DBHelper.queryFile, not DBHelper.query, because the status
    		// rows are read with the files helper.
    		cursor = DBHelper.queryFile(FilesTransferStatusTable.TNAME,
                    new String[]{FilesTransferStatusTable.FILE_PATH},
                    where, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                    	String filePath = cursor.getString(cursor.getColumnIndex(FilesTransferStatusTable.FILE_PATH));
                    	JSONObject updateJSONObject = new JSONObject();
                    	try {
                    		updateJSONObject.put(FilesTable.TRANSFER_STATUS, "DONE_SUCCESS");
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    	DBHelper.updateFiles(updateJSONObject.toString(), filePath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    
    /**
     * Passes the update JSON straight to DBHelper, keyed by file path.
     */
    public static void updateFileInfo(String updateJSON, String filePath)
    {
        DBHelper.updateFiles(updateJSON, filePath);
    }
    
    /**
     * Passes the update JSON straight to DBHelper, keyed by package name.
     */
    public static void updateAppInfoByPackageName(String updateJSON, String packageName)
    {
    	
    	DBHelper.updateApps(updateJSON, packageName);
    }

	/**
	 * Only delegates to addAppToDB with the same arguments.
	 */
	public static void addOrUpdateAppInfo(int moduleId, AppInfo appInfo, String transferStatus)
	{
		DBUtil.addAppToDB(moduleId, appInfo, transferStatus);
	}

	
	/**
	 * Each delete helper passes one table name to DBHelper.deleteTable; the modules, apps and
	 * transfer-record tables have one each.
	 */
	public static void deleteModulesTable()
	{
		DBHelper.deleteTable(ModulesTable.TNAME);
	}

	public static void deleteAppsTable()
	{
		DBHelper.deleteTable(AppsTable.TNAME);
	}

	public static void deleteTransferRecordTable()
	{
		DBHelper.deleteTable(TransferRecordTable.TNAME);
	}

	/**
	 * Removes one app's data through DBHelper, keyed by package name.
	 */
	public static void deleteAppsInfo(String packageName)
	{
		DBHelper.deleteAppInfo(packageName);
	}

}
