/*
 * Describes one installed app as a transfer record: package identity, the sizes of its APK, OBB,
 * app data and extra data, eligibility flags, and install, backup and restore status strings. It
 * converts the record to and from a JSON object. fromJSONString builds a fresh instance and copies
 * a key only when it is present and non-null, so absent keys keep the field defaults. toJSON
 * writes the same keys back, but versionName, originalAppDataSize and the restore processor are
 * never serialized and return to their defaults after a round trip. getSize derives a total from
 * the component sizes, and getAppDataSize reports zero whenever app-data backup is disallowed.
 */
package com.teltario.datatransfer.wireless.bean;

import com.teltario.datatransfer.wireless.appdata.Impl.AppDataRestoreProcessor;
import com.quanonix.adtres.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on FileInfo, using its id, name, path, status and choose members alongside the
 * app-specific fields below; getSize and toJSON replace the inherited versions.
 */
public class AppInfo extends FileInfo {
    /**
     * String fields start as the empty string rather than null, so getters return "" for anything
     * not set and not present in parsed JSON, until a setter passes something else.
     */
    private String  packageName            = "";
    private String  versionCode            = "";
    private String  versionName            = "";
    private String  appDataPath            = "";
    private String  appName                = "";
    private String  appDescription         = "";

    /**
     ** APK size, in bytes
     */
    private long    apkSize                = 0;

    /**
     * Raw app-data size as set; readers go through getAppDataSize, which hides it when backup of
     * app data is not allowed.
     */
    private long    appDataSize            = 0;
    /**
     * Not written by toJSON, not read by fromJSONString and not included in toString, so it exists
     * only on the in-memory instance.
     */
    private long    originalAppDataSize    = 0;
    private long    obbSize                = 0;
    private long    lastOpenedTime         = 0;

    private boolean isSystemApp            = false;
    private boolean isBlackListApp         = false;
    private boolean isInBlackAppDataList   = false;
    private boolean isInstalledByGooglePlay= false;
    private boolean isOnlyRestoreAppData   = false;
    private boolean isBeforeInstalledOnDevice = false;

    /**
     * Status values are free-form strings; these defaults are what a parsed instance keeps when
     * the JSON lacks installStatus, backupStatus or restoreStatus.
     */
    private String  installStatus          = "WAITING";
    private String  appDataBackupStatus    = "WAITING";
    private String  appDataRestoreStatus   = "NO_DATA_TO_RESTORE";

    /**
     * Defaults to true; when false, getAppDataSize and therefore getSize drop the app-data bytes.
     */
    private boolean isAllowBackupAppData   = true;
    private boolean isOftenUsedApp         = true;

    private String strLastOpenTime="";
    /**
     * Only setHide assigns this field, and it also rewrites the inherited choose flag.
     */
    private boolean isHide                 = false;

    private int hideCause                  = 0;

    /**
     * Both lists are created eagerly, and their getters return them by reference, so callers add
     * to or clear this instance's own lists; getExtraDataSize sums extraDataList.
     */
    private List<SplitApk> splitApkArray = new ArrayList<>();
    private List<ExtraData> extraDataList = new ArrayList<>();

    // 注意：此成員變數並不存於 JSONObject 內
    private AppDataRestoreProcessor appDataRestoreProcessor = null;
    
    /**
     * Starts from a default instance and applies each key behind an isNull guard, so a missing or
     * JSON-null key leaves the default untouched. A malformed string or a type mismatch, such as a
     * non-boolean under "choose", throws JSONException, which is logged. Keys after the failing
     * one are then skipped, and the partly filled instance is still returned, never null.
     */
    public static AppInfo fromJSONString(String json) {
        AppInfo info = new AppInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);

            // choose is read first, but a later isHide key goes through setHide, which overwrites
            // choose with its negation; for example {choose:true, isHide:true} ends with choose
            // false.
            if (!jsonObject.isNull("choose")) {
                info.setChoose(jsonObject.getBoolean("choose"));
            }

            if (!jsonObject.isNull("id")) {
                info.setId(jsonObject.getString("id"));
            }

            if (!jsonObject.isNull("name")) {
                info.setName(jsonObject.getString("name"));
            }
            // getSize, as overridden below, computes the total from the component sizes instead of
            // returning this value.
            if (!jsonObject.isNull("size")) {
                info.setSize(jsonObject.getLong("size"));
            }

            if (!jsonObject.isNull("path")) {
                info.setPath(jsonObject.getString("path"));
            }

            if (!jsonObject.isNull("status")) {
                info.setStatus(jsonObject.getString("status"));
            }

