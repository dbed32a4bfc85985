/*
 * Builds the list of user-installed apps offered for transfer, and reports it as module type 13 to
 * an InterfaceModuleManager. get3thPartyAppList filters the installed packages and marks some of
 * them hidden. setAppLastOpenedTime then adds usage times from a content provider. asyncGetAppData
 * asks AppContext.appDataManager for per-package data sizes, and appModulePrepareDone totals the
 * sizes and hands the finished ModuleInfo to the manager once every size callback has arrived. The
 * other public helpers read APK files and installed packages through PackageManager, and the
 * static comparators sort AppInfo lists.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.EstimatedTimeUtil;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.StringUtils;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.appdata.AppDataInfoListener;
import com.teltario.datatransfer.wireless.appdata.Impl.AppDataInfo;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.ExtraData;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.bean.SplitApk;
import com.teltario.datatransfer.wireless.config.BlackListConfig;
import com.teltario.datatransfer.wireless.database.DBUtil;
import com.quanonix.adtres.Logger;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps state between calls: mAppInfoList and mAppDataInfoMap are filled by getModuleInfo and
 * asyncGetAppData, and appModulePrepareDone reads them later.
 */
public class AppManager extends BaseContentManager {
    public static final String TAG = "AppManager";
    public static final String BLACK_APP_RULE_STAR = "*";
    private static final String PATH = "focusAppInfo";
    private static final String AUTHORITY = "com.teltario.focusapplistener.OpenedTimeAppInfoProvider";
    /**
     * setAppLastOpenedTime queries this URI and reads each row by position: column 1 is the
     * package name and column 2 is the last-opened time in seconds, stored as a string.
     */
    public static final Uri CONTENT_URI_FOCUS_APP_INFO = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    public static final String PERMISSION_SILENT_INSTALL = "android.permission.INSTALL_PACKAGES";
    public static final String PERMISSION_SILENT_UNINSTALL = "android.permission.DELETE_PACKAGES";
    public static final String MIME_TYPE_PACKAGE_ARCHIVE = "application/vnd.android.package-archive";
    public static final String PACKAGER_INSTALLER_GOOGLE = "com.google.android.feedback";
    /**
     * get3thPartyAppList compares the installer package name against these two constants to set
     * the installed-by-store flag.
     */
    public static final String PACKAGER_INSTALLER_VENDING = "com.android.vending";
    public static final String EXTRA_UNINSTALL_NEED_CONFIRM = "android.intent.extra.UNINSTALL_NEED_CONFIRM";

    public static final String ACTION_ASUS_INSTALL_PACKAGE = "asus.intent.action.INSTALL_PACKAGE";
    public static final String ACTION_ASUS_UNINSTALL_PACKAGE = "asus.intent.action.UNINSTALL_PACKAGE";

    private Context mContext = null;
    private InterfaceModuleManager mModuleManager = null;

    /**
     * Replaced wholesale by loadLauncherAppList on each get3thPartyAppList call.
     */
    private List<AppInfo> mLauncherAppList = new ArrayList<>();
    /**
     * Package names answering the custom intent in loadZenUIAppList; get3thPartyAppList skips
     * these packages entirely.
     */
    private List<String> mZenUIAppList = new ArrayList<>();
    private ArrayList<AppInfo> mAppInfoList = null;
    /**
     * Keyed by package name. It is synchronized because the data-size listener updates it while
     * other code iterates it, and the listener also locks on this map.
     */
    private Map<String, AppDataInfo> mAppDataInfoMap = Collections.synchronizedMap(new HashMap<String, AppDataInfo>());

    /**
     * Paths relative to the storage root returned by Util.getStoragePath; addExtraData prefixes
     * them and measures the directory size.
     */
    private static final String EXTRA_DATA_PATH_QQ = "/Android/data/com.tencent.mobileqq";
    private static final String EXTRA_DATA_PATH_WHATSAPP1 = "/WhatsApp/Media";
    private static final String EXTRA_DATA_PATH_WHATSAPP2 = "/Android/media/com.whatsapp/WhatsApp/Media/";
    private static final String EXTRA_DATA_PATH_WECHAT_1 = "/tencent/MicroMsg";
    private static final String EXTRA_DATA_PATH_WECHAT_2 = "/Android/data/com.tencent.mm/MicroMsg";

    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_WHATSAPP = "com.whatsapp";
    private static final String PACKAGE_WECHAT = "com.tencent.mm";

    public AppManager(Context context) {
        mContext = context;
    }

    /**
     * The generic read/write hooks from BaseContentManager return fixed values in this class; the
     * app list is produced through getModuleInfo and the list methods.
     */
    @Override
    public int initRead() {
        return 0;
    }

    @Override
    public int unInitRead() {
        return 0;
    }

