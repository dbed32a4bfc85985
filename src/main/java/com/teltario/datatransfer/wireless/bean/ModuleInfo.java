/*
 * Describes one transferable module: its type and name, item count and byte size, selection flags,
 * app-related fields, and a list of sub-items. fromJSONString builds an instance from JSON and
 * fills subItemList with AppInfo or FileInfo objects, depending on how Util classifies moduleType.
 * toJSON writes it back; for app and ZenUI modules it can embed sub-items and recompute itemCount
 * and dataSize from them. hasData judges base DB modules by item count and all others by data
 * size. origTotalCount, origTotalSize, canBeChoose, isDataReady, appDisplayName, appAction,
 * appStatus and appPercent never go into or come out of JSON, so they live only in the local
 * instance.
 */
package com.teltario.datatransfer.wireless.bean;

import com.teltario.datatransfer.wireless.Util;
import com.quanonix.adtres.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleInfo {
    /**
     * Defaults to -1. If JSON omits "moduleType", the -1 is what Util receives when fromJSONString
     * decides how to parse sub-items.
     */
    private int moduleType = -1;
    private String moduleName = "";
    private String description = "";
    private String runnableClassName = "";
    private int itemCount = 0;
    private int origTotalCount = 0;
    private long dataSize = 0l;
    private long origTotalSize = 0l;
    private String formatStrSize = "";
    private boolean choose = false;
    private boolean canBeChoose = true;
    private long leftTime = 0;
    private double preAssignPercent = 0.0;
    private boolean isDataReady = false;

    /**
     * A raw list that holds AppInfo or FileInfo objects, depending on the module type. toJSON
     * casts elements to AppInfo for app and ZenUI modules, so a FileInfo in such a module's list
     * would throw ClassCastException there.
     */
    private ArrayList subItemList = new ArrayList();

    /**
     * appPackageName, appDisplayName, appStatus and appDataDir start as null, unlike the ""
     * defaults elsewhere. When null, JSONObject.put drops the key, so toJSON leaves
     * "appPackageName" or "appDataDir" out.
     */
    private String appPackageName;
    private String appDisplayName;
    /**
     * Starts as "idle" and can only change through setTunnelAppAction. It is not part of the JSON
     * form.
     */
    private String appAction = "idle";
    private String appStatus;
    private int appPercent;
    private String appDataDir;
    private String appVersion = "";
    private boolean supportFileProvider;
    private String zipDataFullPath = "";

    /**
     * Missing or null keys keep their defaults. moduleType, itemCount and dataSize are read with
     * getString and parsed. toJSON writes them as numbers, and reading still works because
     * Android's JSONObject.getString converts a number to its text form. A JSONException is logged
     * and the partly filled instance is returned. A NumberFormatException from Integer.valueOf or
     * Long.valueOf is not caught and reaches the caller.
     */
    public static ModuleInfo fromJSONString(String value) {
        ModuleInfo moduleInfo = new ModuleInfo();
        try {
            JSONObject jsObj = new JSONObject(value);

            if (!jsObj.isNull("moduleType")) {
                moduleInfo.setModuleType(Integer.valueOf(jsObj.getString("moduleType")));
            }
            if (!jsObj.isNull("moduleName")) {
                moduleInfo.setModuleName(jsObj.getString("moduleName"));
            }
            if (!jsObj.isNull("description")) {
                moduleInfo.setDescription(jsObj.getString("description"));
            }
            if (!jsObj.isNull("itemCount")) {
                moduleInfo.setItemCount(Integer.valueOf(jsObj.getString("itemCount")));
            }
            if (!jsObj.isNull("dataSize")) {
                moduleInfo.setDataSize(Long.valueOf(jsObj.getString("dataSize")));
            }
            if (!jsObj.isNull("formatStrSize")) {
                moduleInfo.setFormatStrSize(jsObj.getString("formatStrSize"));
            }
            if (!jsObj.isNull("choose")) {
                moduleInfo.setChoose(jsObj.getBoolean("choose"));
            }
            if (!jsObj.isNull("runnableClassName")) {
                moduleInfo.setRunnableClassName(jsObj.getString("runnableClassName"));
            }
            if (!jsObj.isNull("appPackageName")) {
                // The "appPackageName" key fills the same field that the tunnel-named accessors
                // read and write.
                moduleInfo.setTunnelAppPackageName(jsObj.getString("appPackageName"));
            }
            if (!jsObj.isNull("appDataDir")) {
                moduleInfo.setTunnelAppDataDir(jsObj.getString("appDataDir"));
            }
            if (!jsObj.isNull("appVersion")) {
                moduleInfo.setAppVersion(jsObj.getString("appVersion"));
            }
            if (!jsObj.isNull("leftTime")) {
                moduleInfo.setLeftTime(jsObj.getLong("leftTime"));
            }
            if (!jsObj.isNull("preAssignPercent")) {
                moduleInfo.setPreAssignPercent(jsObj.getDouble("preAssignPercent"));
            }
            if (!jsObj.isNull("supportFileProvider")) {
                moduleInfo.setSupportFileProvider(jsObj.getBoolean("supportFileProvider"));
            }
            if (!jsObj.isNull("zipDataFullPath")) {
                moduleInfo.setZipDataFullPath(jsObj.getString("zipDataFullPath"));
            }

            // Sub-items are parsed last because the element class depends on moduleType, which is
            // set at the top. Each element is cast to JSONObject and turned back into text for the
            // element's own fromJSONString. A non-object element throws ClassCastException, which
            // is not caught. A JSONException partway through leaves only the elements added so
            // far.
            if (!jsObj.isNull("subItemList")) {
                JSONArray jsArry = jsObj.getJSONArray("subItemList");
                if (Util.isAppOrZenUIModule(moduleInfo.getModuleType())) {
                    for (int i = 0; i < jsArry.length(); i++) {
                        AppInfo appInfo = AppInfo.fromJSONString(((JSONObject) jsArry.get(i)).toString());
                        moduleInfo.subItemList.add(appInfo);
                    }
                } else {
                    for (int i = 0; i < jsArry.length(); i++) {
                        FileInfo fileInfo = FileInfo.fromJSONString(((JSONObject) jsArry.get(i)).toString());
                        moduleInfo.subItemList.add(fileInfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("ModuleInfo", "parseJSONString Exception: " + e.toString());
        }

        return moduleInfo;
    }

    /**
     * Returns true only for a strictly positive value. For example, a base DB module with
     * itemCount 0 has no data, while any other module with dataSize 2048 has data even if
     * itemCount is 0. A negative value also counts as no data.
     */
    public boolean hasData() {
        if (Util.isBaseDBModule(getModuleType())) {
            return !(getItemCount() <= 0);
        } else {
            return !(getDataSize() <= 0) ;
        }
    }

    /**
     * Always writes the scalar fields. Sub-items are added only when containsSubItemList is true,
     * the list is not empty, and the type is an app or ZenUI app module; for any other type the
     * list is left out even when requested. When sub-items are written, itemCount and dataSize are
     * overwritten with values derived from them. On a JSONException the object is returned with
     * whatever was put before the failure.
     */
    public JSONObject toJSON(boolean containsSubItemList, boolean isOnlyChosen) {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("moduleType", moduleType);
            jsObj.put("moduleName", moduleName);
            jsObj.put("itemCount", itemCount);
            jsObj.put("dataSize", dataSize);
            jsObj.put("formatStrSize", formatStrSize);
            jsObj.put("choose", choose);
            jsObj.put("runnableClassName", runnableClassName);
            jsObj.put("appPackageName", appPackageName);
            jsObj.put("appDataDir", appDataDir);
            jsObj.put("appVersion", appVersion);
            jsObj.put("description", description);
            jsObj.put("leftTime", leftTime);
            jsObj.put("preAssignPercent", preAssignPercent);
            jsObj.put("supportFileProvider", supportFileProvider);
            jsObj.put("zipDataFullPath", zipDataFullPath);

            if (containsSubItemList) {
                if (subItemList.size() > 0) {
                    if (Util.isAppModule(moduleType)) {
                        JSONArray appListJsArray = new JSONArray();
                        long totalSize = 0;
                        Iterator iterator = subItemList.iterator();
                        while (iterator.hasNext()) {
                            AppInfo appInfo = (AppInfo) iterator.next();
                            // When isOnlyChosen is false, every app is written. For example, apps
                            // sized 10, 20 and 30 with only the first two chosen give itemCount 2
                            // and dataSize 30 when isOnlyChosen is true, and itemCount 3 and
                            // dataSize 60 when it is false.
                            if (!isOnlyChosen || appInfo.isChoose()) {
                                appListJsArray.put(appInfo.toJSON());
                                totalSize += appInfo.getSize();
                            }
                        }
                        jsObj.put("subItemList", appListJsArray);
                        // put replaces the stored itemCount and dataSize written earlier, so the
                        // output describes only the apps included.
                        jsObj.put("itemCount", appListJsArray.length());
                        jsObj.put("dataSize", totalSize);
                    } else if (Util.isZenUIAppModule(moduleType)) {
                        JSONArray zenUIAppListJsArray = new JSONArray();
                        long totalSize = 0;
                        // Only the first element is written, and isOnlyChosen is ignored, so
                        // itemCount is always 1 on this path. When only app data is restored,
                        // dataSize is the app-data size alone; otherwise it is the app's full
                        // size.
                        AppInfo appInfo = (AppInfo) subItemList.get(0);
                        zenUIAppListJsArray.put(appInfo.toJSON());
                        if (appInfo.isOnlyRestoreAppData()) {
                            totalSize = appInfo.getAppDataSize();
                        } else {
                            totalSize = appInfo.getSize();
                        }
                        jsObj.put("subItemList", zenUIAppListJsArray);
                        jsObj.put("itemCount", zenUIAppListJsArray.length());
                        jsObj.put("dataSize", totalSize);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Logged at debug level, unlike the error-level log in fromJSONString.
            Logger.d("ModuleInfo", "toJSONObject Exception: " + e.toString());
        }
        return jsObj;
    }

    public String getFormatStrSize() {
        return formatStrSize;
    }

    public void setFormatStrSize(String formatStrSize) {
        this.formatStrSize = formatStrSize;
    }

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public String getRunnableClassName() {
        return runnableClassName;
    }

    public void setRunnableClassName(String runnableClassName) {
        this.runnableClassName = runnableClassName;
    }

    public double getPreAssignPercent() {
        return preAssignPercent;
    }

    public void setPreAssignPercent(double preAssignPercent) {
        this.preAssignPercent = preAssignPercent;
    }

    public boolean isCanBeChoose() {
        return canBeChoose;
    }

    public void setCanBeChoose(boolean canBeChoose) {
        this.canBeChoose = canBeChoose;
    }

    public int getOrigTotalCount() {
        return origTotalCount;
    }

    public void setOrigTotalCount(int origTotalCount) {
        this.origTotalCount = origTotalCount;
    }

    public long getOrigTotalSize() {
        return origTotalSize;
    }

    public void setOrigTotalSize(long origTotalSize) {
        this.origTotalSize = origTotalSize;
    }

    public boolean isDataReady() {
        return isDataReady;
    }

    public void setDataReady(boolean dataReady) {
        isDataReady = dataReady;
    }

    /**
     * Returns the live list, not a copy. Changes made through it affect later toJSON output.
     */
    public ArrayList getSubItemList() {
        return subItemList;
    }

    public void setSubItemList(ArrayList subItemList) {
        this.subItemList = subItemList;
    }

    public String getTunnelAppPackageName() {
        return appPackageName;
    }

    /**
     * Writes appPackageName, which toJSON and fromJSONString exchange under the "appPackageName"
     * key.
     */
    public void setTunnelAppPackageName(String tunnelAppPackageName) {
        this.appPackageName = tunnelAppPackageName;
    }

    public String getTunnelAppDisplayName() {
        return appDisplayName;
    }

    public void setTunnelAppDisplayName(String tunnelAppDisplayName) {
        this.appDisplayName = tunnelAppDisplayName;
    }

    public String getTunnelAppAction() {
        return appAction;
    }

    public void setTunnelAppAction(String tunnelAppAction) {
        this.appAction = tunnelAppAction;
    }

    public String getTunnelAppStatus() {
        return appStatus;
    }

    /**
     * Sets the same field that getTunnelAppStatus reads, even though the names differ.
     */
    public void setAppStatus(String tunnelAppStatus) {
        this.appStatus = tunnelAppStatus;
    }

    public int getTunnelAppPercent() {
        return appPercent;
    }

    public void setTunnelAppPercent(int tunnelAppPercent) {
        this.appPercent = tunnelAppPercent;
    }

    public String getTunnelAppDataDir() {
        return appDataDir;
    }

    public void setTunnelAppDataDir(String tunnelAppDataDir) {
        this.appDataDir = tunnelAppDataDir;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public boolean isSupportFileProvider() {
        return supportFileProvider;
    }

    public void setSupportFileProvider(boolean supportFileProvider) {
        this.supportFileProvider = supportFileProvider;
    }

    public String getZipDataFullPath() {
        return zipDataFullPath;
    }

    public void setZipDataFullPath(String zipDataFullPath) {
        this.zipDataFullPath = zipDataFullPath;
    }

    /**
     * Includes every field, even those left out of JSON. subItemList is printed through each
     * element's own toString.
     */
    @Override
    public String toString() {
        return "ModuleInfo{" +
                "moduleType=" + moduleType +
                ", moduleName='" + moduleName + '\'' +
                ", description='" + description + '\'' +
                ", runnableClassName='" + runnableClassName + '\'' +
                ", itemCount=" + itemCount +
                ", origTotalCount=" + origTotalCount +
                ", dataSize=" + dataSize +
                ", origTotalSize=" + origTotalSize +
                ", formatStrSize='" + formatStrSize + '\'' +
                ", choose=" + choose +
                ", canBeChoose=" + canBeChoose +
                ", leftTime=" + leftTime +
                ", preAssignPercent=" + preAssignPercent +
                ", isDataReady=" + isDataReady +
                ", subItemList=" + subItemList +
                ", appPackageName='" + appPackageName + '\'' +
                ", appDisplayName='" + appDisplayName + '\'' +
                ", appAction='" + appAction + '\'' +
                ", appStatus='" + appStatus + '\'' +
                ", appPercent=" + appPercent +
                ", appDataDir='" + appDataDir + '\'' +
                ", supportFileProvider='" + supportFileProvider + '\'' +
                ", zipDataFullPath='" + zipDataFullPath + '\'' +
                ", appVersion='" + appVersion + '\'' +
                '}';
    }
}
