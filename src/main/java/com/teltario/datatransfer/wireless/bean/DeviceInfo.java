/*
 * Holds what one device reports about itself for a wireless data transfer: identity strings,
 * capability flags, per-module support entries, resume lists and permission results.
 * fromJSONString is the only way in here from the wire format. It reads each known key only when
 * present and otherwise keeps the field defaults. It also seeds module support for types 0 to 14
 * before an optional list from the peer replaces that map. The public lists and maps are plain
 * shared containers that callers read and fill directly. The remaining fields (pin code, disk
 * size, app maps, file lists) are set only through setters or direct access.
 */
package com.teltario.datatransfer.wireless.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfo {

    private final static String TAG = DeviceInfo.class.getSimpleName();

    /**
     * Every string field starts as "" rather than null, so a key missing from the parsed JSON
     * reads back as an empty string.
     */
    private String pinCode = "";
    private String androidVersion = "";
    private String manufacturer = "";
    private String model = "";
    private String deviceName = "";
    private String serialNo = "";
    private String versionCode = "";
    private String macAddress = "";
    private String sku = "";

    private long availableDiskSize = 0l;
    private int backupServiceAPIVersion = 0;
    private int sdkInt = 0;
    private boolean isOOBE = false;


    private boolean isZenFone = false;
    private boolean isSystemApp = false;
    private boolean isSupportAppDataBackup = false;
    private boolean isNeedResumeTransfer = false;
    private boolean isSupportResumeTransfer = false;
    private boolean isSupportTaskOrder = false;
    private boolean isSupportCheckFileList = false;
    /**
     * These two flags default to true, unlike the other flags, so a peer whose JSON omits the key
     * is treated as having all permissions and 32-bit ABI support.
     */
    private boolean hasAllPermission = true;
    private boolean isSupportAbi32 = true;
    private boolean isSupportRcs = false;


    /**
     * fromJSONString never fills these two app maps, the fileListMap or the pin code and disk
     * size; they are populated elsewhere through setters or direct access.
     */
    private Map<String, AppInfo> archivedAppMap = new HashMap<>();
    private Map<String, AppInfo> appInfoMap = new HashMap<>();
    private Map<Integer, ModuleSupportInfo> moduleSupportInfoList = new HashMap<>();
    /**
     * Filled by fromJSONString from "resume_modules_info"; they start empty and are only appended
     * to, so one parse gives exactly the peer's entries in the peer's order.
     */
    public List<Integer> resumeModuleList = new ArrayList<>();
    public List<String> resumeAppList = new ArrayList<>();
    public Map<Integer, List<FileInfo>> fileListMap = new HashMap<>();
    public Map<String, Boolean> permissionMap = new HashMap<>();

    /**
     * Builds a DeviceInfo from the peer's JSON text, copying each recognised key into the matching
     * field and leaving unrecognised keys ignored.
     */
    public static DeviceInfo fromJSONString(String jsonString) {
        DeviceInfo deviceInfo = new DeviceInfo();
        // One try block covers all keys, so a failure at any key stops parsing there. Fields set
        // before it are kept and later ones stay at their defaults. If the text is not valid JSON
        // at all, nothing is set, not even the module defaults below.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.has("manufacturer")) {
                deviceInfo.setManufacturer(jsonObject.getString("manufacturer"));
            }
            if (jsonObject.has("model")) {
                deviceInfo.setModel(jsonObject.getString("model"));
            }
            if (jsonObject.has("device_name")) {
                deviceInfo.setDeviceName(jsonObject.getString("device_name"));
            }
            if (jsonObject.has("serial_no")) {
                deviceInfo.setSerialNo(jsonObject.getString("serial_no"));
            }
            if (jsonObject.has("version_code")) {
                deviceInfo.setVersionCode(jsonObject.getString("version_code"));
            }
            if (jsonObject.has("mac_address")) {
                deviceInfo.setMacAddress(jsonObject.getString("mac_address"));
            }
            if (jsonObject.has("is_zen_phone")) {
                deviceInfo.setZenfone(jsonObject.getBoolean("is_zen_phone"));
            }
            if (jsonObject.has("is_system_app")) {
                deviceInfo.setSystemApp(jsonObject.getBoolean("is_system_app"));
            }
            if (jsonObject.has("is_support_appdata_backup")) {
                deviceInfo.setSupportAppDataBackup(jsonObject.getBoolean("is_support_appdata_backup"));
            }

            if (jsonObject.has("is_support_task_order")) {
                deviceInfo.setSupportTaskOrder(jsonObject.getBoolean("is_support_task_order"));
            }

            if (jsonObject.has("sdk_int")) {
                deviceInfo.setSdkInt(jsonObject.getInt("sdk_int"));
            }

            if (jsonObject.has("android_version")) {
                deviceInfo.setAndroidVersion(jsonObject.getString("android_version"));
            }

            if (jsonObject.has("is_support_resume_transfer")) {
                deviceInfo.setSupportResumeTransfer(jsonObject.getBoolean("is_support_resume_transfer"));
            }

            if (jsonObject.has("backup_service_api_version")) {
                deviceInfo.setBackupServiceAPIVersion(jsonObject.getInt("backup_service_api_version"));
            }

            // by default every module type except 15 is marked as supported
            for(int i = 0; i< 16; i++) {
                // The loop runs i = 0 to 15 and skips 15, so the map ends up with keys 0 to 14
                // (fifteen entries), each supported and with no count set.
                if( i == 15) continue;

                ModuleSupportInfo support = new ModuleSupportInfo();
                support.setModuleType(i);
                support.setSupport(Boolean.TRUE);
                deviceInfo.getModuleSupportList().put(i, support);
            }
            if (jsonObject.has("module_support_info")) {
                JSONArray jsonArray = jsonObject.getJSONArray("module_support_info");
                // Clearing makes the peer's list replace the defaults entirely rather than patch
                // them. For example, a list naming only types 2 and 5 leaves a two-entry map, and
                // type 0 is then absent instead of supported.
                deviceInfo.getModuleSupportList().clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    ModuleSupportInfo support = new ModuleSupportInfo();
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    // content_type arrives as a string and is parsed to an int. Non-numeric text
                    // throws, which the outer catch swallows, so every key after this point
                    // (resume info, OOBE, sku, permissions, and so on) is skipped.
                    int module = Integer.valueOf(object.getString("content_type"));
                    boolean isSupport = object.getBoolean("is_support");
                    support.setModuleType(module);
                    support.setSupport(isSupport);
                    // count is optional per entry and is only set when present.
                    if(object.has("count")) {
                        support.setCount(object.getInt("count"));
                    }
                    // Entries are keyed by module type, so a repeated content_type keeps only the
                    // last entry's values.
                    deviceInfo.getModuleSupportList().put(module, support);
                }
            }

            if (jsonObject.has("is_need_resume_transfer")) {
                deviceInfo.setNeedResumeTransfer(jsonObject.getBoolean("is_need_resume_transfer"));
            }

            if (jsonObject.has("resume_modules_info")) {
                JSONObject object = jsonObject.getJSONObject("resume_modules_info");
                // An empty object is skipped; "modules" and "apps" are each optional and read
                // independently of one another.
                if (object.length() > 0) {
                    if (object.has("modules")) {
                        JSONArray array = object.getJSONArray("modules");
                        for (int i = 0; i < array.length(); i++) {
                            // Each element must be an int; duplicates are kept as-is since the
                            // target is a list.
                            int moduleType = array.getInt(i);
                            deviceInfo.resumeModuleList.add(moduleType);
                        }
                    }
                    if (object.has("apps")) {
                        JSONArray array = object.getJSONArray("apps");
                        for (int i = 0; i < array.length(); i++) {
                            String appPackage = array.getString(i);
                            deviceInfo.resumeAppList.add(appPackage);
                        }
                    }
                }
            }

            if (jsonObject.has("is_oobe")) {
                deviceInfo.setOOBE(jsonObject.getBoolean("is_oobe"));
            }
            if (jsonObject.has("sku")) {
                deviceInfo.setSku(jsonObject.getString("sku"));
            }

            if (jsonObject.has("is_support_check_file_list")) {
                deviceInfo.setSupportCheckFileList(jsonObject.getBoolean("is_support_check_file_list"));
            }

            if (jsonObject.has("permission")) {
                // The permission value is read as a string and parsed again, so the peer sends
                // this map as JSON text nested inside the outer object.
                JSONObject object = new JSONObject(jsonObject.getString("permission"));
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String permission = keys.next();
                    boolean isSupport = object.getBoolean(permission);
                    deviceInfo.permissionMap.put(permission, isSupport);
                    // Only the "all" key drives hasAllPermission; other keys are just recorded in
                    // permissionMap. Without an "all" key the flag keeps its default of true.
                    if (permission.equals("all")) deviceInfo.setHasAllPermission(isSupport);
                }
            }

            if (jsonObject.has("is_support_abi32")) {
                deviceInfo.setSupportAbi32(jsonObject.getBoolean("is_support_abi32"));
            }

            if (jsonObject.has("is_support_rcs")) {
                deviceInfo.setSupportRcs(jsonObject.getBoolean("is_support_rcs"));
            }

        } catch (Exception e) {
            // Errors are only printed, so the caller gets a partly filled object and cannot tell
            // it apart from a complete one.
            e.printStackTrace();
        }

        // The result is never null, even when parsing failed from the start.
        return deviceInfo;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public boolean isSupportAppDataBackup() {
        return isSupportAppDataBackup;
    }

    public void setSupportAppDataBackup(boolean supportBackup) {
        this.isSupportAppDataBackup = supportBackup;
    }

    public long getAvailableDiskSize() {
        return availableDiskSize;
    }

    public void setAvailableDiskSize(long availableDiskSize) {
        this.availableDiskSize = availableDiskSize;
    }

    public Map<String, AppInfo> getAppInfoMap() {
        return appInfoMap;
    }

    public void setAppInfoMap(Map<String, AppInfo> appInfoMap) {
        this.appInfoMap = appInfoMap;
    }

    /**
     * There is no setter; callers receive this map itself and add or remove archived apps in
     * place.
     */
    public Map<String, AppInfo> getArchivedAppMap() {
        return archivedAppMap;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isZenfone() {
        return isZenFone;
    }

    public void setZenfone(boolean zenfone) {
        this.isZenFone = zenfone;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.isSystemApp = systemApp;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isNeedResumeTransfer() {
        return isNeedResumeTransfer;
    }

    public void setNeedResumeTransfer(boolean needResumeTransfer) {
        isNeedResumeTransfer = needResumeTransfer;
    }

    public boolean isSupportResumeTransfer() {
        return isSupportResumeTransfer;
    }

    public void setSupportResumeTransfer(boolean supportResumeTransfer) {
        isSupportResumeTransfer = supportResumeTransfer;
    }

    public int getBackupServiceAPIVersion() {
        return backupServiceAPIVersion;
    }

    public void setBackupServiceAPIVersion(int backupServiceAPIVersion) {
        this.backupServiceAPIVersion = backupServiceAPIVersion;
    }

    /**
     * Returns the live map, so edits by callers change this object's support data directly, as
     * fromJSONString itself does through this getter.
     */
    public Map<Integer, ModuleSupportInfo> getModuleSupportList() {
        return moduleSupportInfoList;
    }

    public void setModuleSupportList(Map<Integer, ModuleSupportInfo> moduleSupportInfoList) {
        this.moduleSupportInfoList = moduleSupportInfoList;
    }

    public int getSdkInt() {
        return sdkInt;
    }

    public void setSdkInt(int sdkInt) {
        this.sdkInt = sdkInt;
    }

    public boolean isSupportTaskOrder() {
        return isSupportTaskOrder;
    }

    public void setSupportTaskOrder(boolean supportTaskOrder) {
        isSupportTaskOrder = supportTaskOrder;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public boolean isOOBE() {
        return isOOBE;
    }

    public void setOOBE(boolean OOBE) {
        isOOBE = OOBE;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * When no name was set, this falls back to the model and stores it in deviceName. The fallback
     * therefore becomes fixed after the first call: with deviceName "" and model "M1" it returns
     * "M1", and a later setModel no longer changes the name.
     */
    public String getDeviceName() {
        if(deviceName.length() <= 0){
            deviceName = getModel();
        }
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isSupportCheckFileList() {
        return isSupportCheckFileList;
    }

    public void setSupportCheckFileList(boolean supportFileList) {
        isSupportCheckFileList = supportFileList;
    }

    public boolean isHasAllPermission() {
        return hasAllPermission;
    }

    public void setHasAllPermission(boolean hasAllPermission) {
        this.hasAllPermission = hasAllPermission;
    }

    public boolean isSupportAbi32() {
        return isSupportAbi32;
    }

    public void setSupportAbi32(boolean supportAbi32) {
        this.isSupportAbi32 = supportAbi32;
    }

    public boolean isSupportRcs() {
        return isSupportRcs;
    }

    public void setSupportRcs(boolean supportRcs) {
        this.isSupportRcs = supportRcs;
    }

    @Override
    public String toString() {
        // Lists only the scalar fields; the maps and lists are left out. deviceName is printed as
        // stored, so it may be empty where getDeviceName would return the model.
        return "DeviceInfo{" +
                "pinCode='" + pinCode + '\'' +
                ", androidVersion='" + androidVersion + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", serialNo='" + serialNo + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", sku='" + sku + '\'' +
                ", availableDiskSize=" + availableDiskSize +
                ", backupServiceAPIVersion=" + backupServiceAPIVersion +
                ", sdkInt=" + sdkInt +
                ", isOOBE=" + isOOBE +
                ", isZenFone=" + isZenFone +
                ", isSystemApp=" + isSystemApp +
                ", isSupportAppDataBackup=" + isSupportAppDataBackup +
                ", isNeedResumeTransfer=" + isNeedResumeTransfer +
                ", isSupportResumeTransfer=" + isSupportResumeTransfer +
                ", isSupportTaskOrder=" + isSupportTaskOrder +
                ", isSupportCheckFileList=" + isSupportCheckFileList +
                ", hasAllPermission=" + hasAllPermission +
                ", isSupportAbi32=" + isSupportAbi32 +
                ", isSupportRcs=" + isSupportRcs +
                '}';
    }

}
