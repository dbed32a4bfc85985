/*
 * Decides whether an interrupted transfer should be resumed and, on the receiving side, collects
 * the work still unfinished. setIsNeedResumeTransfer writes a resume flag for the stored transfer
 * record from the current working status. isNeedResumeTransferOnTarget reads that flag back, while
 * isNeedResumeTransferOnSource also checks the connected peer's reported device info and a one-day
 * window. getResumeModulesInfoOnTarget builds a JSON object with "modules" and "apps" arrays from
 * the transferred-module data, and the two reset methods put statuses back to NOT_RUN. All state
 * lives in DBUtil and AppContext, so the results depend on what earlier steps stored there.
 */
package com.teltario.datatransfer.wireless.resumetransfer;

import android.content.Context;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.bean.TransferRecord;
import com.teltario.datatransfer.wireless.database.DBUtil;
import com.teltario.datatransfer.wireless.task.TaskStatus;
import com.quanonix.adtres.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeTransferManager {
    public static final String TAG = "ResumeTransferManager";

    public static void setIsNeedResumeTransfer(){
        Logger.d(TAG, "setIsNeedResumeTransfer");

        Logger.d(TAG, "AppContext.getWorkingStatus()=" +AppContext.getWorkingStatus());
        //只要状态是DONE_STOP、DOING、DONE_SUCCESS、DONE_FAIL
        if(AppContext.getWorkingStatus().equals("DONE_STOP")
                ||AppContext.getWorkingStatus().equals("DOING")
                ||AppContext.getWorkingStatus().equals("DONE_SUCCESS")
                ||AppContext.getWorkingStatus().equals("DONE_FAIL")) {
            TransferRecord transferRecord = null;
            // Only the first record returned is looked at; if the query returns none, nothing is
            // written.
            Iterator<TransferRecord> iterator = DBUtil.queryTransferRecord().iterator();
            if (iterator.hasNext()) {
                transferRecord = iterator.next();
            }

            if (transferRecord != null) {
                boolean isNeedResumeTransfer = false;
                // Only DONE_STOP can produce true; DOING, DONE_SUCCESS and DONE_FAIL all write
                // false and so clear any earlier flag.
                if (AppContext.getWorkingStatus().equals("DONE_STOP")) {
                    isNeedResumeTransfer = true;
                    // on the source side only transferring status 1 or 2 keeps the resume flag
                    if (AppContext.isSourceMode()
                            && AppContext.getTransferringStatus() != 1
                            && AppContext.getTransferringStatus() != 2) {
                        isNeedResumeTransfer = false;
                    }
                }

                // Passes this device's serial number together with the computed flag.
                DBUtil.updateTransferRecord_IsNeedResumeTransfer(Util.getSerialNo(AppContext.getContext()), isNeedResumeTransfer);
            }
        }
    }

    public static boolean isNeedResumeTransferOnTarget(){
        TransferRecord transferRecord = null;
        // Like setIsNeedResumeTransfer, only the first record counts; with no record the answer is
        // false.
        Iterator<TransferRecord> iterator = DBUtil.queryTransferRecord().iterator();
        if (iterator.hasNext()) {
            transferRecord = iterator.next();
        }
        Logger.d(TAG, "transferRecord: "+transferRecord);
        if(transferRecord != null){
            return transferRecord.isNeedResumeTransfer();
        }
        else{
            return false;
        }
    }

    public static boolean isNeedResumeTransferOnSource(){
        Logger.d(TAG, "isNeedResumeTransferOnSource");
        TransferRecord transferRecord = null;
        Iterator<TransferRecord> iterator = DBUtil.queryTransferRecord().iterator();
        while(iterator.hasNext()){
            TransferRecord tr = iterator.next();
            // Picks the first record whose source serial number is this device's, so a record made
            // while this device was the target is skipped.
            if (tr.getSourceSerialNo().equals(Util.getSerialNo(AppContext.getContext()))) {
                transferRecord = tr;
                break;
            }
        }

        Logger.d(TAG, "transferRecord: "+transferRecord);
        if(transferRecord == null){
            return false;
        }

        boolean isNeedResumeTransferOnSource = false;
        // Both now and the stored exit time are compared in whole seconds.
        long now = System.currentTimeMillis() / 1000;
        // A difference of zero or less counts as a clock error and gives false.
        if(now - transferRecord.getExitTime() > 0){
            if (AppContext.remoteDeviceInfo.isSupportResumeTransfer()
                    && AppContext.remoteDeviceInfo.getSerialNo().equals(transferRecord.getTargetSerialNo())
                    && now - transferRecord.getExitTime() <= 24*60*60
                    && (transferRecord.isNeedResumeTransfer() || AppContext.remoteDeviceInfo.isNeedResumeTransfer())) {
                isNeedResumeTransferOnSource = true;
            }
        }
        else {
            Logger.e(TAG, "Error! current time on source is before last exit time!!!");
        }

        Logger.d(TAG, "isNeedResumeTransferOnSource return: "+isNeedResumeTransferOnSource);
        return isNeedResumeTransferOnSource;
    }

    public static JSONObject getResumeModulesInfoOnTarget(Context context){
        JSONObject jsonObject = new JSONObject();

        Map<Integer, ModuleInfo> moduleInfoMap = new HashMap<>();
        Map<Integer, TaskStatus> taskStatusMap = new HashMap<>();
        // Fills both maps keyed by module number; the iteration order of the resulting lists
        // follows HashMap and is not defined.
        DBUtil.queryTransferredModulesAndTaskStatus(context, moduleInfoMap, taskStatusMap);

        List<Integer> moduleList = new ArrayList<>();
        for (Map.Entry<Integer, TaskStatus> entry : taskStatusMap.entrySet()) {
            Integer module = entry.getKey();
            TaskStatus taskStatus = entry.getValue();
            // Module 13 is left out here because its entry in moduleInfoMap holds AppInfo
            // sub-items, and it is judged app by app below.
            if(taskStatus == null || module == 13){
                continue;
            }
            // Any status other than the two finished ones, such as NOT_RUN or DOING, marks the
            // module as still to be sent.
            if(!taskStatus.getStatus().equals("DONE_SUCCESS")
                    && !taskStatus.getStatus().equals("DONE_FAIL")){
                moduleList.add(module);
            }
        }

        List<String> appList = new ArrayList<>();
        if(moduleInfoMap.containsKey(13)) {
            ModuleInfo moduleInfo = moduleInfoMap.get(13);
            for(AppInfo appInfo : (ArrayList<AppInfo>) moduleInfo.getSubItemList()){
                // The two checks need opposite install states, so a package is added at most once
                // per entry: either its install is pending, or it is installed with app data whose
                // restore has not ended.
                if(!appInfo.getInstallStatus().equals("INSTALLED")
                        && !appInfo.getInstallStatus().equals("INSTALL_FAIL")){
                    //install stage
                    appList.add(appInfo.getPackageName());
                }

                if (appInfo.getInstallStatus().equals("INSTALLED")
                        && appInfo.getAppDataSize() > 0
                        && !appInfo.getAppDataRestoreStatus().equals("SUCCESS")
                        && !appInfo.getAppDataRestoreStatus().equals("FAILURE")) {
                    //app data restore stage
                    appList.add(appInfo.getPackageName());
                }
            }
            // Module 13 is listed only when at least one app still has work left.
            if(appList.size() > 0) {
                moduleList.add(13);
            }
        }

        // If a put fails, the error is only printed and the object is returned without that key.
        try {
            jsonObject.put("modules", new JSONArray(moduleList.toArray()));
            jsonObject.put("apps", new JSONArray(appList.toArray()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "getResumeModulesInfoOnTarget return: "+jsonObject.toString());
        return jsonObject;
    }

    public static void resetResumeModule(){
        // Uses the module list the peer sent in its device info, so that info must already be
        // received.
        DBUtil.batchUpdateTransferStatus(AppContext.remoteDeviceInfo.resumeModuleList, "NOT_RUN");
    }

    public static void resetResumeApps() {
        DBUtil.batchResetAppStatus("NOT_RUN");
    }
}