            if (!jsonObject.isNull("package_name")) {
                info.setPackageName(jsonObject.getString("package_name"));
            }

            if (!jsonObject.isNull("version_code")) {
                info.setVersionCode(jsonObject.getString("version_code"));
            }

            if (!jsonObject.isNull("appName")) {
                info.setAppName(jsonObject.getString("appName"));
            }

            if (!jsonObject.isNull("appDescription")) {
                info.setAppDescription(jsonObject.getString("appDescription"));
            }

            if (!jsonObject.isNull("is_system_app")) {
                info.setSystemApp(jsonObject.getBoolean("is_system_app"));
            }

            if (!jsonObject.isNull("is_black_list_app")) {
                info.setBlackListApp(jsonObject.getBoolean("is_black_list_app"));
            }

            if (!jsonObject.isNull("is_in_black_app_data_list")) {
                info.setInBlackAppDataList(jsonObject.getBoolean("is_in_black_app_data_list"));
            }

            if (!jsonObject.isNull("is_allow_backup_app_data")) {
                info.setAllowBackupAppData(jsonObject.getBoolean("is_allow_backup_app_data"));
            }

            // Stored raw even when is_allow_backup_app_data is false; the getter applies that
            // flag, not the setter.
            if (!jsonObject.isNull("app_data_size")) {
                info.setAppDataSize(jsonObject.getLong("app_data_size"));
            }

            if (!jsonObject.isNull("app_data_path")) {
                info.setAppDataPath(jsonObject.getString("app_data_path"));
            }

            if (!jsonObject.isNull("apk_size")) {
                info.setApkSize(jsonObject.getLong("apk_size"));
            }

            if (!jsonObject.isNull("obb_size")) {
                info.setObbSize(jsonObject.getLong("obb_size"));
            }

            if(!jsonObject.isNull("last_opened_time")) {
                info.setLastOpenedTime(jsonObject.getLong("last_opened_time"));
            }

            if(!jsonObject.isNull("isInstalledByGooglePlay")) {
                info.setInstalledByGooglePlay(jsonObject.getBoolean("isInstalledByGooglePlay"));
            }

            if (!jsonObject.isNull("isOnlyRestoreAppData")) {
                info.setOnlyRestoreAppData(jsonObject.getBoolean("isOnlyRestoreAppData"));
            }

            if (!jsonObject.isNull("isBeforeInstalledOnDevice")) {
                info.setBeforeInstalledOnDevice(jsonObject.getBoolean("isBeforeInstalledOnDevice"));
            }

            if (!jsonObject.isNull("installStatus")) {
                info.setInstallStatus(jsonObject.getString("installStatus"));
            }

            // The JSON keys backupStatus and restoreStatus map to the appDataBackupStatus and
            // appDataRestoreStatus fields.
            if (!jsonObject.isNull("backupStatus")) {
                info.setAppDataBackupStatus(jsonObject.getString("backupStatus"));
            }

            if (!jsonObject.isNull("restoreStatus")) {
                info.setAppDataRestoreStatus(jsonObject.getString("restoreStatus"));
            }

            if(!jsonObject.isNull("isOftenUsedApp")) {
                info.setOftenUsedApp(jsonObject.getBoolean("isOftenUsedApp"));
            }

            if(!jsonObject.isNull("strLastOpenTime")){
                info.setStrLastOpenTime(jsonObject.getString("strLastOpenTime"));
            }

            // Must stay after the choose key: setHide derives choose, so moving this earlier would
            // let the raw choose value win.
            if(!jsonObject.isNull("isHide")) {
                info.setHide(jsonObject.getBoolean("isHide"));
            }

            if(!jsonObject.isNull("hideCause")) {
                info.setHideCause(jsonObject.getInt("hideCause"));
            }

            // The lists are cleared and rebuilt from the arrays, and each element is handed to
            // SplitApk.fromJSON or ExtraData.fromJSON; a missing key leaves the list empty.
            info.getSplitApkArray().clear();
            if(!jsonObject.isNull("splitApkArray")) {
                JSONArray splitApkArray = jsonObject.getJSONArray("splitApkArray");
                for (int j = 0; j < splitApkArray.length(); j++) {
                    JSONObject jsonObjectSplitApk = splitApkArray.getJSONObject(j);
                    info.getSplitApkArray().add(SplitApk.fromJSON(jsonObjectSplitApk));
                }
            }

