/*
 * Builds this device's list of transferable content modules and reports each group's readiness to
 * AppContext.dataComModule. prepareLocalData starts two chains on a private message looper. One
 * chain collects tunnel app info and then the app-data step. The other creates per-type manager
 * threads whose results return through addOneModule. addOneModule stores each result in
 * mModuleInfoMap and, by type, posts the next message: whole storage leads to a copy of the file
 * database and a comparison against the remote file list, while application, base database and
 * category file types are published to AppContext.moduleInfoMap. Tunnel app callbacks arrive on
 * other threads and are turned into looper messages that share mTunnelAPPMap.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.EstimatedTimeUtil;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.CountSizeInfo;
import com.teltario.datatransfer.wireless.bean.FileInfo;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.database.DBHelper;
import com.teltario.datatransfer.wireless.database.DBUtil;
import com.teltario.datatransfer.wireless.task.TaskLooper;
import com.teltario.datatransfer.wireless.tunnel.InterfaceTunnelAppStatusListener;
import com.teltario.datatransfer.wireless.tunnel.impl.TunnelApp;
import com.quanonix.adtres.Logger;
import com.galmezo.service.DMIMsgParam;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleManager implements InterfaceTunnelAppStatusListener, InterfaceModuleManager {
    private static final String TAG = "ModuleManager";
    private Context mContext = null;
    /**
     * Keyed by content type. A null value means the type is expected (queryBaseAndFileModuleInfo
     * put a placeholder) but its info has not arrived yet; addOneModule relies on this to decide
     * when all category file types are in.
     */
    private Map<Integer, ModuleInfo> mModuleInfoMap = Collections.synchronizedMap(new HashMap<Integer, ModuleInfo>());
    /**
     * Keyed by tunnel app package name. addOneTunnelApp(String) and updateTunnelAppStatus(String)
     * synchronize on this map while reading or changing it.
     */
    private Map<String,ModuleInfo> mTunnelAPPMap = new HashMap<>();
    /**
     * Set to this instance by asyncGetModuleInfo; asyncGetCategoryFilesInfo hands the same
     * reference to its workers, so it depends on asyncGetModuleInfo having run first.
     */
    private InterfaceModuleManager mAddOneModuleCallBack = null;
    /**
     * While empty, tunnel status updates go to the looper; once any listener is registered,
     * updates are forwarded only to the listener for that package. prepareLocalData empties it.
     */
    private HashMap<String, InterfaceTunnelAppStatusListener> mRestoreTunnelListenerMap = new HashMap<>();
    private WholeStorageManager mWholeStorageManager = null;
    private ZenUIAppManager mZenUIAppManager = null;
    private boolean mIsSupportZenUIApp = false;
    private boolean mIsSupportTunnelApp = false;
    /**
     * Static, so every instance reuses one TaskLooper object, while each constructor still starts
     * a new thread to run it.
     */
    private static TaskLooper mLooper;
    private Handler mHandler = null;
    /**
     * Shared pool for the FileChecker tasks in checkTargetFileList, which shuts it down when the
     * comparison ends.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(10);

    /**
     * The looper and mHandler are set up before the two managers, so mHandler exists before any
     * callback can post to it.
     */
    public ModuleManager(Context context) {
        this.mContext = context;
        preInitMsgLooper();
        mWholeStorageManager = new WholeStorageManager(mContext);
        mZenUIAppManager = new ZenUIAppManager(mContext);
    }

    /**
     * Runs the TaskLooper on its own thread and polls every 100 ms until it exposes a Looper. Only
     * then is the Handler built, because a Handler needs a non-null Looper. Every message below is
     * handled one at a time on that thread, so the steps of the preparation chain never overlap
     * with each other.
     */
    private void preInitMsgLooper() {
        if (mLooper == null) {
            mLooper = new TaskLooper();
        }
        Thread thread = new Thread(mLooper, TAG);
        thread.start();
        while (mLooper.getLooper() == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mHandler = new Handler(mLooper.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.what must be an ordinal of Const.HANDLER_MSG, as every sender in this class
                // uses ordinal(); values()[what] maps it back. An ordinal with no case here is
                // ignored, and a number outside the enum range throws
                // ArrayIndexOutOfBoundsException.
                switch (Const.HANDLER_MSG.values()[msg.what]) {
                    case MSG_ADD_ONE_TUNNEL_APP:
                        Logger.d(TAG, "MSG_ADD_ONE_TUNNEL_APP");
                        addOneTunnelApp(String.valueOf(msg.obj));
                        break;
                    case MSG_UPDATE_TUNNEL_APP_STATUS:
                        Logger.d(TAG, "MSG_UPDATE_TUNNEL_APP_STATUS");
                        updateTunnelAppStatus(String.valueOf(msg.obj));
                        break;
                    case MSG_PREPARE_ZUI_APP:
                        Logger.d(TAG, "MSG_PREPARE_ZUI_APP");
                        prepareZenUIAppAndData();
                        break;
                    case MSG_PREPARE_ZUI_APP_DONE:
                        Logger.d(TAG, "MSG_PREPARE_ZUI_APP_DONE");
                        prepareZenUIAppAndDataDone();
                        break;
                    case MSG_PREPARE_DB_AND_FILES:
                        Logger.d(TAG, "MSG_PREPARE_DB_AND_FILES");
                        queryBaseAndFileModuleInfo();
                        break;
                    case MSG_PREPARE_WHOLE_STORAGE_DONE:
                        Logger.d(TAG, "MSG_PREPARE_WHOLE_STORAGE_DONE");
                        // checkTargetFileList blocks for a long time, polling futures and
                        // sleeping. Running it on a separate thread keeps this looper free to
                        // handle the other messages meanwhile.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                checkTargetFileList();
                            }
                        }).start();

                        break;
                    case MSG_CHECK_TARGET_FILE_LIST_DONE:
                        Logger.d(TAG, "MSG_CHECK_TARGET_FILE_LIST_DONE");
                        // Starts the per-category file scan only after the comparison has written
                        // its DONE_SUCCESS marks, so the file managers see the updated statuses.
                        asyncGetCategoryFilesInfo(mModuleInfoMap);
                        break;
                    case MSG_PREPARE_CATEGORY_FILES_DONE:
                        Logger.d(TAG, "MSG_PREPARE_DB_AND_FILES_DONE");
                        prepareCategoryFilesDone();
                        break;
                    case MSG_PREPARE_3THAPP_DONE:
                        Logger.d(TAG, "MSG_PREPARE_3THAPP_DONE");
                        prepare3THAPPDone();
                        break;
                    case MSG_PREPARE_DB_DONE:
                        // msg.obj is the boxed module type posted by addOneModule for base
                        // database modules.
                        Logger.d(TAG, "MSG_PREPARE_DB_DONE: " + ((Integer) msg.obj).intValue());
                        prepareDBDone(((Integer) msg.obj).intValue());
                        break;
                }
            }
        };
    }

    /**
     * Builds one entry per content type 0 to 15, skipping 15. Each entry holds content_type as a
     * string and the local is_support flag. Types 1 and 3 also carry a live count from their
     * managers; every other type reports count 0. Two extra entries, 999 and 99, carry only
     * is_support. A JSONException drops just the entry being built.
     */
    public JSONArray getSupportedModulesInfoAsJSONArray() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < 16; i++) {
            if (i == 15) continue;
            try {
                JSONObject modudleObject = new JSONObject();
                modudleObject.put("content_type", String.valueOf(i));
                modudleObject.put("is_support", Util.isSelfModuleSupport(i, mContext));
                if (i == 1) {
                    modudleObject.put("count", (new CallLogManager(mContext)).getCount());
                } else if (i == 3) {
                    modudleObject.put("count", (new SMSManager(mContext)).getCount());
                } else {
                    modudleObject.put("count", 0);
                }
                jsonArray.put(modudleObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            JSONObject modudleObject = new JSONObject();
            modudleObject.put("content_type", String.valueOf(999));
            modudleObject.put("is_support", mZenUIAppManager.isSupport());
            jsonArray.put(modudleObject);

            JSONObject modudleTunnelAppObject = new JSONObject();
            modudleTunnelAppObject.put("content_type", String.valueOf(99));
            modudleTunnelAppObject.put("is_support", AppContext.isTunnelAppEnabled() );
            jsonArray.put(modudleTunnelAppObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Unlocks the app data listener and resets the tunnel listeners and support flags before
     * starting two chains. When tunnel apps are supported, the app-data step waits until the
     * tunnel replies are complete. Otherwise it is posted at once when supported. If neither is
     * supported, nothing on this path ever reaches prepareZenUIAppAndDataDone. The database and
     * files message is always posted, and because both go to the same looper they run in posting
     * order.
     */
    public void prepareLocalData() {
        AppContext.appDataManager.setListenerLocked(false);
        mRestoreTunnelListenerMap.clear();
        mIsSupportTunnelApp = Util.isSupportTunnelApp(mContext);
        mIsSupportZenUIApp = Util.isSupportZenUIApp(mContext);
        if (mIsSupportTunnelApp) {
            requestTunnelAppInfo();
        } else {
            if (mIsSupportZenUIApp) {
                Message.obtain(mHandler, Const.HANDLER_MSG.MSG_PREPARE_ZUI_APP.ordinal()).sendToTarget();
            }//else, no need handle it.
        }
        Message.obtain(mHandler, Const.HANDLER_MSG.MSG_PREPARE_DB_AND_FILES.ordinal()).sendToTarget();
    }

    /**
     * Copies the finished module for this type from mModuleInfoMap into AppContext.moduleInfoMap,
     * then sends the type number in iData. A failure is only logged, so the remote side gets no
     * message for that type.
     */
    private void prepareDBDone(int type) {
        try {
            AppContext.moduleInfoMap.put(type, mModuleInfoMap.get(type));
            DMIMsgParam param = new DMIMsgParam();
            param.iData = type;
            AppContext.dataComModule.sendMsg(Const.HANDLER_MSG.MSG_PREPARE_DB_DONE.ordinal(), param);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "prepareDBDone Exception: " + e.toString());
        }
    }

    /**
     * Publishes type 13, the key that AppManager fills, then sends Util.getMaxContentType of the
     * shared map in iData.
     */
    private void prepare3THAPPDone() {
        try {
            AppContext.moduleInfoMap.put(13, mModuleInfoMap.get(13));
            int totalCount = Util.getMaxContentType(AppContext.moduleInfoMap);
            DMIMsgParam param = new DMIMsgParam();
            param.iData = totalCount;
            AppContext.dataComModule.sendMsg(Const.HANDLER_MSG.MSG_PREPARE_3THAPP_DONE.ordinal(), param);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "prepare3THAPPDone Exception: " + e.toString());
        }
    }

    /**
     * Drops type 12 from the local map first. It then replaces types 5 to 11 and 14 in
     * AppContext.moduleInfoMap, but only where the shared map already holds that key; types
     * missing there stay missing. iData again carries Util.getMaxContentType of the shared map.
     */
    private void prepareCategoryFilesDone() {
        try {
            mModuleInfoMap.remove(Integer.valueOf(12));
            for (int i = 5; i <= 11; i++) {
                if (AppContext.moduleInfoMap.containsKey(i)) {
                    AppContext.moduleInfoMap.put(i, mModuleInfoMap.get(i));
                }
            }
            if (AppContext.moduleInfoMap.containsKey(14)) {
                AppContext.moduleInfoMap.put(14, mModuleInfoMap.get(14));
            }
            int totalCount = Util.getMaxContentType(AppContext.moduleInfoMap);
            DMIMsgParam param = new DMIMsgParam();
            param.iData = totalCount;
            AppContext.dataComModule.sendMsg(Const.HANDLER_MSG.MSG_PREPARE_CATEGORY_FILES_DONE.ordinal(), param);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "prepareDBAndFilesModuleDone Exception: " + e.toString());
        }
    }

    /**
     * Rebuilds mModuleInfoMap from scratch, with type 15 skipped. A type gets a null placeholder
     * only when both this device and the remote support it. Every other type is reported to the
     * remote as a JSON array string; for example, if types 4 and 14 fail the check, strData is
     * "[4,14]". The placeholders then drive asyncGetModuleInfo.
     */
    private void queryBaseAndFileModuleInfo() {
        mModuleInfoMap.clear();
        List<Integer> unsupportModuleList = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            if (i == 15) continue;

            if (Util.isSelfModuleSupport(i, mContext) && Util.isRemoteSupport(i)) {
                mModuleInfoMap.put(i, null);
            } else {
                unsupportModuleList.add(i);
            }
        }

        try {
            JSONArray unsupportModuleJSONArray = new JSONArray(unsupportModuleList.toArray());
            DMIMsgParam param = new DMIMsgParam();
            param.strData = unsupportModuleJSONArray.toString();
            AppContext.dataComModule.sendMsg(Const.HANDLER_MSG.MSG_REMOVE_NO_SUPPORT_MODULE.ordinal(), param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the placeholders are in place, because the worker threads read the map to
        // decide what still needs fetching.
        asyncGetModuleInfo(mModuleInfoMap);
    }

    /**
     * Turns each tunnel module with a positive data size into a one-item module whose single
     * AppInfo carries the package, data size, data directory and, if the package is installed
     * locally, its icon. That module is stored in both maps under its own type. Modules with zero
     * size, such as those whose data directory was missing, are left out of both maps.
     */
    private void appendTunnelAppModule() {
        Logger.d(TAG, "appendTunnelAppModule, mTunnelAPPMap.size: " + mTunnelAPPMap.size());
        if (mIsSupportTunnelApp) {
            if (mTunnelAPPMap.size() > 0) {
                PackageManager pm = mContext.getPackageManager();
                for (ModuleInfo tunnelAppModuleInfo : mTunnelAPPMap.values()) {
                    if (tunnelAppModuleInfo.getDataSize() > 0) {
                        AppInfo appInfo = new AppInfo();
                        appInfo.setPackageName(tunnelAppModuleInfo.getTunnelAppPackageName());
                        appInfo.setAppDataSize(tunnelAppModuleInfo.getDataSize());
                        appInfo.setAppDataPath(tunnelAppModuleInfo.getTunnelAppDataDir());
                        try {
                            PackageInfo packageInfo = pm.getPackageInfo(appInfo.getPackageName(), 0);
                            appInfo.setIcon(packageInfo.applicationInfo.loadIcon(pm));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        ArrayList<AppInfo> itemList = new ArrayList<>();
                        itemList.add(appInfo);
                        tunnelAppModuleInfo.setSubItemList(itemList);
                        mModuleInfoMap.put(tunnelAppModuleInfo.getModuleType(), tunnelAppModuleInfo);
                        AppContext.moduleInfoMap.put(tunnelAppModuleInfo.getModuleType(), tunnelAppModuleInfo);
                    }
                }
            }
        } else {
            Logger.w(TAG, "mIsSupportTunnelApp=" + mIsSupportTunnelApp);
        }
    }

    /**
     * Removes the launcher entry from AppContext.zenUIAppInfoMap, so it is gone from that map
     * afterwards. The remaining apps get consecutive types in the map's iteration order, and the
     * launcher takes the next type after them. For example, two other apps get 999 and 1000, and
     * the launcher gets 1001.
     */
    private void appendZenUIAppModule() {
        Logger.d(TAG, "appendZenUIAppModule, zenUIAppInfoMap.size: " + AppContext.zenUIAppInfoMap.size());
        if (mIsSupportZenUIApp) {
            AppInfo launcherZenUIAppInfo = AppContext.zenUIAppInfoMap.remove("com.teltario.launcher");
            // ZenUI app module types start at 999
            int type = 999;
            for (AppInfo zenUIAppInfo : AppContext.zenUIAppInfoMap.values()) {
                addOneZenUIAppModule(zenUIAppInfo, type++);
            }
            if (launcherZenUIAppInfo != null) {  //launcher app should be last one
                addOneZenUIAppModule(launcherZenUIAppInfo, type++);
            }
        } else {
            Logger.w(TAG, "mIsSupportZenUIApp=" + mIsSupportZenUIApp);
        }
    }

    /**
     * Takes the name and description from the AppInfo, falling back to resource lookups by package
     * when they are empty. The module is registered only when the app has data: item count 1, and
     * a size equal to the data size alone when only data is restored or the full getSize
     * otherwise. It then gets a time estimate, an app row marked NOT_RUN, entries in both maps and
     * a module row. A zero-size app is dropped, but its type number is still used up by the
     * caller's type++.
     */
    private void addOneZenUIAppModule(AppInfo zenUIAppInfo, int type) {
        ModuleInfo zenUIAppModuleInfo = new ModuleInfo();
        zenUIAppModuleInfo.setModuleType(type);
        zenUIAppModuleInfo.setRunnableClassName("AppDataRunnable");
        zenUIAppModuleInfo.setDataReady(true);
        if (!zenUIAppInfo.getAppName().isEmpty()) {
            zenUIAppModuleInfo.setModuleName(zenUIAppInfo.getAppName());
        } else {
            zenUIAppModuleInfo.setModuleName(Util.getZenUIAppNameFromRes(mContext, zenUIAppInfo.getPackageName()));
        }
        if (!zenUIAppInfo.getAppDescription().isEmpty()) {
            zenUIAppModuleInfo.setDescription(zenUIAppInfo.getAppDescription());
        } else {
            zenUIAppModuleInfo.setDescription(Util.getZenUIAppDescriptionFromRes(mContext, zenUIAppInfo.getPackageName()));
        }
        if (zenUIAppInfo.getAppDataSize() > 0) {
            zenUIAppModuleInfo.setItemCount(1);
            zenUIAppModuleInfo.setDataSize(zenUIAppInfo.isOnlyRestoreAppData() ? zenUIAppInfo.getAppDataSize() : zenUIAppInfo.getSize());

            ArrayList<AppInfo> itemList = new ArrayList<>();
            itemList.add(zenUIAppInfo);
            zenUIAppModuleInfo.setSubItemList(itemList);
            zenUIAppModuleInfo.setLeftTime(EstimatedTimeUtil.getEstimatedTime(zenUIAppModuleInfo.getModuleType(), zenUIAppModuleInfo.getItemCount(), zenUIAppModuleInfo.getDataSize()));
            DBUtil.addAppToDB(zenUIAppModuleInfo.getModuleType(), zenUIAppInfo, "NOT_RUN");
            mModuleInfoMap.put(zenUIAppModuleInfo.getModuleType(), zenUIAppModuleInfo);
            AppContext.moduleInfoMap.put(zenUIAppModuleInfo.getModuleType(), zenUIAppModuleInfo);
            DBUtil.addModuleToDB(zenUIAppModuleInfo, true, false);
        }
    }

    /**
     * Starts one thread per key. Each runnable checks the map value when it runs, so a type whose
     * info is already present is not fetched again. Type 12 goes straight to the whole-storage
     * manager, and types 0 to 4 and 13 go to their own managers. Any other key, such as the
     * category file types, does nothing here and is filled later by asyncGetCategoryFilesInfo.
     * Results come back on the worker threads through addOneModule.
     */
    private void asyncGetModuleInfo(Map<Integer, ModuleInfo> moduleInfoMap) {
        mAddOneModuleCallBack = ModuleManager.this;
        for (Map.Entry<Integer, ModuleInfo> pair : moduleInfoMap.entrySet()) {
            int contentType = pair.getKey();
            // contentType is a fresh local on each loop pass, so each anonymous runnable captures
            // its own type.
            GetModuleInfoRunnable getModuleInfoRunnable = new GetModuleInfoRunnable(mContext, mAddOneModuleCallBack) {
                @Override
                public void run() {
                    BaseContentManager contentManager = null;
                    switch (contentType) {
                        case 12:
                            if (moduleInfoMap.get(12) == null) {
                                mWholeStorageManager.getModuleInfo(mAddOneModuleCallBack);
                            }
                            break;
                        case 0:
                            if (moduleInfoMap.get(0) == null) {
                                contentManager = new ContactsManager(context);
                            }
                            break;
                        case 1:
                            if (moduleInfoMap.get(1) == null) {
                                contentManager = new CallLogManager(context);
                            }
                            break;
                        case 2:
                            if (moduleInfoMap.get(2) == null) {
                                contentManager = new CalendarManager(context);
                            }
                            break;
                        case 3:
                            if (moduleInfoMap.get(3) == null) {
                                contentManager = new SMSManager(context);
                            }
                            break;
                        case 4:
                            if (moduleInfoMap.get(4) == null) {
                                contentManager = new BookMarkManager(context);
                            }
                            break;
                        case 13:
                            if (moduleInfoMap.get(13) == null) {
                                contentManager = new AppManager(context);
                            }
                            break;
                    }
                    if (contentManager != null) {
                        contentManager.getModuleInfo(mAddOneModuleCallBack);
                    }
                }
            };
            Thread thread = new Thread(getModuleInfoRunnable);
            thread.start();
        }
    }

    /**
     * Per-type file count and size read from the database before the comparison changes any
     * status. addOneModule uses it to set each category module's original total count.
     */
    private Map<Integer, CountSizeInfo> fileCountMapBeforeCompare = new HashMap<>();

    /**
     * Records count and size only for category types 5 to 11 and 14 found in the map. The lock is
     * held while iterating because a synchronizedMap does not lock its own iterators. Any
     * exception leaves a partial snapshot rather than stopping the comparison.
     */
    private void saveOriginalCategoryFilesInfo(Map<Integer, ModuleInfo> moduleInfoMap) {
        fileCountMapBeforeCompare.clear();
        try {
            synchronized (moduleInfoMap) {
                for (Map.Entry<Integer, ModuleInfo> pair : moduleInfoMap.entrySet()) {
                    int contentType = pair.getKey();
                    switch (contentType) {
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 14:
                            CountSizeInfo countSizeInfo = DBUtil.queryFileCountAndSize(contentType);
                            fileCountMapBeforeCompare.put(pair.getKey(), countSizeInfo);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks local database rows as already transferred when the remote device holds a file with
     * the same path and size. It snapshots the counts, loads the local rows for each type the
     * remote listed, and checks each type in parallel. The matches are written in one transaction
     * on the second file database, and the next step is posted to the looper.
     */
    private void checkTargetFileList() {
        Logger.d(TAG, "checkFileList-----checkTargetFileList");

        // Must run before the transaction below changes any status, so the snapshot holds the
        // original counts.
        saveOriginalCategoryFilesInfo(mModuleInfoMap);

        //要檢查的本機檔案資料
        Map<Integer, Map<String, Long>> targetFilesInfoFromDBMap = new HashMap<>();  //FilePathSizeMap
        //key: contentType, value: key:是來源的FilePath欄位，由 App_disk_guide+FilePath 組起來就是本機實體檔案位置, value:來源檔案的Size(從DB抓)
        for (Integer type : AppContext.remoteDeviceInfo.fileListMap.keySet()) {
            // The local row for each file maps its full path to its size, and this is what each
            // FileChecker compares against.
            Map<String, Long> fileListForThisType = DBUtil.queryAllFilesByModule(type);
            targetFilesInfoFromDBMap.put(type, fileListForThisType);
        }
        //檢查列表結果：相同檔案的資訊
        Map<Integer, Map<String, Long>> checkResultSameFilesMap = new HashMap<>();   //FilePathSizeMap
        //key: contentType, value: key:是來源的FilePath欄位，由 App_disk_guide+FilePath 組起來就是本機實體檔案位置, value:來源檔案的Size(從DB抓)

        //尚待比對的檔案Module清單
        Set<Integer> categoryFileModuleIds = AppContext.remoteDeviceInfo.fileListMap.keySet();

        while (!categoryFileModuleIds.isEmpty()) {
            Logger.d(TAG, "checkFileList-----categoryFileModuleIds size: " + categoryFileModuleIds.size());
            // Only logs the types still pending in this pass.
            Iterator iterator = categoryFileModuleIds.iterator();
            while (iterator.hasNext()) {
                int id = (int) iterator.next();
                Logger.d(TAG, "checkFileList-----categoryFileModuleIds id:\u3000" + id);
            }

            //提交的工作，等待所有的工作都完成
            List<Future<Map<Integer, Map<String, Long>>>> futures = new ArrayList<>();
            // Iterates the remote map itself, so after removals each pass submits only the
            // remaining types.
            for (Map.Entry<Integer, List<FileInfo>> filesInfoToCheck : AppContext.remoteDeviceInfo.fileListMap.entrySet()) {
                Integer moduleId = filesInfoToCheck.getKey();
                List<FileInfo> targetFiles = filesInfoToCheck.getValue();
                try {
                    Map<String, Long> sameFileMap = targetFilesInfoFromDBMap.get(moduleId);
                    futures.add(executor.submit(new FileChecker(moduleId, sameFileMap, targetFiles)));
                } catch (RejectedExecutionException e) {
                    Logger.e(TAG, "checkFileList-----categoryFileModuleIds " + moduleId + ", RejectedExecutionException\uff1a" + e.toString());
                    e.printStackTrace();
                }

            }

            // wait until all tasks are finished
            Logger.d(TAG, "checkFileList-----waiting all tasks finish...");
            // Polls instead of blocking on get(). A finished future is read and dropped from the
            // list. The 200 ms sleep follows each future checked, finished or not, so with five
            // futures pending one sweep takes at least one second.
            while (!futures.isEmpty()) {
                Iterator<Future<Map<Integer, Map<String, Long>>>> it = futures.iterator();
                while (it.hasNext()) {
                    Future<Map<Integer, Map<String, Long>>> next = it.next();
                    if (next.isDone()) {
                        try {
                            Map<Integer, Map<String, Long>> resultMap = next.get();
                            if (null != resultMap) {
                                for (Integer key : resultMap.keySet()) {
                                    Logger.d(TAG, String.format("checkFileList-----next.get() result map's key:%d, size: %d", key, resultMap.get(key).size()));
                                    checkResultSameFilesMap.put(key, resultMap.get(key));
                                    // Removing the key from the live set stops that type from
                                    // being resubmitted.
                                    categoryFileModuleIds.remove(key);
                                    Logger.d(TAG, String.format("checkFileList-----categoryFileModuleIds removed %d", key));
                                }
                            }
                        } catch (ExecutionException | InterruptedException e) {
                            e.printStackTrace();
                        }
                        it.remove();
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Logger.d(TAG, "checkFileList-----all tasks finished!");
        executor.shutdown();

        Logger.d(TAG, "checkFileList-----DBHelper.beginTransaction");
        try {
            // Every status update below goes to the second file database, the copy made by
            // copyFileDB, inside one transaction. A failure to begin the transaction is only
            // logged.
            DBHelper.getWriteFileDB2().beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Logger.d(TAG, "checkFileList-----updateDBFileStatusStart...");
            for (Map.Entry<Integer, Map<String, Long>> checkResultSameFilesMapEntry : checkResultSameFilesMap.entrySet()) {
                Integer moduleId = checkResultSameFilesMapEntry.getKey();

                //updateDBFileStatus
                Map<String, Long> sameFileMap = checkResultSameFilesMapEntry.getValue();
                Logger.d(TAG, String.format("checkFileList-----updateDBFileStatus moduleId[%d] size: %d", moduleId, sameFileMap.size()));
                int updateRow = 0;
                Set<Map.Entry<String, Long>> entryset = sameFileMap.entrySet();
                Iterator<Map.Entry<String, Long>> sameFileIterator = entryset.iterator();
                while (sameFileIterator.hasNext()) {
                    Map.Entry<String, Long> sameFile = sameFileIterator.next();
                    // Each call marks the row matching this type, path and size as DONE_SUCCESS
                    // and returns the rows it changed. The sum is used only for the log.
                    updateRow += DBHelper.updateFilesTransferStatusByCondition(moduleId, sameFile.getKey(), sameFile.getValue(), "DONE_SUCCESS");
                }
                Logger.d(TAG, String.format("checkFileList-----updateDBFileStatus moduleId[%d], size: %d, , return rows: %d", moduleId, sameFileMap.size(), updateRow));
            }
            Logger.d(TAG, "checkFileList-----updateDBFileStatusEnd...");

            try {
                // Reached only if every update in the loop returned without throwing; the finally
                // block ends the transaction in either case.
                DBHelper.getWriteFileDB2().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.d(TAG, "checkFileList-----DBHelper.setTransactionSuccessful");
        } finally {
            try {
                DBHelper.getWriteFileDB2().endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.d(TAG, "checkFileList-----DBHelper.endTransaction");
        }
        // Hands control back to the looper, which starts the category file scan.
        Message.obtain(mHandler, Const.HANDLER_MSG.MSG_CHECK_TARGET_FILE_LIST_DONE.ordinal()).sendToTarget();
    }

    /**
     * Compares one module's remote file list with its local database rows. Paths are matched
     * without regard to case as full paths under the external storage root, and a match also needs
     * equal sizes. The loop runs over whichever side is smaller while the other side is a hash map
     * lookup. The result is a single-entry map from moduleId to the matches, each keyed by the
     * local path as stored, with its size.
     */
    private static class FileChecker implements Callable<Map<Integer, Map<String, Long>>> {
        private Map<String, Long> sourceFilesOriginMap;
        private final List<FileInfo> targetFiles;
        private final int moduleId;

        public FileChecker(int moduleId, Map<String, Long> sourceFilesOriginalList, List<FileInfo> targetFiles) {
            this.sourceFilesOriginMap = sourceFilesOriginalList;
            this.targetFiles = targetFiles;
            this.moduleId = moduleId;
        }

        @Override
        public Map<Integer, Map<String, Long>> call() throws Exception {
            Logger.d(TAG, String.format("checkFileList-----FileChecker run call(), moduleId[%d], source file count: %d, target file count: %d", moduleId, sourceFilesOriginMap.size(), targetFiles.size()));

            Map<Integer, Map<String, Long>> result = new HashMap<>();
            Map<String, Long> sameFiles = new HashMap<>();

            // Keys are lowercased full paths. If two local paths differ only in case, the later
            // one replaces the earlier.
            Map<String, PathSizeBean> sourceLowerCasePathSizeBeanMap = new HashMap<>();
            Set<Map.Entry<String, Long>> entrySet = sourceFilesOriginMap.entrySet();
            Iterator<Map.Entry<String, Long>> entryItr = entrySet.iterator();
            while (entryItr.hasNext()) {
                Map.Entry<String, Long> next = entryItr.next();
                String fullPath = next.getKey();
                long size = next.getValue();
                sourceLowerCasePathSizeBeanMap.put(fullPath.toLowerCase(), new PathSizeBean(fullPath, size));
            }

            // Picks the smaller side to loop over. For example, 300 remote files against 1000
            // local rows uses this branch, and 1000 remote against 300 local uses the other.
            if (targetFiles.size() <= sourceFilesOriginMap.size()) {
                Logger.d(TAG, String.format("checkFileList-----FileChecker moduleId[%d], compare start...", moduleId));
                List<FileInfo> sameFileInfo = new ArrayList<>();
                Iterator<FileInfo> iterator = targetFiles.iterator();
                while (iterator.hasNext()) {
                    FileInfo next = iterator.next();
                    // The remote path is relative. For example, "DCIM/A.JPG" becomes
                    // "<root>/DCIM/A.JPG" and then "<root>/dcim/a.jpg" before the lookup.
                    final String fullPathLowercase = new File(Environment.getExternalStorageDirectory().getPath(), next.getPath()).getPath().toLowerCase();
                    if (sourceLowerCasePathSizeBeanMap.containsKey(fullPathLowercase)) {
                        long originSize = sourceLowerCasePathSizeBeanMap.get(fullPathLowercase).getSize();
                        if (originSize == next.getSize()) {
                            sameFileInfo.add(next);
                        } else {
                            Logger.w(TAG, String.format("checkFileList-----FileChecker moduleId[%d], size not match [%s]=>S[%d]:T[%d]", moduleId, fullPathLowercase, originSize, next.getSize()));
                        }
                    } else {
                        Logger.w(TAG, String.format("checkFileList-----FileChecker moduleId[%d], sourceLowerCase_PathSizeBeanMap not contain [%s], full path lowercase [%s]", moduleId, next.getPath(), fullPathLowercase));
                    }
                }

                for (FileInfo sameFileInfoBean : sameFileInfo) {
                    final String fullPath = sameFileInfoBean.getPath();
                    final String lowerCase = new File(Environment.getExternalStorageDirectory().getPath(), fullPath).getPath().toLowerCase();
                    PathSizeBean pathSizeBean = sourceLowerCasePathSizeBeanMap.get(lowerCase);
                    // Stores the matching row under its original-case path so the later update can
                    // match the path as stored in the database; the sizes are already known to be
                    // equal.
                    sameFiles.put(pathSizeBean.getPath(), sameFileInfoBean.getSize());
                }
                Logger.d(TAG, String.format("checkFileList-----FileChecker moduleId[%d], compare finish, same file count:%d", moduleId, sameFiles.size()));
            } else {
                Logger.d(TAG, String.format("checkFileList-----FileChecker moduleId[%d], compare start...", moduleId));
                //size of targetFiles larger than one of sourceFiles, compare source then.
                Map<String, Long> targetFullPathLowercaseMap = new HashMap<>();
                Iterator<FileInfo> targetIterator = targetFiles.iterator();
                while (targetIterator.hasNext()) {
                    FileInfo next = targetIterator.next();
                    final String fullPathLowercase = new File(Environment.getExternalStorageDirectory().getPath(), next.getPath()).getPath().toLowerCase();
                    targetFullPathLowercaseMap.put(fullPathLowercase, next.getSize());
                }

                Logger.d(TAG, String.format("checkFileList-----FileChecker moduleId[%d], covert list to map, size: %d", moduleId, targetFullPathLowercaseMap.size()));

                List<Map.Entry<String, PathSizeBean>> sameFileInfo = new ArrayList<>();

                Set<Map.Entry<String, PathSizeBean>> srcEntryset = sourceLowerCasePathSizeBeanMap.entrySet();
                Iterator<Map.Entry<String, PathSizeBean>> srcItr = srcEntryset.iterator();
                while (srcItr.hasNext()) {
                    Map.Entry<String, PathSizeBean> srcEntry = srcItr.next();
                    String sourcePathLowerCase = srcEntry.getKey();
                    // The source keys are already lowercased full paths, so they are looked up
                    // directly.
                    final String fullPathLowercase = sourcePathLowerCase;
                    long sourceSize = srcEntry.getValue().getSize();
                    if (targetFullPathLowercaseMap.containsKey(fullPathLowercase)) {
                        long targetFileSize = targetFullPathLowercaseMap.get(fullPathLowercase);
                        if (targetFileSize == sourceSize) {
                            sameFileInfo.add(srcEntry);
                        } else {
                            Logger.w(TAG, String.format("checkFileList-----FileChecker moduleId[%d], size not match [%s]=>S[%d]:T[%d]", moduleId, sourcePathLowerCase, sourceSize, targetFileSize));
                        }
                    } else {
                        Logger.w(TAG, String.format("checkFileList-----FileChecker moduleId[%d], targetFullPathLowercaseMap not contain sourcePathLowerCase [%s]", moduleId, sourcePathLowerCase));
                    }
                }
                Logger.d(TAG, String.format("checkFileList-----FileChecker moduleId[%d], compare finish, same file count:%d", moduleId, sameFileInfo.size()));

                Iterator<Map.Entry<String, PathSizeBean>> sameItr = sameFileInfo.iterator();
                while (sameItr.hasNext()) {
                    Map.Entry<String, PathSizeBean> entry = sameItr.next();
                    sameFiles.put(entry.getValue().getPath(), entry.getValue().getSize());
                }

            }

            // An empty result is still returned when nothing matches, so the type still leaves the
            // pending set.
            result.put(moduleId, sameFiles);
            return result;
        }

        /**
         * Keeps the original-case path beside the size, because the lookup key in the map is the
         * lowercased form.
         */
        class PathSizeBean {
            private String path;
            private long size;

            public PathSizeBean(String path, long size) {
                this.path = path;
                this.size = size;
            }

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public long getSize() {
                return size;
            }

            public void setSize(long size) {
                this.size = size;
            }
        }
    }

    /**
     * Starts one thread per key, but only types 5 to 11 and 14 create a FileManager, which reports
     * back through addOneModule. The map lock is held while threads are started. Because
     * addOneModule takes the same lock, no result is stored until every thread has been started.
     */
    private void asyncGetCategoryFilesInfo(Map<Integer, ModuleInfo> moduleInfoMap) {
        try {
            synchronized (moduleInfoMap) {
                for (Map.Entry<Integer, ModuleInfo> pair : moduleInfoMap.entrySet()) {
                    int contentType = pair.getKey();
                    GetModuleInfoRunnable getModuleInfoRunnable = new GetModuleInfoRunnable(mContext, mAddOneModuleCallBack) {
                        @Override
                        public void run() {
                            FileManager fileManager = null;
                            switch (contentType) {
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 14:
                                    fileManager = new FileManager(context);
                                    break;
                            }
                            if (fileManager != null) {
                                fileManager.getModuleInfo(mAddOneModuleCallBack, contentType);
                            }
                        }
                    };
                    Thread thread = new Thread(getModuleInfoRunnable);
                    thread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each chosen module, the choice is cleared when its group's master checkbox is off; this
     * applies to file subpage types and system settings types. The module is then written to the
     * database. Modules that were not chosen are not written here.
     */
    public void updateModulesSelectStatusToDB() {
        for (ModuleInfo moduleInfo : mModuleInfoMap.values()) {
            if (moduleInfo == null) {
                continue;
            }

            if (moduleInfo.isChoose()) {
                if (Util.isFilesSubPageType(moduleInfo.getModuleType())) {
                    if (!AppContext.isFilesChecked) {
                        moduleInfo.setChoose(false);
                    }
                } else if (Util.isSystemSettingsModule(moduleInfo.getModuleType())) {
                    if (!AppContext.isSystemSettingsChecked) {
                        moduleInfo.setChoose(false);
                    }
                }
                DBUtil.addModuleToDB(moduleInfo, false, false);
            }
        }
        // For a chosen type 13 with a sub item list, each app the user left unticked is written
        // with status NOT_RUN.
        if (mModuleInfoMap.get(13) != null && mModuleInfoMap.get(13).isChoose() && mModuleInfoMap.get(13).getSubItemList() != null) {
            for (AppInfo app : (ArrayList<AppInfo>) mModuleInfoMap.get(13).getSubItemList()) {
                if (!app.isChoose()) {
                    DBUtil.addOrUpdateAppInfo(13, app, "NOT_RUN");
                }
            }
        }
    }

    /**
     * Clears earlier entries before asking the remote side; its replies arrive through
     * addOneTunnelApp(TunnelApp) and updateTunnelAppStatus(TunnelApp).
     */
    private void requestTunnelAppInfo() {
        mTunnelAPPMap.clear();
        AppContext.dataComModule.requestRemoteTunnelAppInfo();
    }

    /**
     * The string "null" marks the end of the list, because the public overload posts it for a null
     * TunnelApp. It moves the chain on to the app-data step, or straight to its done step. A
     * repeated package is ignored and uses up no type, so the first package gets 99 and the second
     * 100.
     */
    private void addOneTunnelApp(String appPackageName) {
        if (appPackageName.equals("null")) {
            if (mIsSupportZenUIApp) {
                Message.obtain(mHandler, Const.HANDLER_MSG.MSG_PREPARE_ZUI_APP.ordinal()).sendToTarget();
            } else {
                Message.obtain(mHandler, Const.HANDLER_MSG.MSG_PREPARE_ZUI_APP_DONE.ordinal()).sendToTarget();
            }
            return;
        }
        synchronized (mTunnelAPPMap) {
            if (!mTunnelAPPMap.containsKey(appPackageName)) {
                ModuleInfo tunnelAPPModuleInfo = new ModuleInfo();
                // tunnel app module types start at 99
                tunnelAPPModuleInfo.setModuleType(99 + mTunnelAPPMap.size());
                tunnelAPPModuleInfo.setRunnableClassName("TunnelAppRunnable");
                tunnelAPPModuleInfo.setDataReady(true);
                mTunnelAPPMap.put(appPackageName,tunnelAPPModuleInfo);
                DBUtil.addModuleToDB(tunnelAPPModuleInfo, false, false);
            }
        }
    }

    /**
     * Parses a status JSON and copies its fields onto the matching tunnel module, using empty,
     * zero or false for absent fields. Once an app reports 100 percent and "done", the size of its
     * data directory becomes the module size, or the module is zeroed if the directory is missing.
     * Updates are ignored once every app is complete; an empty map counts as complete, so every
     * update is ignored then.
     */
    private void updateTunnelAppStatus(String statusJson) {
        synchronized (mTunnelAPPMap) {
            if (isTunnelAppsCompleted()) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(statusJson);
                if (!jsonObject.isNull("appPackageName")) {
                    String appPN = jsonObject.getString("appPackageName");
                    ModuleInfo tunnelAppInfo = mTunnelAPPMap.get(appPN);
                    if (tunnelAppInfo != null) {
                        tunnelAppInfo.setTunnelAppPackageName(appPN);
                        tunnelAppInfo.setTunnelAppDisplayName(jsonObject.isNull("appDisplayName") ? "" : jsonObject.getString("appDisplayName"));
                        tunnelAppInfo.setTunnelAppAction(jsonObject.isNull("appAction") ? "" : jsonObject.getString("appAction"));
                        tunnelAppInfo.setAppStatus(jsonObject.isNull("appStatus") ? "" : jsonObject.getString("appStatus"));
                        tunnelAppInfo.setTunnelAppPercent(jsonObject.isNull("appPercent") ? 0 : jsonObject.getInt("appPercent"));
                        tunnelAppInfo.setTunnelAppDataDir(jsonObject.isNull("appDataDir") ? "" : jsonObject.getString("appDataDir"));
                        tunnelAppInfo.setDescription(jsonObject.isNull("appDescription") ? "" : jsonObject.getString("appDescription"));
                        tunnelAppInfo.setAppVersion(jsonObject.isNull("appVersion") ? "" : jsonObject.getString("appVersion"));
                        tunnelAppInfo.setSupportFileProvider(jsonObject.isNull("supportFileProvider") ? false : jsonObject.getBoolean("supportFileProvider"));
                        tunnelAppInfo.setZipDataFullPath(jsonObject.isNull("zipDataFullPath") ? "" : jsonObject.getString("zipDataFullPath"));
                        tunnelAppInfo.setModuleName(tunnelAppInfo.getTunnelAppDisplayName());
                        Logger.i(TAG, String.format("Tunnel moduleInfo:%s", tunnelAppInfo.toString()));
                        // Only a finished export has data to measure; a directory with a total
                        // size of 0 leaves the earlier count and size as they were.
                        if (tunnelAppInfo.getTunnelAppPercent() == 100 && tunnelAppInfo.getTunnelAppStatus().equals("done")) {
                            File file = new File(tunnelAppInfo.getTunnelAppDataDir());
                            if (file.exists()) {
                                long tunnelDataFileSize = Util.getTotalSizeInDir(file);
                                Logger.i(TAG, String.format("Tunnel data file size: %d", tunnelDataFileSize));
                                if (tunnelDataFileSize > 0) {
                                    tunnelAppInfo.setItemCount(1);
                                    tunnelAppInfo.setDataSize(tunnelDataFileSize);
                                    tunnelAppInfo.setLeftTime(EstimatedTimeUtil.getEstimatedTime(tunnelAppInfo.getModuleType(), tunnelAppInfo.getItemCount(), tunnelAppInfo.getDataSize()));
                                }
                            } else {
                                tunnelAppInfo.setItemCount(0);
                                tunnelAppInfo.setDataSize(0L);
                                Logger.w(TAG, String.format("Tunnel data file %s not exists", tunnelAppInfo.getTunnelAppDataDir()));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Posts the next step only on the update that completes the set. Later updates return
            // at the first check, so the step is posted once per set of apps.
            if (isTunnelAppsCompleted()) {
                if (mIsSupportZenUIApp) {
                    Message.obtain(mHandler, Const.HANDLER_MSG.MSG_PREPARE_ZUI_APP.ordinal()).sendToTarget();
                } else {
                    Message.obtain(mHandler, Const.HANDLER_MSG.MSG_PREPARE_ZUI_APP_DONE.ordinal()).sendToTarget();
                }
            }
        }
    }

    /**
     * Complete when every app has a status and none reports "continue". For example, statuses
     * "done" and "fail" count as complete, while "done" and null do not.
     */
    private boolean isTunnelAppsCompleted() {
        for (ModuleInfo tpl : mTunnelAPPMap.values()) {
            if (tpl.getTunnelAppStatus() == null || tpl.getTunnelAppStatus().equals("continue")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Registering any listener switches every later status update away from the looper; see
     * updateTunnelAppStatus(TunnelApp).
     */
    public void setRestoreTunnelListener(String packageName, InterfaceTunnelAppStatusListener listener) {
        mRestoreTunnelListenerMap.put(packageName, listener);
    }

    /**
     * The app-data preparation runs off the looper thread and is handed the looper's handler.
     */
    private void prepareZenUIAppAndData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mZenUIAppManager.prepareZenUIAppAndData(mHandler);
            }
        }).start();
    }

    /**
     * Adds the tunnel modules first and the app-data modules after them, then reports
     * Util.getMaxContentType of the shared map with MSG_PREPARE_SETTINGS_DONE.
     */
    private void prepareZenUIAppAndDataDone() {
        appendTunnelAppModule();
        appendZenUIAppModule();
        int totalCount = Util.getMaxContentType(AppContext.moduleInfoMap);
        DMIMsgParam param = new DMIMsgParam();
        param.iData = totalCount;
        AppContext.dataComModule.sendMsg(Const.HANDLER_MSG.MSG_PREPARE_SETTINGS_DONE.ordinal(), param);
    }

    /**
     * Called from worker threads under the map lock. Each module is stored and written to the
     * database, then routed by type. Whole storage copies the file database before posting, so the
     * comparison reads a closed, consistent copy. The application type posts its own done message.
     * A category type waits until no category key still holds a null placeholder; for example,
     * with placeholders for 5 and 6, the arrival of 5 posts nothing and the arrival of 6 posts the
     * done message. A base database type posts its type number.
     */
    @Override
    public void addOneModule(ModuleInfo moduleInfo) {
        Logger.i(TAG, String.format("callback: addOneModule [%s]", Util.getModuleName(moduleInfo.getModuleType())));
        synchronized (mModuleInfoMap) {
            try {
                mModuleInfoMap.put(moduleInfo.getModuleType(), moduleInfo);
                DBUtil.addModuleToDB(moduleInfo, false, false);
                if (moduleInfo.getModuleType() == Const.ContentType.WHOLE_STORAGE) {
                    //for check file compare
                    copyFileDB();
                    //force callback msg handler.
                    Message.obtain(mHandler, Const.HANDLER_MSG.MSG_PREPARE_WHOLE_STORAGE_DONE.ordinal()).sendToTarget();
                } else if (moduleInfo.getModuleType() == Const.ContentType.APPLICATION) {
                    Message.obtain(mHandler, Const.HANDLER_MSG.MSG_PREPARE_3THAPP_DONE.ordinal()).sendToTarget();
                } else if (Util.isCategoryFilesType(moduleInfo.getModuleType())) {
                    if (fileCountMapBeforeCompare.containsKey(moduleInfo.getModuleType())) {
                        // Uses the count from before the comparison when the snapshot has it,
                        // otherwise the module's own current count.
                        moduleInfo.setOrigTotalCount(fileCountMapBeforeCompare.get(moduleInfo.getModuleType()).getItemCount());
                    } else {
                        moduleInfo.setOrigTotalCount(moduleInfo.getItemCount());
                    }
                    boolean categoryFilesDataReady = true;
                    // Iterating the synchronizedMap is covered by the lock taken above.
                    Iterator<Map.Entry<Integer, ModuleInfo>> itr = mModuleInfoMap.entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry<Integer, ModuleInfo> next = itr.next();
                        int type = next.getKey();
                        ModuleInfo data = next.getValue();
                        if (Util.isCategoryFilesType(type) && data == null) {
                            categoryFilesDataReady = false;
                            break;
                        }
                    }
                    if (categoryFilesDataReady) {
                        Message.obtain(mHandler, Const.HANDLER_MSG.MSG_PREPARE_CATEGORY_FILES_DONE.ordinal()).sendToTarget();
                    }
                } else if (Util.isBaseDBModule(moduleInfo.getModuleType())) {
                    Message.obtain(mHandler, Const.HANDLER_MSG.MSG_PREPARE_DB_DONE.ordinal(), Integer.valueOf(moduleInfo.getModuleType())).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The settings package is kept only when both devices are on the same side of SDK 32, both
     * above or both at or below; local 33 with remote 31 is rejected. A rejected package returns
     * before posting. Every other package is stored in AppContext.tunnelAppMap and posted.
     */
    @Override
    public void addOneTunnelApp(TunnelApp tunnelApp) {
        if (tunnelApp != null) {
            Logger.i(TAG, "addOneTunnelApp: " + tunnelApp.toString());
            if (tunnelApp.appPackageName.equals("com.android.settings")){
                if (!(Build.VERSION.SDK_INT > 32 && AppContext.remoteDeviceInfo.getSdkInt() > 32) && !(Build.VERSION.SDK_INT <= 32 && AppContext.remoteDeviceInfo.getSdkInt() <= 32)){
                    Logger.w(TAG,"com.android.settings not support fileprovider");
                    return;
                }else {
                    AppContext.tunnelAppMap.put(tunnelApp.appPackageName, tunnelApp);
                }
            }else {
                AppContext.tunnelAppMap.put(tunnelApp.appPackageName, tunnelApp);
            }
        } else {
            Logger.d(TAG, "addOneTunnelApp: " + "null");
        }
        // A null TunnelApp becomes the string "null", which the looper-side overload reads as the
        // end of the list.
        String moduleInfoJson = tunnelApp == null ? "null" : tunnelApp.appPackageName;
        Message.obtain(mHandler, Const.HANDLER_MSG.MSG_ADD_ONE_TUNNEL_APP.ordinal(), moduleInfoJson).sendToTarget();
    }

    /**
     * Serializes the status to JSON so the looper-side overload can parse it on the looper thread.
     * A null field leaves its key out, and the parser then reads it through isNull as the default.
     * If serializing fails, the empty string fails to parse and that exception is caught on the
     * looper.
     */
    @Override
    public void updateTunnelAppStatus(TunnelApp tunnelAppInfo) {
        String tunnelAppStatus = "";
        JSONObject obj = new JSONObject();
        try {
            obj.put("appPackageName", tunnelAppInfo.appPackageName);
            obj.put("appDisplayName", tunnelAppInfo.appDisplayName);
            obj.put("appDescription", tunnelAppInfo.appDescription);
            obj.put("appAction", tunnelAppInfo.appAction);
            obj.put("appStatus", tunnelAppInfo.appStatus);
            obj.put("appPercent", tunnelAppInfo.appPercent);
            obj.put("appDataDir", tunnelAppInfo.appDataDir);
            obj.put("appVersion", tunnelAppInfo.appVersion);
            obj.put("supportFileProvider", tunnelAppInfo.supportFileProvider);
            obj.put("zipDataFullPath", tunnelAppInfo.zipDataFullPath);

            tunnelAppStatus = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "updateTunnelAppStatus Exception: " + e.toString());
        }

        if (mRestoreTunnelListenerMap.size() == 0) {
            Message.obtain(mHandler, Const.HANDLER_MSG.MSG_UPDATE_TUNNEL_APP_STATUS.ordinal(), tunnelAppStatus).sendToTarget();
        } else {
            // With listeners registered, only the listener for this package is called, on the
            // caller's thread; statuses for other packages are dropped.
            if (null != mRestoreTunnelListenerMap.get(tunnelAppInfo.appPackageName)) {
                mRestoreTunnelListenerMap.get(tunnelAppInfo.appPackageName).updateTunnelAppStatus(tunnelAppInfo);
            }
        }
    }

    /**
     * Closes both file database handles, so neither is open while files are copied. It then copies
     * file.db and its -shm and -wal files over the file2 names, deleting each old copy first. The
     * write-ahead log is copied too because it can hold committed writes not yet moved into the
     * main file. A file missing locally is skipped, and its old copy is left in place. Both
     * handles are reopened afterwards, and any exception is only logged.
     */
    private void copyFileDB() {
        try {
            String[] localFilePaths = new String[]{
                    mContext.getDatabasePath("file.db").getPath(),
                    mContext.getDatabasePath("file.db").getPath() + "-shm",
                    mContext.getDatabasePath("file.db").getPath() + "-wal"
            };
            String[] backupFilePaths = new String[]{
                    mContext.getDatabasePath("file2.db").getPath(),
                    mContext.getDatabasePath("file2.db").getPath() + "-shm",
                    mContext.getDatabasePath("file2.db").getPath() + "-wal"
            };

            DBHelper.closeFile();
            DBHelper.closeFile2();
            for (int i = 0; i < localFilePaths.length; ++i) {
                String localFilePath = localFilePaths[i];
                String backupFilePath = backupFilePaths[i];
                File localFile = new File(localFilePath);
                if (localFile.exists()) {
                    File backupFile = new File(backupFilePath);
                    if (backupFile.exists()) {
                        backupFile.delete();
                    }
                    if (backupFile.createNewFile()) {
                        Util.copyFileUsingFileChannels(localFilePath, backupFilePath);
                    }
                }
            }
            DBHelper.initFile(mContext);
            DBHelper.initFile2(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scanExternalFilesDB() {
        // Delegates the external storage scan into the files table to the whole-storage manager.
        mWholeStorageManager.initFilesTable();
    }

    public void stopScanExternalFilesDB() {
        // Asks the whole-storage manager to stop the scan started by scanExternalFilesDB.
        mWholeStorageManager.stopScan();
    }
}
