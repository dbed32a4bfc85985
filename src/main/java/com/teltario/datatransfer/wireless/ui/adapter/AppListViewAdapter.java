/*
 * Drives a RecyclerView of per-app rows that follow each app through backup, transfer, install and
 * data restore, with one GroupViewData per row matched by package name. initData builds the rows
 * from saved TransferStatusInfo and starts two icon threads. The updateUI_* and handle* methods
 * receive JSON or parsed info from the transfer flow, find the row by package name, change its
 * status, progress and text, and notify the adapter. getView turns that state into the visible
 * result icon, loading view or install button, with a one-time fade when a row reaches a final
 * state. A row tap runs doInstall, which either messages the UI handler or installs the APK on a
 * background thread. Icons for received APKs are loaded off the main thread by a dispatcher thread
 * and a worker thread, which pass one package at a time through two shared lists and post each
 * result back to the main thread.
 */
package com.teltario.datatransfer.wireless.ui.adapter;

import android.Manifest;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.content.manager.AppManager;
import com.teltario.datatransfer.wireless.ui.status.TransferStatus;
import com.teltario.datatransfer.wireless.ui.status.TransferStatusInfo;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.AnimalCallBack;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;
import com.galmezo.service.DMIMsgParam;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppListViewAdapter extends RecyclerView.Adapter<AppListViewAdapter.ViewHolder> {
    private static final String TAG = "AppListViewAdapter";

    /**
     * Row stages in ascending order. updateUI_DeviceDisconnected tests `< TRANSFERRED` and
     * updateUI_oneAppTransferProgress tests `>= TRANSFERRED`, so the numeric order must follow the
     * real sequence of stages.
     */
    public static final int NOT_START = 0;
    public static final int BACKUP_APPDATA = 1;
    public static final int TRANSFER_APP = 2;
    public static final int TRANSFERRED = 3;
    public static final int INSTALL_APP = 4;
    public static final int RESTORE_APPDATA = 5;
    public static final int RESTOREED = 6;

    /**
     * Set once in the constructor. When true, rows are created with mManuallyInstall false, so no
     * install button is offered and onAPKInstalled also wakes threads waiting on appFileList.
     */
    private boolean mHasSystemPermission = false;
    /**
     * Shared by all rows. doInstall ignores taps while it is false, and getView shows "waiting
     * install" instead of the button. updateUI_RestoreFinish sets it back to true, and doInstall
     * sets it to false when the package is already installed.
     */
    private boolean mInstallButtonEnable = true;
    /**
     * Read once from the app data manager. A value above zero makes BACKUP_APPDATA rows use
     * SHOW_CIRCLE_PROGRESS instead of SHOW_PROGRESSBAR.
     */
    private int backupServiceVersion = 0;

    private Context mContext = null;
    private Handler mUIHandler = null;
    /**
     * Written by doInstall just before installThread runs, and read later on the install thread.
     * Only the most recently tapped row's path is kept.
     */
    private String mInstallApkPath = "";

    /**
     * Adapter positions index this list directly, so row i here is item i in the RecyclerView.
     */
    private ArrayList<GroupViewData> mGroupViewDataList = new ArrayList<GroupViewData>();
    private Map<String,GroupViewData> mContentType_ViewHolderDataMap = new HashMap<String, GroupViewData>();

    /**
     * Used in this file only as a monitor: onAPKInstalled calls notifyAll on it when the system
     * install permission is held.
     */
    private List<AppInfo> appFileList = Collections.synchronizedList(new LinkedList<AppInfo>());

    private GetIconDispatcher mIconDispatcher = new GetIconDispatcher();
    private GetIcon mGetIcon = new GetIcon();
    /**
     * Queue of package names waiting for an icon. addOnePackage fills it and GetIconDispatcher
     * drains it.
     */
    private List<String> mWaitingToGetIconList = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Holds at most one package, the one GetIcon is working on. Only the dispatcher adds to it,
     * and only when it is empty; GetIcon clears it when done.
     */
    private List<String> mGetIconList = Collections.synchronizedList(new LinkedList<String>());

    public static final String EXTRA_KEY_PATH = "path";
    public static final String EXTRA_KEY_PACKAGE_NAME = "package_name";
    public static final String EXTRA_KEY_INSTALL_STATUS = "install_status";
    public static final String INSTALL_STATUS_INSTALLING = "INSTALLING";
    public static final String INSTALL_STATUS_INSTALLED = "INSTALLED";
    public static final String INSTALL_STATUS_INSTALL_FAIL = "INSTALL_FAIL";

    /**
     * Maps a package name to its icon job with the APK path and callback. GetIcon looks up the job
     * by the name it takes from mGetIconList.
     */
    public Map<String, GetIconJob> getIconJobMap = new HashMap<>();

    /**
     * Layouts that showStatus can apply to a row. Each one picks which of the result image,
     * loading view and install button are visible.
     */
    private static final int SHOW_IMAGE_VIEW = 0;
    private static final int SHOW_PROGRESSBAR = 1;
    private static final int SHOW_CIRCLE_PROGRESS = 2;
    private static final int SHOW_INSTALL_VIEW = 3;

    public AppListViewAdapter(Context context, Handler handler) {
        mContext = context;
        mUIHandler = handler;
        // The permission check decides which rows need a manual install button.
        mHasSystemPermission = Util.checkPermission(context, Manifest.permission.INSTALL_PACKAGES);

        backupServiceVersion = AppContext.appDataManager.getAPIVersion();
    }

    /**
     * Builds one row per saved status in the same order, with ids counted from 1, and records each
     * row in the key map. It then calls start(), so the icon threads begin when the data is
     * loaded.
     */
    public void initData(ArrayList<TransferStatusInfo> result) {
        GroupViewData data;
        TransferStatusInfo transferStatusInfo;
        for (int i = 0; i < result.size(); i++) {
            transferStatusInfo = result.get(i);
            data = new GroupViewData();
            data.id = i + 1;
            data.mTransferResultResId = transferStatusInfo.getTransferStatus();
            data.name = transferStatusInfo.getAppName();
            data.pkgName = transferStatusInfo.getItemKey();
            data.nCircleProgress = transferStatusInfo.getCircleProgress();
            data.nSize = transferStatusInfo.getSize();
            data.nDataSize = transferStatusInfo.getDataSize();
            data.sSize = transferStatusInfo.getCountPercent();
            data.isSplitApp = transferStatusInfo.isSplitApp();
            data.icon = transferStatusInfo.getAppIcon();
            data.mFailedResult = transferStatusInfo.getErrorCode();
            // With the install permission, installs need no tap. Without it, the shared button
            // state is derived from whether any app data restore is still running; this gives the
            // same value on each pass of the loop.
            if(mHasSystemPermission){
                data.mManuallyInstall = false;
            } else {
                mInstallButtonEnable = !TransferStatus.hasAppDataRestoring();
            }
            data.mCurrentStatus = transferStatusInfo.getAppStatus();
            data.mTransferredSize = transferStatusInfo.getTransferredSize();
            data.mExpectedSize = transferStatusInfo.getExpectedSize();
            // Install status, file path and package name go into extraDataMap, where doInstall,
            // getView and the icon code read them later.
            data.extraDataMap.put(EXTRA_KEY_INSTALL_STATUS, transferStatusInfo.getInstallStatus());
            data.extraDataMap.put(EXTRA_KEY_PATH, transferStatusInfo.getFilePath());
            data.extraDataMap.put(EXTRA_KEY_PACKAGE_NAME, transferStatusInfo.getItemKey());
            mGroupViewDataList.add(data);
            mContentType_ViewHolderDataMap.put(transferStatusInfo.getItemKey(), data);
        }
        start();
    }

    public void setInstallButtonEnable(boolean isEnable){
        mInstallButtonEnable = isEnable;
    }

    /**
     * Runs on a row tap. It returns early unless the working mode is 1 or 3, the button is
     * enabled, the transfer succeeded, the row still needs a manual install, and no install is
     * already running or finished.
     */
    public void doInstall(int groupPosition){
        if((AppContext.workingMode != 1 && AppContext.workingMode != 3)
                || !mInstallButtonEnable){
            return;
        }

        GroupViewData data = mGroupViewDataList.get(groupPosition);
        if (data.mTransferResultResId != R.drawable.ic_asus_ic_done) {
            return;
        }

        if(!data.mManuallyInstall) {
            return;
        }

        String isInstalling = data.extraDataMap.get(EXTRA_KEY_INSTALL_STATUS);
        // String.valueOf turns a null status into "null", so a row with no recorded status passes
        // this check.
        if(String.valueOf(isInstalling).equals(INSTALL_STATUS_INSTALLING) || String.valueOf(isInstalling).equals(INSTALL_STATUS_INSTALLED)) {
            Logger.d(TAG, "has installed");
            return;
        }

        // Split apps are not installed from here. They are marked as failed in the UI and in saved
        // status, which makes getView show "installation not supported".
        if(data.isSplitApp){
            updateUI_APKInstallStatus(data.pkgName,INSTALL_STATUS_INSTALL_FAIL);
            TransferStatus.saveAPKInstallStatus(mContext,data.pkgName, INSTALL_STATUS_INSTALL_FAIL, 1, false);
            return;
        }

        // The path has to be stored before installThread runs, because the background thread reads
        // mInstallApkPath.
        mInstallApkPath = data.extraDataMap.get(EXTRA_KEY_PATH);
        AppManager appManager = new AppManager(mContext);
        // already installed: ask the UI to handle the existing package first
        if(appManager.isApkInstalled(data.pkgName)){
            setInstallButtonEnable(false);
            if (mUIHandler != null) {
                DMIMsgParam param = new DMIMsgParam();
                param.strData = data.pkgName;
                Message.obtain(mUIHandler,
                        8003, 0, 0, param).sendToTarget();
            }
            return;
        }

        // Setting INSTALL_APP before the install starts means getView renders this row through its
        // install-state branch.
        data.mCurrentStatus = INSTALL_APP;
        installThread();
    }

    /**
     * On Android O and later, if the app may not request package installs, message 8002 goes to
     * the UI handler and nothing is installed. Otherwise the APK at mInstallApkPath is installed
     * on a new thread so the caller is not blocked.
     */
    public void installThread(){
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if(!mContext.getPackageManager().canRequestPackageInstalls()){
                if (mUIHandler != null) {
                    Message.obtain(mUIHandler,
                            8002, 0, 0, null).sendToTarget();
                }
                return;
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                AdtApplication.trackActionEvent("Evt_BtnClick", "Transferring", "BtnClick_TapToInstall");
                AppManager appManager = new AppManager(mContext);
                appManager.installAPK(mInstallApkPath);
            }
        }).start();
    }

    public String getPackageName(int groupPosition) {
        GroupViewData data = mGroupViewDataList.get(groupPosition);
        return data.pkgName;
    }

    /**
     * Finds the row for the installed package and sets it to INSTALLED at 90% progress, the point
     * where data restore begins. Split apps get their icon reloaded and saved, and the transferred
     * file at the stored path is deleted. If that path is null, the File constructor throws and
     * the catch below logs it.
     */
    public void onAPKInstalled(String pkgName) {
        try {
            for(int i = 0;i < mGroupViewDataList.size();i++) {
                GroupViewData data = mGroupViewDataList.get(i);
                if (pkgName.equals(data.pkgName)) {
                    data.extraDataMap.put(EXTRA_KEY_INSTALL_STATUS, INSTALL_STATUS_INSTALLED);
                    data.mCurrentStatus = INSTALL_APP;
                    data.isInstalled = true;
                    data.nCircleProgress = 90;
                    File file = new File(data.extraDataMap.get(EXTRA_KEY_PATH));
                    AppManager appManager = new AppManager(mContext);
                    if(data.isSplitApp) {
                        data.icon = appManager.getApkIcon(data.extraDataMap.get(EXTRA_KEY_PATH),pkgName,true);
                        TransferStatus.saveAppIcon(data.pkgName,data.icon,data.extraDataMap.get(EXTRA_KEY_PATH));
                    }
                    // The delete comes after the split-app icon read, because that read uses the
                    // same file path.
                    file.delete();
                    notifyItemChanged(i);
                    break;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "onAPKInstalled Exception: "+e.toString());
        }

        // Threads waiting on appFileList are woken only in the system-permission flow, whether or
        // not a matching row was found.
        if(mHasSystemPermission) {
            synchronized (appFileList) {
                appFileList.notifyAll();
            }
        }
    }

    /**
     * Only type 13 is handled. Its packageName argument is a JSON string that is parsed into
     * AppInfo. The matching row gets its final size text, its path, a done or failed icon
     * depending on whether result is 0, 80% progress and TRANSFERRED status.
     */
    public void handleOneChildCompleted(int type,int result,String packageName) {
        GroupViewData data;
        if (type == 13) {
            AppInfo info = AppInfo.fromJSONString(packageName);
            String pkgname = info.getPackageName();
            for (int i = 0; i < mGroupViewDataList.size(); i++) {
                data = mGroupViewDataList.get(i);
                if (pkgname.equals(data.pkgName)) {
                    AppManager appManager = new AppManager(mContext);
                    // The size line shows the full app size. The label depends on whether app data
                    // was also sent (nDataSize > 0).
                    String strTransferSize = "\n" + Util.formatFileSize(data.nSize);
                    if (data.nDataSize > 0) {
                        data.sSize = mContext.getString(R.string.app_data_transfer_status_r) + strTransferSize;
                    } else {
                        data.sSize = mContext.getString(R.string.app_transfer_status_r) + strTransferSize;
                    }
                    data.extraDataMap.put(EXTRA_KEY_PATH, info.getPath());
                    data.extraDataMap.put(EXTRA_KEY_PACKAGE_NAME, info.getPackageName());

                    if (result == 0) {
                        data.mTransferResultResId = R.drawable.ic_asus_ic_done;
                    } else {
                        data.mTransferResultResId = R.drawable.ic_asus_ic_important;
                        data.mFailedResult = result;
                    }
                    // Progress is 80 at the end of a transfer; in target mode
                    // updateUI_oneAppTransferProgress also runs from 0 to 80. Install then moves
                    // it to 90 and restore moves it to 100.
                    data.nCircleProgress = 80;
                    data.mCurrentStatus = TRANSFERRED;

                    // In target mode the icon is read from the received APK on the GetIcon thread.
                    // The callback keeps this row's position, so setIcon refreshes that row.
                    if (AppContext.isTargetMode()) {
                        GetIconJob getIconJob = new GetIconJob();
                        getIconJob.setSplit(false);
                        getIconJob.setPath(info.getPath());
                        final int position = i;
                        getIconJob.setIconCallback(new GetIconJob.GetIconCallback() {
                            @Override
                            public void onGetIconCompleted(String packageName, Drawable icon) {
                                setIcon(packageName, getIconJob.getPath(), icon, position);
                            }
                        });
                        addOnePackage(info.getPackageName(), getIconJob);
                    }
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Called from the GetIcon thread. It posts the row data change and the adapter notify to the
     * main thread.
     */
    private void setIcon(String pkgName,String path, Drawable icon, int position){
        new Handler(Looper.getMainLooper()).post(() -> {
            GroupViewData data;
            for (int i = 0;i < mGroupViewDataList.size();i++) {
                data = mGroupViewDataList.get(i);
                if (pkgName.equals(data.pkgName)) {
                    data.icon = icon;
                    notifyItemChanged(position,R.id.subitem_icon);
                    TransferStatus.saveAppIcon(data.pkgName,data.icon,path);
                    break;
                }
            }
        });
    }

    /**
     * If any row has neither succeeded nor reached TRANSFERRED, every row is marked TRANSFERRED
     * with the failure icon, including rows that had already finished. If all rows are done or
     * past transfer, nothing changes, but the list is still redrawn.
     */
    public void updateUI_DeviceDisconnected() {
        GroupViewData data = null;

        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            data = mGroupViewDataList.get(i);

            if (data.mTransferResultResId != R.drawable.ic_asus_ic_done
                    && data.mCurrentStatus < TRANSFERRED) {
                for (int j = 0; j < mGroupViewDataList.size(); j++) {
                    data = mGroupViewDataList.get(j);
                    data.mCurrentStatus = TRANSFERRED;
                    data.mTransferResultResId = R.drawable.ic_asus_ic_important;
                }
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Reads package_name from the JSON. On a parse error the name stays empty, so only a row whose
     * package name is empty would match. The matching row moves to BACKUP_APPDATA.
     */
    public void updateUI_BackupStart(String obj) {
        GroupViewData data;
        String pkgName = "";

        try {
            JSONObject obj_json = new JSONObject(obj);
            pkgName = obj_json.getString("package_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0;i < mGroupViewDataList.size();i++) {
            data = mGroupViewDataList.get(i);

            if (pkgName.equals(data.pkgName)) {
                data.mCurrentStatus = BACKUP_APPDATA;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Backup covers the first 10% of the ring: progress = transferred / total_size * 10,
     * truncated. For example, 512 of 1024 bytes gives 5.
     */
    public void updateUI_BackupProgress(String obj) {
        GroupViewData data;
        String pkgName = "";
        long transferred = 0;
        long total_size = 0;

        try {
            JSONObject obj_json = new JSONObject(obj);
            pkgName = obj_json.getString("package_name");
            transferred = obj_json.getLong("transferred");
            total_size = obj_json.getLong("total_size");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0;i < mGroupViewDataList.size();i++) {
            data = mGroupViewDataList.get(i);

            if (pkgName.equals(data.pkgName)) {
                data.nCircleProgress = (int)((float)transferred / total_size * 10);
                notifyItemChanged(i,R.id.progress);
                break;
            }
        }
    }

    /**
     * Moves the matching row to RESTORE_APPDATA, which getView shows as a spinner with "restoring"
     * text. The whole list is redrawn.
     */
    public void updateUI_RestoreStart(String obj) {
        GroupViewData data;
        String pkgName = "";

        try {
            JSONObject obj_json = new JSONObject(obj);
            pkgName = obj_json.getString("package_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0;i < mGroupViewDataList.size();i++) {
            data = mGroupViewDataList.get(i);

            if (pkgName.equals(data.pkgName)) {
                data.mCurrentStatus = RESTORE_APPDATA;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Restore covers the last 10% above 90: for example, 3 of 4 bytes gives (int)7.5 = 7, so
     * progress is 97.
     */
    public void updateUI_RestoreProgress(String obj) {
        GroupViewData data;
        String pkgName = "";
        long transferred = 0;
        long total_size = 0;

        try {
            JSONObject obj_json = new JSONObject(obj);
            pkgName = obj_json.getString("package_name");
            transferred = obj_json.getLong("transferred");
            total_size = obj_json.getLong("total_size");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0;i < mGroupViewDataList.size();i++) {
            data = mGroupViewDataList.get(i);

            if (pkgName.equals(data.pkgName)) {
                data.nCircleProgress = (int)((float)transferred / total_size * 10) + 90;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * error_code is optional and defaults to 1. Either way the row becomes RESTOREED and the
     * install button is enabled again. On success the row is marked done and installed and its
     * icon is reloaded from the stored path; on failure the code is kept for the failure text.
     */
    public void updateUI_RestoreFinish(String obj) {
        GroupViewData data;
        String pkgName = "";
        boolean result = false;
        int errorCode = 1;
        try {
            JSONObject obj_json = new JSONObject(obj);
            pkgName = obj_json.getString("package_name");
            result = obj_json.getBoolean("result");
            if(obj_json.has("error_code")) {
                errorCode = obj_json.getInt("error_code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0;i < mGroupViewDataList.size();i++) {
            data = mGroupViewDataList.get(i);

            if (pkgName.equals(data.pkgName)) {
                data.mCurrentStatus = RESTOREED;
                setInstallButtonEnable(true);
                if (result) {
                    data.mTransferResultResId = R.drawable.ic_asus_ic_done;
                    data.extraDataMap.put(EXTRA_KEY_INSTALL_STATUS, INSTALL_STATUS_INSTALLED);
                    if(data.isSplitApp) {
                        data.icon = new AppManager(mContext).getApkIcon(data.extraDataMap.get(EXTRA_KEY_PATH),pkgName,true);
                        TransferStatus.saveAppIcon(data.pkgName,data.icon,data.extraDataMap.get(EXTRA_KEY_PATH));
                    } else {
                        data.icon = new AppManager(mContext).getApkIcon(data.extraDataMap.get(EXTRA_KEY_PATH),pkgName,false);
                        TransferStatus.saveAppIcon(data.pkgName,data.icon,data.extraDataMap.get(EXTRA_KEY_PATH));
                    }
                } else {
                    data.mFailedResult = errorCode;
                    data.mTransferResultResId = R.drawable.ic_asus_ic_important;
                    data.extraDataMap.put(EXTRA_KEY_INSTALL_STATUS, INSTALL_STATUS_INSTALL_FAIL);
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * The JSON offset is added to the row's running total by getTransferredSize and capped at the
     * app size. Updates for rows at TRANSFERRED or later are ignored, so a late packet cannot move
     * a finished row back.
     */
    public void updateUI_oneAppTransferProgress(String obj) {
        GroupViewData data;
        String pkgName = "";
        long transferred = 0;
        long total_size = 0;

        try {
            JSONObject obj_json = new JSONObject(obj);
            pkgName = obj_json.getString("package_name");
            transferred = obj_json.getLong("offset");
            total_size = obj_json.getLong("total_size");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0;i < mGroupViewDataList.size();i++) {
            data = mGroupViewDataList.get(i);

            if (pkgName.equals(data.pkgName)) {
                if (data.mCurrentStatus >= TRANSFERRED) {
                    return;
                }

                data.mCurrentStatus = TRANSFER_APP;
                // Offsets add up: a row at 1000 bytes that receives an offset of 500 moves to
                // 1500. If the result passes nSize, it is clamped to nSize.
                data.mTransferredSize = getTransferredSize(data.mTransferredSize, transferred);
                if(data.mTransferredSize > data.nSize){
                    data.mTransferredSize = data.nSize;
                }
                String strTransferedSize = "\n" + Util.formatFileSize(data.mTransferredSize) + "/"
                                                           + Util.formatFileSize(data.nSize);
                // In source mode backup has already used the first 10%, so transfer maps to
                // 10..90: 250 of 1000 bytes gives 10 + 20 = 30. In target mode it maps to 0..80,
                // so the same bytes give 20.
                if (AppContext.isSourceMode()) {
                    data.nCircleProgress = 10 + (int)((float)data.mTransferredSize / data.nSize * 80);
                } else {
                    data.nCircleProgress = (int)((float)data.mTransferredSize / data.nSize * 80);
                }
                if (data.nDataSize > 0) {
                    data.sSize = mContext.getString(R.string.app_data_transfer_status_r) + strTransferedSize;
                } else {
                    data.sSize = mContext.getString(R.string.app_transfer_status_r) + strTransferedSize;
                }
                // A result id of 0 makes getView show the recent-history image with no extra tint
                // while the transfer runs.
                data.mTransferResultResId = 0;
                notifyItemChanged(i,R.id.txt_size);
                break;
            }
        }
    }

    /**
     * INSTALLED goes through onAPKInstalled for cleanup and the icon refresh. Any other status is
     * stored on the row, and mManuallyInstall is turned off so the install button is not offered
     * again. INSTALL_FAIL also switches the row to the failure icon.
     */
    public void updateUI_APKInstallStatus(String pkgName,String statusType) {
        if(statusType.equals(INSTALL_STATUS_INSTALLED)){
            onAPKInstalled(pkgName);
            return;
        }

        GroupViewData data;
        for(int i = 0; i < mGroupViewDataList.size(); i++) {
            data = mGroupViewDataList.get(i);
            if (pkgName.equals(data.pkgName)) {
                data.extraDataMap.put(EXTRA_KEY_INSTALL_STATUS, statusType);
                data.mManuallyInstall = false;
                if (statusType.equals(INSTALL_STATUS_INSTALL_FAIL)) {
                    data.mTransferResultResId = R.drawable.ic_asus_ic_important;
                }
                data.mCurrentStatus = INSTALL_APP;
                notifyDataSetChanged();
                break;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not used.
        View view = LayoutInflater.from(mContext).inflate(R.layout.transfer_sub_item_stytle, null);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GroupViewData data = mGroupViewDataList.get(position);

        // The listener keeps the position from bind time and passes it to doInstall, which does
        // all the checks on whether a tap is allowed.
        holder.itemView.setOnClickListener(v -> {
            //install button
            doInstall(position);
        });

        getView(position,holder);

    }

    @Override
    public int getItemCount() {
        return mGroupViewDataList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the item id.
        return position;
    }

    /**
     * Renders one row from its GroupViewData. It can also change that data: it zeroes progress on
     * failure, sets 100 when a final success is shown, loads a missing icon, and records the
     * first-show and animation flags.
     */
    private void getView(int position,ViewHolder holder) {
        String isInstalling;

        GroupViewData data = mGroupViewDataList.get(position);
        isInstalling = data.extraDataMap.get(EXTRA_KEY_INSTALL_STATUS);

        StringBuilder builder = new StringBuilder();
        // Default text is the status label followed by sSize. The branches below may replace it
        // with a state-specific message.
        builder.append(Util.getAppTransferStatus(mContext, data.mCurrentStatus));
        builder.append(data.sSize);
        String showSize = builder.toString();
        holder.txtSize.setText(showSize);
        holder.mProgressLoad.setAlpha(1.0f);
        int textColor;

        if(Utilities.isLightTheme(mContext)) {
            textColor = mContext.getColor(R.color.bin_focus_color_unremovable_light);
        }else{
            textColor = mContext.getColor(R.color.bin_focus_color_unremovable);
        }
        // A result id of 0 or -1 falls back to the recent-history image. -1, the initial value,
        // also gets a dedicated tint below.
        if (data.mTransferResultResId > 0) {
            holder.mImgTransferResult.setImageResource(data.mTransferResultResId);
        } else {
            holder.mImgTransferResult.setImageResource(R.drawable.ic_asus_ic_recent_history);
        }
        if(data.mTransferResultResId == R.drawable.ic_asus_ic_done){
            holder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(Utilities.getAppColor(mContext,true)));
        }else if(data.mTransferResultResId == R.drawable.ic_asus_ic_important){
            // A failed row shows an empty ring however far it had got.
            data.nCircleProgress = 0;
            holder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(textColor));
        }else if(data.mTransferResultResId == -1){
            holder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(mContext.getColor(R.color.recent_hostory)));
        }
        // In source mode, or once restore has finished, a successful row is drawn as a full 100%
        // ring. In other cases the text is set again unchanged.
        if(data.mTransferResultResId == R.drawable.ic_asus_ic_done){
            if (!AppContext.isSourceMode() && data.mCurrentStatus != RESTOREED) {
                holder.txtSize.setText(showSize);
            } else {
                data.nCircleProgress = 100;
            }
        }
        int colorId = com.quanonix.adtres.Utilities.getContentItemDescriptionTextColor(mContext);
        holder.txtSize.setTextColor(colorId);

        if (data.mCurrentStatus == NOT_START) {
            showStatus(holder,SHOW_IMAGE_VIEW);
        } else if (data.mCurrentStatus == BACKUP_APPDATA) {
            if(backupServiceVersion > 0) {
                showStatus(holder,SHOW_CIRCLE_PROGRESS);
            }else{
                showStatus(holder,SHOW_PROGRESSBAR);
            }
        } else if (data.mCurrentStatus == TRANSFER_APP) {
            showStatus(holder,SHOW_CIRCLE_PROGRESS);
        } else if (data.mCurrentStatus == TRANSFERRED){
            // In working mode 2, or after a failure, a TRANSFERRED row is final and shows the
            // result image. Otherwise it waits for an install, which is either a button tap or an
            // automatic install.
            if (AppContext.workingMode == 2 || data.mTransferResultResId == R.drawable.ic_asus_ic_important) {
                // A row already final on its first bind, or already animated, is drawn directly. A
                // row that becomes final while visible goes through doViewAnimal once.
                if(data.bFirstShow
                        || data.isSetDone){
                    showStatus(holder,SHOW_IMAGE_VIEW);
                    if(data.mTransferResultResId == R.drawable.ic_asus_ic_important) {
                        if(AppContext.workingMode == 2) {
                            // The failure text depends on the working mode and mFailedResult: in
                            // mode 2, codes 3 and 4 have their own messages; in other modes only
                            // code 4 does. Any other code gets the generic message.
                            if(data.mFailedResult == 3){
                                holder.txtSize.setText(R.string.device_storage_not_enough_backup);
                            }else if(data.mFailedResult == 4){
                                holder.txtSize.setText(R.string.transfer_fail_code_2003);
                            } else {
                                holder.txtSize.setText(R.string.transfer_fail_v2);
                            }
                        }else{
                            if(data.mFailedResult == 4){
                                holder.txtSize.setText(R.string.restore_fail_code_2003);
                            }else {
                                holder.txtSize.setText(R.string.transfer_failed_0903);
                            }
                        }
                        holder.txtSize.setTextColor(textColor);
                    }
                    data.isSetDone = true;
                } else {
                    // Same message choice as above, but passed to doViewAnimal, which sets it when
                    // the fade-out ends. A color of 0 keeps the current text color.
                    String str = showSize;
                    int color = 0;
                    if(data.mTransferResultResId == R.drawable.ic_asus_ic_important) {
                        if(AppContext.workingMode == 2) {
                            if(data.mFailedResult == 3){
                                str = mContext.getString(R.string.device_storage_not_enough_backup);
                            }else if(data.mFailedResult == 4){
                                str = mContext.getString(R.string.transfer_fail_code_2003);
                            } else {
                                str =  mContext.getString(R.string.transfer_fail_v2);
                            }
                        }else{
                            if(data.mFailedResult == 4){
                                str = mContext.getString(R.string.restore_fail_code_2003);
                            }else {
                                str = mContext.getString(R.string.transfer_failed_0903);
                            }
                        }
                        color = textColor;
                    }
                    doViewAnimal(holder, data, str,color);
                }
            } else {
                // A successful row that still needs a manual install and is not installed shows
                // the install button. Otherwise it shows a spinner until installation.
                if (data.mManuallyInstall && !data.isInstalled) {
                    showStatus(holder,SHOW_INSTALL_VIEW);
                    holder.btnInstall.setText(mContext.getString(R.string.view_install));
                } else {
                    showStatus(holder,SHOW_CIRCLE_PROGRESS);
                    holder.txtSize.setText(R.string.waiting_install);
                }
            }
        } else if (data.mCurrentStatus == INSTALL_APP) {
            // The install status chooses the view: installing and installed both show a spinner
            // with different text, failure shows the result image, and with no status the row
            // shows the button or waits, depending on mInstallButtonEnable.
            if (String.valueOf(isInstalling).equals(INSTALL_STATUS_INSTALLING)) {
                showStatus(holder,SHOW_CIRCLE_PROGRESS);
                holder.txtSize.setText(R.string.installing);
            } else if (String.valueOf(isInstalling).equals(INSTALL_STATUS_INSTALLED)) {
                showStatus(holder,SHOW_CIRCLE_PROGRESS);
                holder.txtSize.setText(R.string.waiting_restore_status);
            } else if (String.valueOf(isInstalling).equals(INSTALL_STATUS_INSTALL_FAIL)) {
                showStatus(holder,SHOW_IMAGE_VIEW);
                holder.mImgTransferResult.setVisibility(View.VISIBLE);
                holder.txtSize.setText(R.string.installation_not_supported);
                holder.txtSize.setTextColor(textColor);
            } else if (data.mManuallyInstall) {
                if(mInstallButtonEnable) {
                    showStatus(holder,SHOW_INSTALL_VIEW);
                    holder.btnInstall.setText(mContext.getString(R.string.view_install));
                }else{
                    showStatus(holder,SHOW_CIRCLE_PROGRESS);
                    holder.txtSize.setText(R.string.waiting_install);
                }
            } else {
                showStatus(holder,SHOW_CIRCLE_PROGRESS);
                holder.txtSize.setText(R.string.waiting_install);
            }
        } else if (data.mCurrentStatus == RESTORE_APPDATA) {
            showStatus(holder,SHOW_CIRCLE_PROGRESS);
            holder.txtSize.setText(R.string.restoring_status);
        } else if (data.mCurrentStatus == RESTOREED) {
            // The same first-show and animation rule as the TRANSFERRED branch. isSetDone is
            // shared between the two, so a row that already animated at TRANSFERRED is drawn
            // directly here.
            if(data.bFirstShow
                    || data.isSetDone){
                showStatus(holder,SHOW_IMAGE_VIEW);
                if(data.mTransferResultResId == R.drawable.ic_asus_ic_important){
                    if(data.mFailedResult == 4){
                        holder.txtSize.setText(R.string.restore_fail_code_2003);
                    }else {
                        holder.txtSize.setText(R.string.appdata_not_supported);
                    }
                    holder.txtSize.setTextColor(textColor);
                }else{
                    holder.txtSize.setText(R.string.restore_completed);
                }
                data.isSetDone = true;
            } else {
                String str;
                int color = 0;
                if(data.mTransferResultResId == R.drawable.ic_asus_ic_important){
                   str = mContext.getString(R.string.appdata_not_supported);
                   color = textColor;
                }else{
                   str = mContext.getString(R.string.restore_completed);
                }
                doViewAnimal(holder,data,str,color);
            }
        }
        // In working mode 2 a missing icon is read once from the stored APK path. If that fails
        // the default icon is used, and the result is cached on the row so later binds skip the
        // load.
        if(data.icon == null && AppContext.workingMode == 2){
            data.icon = new AppManager(mContext).getApkIcon(data.extraDataMap.get(EXTRA_KEY_PATH),
                    data.extraDataMap.get(EXTRA_KEY_PACKAGE_NAME),data.isSplitApp);

            if(data.icon == null){
                data.icon = mContext.getResources().getDrawable(R.drawable.ic_app_icon_default);
            }
        }
        // After the first bind, rows that become final are animated instead of drawn directly.
        data.bFirstShow = false;
        holder.mProgress.setProgress(data.nCircleProgress);
        holder.imgIcon.setImageDrawable(data.icon);
        holder.txtName.setText(data.name);

        Util.setProgressBar(holder.mProgress,mContext);
    }

    /**
     * Runs at most once per row, guarded by isSetDone. The text fades out and is swapped for str
     * (and color, if non-zero), and the loading view fades into the result image. isSetDone is set
     * right away, before the animations end, so a rebind during the fade does not start them
     * again.
     */
    private void doViewAnimal(ViewHolder holder,GroupViewData data,String str,int color){
        if(!data.isSetDone) {
            holder.mImgTransferResult.setVisibility(View.GONE);
            Utilities.doViewAnimal(holder.txtSize, holder.txtSize, new AnimalCallBack() {
                @Override
                public void onFadeOutAnimalEnd() {
                    holder.txtSize.setText(str);
                    if(color != 0){
                        holder.txtSize.setTextColor(color);
                    }
                }
            });
            Utilities.doViewAnimal(holder.mProgressLoad, holder.mImgTransferResult, new AnimalCallBack() {
                @Override
                public void onFadeOutAnimalEnd() {
                    showStatus(holder,SHOW_IMAGE_VIEW);
                }
            });
            data.isSetDone = true;
        }
    }

    /**
     * SHOW_CIRCLE_PROGRESS and SHOW_PROGRESSBAR set the same visibility: the loading view shown,
     * the image and button hidden. The loading view is only touched when it is not already
     * visible.
     */
    private void showStatus(ViewHolder holder,int showItem){
        if(showItem == SHOW_IMAGE_VIEW){
            holder.mImgTransferResult.setVisibility(View.VISIBLE);
            holder.btnInstall.setVisibility(View.GONE);
            holder.mProgressLoad.setVisibility(View.GONE);
        }else if(showItem == SHOW_CIRCLE_PROGRESS){
            holder.mImgTransferResult.setVisibility(View.GONE);
            holder.btnInstall.setVisibility(View.GONE);
            if(holder.mProgressLoad.getVisibility() != View.VISIBLE) {
                holder.mProgressLoad.setVisibility(View.VISIBLE);
            }
        }else if(showItem == SHOW_PROGRESSBAR){
            holder.mImgTransferResult.setVisibility(View.GONE);
            holder.btnInstall.setVisibility(View.GONE);
            if(holder.mProgressLoad.getVisibility() != View.VISIBLE) {
                holder.mProgressLoad.setVisibility(View.VISIBLE);
            }
        }else if(showItem == SHOW_INSTALL_VIEW){
            holder.mImgTransferResult.setVisibility(View.GONE);
            holder.btnInstall.setVisibility(View.VISIBLE);
            // The button text follows the app color each time the button is shown.
            int btnTextColor = Utilities.getAppColor(mContext,true);
            holder.btnInstall.setTextColor(btnTextColor);
            holder.mProgressLoad.setVisibility(View.GONE);
        }
    }

    /**
     * Clears any queued icon work and launches both icon threads. initData calls it after the rows
     * are built.
     */
    public void start(){
        getIconJobMap.clear();
        mWaitingToGetIconList.clear();
        mGetIconList.clear();
        mIconDispatcher.start();
        mGetIcon.start();
    }

    /**
     * Calls notifyAll while holding each list monitor, so waiting threads wake up and see the
     * stop flags.
     */
    public void stop(){
        // The stop flags are set before the monitors are notified, so a thread woken from wait
        // sees stop and leaves its loop instead of waiting again.
        mGetIcon.stopWork();
        mIconDispatcher.stopWork();
        try {
            synchronized (mWaitingToGetIconList) {
                mWaitingToGetIconList.notifyAll();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            synchronized (mGetIconList) {
                mGetIconList.notifyAll();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The key must be the same package name that the job's callback and getIconJobMap lookups use.
     * The job is put in the map inside the same lock that queues the key, and the notifyAll wakes
     * the dispatcher if it is waiting on an empty queue.
     */
    public void addOnePackage(String packagePath, GetIconJob getIconJob) {
        try {
            synchronized (mWaitingToGetIconList) {
                mWaitingToGetIconList.add(packagePath);
                getIconJobMap.put(packagePath, getIconJob);
                mWaitingToGetIconList.notifyAll();
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.d(TAG,"addOnePackage :err");
        }
    }

    /**
     * Feeds GetIcon one package at a time. It waits until the queue is non-empty, waits again
     * while GetIcon is still busy, and then moves the first queued name into mGetIconList and
     * wakes GetIcon.
     */
    class GetIconDispatcher extends Thread {
        private volatile boolean stop = false;

        public GetIconDispatcher() {
        }

        public void stopWork() {
            stop = true;
        }

        public void resetWork() {
            stop = false;
        }

        @Override
        public void run() {
            String packageName;

            while (!stop) {
                try {
                    synchronized (mWaitingToGetIconList) {
                        while (mWaitingToGetIconList.isEmpty() && !stop) {
                            mWaitingToGetIconList.wait();
                        }
                        if (stop) {
                            break;
                        }

                        // If GetIcon still holds a package, the dispatcher waits on the queue
                        // monitor. GetIcon calls notifyAll on that monitor after it clears its
                        // list.
                        boolean bListSize = false;
                        synchronized (mGetIconList) {
                            bListSize = mGetIconList.size() > 0;
                        }
                        if (bListSize) {
                            mWaitingToGetIconList.wait();
                        }
                    }

                    // The empty check is made again under the worker list's lock, so a package is
                    // handed over only while GetIcon is idle. If the check fails, the loop starts
                    // another round.
                    synchronized (mGetIconList) {
                        if (mGetIconList.size() == 0) {
                            packageName = mWaitingToGetIconList.remove(0);
                            mGetIconList.add(packageName);
                            mGetIconList.notifyAll();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "GetIconDispatcher Exception:  "+e.toString());
                }
            }
            Logger.d(TAG, "GetIconDispatcher exit");
        }
    }

    /**
     * Loads the icon for the single entry in mGetIconList, runs the job's callback, then clears
     * the list and wakes the dispatcher. If the job is missing, the exception is logged and the
     * entry is dropped.
     */
    class GetIcon extends Thread {
        private volatile boolean stop = false;

        public GetIcon() {

        }

        public void stopWork() {
            stop = true;
        }

        public void resetWork() {
            stop = false;
        }

        @Override
        public void run() {
            String packageName;

            while (!stop) {
                try {
                    synchronized (mGetIconList) {
                        // The entry is read but not removed, so the list stays non-empty and the
                        // dispatcher holds back until this load has finished.
                        while (mGetIconList.isEmpty() && !stop) {
                            mGetIconList.wait();
                        }
                        if (stop) {
                            break;
                        }
                        packageName = mGetIconList.get(0);
                    }

                    Drawable icon;
                    AppManager appManager = new AppManager(mContext);
                    GetIconJob getIconJob = getIconJobMap.get(packageName);

                    // The icon is loaded and the callback is run outside both locks, so
                    // addOnePackage can keep queuing during a slow load. The callback (setIcon)
                    // posts the UI update to the main thread.
                    icon = appManager.getApkIcon(getIconJob.getPath(), packageName, false);
                    getIconJob.getIconCallback().onGetIconCompleted(packageName, icon);

                    // Clearing the list and then notifying the dispatcher lets the next queued
                    // package be handed over. The catch path does the same, so a failed load does
                    // not stall the queue.
                    mGetIconList.clear();

                    synchronized (mWaitingToGetIconList) {
                        mWaitingToGetIconList.notifyAll();
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "GetIcon Exception:  "+e.toString());
                    mGetIconList.clear();
                    synchronized (mWaitingToGetIconList) {
                        mWaitingToGetIconList.notifyAll();
                    }
                }
            }
            Logger.d(TAG, "GetIcon exit");
        }
    }

    /**
     * Per-row state that all the update methods change and getView reads.
     */
    private static final class GroupViewData {
        int id = 0;
        Drawable icon = null;
        String name = "";
        String pkgName = "";
        long nSize = 0;
        long nDataSize = 0;
        String sSize = "";
        /**
         * -1 until a result is known, 0 while transferring, otherwise the done or important
         * drawable that getView shows.
         */
        int mTransferResultResId = -1;
        /**
         * Ring progress from 0 to 100. Backup uses 0..10, transfer up to 80 or 90, install 90, and
         * restore 90..100.
         */
        int nCircleProgress = 0;
        /**
         * True means the user has to tap to install. It is cleared when the system install
         * permission is held or when an install status arrives.
         */
        boolean mManuallyInstall = true;
        int mCurrentStatus = NOT_START;
        long mTransferredSize = 0;
        long mExpectedSize = 0;
        boolean isSplitApp = false;
        boolean isInstalled = false;
        Map<String, String> extraDataMap = new HashMap<String, String>();
        /**
         * isSetDone marks that the final state has been drawn or animated. bFirstShow is true only
         * until the first bind, and it separates rows loaded already final from rows that finish
         * while visible.
         */
        boolean  isSetDone = false;
        boolean  bFirstShow = true;
        /**
         * Defaults to 1. getView has dedicated failure messages for 3 and 4, and any other value
         * gets the generic text.
         */
        int mFailedResult = 1;
    }

    /**
     * Returns currtProgress + fileSize. The += only changes the local parameter, so the caller has
     * to store the returned total.
     */
    public long getTransferredSize(long currtProgress, long fileSize) {
        return  currtProgress += fileSize;
    }

    /**
     * Caches the row's child views once per inflated layout, so binding needs no view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        protected View itemBinding;
        TextView txtSize = null;
        ImageView imgIcon = null;
        TextView txtName = null;
        TextView btnInstall = null;
        ImageView mImgTransferResult = null;
        ProgressBar mProgress = null;
        ProgressBar mProgressLoad = null;

        public ViewHolder(View itemBinding) {
            super(itemBinding);
            this.itemBinding = itemBinding;

            this.txtName = (TextView) itemBinding.findViewById(R.id.subitem_name);
            this.txtSize = (TextView) itemBinding.findViewById(R.id.txt_size);
            this.imgIcon = (ImageView)itemBinding.findViewById(R.id.subitem_icon);
            this.mImgTransferResult = (ImageView)itemBinding.findViewById(R.id.img_result);
            // mProgress is the ring that shows nCircleProgress. mProgressLoad is the view that
            // showStatus switches against the result image and the install button.
            this.mProgress = (ProgressBar) itemBinding.findViewById(R.id.progress);
            this.btnInstall = (TextView)itemBinding.findViewById(R.id.subitem_install);
            this.mProgressLoad = itemBinding.findViewById(R.id.load_progress);
        }
    }
}