            info.getExtraDataList().clear();
            if(!jsonObject.isNull("extraDataList")) {
                JSONArray extraDataList = jsonObject.getJSONArray("extraDataList");
                for (int j = 0; j < extraDataList.length(); j++) {
                    JSONObject jsonObjectSpExtraData = extraDataList.getJSONObject(j);
                    info.getExtraDataList().add(ExtraData.fromJSON(jsonObjectSpExtraData));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("AppInfo", "parseJSONString Exception: " + e.toString());
        }

        return info;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("choose", choose);
            jsonObject.put("id", getId());
            jsonObject.put("name", getName());
            jsonObject.put("path", getPath());
            jsonObject.put("size", getSize());
            jsonObject.put("status", getStatus());
            jsonObject.put("package_name", getPackageName());
            jsonObject.put("version_code", getVersionCode());
            jsonObject.put("appName", getAppName());
            jsonObject.put("appDescription", getAppDescription());
            jsonObject.put("is_system_app", isSystemApp());
            jsonObject.put("is_black_list_app", isBlackListApp());
            jsonObject.put("is_allow_backup_app_data", isAllowBackupAppData());
            jsonObject.put("is_in_black_app_data_list", isInBlackAppDataList());
            jsonObject.put("apk_size", getApkSize());
            jsonObject.put("app_data_size", getAppDataSize());
            jsonObject.put("app_data_path", getAppDataPath());
            jsonObject.put("obb_size", getObbSize());
            jsonObject.put("last_opened_time", getLastOpenedTime());
            jsonObject.put("isInstalledByGooglePlay", isInstalledByGooglePlay());
            jsonObject.put("isOnlyRestoreAppData", isOnlyRestoreAppData());
            jsonObject.put("isBeforeInstalledOnDevice", isBeforeInstalledOnDevice());
            jsonObject.put("installStatus", getInstallStatus());
            jsonObject.put("restoreStatus", getAppDataRestoreStatus());
            jsonObject.put("backupStatus", getAppDataBackupStatus());
            jsonObject.put("isOftenUsedApp", isOftenUsedApp());
            jsonObject.put("strLastOpenTime", getStrLastOpenTime());
            jsonObject.put("isHide", isHide());
            jsonObject.put("hideCause", getHideCause());

            // The arrays are always written, even when empty, so the parser sees [] rather than a
            // missing key.
            JSONArray jsonArraySplitApk = new JSONArray();

            for (SplitApk s : splitApkArray) {
                jsonArraySplitApk.put(s.toJSON());
            }

            jsonObject.put("splitApkArray", jsonArraySplitApk);

            JSONArray extraDataList = new JSONArray();

            for (ExtraData d : this.extraDataList) {
                extraDataList.put(d.toJSON());
            }

            jsonObject.put("extraDataList", extraDataList);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.d(this.getClass().getSimpleName(), "toJSONObject Exception: " + e.toString());
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // Includes versionName, which toJSON omits; originalAppDataSize, the split APKs and the
        // extra data are left out.
        return "choose: " + isChoose() + " id: " + getId() + " name: " + getName() + " path: " + getPath()+" size: " + getSize() + " packageName: " + packageName + " versionName: " + versionName + " versionCode: " + versionCode + " appName: " + appName + " appDescription: " + appDescription + " isSystemApp: " + isSystemApp + " isBlackListApp: " + isBlackListApp + " isAllowBackupAppData: " + isAllowBackupAppData + " isInBlackAppDataList: " + isInBlackAppDataList + " appDataSize: " + appDataSize + " apkSize: " + apkSize + " obbSize: " + obbSize + " lastOpenedTime: " + lastOpenedTime + " appDataPath: " + appDataPath + " isInstalledByGooglePlay: " + isInstalledByGooglePlay + " isOnlyRestoreAppData: " + isOnlyRestoreAppData + " isBeforeInstalledOnDevice: " + isBeforeInstalledOnDevice + " installStatus: " + installStatus + " restoreStatus: " + appDataRestoreStatus + " backupStatus: " + appDataBackupStatus + " isOftenUsedApp: " + isOftenUsedApp + " strLastOpenTime: " + strLastOpenTime+" isHide: "+isHide+" hideCause: "+hideCause;
    }

    public long getAppDataSize() {
        // Example: appDataSize 500 with isAllowBackupAppData false returns 0; with the flag set
        // true, the same call returns 500.
        if (isAllowBackupAppData) {
            return appDataSize;
        } else {
            return 0;
        }
    }

    public void setAppDataSize(long appDataSize) {
        this.appDataSize = appDataSize;
    }

    public String getAppDataPath() {
        return appDataPath;
    }