    @Override
    public boolean isSupport() {
        return true;
    }

    @Override
    public Object read() {
        return null;
    }

    @Override
    public byte write(byte[] data) {
        return 0;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void setCount(int count) {

    }

    /**
     * Returns a ModuleInfo with only its type, name and runnable set. When a manager is given, a
     * second, fully populated ModuleInfo is delivered later through mModuleManager.addOneModule
     * from appModulePrepareDone. With a null manager nothing is scanned.
     */
    @Override
    public ModuleInfo getModuleInfo(InterfaceModuleManager moduleManager) {
        mModuleManager = moduleManager;
        if (moduleManager != null) {
            // The list must be assigned before asyncGetAppData or appModulePrepareDone runs,
            // because both read mAppInfoList.
            mAppInfoList = get3thPartyAppList();
            setAppLastOpenedTime(mAppInfoList);
            // With an empty list there are no sizes to wait for, so the module is finished
            // straight away.
            if (mAppInfoList.size() > 0) {
                asyncGetAppData(mAppInfoList);
            } else {
                appModulePrepareDone();
            }
        }

        ModuleInfo moduleInfo = new ModuleInfo();
        moduleInfo.setModuleType(13);
        moduleInfo.setModuleName(mContext.getResources().getString(Util.getModuleDisplayNameRsID(13)));
        moduleInfo.setRunnableClassName("AppRunnable");
        moduleInfo.setModuleType(13);

        return moduleInfo;
    }

    /**
     * App data counts as supported only when all of these hold: neither the local model nor the
     * remote model is on the black list, both sides report backup support, and both backup service
     * API versions are at least 1.
     */
    private boolean isSupportAppData() {
        boolean bIsSupportAppData = false;

        if (!(BlackListConfig.isBlackAppDataDevice(Build.MODEL) ||
                BlackListConfig.isBlackAppDataDevice(AppContext.remoteDeviceInfo.getModel())) &&
                AppContext.appDataManager.isDeviceSupportBackup() && AppContext.remoteDeviceInfo.isSupportAppDataBackup()) {
            int localVersion = AppContext.appDataManager.queryAPIVersion();
            if (localVersion >= 1 &&
                    AppContext.remoteDeviceInfo.getBackupServiceAPIVersion() >= 1) {
                bIsSupportAppData = true;
            }
        }

        return bIsSupportAppData;
    }

    /**
     * Sends one size request per eligible package and returns without waiting. Completion happens
     * in the listener, which calls appModulePrepareDone after the last pending entry has been
     * answered.
     */
    private void asyncGetAppData(ArrayList<AppInfo> appInfoList) {
        // Clearing first means that entries from an earlier scan cannot count toward the
        // completion check.
        mAppDataInfoMap.clear();

        if (!isSupportAppData()) {
            Logger.d(TAG, "device not Support App Data Backup!");
            appModulePrepareDone();
            return;
        }

        // Only visible packages that allow backup and are not on the app-data black list get an
        // entry. The others keep a data size of 0 in the totals.
        for (AppInfo appInfo : appInfoList) {
            if (appInfo.isHide() || !appInfo.isAllowBackupAppData()) {
                Logger.d(TAG, String.format("package [%s] is not Allow Backup!", appInfo.getPackageName()));
                continue;
            }
            if (BlackListConfig.isInBlackAppDataList(appInfo.getPackageName())) {
                Logger.d(TAG, String.format("package [%s] is in Black App Data List!", appInfo.getPackageName()));
                continue;
            }

            AppDataInfo info = new AppDataInfo();
            info.setPackageName(appInfo.getPackageName());
            // Status -1 marks an entry as still waiting; isAllAppDataSizeCallBackEnd treats the
            // module as complete only when no action-1 entry is left at -1.
            info.setPackageStatus(-1);
            info.setPackageAction(1);
            mAppDataInfoMap.put(appInfo.getPackageName(), info);
        }

        if (mAppDataInfoMap.size() > 0) {
            // Waits in steps of 500 ms until no other user holds the listener lock, then takes it.
            // The lock stays set until the final callback clears it, so a second scan blocks here
            // until the first one has finished.
            synchronized (AppContext.appDataManager.listenerLockedMutex) {
                while (AppContext.appDataManager.isListenerLocked()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                AppContext.appDataManager.setListenerLocked(true);
            }

            AppContext.appDataManager.setAppDataInfoListener(new AppDataInfoListener() {
                @Override
                public void appDataInfoChanged(AppDataInfo info) {
                    synchronized (mAppDataInfoMap) {
                        // Callbacks for other actions, and for packages not in the map, are
                        // ignored. AppDataInfo.clone copies the reported values into the existing
                        // entry.
                        if (info.getPackageAction() == 1) {
                            AppDataInfo existAppDataInfo = mAppDataInfoMap.get(info.getPackageName());
                            if (existAppDataInfo != null) {
                                AppDataInfo.clone(info, existAppDataInfo);
                                mAppDataInfoMap.put(existAppDataInfo.getPackageName(), existAppDataInfo);
                            }

                            // Evaluated after every callback. When the last -1 entry is filled,
                            // the lock is released and the module result is built on the thread
                            // that delivered this callback.
                            if (isAllAppDataSizeCallBackEnd()) {
                                AppContext.appDataManager.setListenerLocked(false);
                                appModulePrepareDone();
                            }
                        }
                    }
                }
            });

            // The listener must be installed before these requests go out, or early replies would
            // not reach it.
            for (AppDataInfo info : mAppDataInfoMap.values()) {
                AppContext.appDataManager.getOnePackageSize(info.getPackageName(), false);
            }
        } else {
            appModulePrepareDone();
        }
    }

    /**
     * Returns the total size of the package's folder under Android/obb on external storage, or 0
     * when the folder does not exist.
     */
    private long getObbSize(String packageName) {
        long obbSize = 0;
        String obbPath = Environment.getExternalStorageDirectory() + "/Android/obb/" + packageName + "/";
        File file = new File(obbPath);
        if (file.exists()) {
            obbSize = Util.getTotalSizeInDir(file);
        }
        return obbSize;
    }

    /**
     * Builds the finished ModuleInfo from mAppInfoList and mAppDataInfoMap, writes each visible
     * app to the database as NOT_RUN, and passes the result to the module manager.
     */
    private ModuleInfo appModulePrepareDone() {
        // Resets the shared app-data transport state before the new totals are published.
        AppContext.resetAppDataTransport();

        ModuleInfo moduleInfo = new ModuleInfo();
        moduleInfo.setModuleType(13);
        moduleInfo.setModuleName(mContext.getResources().getString(Util.getModuleDisplayNameRsID(13)));
        moduleInfo.setRunnableClassName("AppRunnable");

        int itemCount = 0, totalCount = 0;
        long dataSize = 0, totalSize = 0;
        boolean isAllHide = true;
        AppInfo appInfo = null;
        for (int i = 0; i < mAppInfoList.size(); i++) {
            appInfo = mAppInfoList.get(i);
            // Worked example: an APK size of 10 plus an OBB size of 2, with a data size of 3 and
            // an extra-data size of 1, adds 16 to totalSize. It adds 16 to dataSize as well, but
            // only if the app is not hidden.
            long appSize = appInfo.getApkSize() + appInfo.getObbSize();

            long appDataSize = 0;
            AppDataInfo appDataInfo = mAppDataInfoMap.get(appInfo.getPackageName());
            // Data size is counted only for apps that have an entry in the map and still allow
            // backup, and it is also copied onto the AppInfo for sorting by data size.
            if (appDataInfo != null && appInfo.isAllowBackupAppData()) {
                appDataSize += appDataInfo.getPackageSize();
                appInfo.setAppDataSize(appDataInfo.getPackageSize());
            }

            totalCount++;
            totalSize += appSize + appDataSize + appInfo.getExtraDataSize();
            if (!appInfo.isHide()) {
                itemCount++;
                isAllHide = false;
                dataSize += appSize + appDataSize + appInfo.getExtraDataSize();
                DBUtil.addAppToDB(13, appInfo, "NOT_RUN");
            }
        }

        // Also true for an empty list. In that case the module cannot be chosen, and the original
        // totals are recorded so the hidden content stays visible as counts.
        if (isAllHide) {
            moduleInfo.setCanBeChoose(false);
            moduleInfo.setOrigTotalCount(totalCount);
            moduleInfo.setOrigTotalSize(totalSize);
        }
        moduleInfo.setItemCount(itemCount);
        moduleInfo.setDataSize(dataSize);
        moduleInfo.setSubItemList(mAppInfoList);

        // The estimate uses only the visible item count and size, not the totals that include
        // hidden apps.
        long leftTime = EstimatedTimeUtil.getEstimatedTime(moduleInfo.getModuleType(), moduleInfo.getItemCount(), moduleInfo.getDataSize());
        moduleInfo.setLeftTime(leftTime);

        moduleInfo.setDataReady(true);
        if (mModuleManager != null) {
            mModuleManager.addOneModule(moduleInfo);
        }

        return moduleInfo;
    }

    /**
     * Returns true for an empty map, and otherwise only when no entry with action 1 is still at
     * status -1.
     */
    private boolean isAllAppDataSizeCallBackEnd() {
        for (AppDataInfo info : mAppDataInfoMap.values()) {
            if (info.getPackageAction() == 1 &&
                    info.getPackageStatus() == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans the whole list without stopping at the first match, so with duplicate package names
     * the last match wins. It returns null when there is no match.
     */
    private AppInfo getAppInfo(String packageName, List<AppInfo> appInfoList) {
        AppInfo retAppInfo = null;
        for (AppInfo info : appInfoList) {
            if (info.getPackageName().equals(packageName)) {
                retAppInfo = info;
            }
        }
        return retAppInfo;
    }

    /**
     * Marks an app as often used when its last-opened time falls on or after local midnight 30
     * days ago. Any parse or query exception is logged and leaves the remaining apps unchanged.
     */
    private void setAppLastOpenedTime(List<AppInfo> appInfoList) {
        Cursor cursor = null;
        try {
            Date nowDate = new Date();
            Calendar now = Calendar.getInstance();
            now.setTime(nowDate);
            now.add(Calendar.DAY_OF_MONTH, -30);
            Date newDate = now.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting to yyyy-MM-dd and parsing back drops the time of day. For example, 15:40
            // on the 31st becomes midnight on the 1st, thirty days earlier.
            Date dateNow = sdf.parse(sdf.format(newDate));
            long date30DayBefore = dateNow.getTime();

            cursor = mContext.getContentResolver()
                    .query(CONTENT_URI_FOCUS_APP_INFO, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(1);
                    // The stored value is in seconds, so it is multiplied by 1000 before it is
                    // compared with millisecond dates. A non-numeric value throws, which ends the
                    // loop for all rows after it.
                    long lastOpenedTime = Long.parseLong(cursor.getString(2));
                    // convert to milliseconds
                    Logger.i(TAG, String.format("[LastOpenedTime] [%s] lastOpenedTime: => [%s] Mills = > %d",
                            packageName, sdf.format(new Date(lastOpenedTime * 1000)), lastOpenedTime * 1000));

                    AppInfo appInfo = getAppInfo(packageName, appInfoList);
                    if (appInfo != null) {
                        appInfo.setLastOpenedTime(lastOpenedTime);
                        appInfo.setStrLastOpenTime(Util.getFormatDateToSec(lastOpenedTime * 1000));
                        appInfo.setOftenUsedApp((appInfo.getLastOpenedTime() * 1000) >= date30DayBefore);

                        Logger.i(TAG, String.format("setLastOpenedTime: %s -> [%d] seconds => %s, isOftenUsedaApp [%s]",
                                packageName, lastOpenedTime, appInfo.getStrLastOpenTime(), appInfo.isOftenUsedApp()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "setAppLastOpenedTime Exception" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each installed package passes through exclusion filters: this app itself, system apps,
     * tunnel apps, mZenUIAppList entries, and 32-bit apps when the remote device lacks 32-bit ABI
     * support. The remaining packages may be marked hidden, with a cause code, and get their sizes
     * measured. Archived apps are appended and the list is sorted by name.
     */
    public ArrayList<AppInfo> get3thPartyAppList() {
        PackageManager pm = mContext.getPackageManager();
        ArrayList<AppInfo> appInfoList = new ArrayList<>();

        // The black-list configuration and the helper lists must be loaded before the loop,
        // because every filter below reads them.
        BlackListConfig.loadBlackListConfigure(mContext);
        loadLauncherAppList();
        loadZenUIAppList();

        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        boolean isSupportAppData = isSupportAppData();

        try {
            for (ApplicationInfo info : packages) {
                AppInfo appInfo = new AppInfo();
                if (info.packageName.equals(mContext.getPackageName())) {
                    continue;
                }

                boolean isSystemApp = Util.isSystemApp(mContext, info.packageName);
                if (isSystemApp) {
                    continue;
                }

                if (AppContext.tunnelAppMap.get(info.packageName) != null) {
                    continue;
                }

                if (mZenUIAppList.contains(info.packageName)) {
                    continue;
                }

                Logger.i(TAG, "AppContext.remoteDeviceInfo.isSupportAbi32(): " + AppContext.remoteDeviceInfo.isSupportAbi32());
                // The library directories are checked only when the remote device cannot run
                // 32-bit code and the app has a native library directory.
                if (!AppContext.remoteDeviceInfo.isSupportAbi32()) {
                    if (info.nativeLibraryDir != null && info.nativeLibraryDir.length() > 0) {
                        List<String> libsList = new ArrayList<>();
                        libsList.add(info.nativeLibraryDir);
                        libsList.add(info.secondaryNativeLibraryDir);

                        if (Util.isApk32Bit(libsList)) {
                            // not allow to backup 32 bit apk
                            Logger.i(TAG, info.packageName + " isApk32Bit, ignore!");
                            continue;
                        }
                    }
                }

                boolean isBlackListApp = BlackListConfig.isInBlackAppList(info.packageName);
                if (isBlackListApp) {
                    appInfo.setHide(true);
                    appInfo.setHideCause(2);
                }

                // A match on a star rule hides the app unless the white list names it explicitly.
                boolean isStarInstallRuleApp = BlackListConfig.isInBlackAppRuleList(info.packageName);
                boolean isWhiteListApp = BlackListConfig.isInWhiteAppList(info.packageName);
                if (isStarInstallRuleApp && !isWhiteListApp) {
                    appInfo.setHide(true);
                    appInfo.setHideCause(2);
                }

                boolean isFromGooglePlay = false;
                // String.valueOf turns a null installer into the text "null", so the equals checks
                // cannot throw.
                String strInstaller = String.valueOf(pm.getInstallerPackageName(info.packageName));
                if (strInstaller.equals(PACKAGER_INSTALLER_VENDING) || strInstaller.equals(PACKAGER_INSTALLER_GOOGLE)) {
                    isFromGooglePlay = true;
                }

                PackageInfo packageInfo = pm.getPackageInfo(info.packageName, 0);
                String strRemoteAppVersionCode = getRemoteAppVersionCode(info.packageName);
                // Hides apps whose local version is older than the copy on the remote device. For
                // example, local 120 against remote "130" gives cause 0, unless the app is on the
                // data-only list. A missing remote app yields "0", which never hides anything. An
                // exception here, such as a non-numeric remote code, aborts the loop and keeps
                // only the apps collected so far.
                if (packageInfo.versionCode < Integer.parseInt(strRemoteAppVersionCode)) {
                    if (BlackListConfig.isInAppDataOnlyList(info.packageName)) {
                        Logger.d(TAG, String.format("%s is in app_data_only list, don't hide it", info.packageName));
                    } else {
                        appInfo.setHide(true);
                        appInfo.setHideCause(0);
                    }
                }

                // FLAG_STOPPED is set for apps that have been force-stopped. This only affects the
                // white-list route to data backup below.
                PackageInfo packageInfoStopped = pm.getPackageInfo(info.packageName, PackageManager.GET_SIGNATURES);
                boolean isForceStopApp = (packageInfoStopped.applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0;
                if (isForceStopApp) {
                    Logger.d(TAG, String.format("%s App is force stopped: %s ", info.packageName, isForceStopApp));
                }

                appInfo.setPackageName(info.packageName);
                appInfo.setName(info.loadLabel(pm).toString());
                appInfo.setPath(info.sourceDir);
                appInfo.setSize(new File(info.sourceDir).length());
                appInfo.setVersionName(packageInfo.versionName);
                appInfo.setVersionCode(String.valueOf(packageInfo.versionCode));
                appInfo.setIcon(info.loadIcon(pm));
                appInfo.setSystemApp(isSystemApp);
                appInfo.setBlackListApp(isBlackListApp);
                appInfo.setInBlackAppDataList(BlackListConfig.isInBlackAppDataList(info.packageName));
                appInfo.setInstalledByGooglePlay(isFromGooglePlay);
                // Data backup is allowed if the data manager permits it for the package, or if the
                // package is on the app-data white list and is not force-stopped.
                appInfo.setAllowBackupAppData(AppContext.appDataManager.isPackageAllowBackup(appInfo.getPackageName()) ||
                        (BlackListConfig.isInWhiteAppDataList(info.packageName) && !isForceStopApp));

                long obbSize = getObbSize(appInfo.getPackageName());
                appInfo.setObbSize(obbSize);

                long splitApksTotalSize = 0;
                if (info.splitSourceDirs != null && info.splitSourceDirs.length > 0) {
                    for (String splitSourcePath : info.splitSourceDirs) {
                        Logger.i(TAG, "Split apks source path: " + splitSourcePath);
                        SplitApk splitApk = new SplitApk();
                        splitApk.setBaseApk(info.packageName);
                        splitApk.setSplitPath(splitSourcePath);
                        splitApk.setSplitSize(new File(splitSourcePath).length());
                        appInfo.getSplitApkArray().add(splitApk);
                        splitApksTotalSize += splitApk.getSplitSize();
                    }
                }
                // The APK size is the base APK file plus every split APK, while setSize above
                // holds only the base file.
                appInfo.setApkSize(new File(info.sourceDir).length() + splitApksTotalSize);

                //by package name to know if need add additional extra data
                if (isSupportAppData && appInfo.isAllowBackupAppData()) {
                    // Extra storage folders are attached only to the three matching packages, and
                    // only when both devices support app data and the app allows it.
                    switch (info.packageName) {
                        case PACKAGE_WECHAT:
                            // wechat ----> /tencent/MicroMsg
                            addExtraData(appInfo, EXTRA_DATA_PATH_WECHAT_1, 0);
                            // wechat ----> /Android/data/com.tencent.mm/MicroMsg
                            addExtraData(appInfo, EXTRA_DATA_PATH_WECHAT_2, 1);
                            break;
                        case PACKAGE_WHATSAPP:
                            // WhatsApp ----> /WhatsApp/Media
                            addExtraData(appInfo, EXTRA_DATA_PATH_WHATSAPP1, 0);
                            // WhatsApp ----> /Android/media/com.whatsapp/WhatsApp/Media/
                            addExtraData(appInfo, EXTRA_DATA_PATH_WHATSAPP2, 1);
                            break;
                        case PACKAGE_QQ:
                            // QQ ----> /Android/data/com.tencent.mobileqq
                            addExtraData(appInfo, EXTRA_DATA_PATH_QQ, 1);
                            break;
                        default:
                            break;
                    }
                }

                // Checked last, so this cause code overwrites any earlier one for the same app.
                if (AppContext.remoteDeviceInfo.getArchivedAppMap().containsKey(appInfo.getPackageName())) {
                    appInfo.setHide(true);
                    appInfo.setHideCause(4); // archived on remote device
                }

                appInfoList.add(appInfo);
                Logger.i(TAG, "get [" + info.packageName + "] info : " + appInfo.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "get3thPartyAppList Exception" + e.toString());
        }

        // Archived apps skip every filter above and are always hidden with cause 3.
        List<AppInfo> archivedAppList = getArchivedAppList(true);
        appInfoList.addAll(archivedAppList);
        Logger.d(TAG, "get3thPartyAppList, count = " + appInfoList.size());

        // COMPARATOR_APP_BY_NAME uses locale-aware collation, so the order follows the default
        // locale rather than raw character codes.
        Collections.sort(appInfoList, COMPARATOR_APP_BY_NAME);
        return appInfoList;
    }

    /**
     * Measures storage root plus the relative path, and stores both forms, the size and the
     * storage type in a new ExtraData on the app. A missing folder is still added, with the size
     * reported by Util.getTotalSizeInDir.
     */
    private void addExtraData(AppInfo appInfo, String path, int storageType) {
        ExtraData extraData;
        String pathRoot = Util.getStoragePath(mContext, false) + path;
        long dataRootSize = Util.getTotalSizeInDir(new File(pathRoot));
        Logger.d(TAG, "get [" + appInfo.getPackageName() + "] extraDataSize : " + dataRootSize);

        extraData = new ExtraData(pathRoot, path, dataRootSize, storageType);
        appInfo.getExtraDataList().add(extraData);
    }

    /**
     * Lists every installed package except this app, system ones included, with no hiding rules.
     * The system flag here comes from FLAG_SYSTEM rather than Util.isSystemApp. An exception stops
     * the loop and returns the apps gathered so far.
     */
    public ArrayList<AppInfo> getAppListOnTarget() {
        PackageManager pm = mContext.getPackageManager();
        ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        BlackListConfig.loadBlackListConfigure(mContext);

        try {
            for (ApplicationInfo info : packages) {
                if (info.packageName.equals(mContext.getPackageName())) {
                    continue;
                }
                boolean isBlackListApp = BlackListConfig.isInBlackAppList(info.packageName);
                boolean isSystemApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                PackageInfo packageInfo = pm.getPackageInfo(info.packageName, 0);
                AppInfo appInfo = new AppInfo();

                appInfo.setPackageName(info.packageName);
                appInfo.setName(info.loadLabel(pm).toString());
                appInfo.setPath(info.sourceDir);
                appInfo.setSize(new File(info.sourceDir).length());
                appInfo.setVersionName(packageInfo.versionName);
                appInfo.setVersionCode(String.valueOf(packageInfo.versionCode));
                appInfo.setIcon(info.loadIcon(pm));
                appInfo.setSystemApp(isSystemApp);
                appInfo.setBlackListApp(isBlackListApp);
                appInfoList.add(appInfo);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getAppListOnTarget(),Exception: " + e);
        }

        Logger.d(TAG, "getAppListOnTarget(), count = " + appInfoList.size());
        return appInfoList;
    }

    /**
     * Returns whichever of the activity, service or provider info is set, checked in that order,
     * or null if none is.
     */
    private ComponentInfo getComponentInfo(ResolveInfo info) {
        if (info.activityInfo != null) {
            return info.activityInfo;
        }
        if (info.serviceInfo != null) {
            return info.serviceInfo;
        }
        if (info.providerInfo != null) {
            return info.providerInfo;
        }
        return null;
    }

    /**
     * Collects the packages whose activities answer the custom action and category;
     * get3thPartyAppList later excludes them.
     */
    private void loadZenUIAppList() {
        Logger.d(TAG, "loadZenUIAppList");
        mZenUIAppList.clear();
        PackageManager pm = mContext.getPackageManager();
        Intent intent = new Intent("com.teltario.datatransfer", null);
        intent.addCategory("com.teltario.datatransfer");
        List<ResolveInfo> zenuiAppList = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : zenuiAppList) {
            ComponentInfo componentInfo = getComponentInfo(info);
            if (componentInfo != null) {
                Logger.d(TAG, "One ZenUI APP: " + componentInfo.packageName);
                mZenUIAppList.add(componentInfo.packageName);
            }
        }
    }

    /**
     * Returns one entry per launcher activity, so a package with several launcher activities
     * appears more than once. The label falls back to the activity class name, and this app's own
     * package is left out.
     */
    public List<AppInfo> getLauncherAppList() {
        List<AppInfo> launcherAppList = new ArrayList<AppInfo>();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        if (apps != null) {
            for (ResolveInfo info : apps) {
                AppInfo appInfo = new AppInfo();
                CharSequence name = info.loadLabel(pm);
                if (name == null) {
                    name = info.activityInfo.name;
                }
                appInfo.setName(name.toString());
                appInfo.setPackageName(info.activityInfo.packageName);

                if (info.activityInfo.packageName.equals(mContext.getPackageName())) {
                    continue;
                }
                launcherAppList.add(appInfo);
            }
        }
        return launcherAppList;
    }

    /**
     * Looks the package up in the app map reported by the remote device. It returns "0" when the
     * remote device does not have the package.
     */
    public String getRemoteAppVersionCode(String apkPackageName) {
        String strRemoteVersionCode = "0";
        AppInfo appInfo = AppContext.remoteDeviceInfo.getAppInfoMap().get(apkPackageName);
        if (appInfo != null) {
            strRemoteVersionCode = appInfo.getVersionCode();
        }
        return strRemoteVersionCode;
    }

    private void loadLauncherAppList() {
        mLauncherAppList.clear();
        mLauncherAppList = getLauncherAppList();
    }

    public boolean isSystemApp(String packageName) {
        return Util.isSystemApp(mContext, packageName);
    }

    /**
     * Starts from the default icon, which is kept when every lookup fails. When the file is
     * missing, is null, or the caller flags it as the current APK, the installed package's icon is
     * used. Otherwise the icon is read from the archive file.
     */
    public Drawable getApkIcon(String filePath, String packageName, boolean bIsCurrentAPK) {
        Drawable retDrawable = mContext.getResources().getDrawable(R.drawable.ic_app_icon_default);
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo = null;

        if (filePath == null || !new File(filePath).exists() || bIsCurrentAPK) {
            if (!StringUtils.isEmpty(packageName)) {
                try {
                    retDrawable = pm.getApplicationIcon(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    Logger.e(TAG, "getApkIcon Exception: " + e.toString());
                }
            }
        } else {
            packageInfo = pm.getPackageArchiveInfo(filePath,
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                // An ApplicationInfo parsed from an archive has no source paths set, so they point
                // to the file here to let loadIcon read resources from it.
                appInfo.sourceDir = filePath;
                appInfo.publicSourceDir = filePath;
                try {
                    retDrawable = appInfo.loadIcon(pm);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "getApkIcon Exception: " + e.toString());
                }
            }
        }

        return retDrawable;
    }

    /**
     * Returns the label from the APK file, or an empty string when the archive cannot be parsed or
     * the label cannot be loaded.
     */
    public String getApkName(String filePath) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo;
        String appLabel = "";

        packageInfo = pm.getPackageArchiveInfo(filePath,
                PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
            try {
                appLabel = String.valueOf(appInfo.loadLabel(pm));
            } catch (Exception e) {
                Logger.e(TAG, "getApkName Exception: " + e.toString());
            }
        } else {
            Logger.e(TAG, "get packageInfo null");
        }

        return appLabel;
    }

    /**
     * Reads the package name declared inside the APK file, or returns an empty string when the
     * archive cannot be parsed.
     */
    public String getPackageName(String filePath) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo;
        String packageName = "";

        packageInfo = pm.getPackageArchiveInfo(filePath,
                PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
            try {
                packageName = appInfo.packageName;
            } catch (Exception e) {
                Logger.e(TAG, "getPackageName Exception: " + e.toString());
            }
        } else {
            Logger.e(TAG, "get packageInfo null");
        }

        return packageName;
    }

    /**
     * Returns the installed version name, or an empty string when the package is not installed.
     */
    public String getPackageVersionName(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo = null;
        String verifyName = "";
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            verifyName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verifyName;
    }

    /**
     * Decides by a linear scan of all installed applications; any exception leaves the result
     * false.
     */
    public boolean isPackageInstalled(String packageName) {
        boolean isInstalled = false;

        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        try {
            for (ApplicationInfo info : packages) {
                if (info.packageName.equals(packageName)) {
                    isInstalled = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
        }

        return isInstalled;
    }

    public boolean isApkInstalled(String packageName) {
        boolean isInstalled = false;

        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        try {
            for (ApplicationInfo info : packages) {
                if (info.packageName.equals(packageName)) {
                    isInstalled = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isInstalled;
    }

    /**
     * On Android N and later a file URI can't be handed to another app, so the APK is shared
     * through a FileProvider content URI with a read grant. FileProvider throws when the authority
     * has no matching provider or the file lies outside its paths, and that error is caught below.
     * Older versions use a plain file URI with FLAG_ACTIVITY_NEW_TASK.
     */
    public void installAPK(String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        try {
            File file = new File(filePath);
            if (file.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(mContext, "com.quanonix.asusdatatransfer.fileprovider", file);
                    intent.setDataAndType(contentUri, MIME_TYPE_PACKAGE_ARCHIVE);
                } else {
                    intent.setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(intent);
            } else {
                Logger.d(TAG, filePath + "not exists!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the installed app's current label, or the given displayName unchanged when the
     * package is not found.
     */
    public String getAppDisplayName(String packageName, String displayName) {
        PackageManager pm = mContext.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            displayName = applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return displayName;
    }

    /**
     * Returns 0 when the package is not installed.
     */
    public int getVersionCode(String packageName) {
        int versionCode = 0;

        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Archived apps exist only from the VANILLA_ICE_CREAM API level on, so earlier versions get an
     * empty list. MATCH_UNINSTALLED_PACKAGES is needed so that archived packages are included in
     * the query.
     */
    public ArrayList<AppInfo> getArchivedAppList(boolean loadIcon) {
        ArrayList<AppInfo> archivedAppList = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return archivedAppList;
        }
        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES);
        try {
            for (ApplicationInfo info : packages) {
                AppInfo appInfo = new AppInfo();
                if (info.isArchived) {
                    Logger.d(TAG, info.packageName + " isArchived!");
                    appInfo.setPackageName(info.packageName);
                    appInfo.setAppName(info.loadLabel(pm).toString());
                    // Callers can skip icon loading when they need only names and package ids.
                    if (loadIcon) {
                        appInfo.setIcon(info.loadIcon(pm));
                    }
                    appInfo.setHide(true);
                    appInfo.setHideCause(3);
                    archivedAppList.add(appInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "getArchivedAppList Exception" + e.toString());
        }

        Logger.d(TAG, "getArchivedAppList, count = " + archivedAppList.size());

        return archivedAppList;
    }

    // for app sort
    public static final Collator COLLATOR = Collator.getInstance();

    /**
     * Compares getName with the shared Collator, giving an ascending, locale-aware order by app
     * name.
     */
    public static final Comparator<AppInfo> COMPARATOR_APP_BY_NAME = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo o1, AppInfo o2) {
            return COLLATOR.compare(o1.getName(), o2.getName());
        }
    };

    /**
     * Orders by getSize, largest first. For example, sizes 5, 9 and 7 sort to 9, 7, 5, and equal
     * sizes compare as 0.
     */
    public static final Comparator<AppInfo> COMPARATOR_APP_BY_SIZE_GREAT_TO_LESS = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo o1, AppInfo o2) {
            if (o1.getSize() > o2.getSize()) {
                return -1;
            } else if (o1.getSize() == o2.getSize()) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    /**
     * Orders by last-opened time, most recent first, so apps with no recorded time end up after
     * those that have one.
     */
    public static final Comparator<AppInfo> COMPARATOR_APP_BY_APP_USAGE = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo o1, AppInfo o2) {
            if (o1.getLastOpenedTime() > o2.getLastOpenedTime()) {
                return -1;
            } else if (o1.getLastOpenedTime() == o2.getLastOpenedTime()) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    /**
     * Orders by getApkSize, the base APK plus its splits, largest first.
     */
    public static final Comparator<AppInfo> COMPARATOR_APP_BY_APK_SIZE = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo o1, AppInfo o2) {
            if (o1.getApkSize() > o2.getApkSize()) {
                return -1;
            } else if (o1.getApkSize() == o2.getApkSize()) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    /**
     * Orders by the data size set in appModulePrepareDone, largest first. Apps with no data entry
     * keep their default size.
     */
    public static final Comparator<AppInfo> COMPARATOR_APP_BY_APPDATA_SIZE = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo o1, AppInfo o2) {
            if (o1.getAppDataSize() > o2.getAppDataSize()) {
                return -1;
            } else if (o1.getAppDataSize() == o2.getAppDataSize()) {
                return 0;
            } else {
                return 1;
            }
        }
    };
}