    public void setAppDataPath(String appDataPath) {
        this.appDataPath = appDataPath;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public void setSystemApp(boolean systemApp) {
        isSystemApp = systemApp;
    }

    public boolean isBlackListApp() {
        return isBlackListApp;
    }

    public void setBlackListApp(boolean blackListApp) {
        isBlackListApp = blackListApp;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        // The only getter that guards against null: after setVersionName(null) it still yields "".
        return (versionName != null) ? versionName : "" ;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isInstalledByGooglePlay() {
        return isInstalledByGooglePlay;
    }

    public void setInstalledByGooglePlay(boolean installedByGooglePlay) {
        isInstalledByGooglePlay = installedByGooglePlay;
    }

    public boolean isOnlyRestoreAppData() {
        return isOnlyRestoreAppData;
    }

    public void setOnlyRestoreAppData(boolean onlyRestoreAppData) {
        isOnlyRestoreAppData = onlyRestoreAppData;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public boolean isBeforeInstalledOnDevice() {
        return isBeforeInstalledOnDevice;
    }

    public void setBeforeInstalledOnDevice(boolean beforeInstalledOnDevice) {
        isBeforeInstalledOnDevice = beforeInstalledOnDevice;
    }

    public String getAppDataRestoreStatus() {
        return appDataRestoreStatus;
    }

    public void setAppDataRestoreStatus(String appDataRestoreStatus) {
        this.appDataRestoreStatus = appDataRestoreStatus;
    }

    public long getOriginalAppDataSize() {
        return originalAppDataSize;
    }

    public void setOriginalAppDataSize(long originalAppDataSize) {
        this.originalAppDataSize = originalAppDataSize;
    }

    public long getLastOpenedTime() {
        return lastOpenedTime;
    }

    public void setLastOpenedTime(long lastOpenedTime) {
        this.lastOpenedTime = lastOpenedTime;
    }

    public String getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(String installStatus) {
        this.installStatus = installStatus;
    }

    public long getObbSize() {
        return obbSize;
    }

    public void setObbSize(long obbSize) {
        this.obbSize = obbSize;
    }

    @Override
    public long getSize() {
        // Derived total, e.g. apkSize 1000 + obbSize 200 + app data 500 (backup allowed) + extra
        // data 50 gives 1750; with backup disallowed the same values give 1250.
        return apkSize + obbSize + getAppDataSize() + getExtraDataSize();
    }

    public long getExtraDataSize() {
        long totalSize = 0;

        // An empty list gives 0.
        for (ExtraData d : extraDataList) {
            totalSize += d.getSize();
        }

        return totalSize;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public boolean isOftenUsedApp() {
        return isOftenUsedApp;
    }

    public void setOftenUsedApp(boolean oftenUsedApp) {
        isOftenUsedApp = oftenUsedApp;
    }

    public String getStrLastOpenTime() {
        return strLastOpenTime;
    }

    public void setStrLastOpenTime(String strLastOpenTime) {
        this.strLastOpenTime = strLastOpenTime;
    }

    public boolean isInBlackAppDataList() {
        return isInBlackAppDataList;
    }

    public void setInBlackAppDataList(boolean inBlackAppDataList) {
        isInBlackAppDataList = inBlackAppDataList;
    }

    public boolean isAllowBackupAppData() {
        return isAllowBackupAppData;
    }

    public void setAllowBackupAppData(boolean allowBackupAppData) {
        isAllowBackupAppData = allowBackupAppData;
    }

    /**
     * is app data waiting to restore or restoring
     */
    public boolean isAppDataWaitingRestoreOrRestoring(){
        // Compares against two literal status strings; the default NO_DATA_TO_RESTORE gives false,
        // and a restore status set to null throws NullPointerException here.
        return getAppDataRestoreStatus().equals("WAITING") ||
                getAppDataRestoreStatus().equals("RESTORING");
    }

    public List<SplitApk> getSplitApkArray() {
        return splitApkArray;
    }

    public List<ExtraData> getExtraDataList() {
        return extraDataList;
    }


    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
        // Hiding deselects the app and unhiding selects it, overriding any earlier choose value,
        // including one read from JSON.
        choose = !isHide;
    }

    public int getHideCause() {
        return hideCause;
    }

    public void setHideCause(int hideCause) {
        this.hideCause = hideCause;
    }

    public String getAppDataBackupStatus() {
        return appDataBackupStatus;
    }

    public void setAppDataBackupStatus(String appDataBackupStatus) {
        this.appDataBackupStatus = appDataBackupStatus;
    }

    public AppDataRestoreProcessor getAppDataRestoreProcessor() {
        return appDataRestoreProcessor;
    }

    public void setAppDataRestoreProcessor(AppDataRestoreProcessor appDataRestoreProcessor) {
        this.appDataRestoreProcessor = appDataRestoreProcessor;
    }


}
