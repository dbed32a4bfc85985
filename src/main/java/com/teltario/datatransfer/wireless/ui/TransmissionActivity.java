package com.teltario.datatransfer.wireless.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.tunnel.impl.TunnelApp;
import com.teltario.datatransfer.wireless.ui.adapter.TransferListViewAdapter;
import com.teltario.datatransfer.wireless.ui.status.TransferStatus;
import com.teltario.datatransfer.wireless.ui.status.TransferStatusInfo;
import com.teltario.datatransfer.wireless.wifi.APManager;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Transfer screen of both phones: overall percent and time left, one row per module (apps, storage
 * data and system settings rows open their detail screens), stop, retry of failed modules (old
 * phone), background and done. With launcher=restore_appdata it resumes an interrupted app install
 * and app data restore on the new phone (working mode 3).
 */
public class TransmissionActivity extends BaseActivityBigtitle {
    private static final String TAG = "TransmissionActivity";
    private static final String LAUNCH_RESTORE_APPDATA = "restore_appdata";

    public static final int TRANSFER_STATUS_UNCOMPLETED = 0;
    public static final int TRANSFER_STATUS_COMPLETED_SUCCESS = 1;
    public static final int TRANSFER_STATUS_COMPLETED_FAIL = 2;
    public static final int TRANSFER_STATUS_STOPPED = 3;

    private int mTransferStatus = TRANSFER_STATUS_UNCOMPLETED;
    private boolean mIsResumeAppData = false;
    private boolean mIsListReady = false;

    private TextView mTxtTitle = null;
    private TextView mTxtPercent = null;
    private TextView mTxtLeftTime = null;
    private ProgressBar mProgressTotal = null;
    private RecyclerView mTransferDataListView = null;
    private Button mBtnStop = null;
    private Button mBtnBackground = null;
    private Button mBtnRetry = null;
    private Button mBtnDone = null;
    private AlertDialog mStopDialog = null;

    public TransferListViewAdapter mAdapter = null;

    @Override
    public void initUIHandler() {
        mUIHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what < 0 || msg.what >= Const.HANDLER_MSG.values().length) {
                    return false;
                }
                handleTransferMessage(Const.HANDLER_MSG.values()[msg.what], msg);
                return false;
            }
        });
    }

    private void handleTransferMessage(Const.HANDLER_MSG what, Message msg) {
        int type = msg.arg1;
        String data = msg.obj == null ? "" : String.valueOf(msg.obj);
        switch (what) {
            case MSG_TOTAL_PROGRESS_AND_LEFT_TIME:
                try {
                    JSONObject json = new JSONObject(data);
                    updateUI_TotalProgress(json.optDouble("total_progress", 0), json.optLong("left_time", 0));
                } catch (Exception e) {
                    Logger.e(TAG, "MSG_TOTAL_PROGRESS_AND_LEFT_TIME " + e);
                }
                break;
            case MSG_TASK_START:
                if (mAdapter == null) break;
                if (Util.isFilesSubPageType(type)) {
                    TransferStatus.filesSubPageStart(type);
                } else if (Util.isSystemSettingsModule(type)) {
                    TransferStatus.systemSettingsStart(type);
                }
                if (Util.isAppModule(type)) {
                    mAdapter.updateUI_AppTaskStart();
                } else {
                    mAdapter.updateUI_TaskStart(type);
                }
                break;
            case MSG_COUNT_PERCENT:
                if (mAdapter != null) {
                    mAdapter.updateUI_ProgressSameAsCountPercent(type, data, msg.arg2);
                }
                break;
            case MSG_ONE_FILE_PROGRESS:
                updateOneFileProgress(type, data);
                break;
            case MSG_DB_TRANSFER_DONE:
                if (mAdapter != null) {
                    mAdapter.updateUI_DBTransferDne(type);
                }
                break;
            case MSG_RW_END:
                if (mAdapter != null) {
                    mAdapter.updateUI_ResultImage(type, ConnectToOldDeviceActivity.intOf(msg.obj, 1));
                }
                break;
            case MSG_RW_COMPLETED_ONE_ITEM:
                if (Util.isAppModule(type)) {
                    TransferStatus.saveOneAppTransferCompletedStatus(getApplicationContext(), type, msg.arg2, data);
                }
                break;
            case MSG_APK_INSTALL_STATUS:
                try {
                    JSONObject json = new JSONObject(data);
                    String packageName = json.getString("package_name");
                    String status = json.getString("install_status");
                    if (Util.isZenUIAppModule(type)) {
                        TransferStatus.saveZenUIAPKInstallStatus(type, status);
                    } else {
                        TransferStatus.saveAPKInstallStatus(getApplicationContext(), packageName, status,
                                json.optInt("error_code", 0), true);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "MSG_APK_INSTALL_STATUS " + e);
                }
                break;
            case MSG_ALL_APPS_INSTALL_STATUS:
                if (mAdapter != null && !data.equals("INSTALLING")) {
                    mAdapter.setInstallCompleted(true);
                    mAdapter.updateUI_Installed(TransferStatus.installFailCount());
                    closeScreenLight();
                }
                break;
            case MSG_START_BACKUP_APPDATA:
                TransferStatus.startBackAppData(data);
                break;
            case MSG_BACKUP_APPDATA_PROGRESS:
                if (Util.isZenUIAppModule(type)) {
                    TransferStatus.saveZenUIBackupProgress(data, type);
                } else {
                    TransferStatus.appDataBackupProgress(data);
                }
                break;
            case MSG_START_RESTORE_APPDATA:
                TransferStatus.startRestoreAppData(data);
                break;
            case MSG_RESTORE_APPDATA_PROGRESS:
                if (Util.isZenUIAppModule(type)) {
                    TransferStatus.saveZenUIRestoreProgress(data, type);
                } else {
                    TransferStatus.appDataRestoreProgress(data);
                }
                break;
            case MSG_RESTORE_APPDATA_FINISH:
                if (Util.isZenUIAppModule(type)) {
                    TransferStatus.saveZenUIRestoreFinishStatus(data, type);
                } else {
                    TransferStatus.restoreAppDataFinish(data, getApplicationContext());
                }
                break;
            case MSG_HAS_APP_DATA:
                TransferStatus.updateAppInfo(data, getApplicationContext());
                break;
            case MSG_TUNNEL_PROGRESS:
                TransferStatus.saveTunnelProgress(data, type);
                break;
            case MSG_SHOW_SUCCESS_PAGE:
                updateUI_Done(true);
                break;
            case MSG_SHOW_ERROR_PAGE:
                updateUI_Done(false);
                break;
            case MSG_RETRY_FAILED_MODULE:
                // The old phone retries its failed modules: this phone receives them again.
                updateUI_Retry();
                break;
            case MSG_ACTIVITY_STATUS:
                updateUI_ActivityStatus(data);
                break;
            case MSG_NETWORK_DISCONNECTED:
                onNetworkDisconnected();
                break;
            case MSG_DEVICE_DISCONNECT:
                onRemoteDeviceDisconnected();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutResourceID() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? R.layout.activity_transmission_bigtitle : R.layout.activity_transmission;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(AppContext.isSourceMode() ? R.string.sending : R.string.receiving);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which starts the service that reads the working mode.
        if (LAUNCH_RESTORE_APPDATA.equals(getIntent().getStringExtra("launcher"))) {
            mIsResumeAppData = true;
            AppContext.setWorkingMode(3);
        }
        super.onCreate(savedInstanceState);
        if (TransferStatus.mScreenLight) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        mTxtTitle = findViewById(R.id.txt_transfer_title);
        mTxtPercent = findViewById(R.id.txt_transfer_percent);
        mTxtLeftTime = findViewById(R.id.txt_left_time);
        mProgressTotal = findViewById(R.id.progress_total);
        mTransferDataListView = findViewById(R.id.listView_transmission);
        mBtnStop = findViewById(R.id.btn_stop);
        mBtnBackground = findViewById(R.id.btn_background);
        mBtnRetry = findViewById(R.id.btn_retry);
        mBtnDone = findViewById(R.id.btn_done);
        createStopDialog();

        mBtnStop.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                mStopDialog.show();
            }
        });
        mBtnBackground.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                enterBackground();
            }
        });
        mBtnRetry.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                AdtApplication.trackActionEvent("Evt_BtnClick", "TransferFailed", "BtnClick_Retry");
                mServiceAgent.retryFailedModule();
                updateUI_Retry();
            }
        });
        mBtnDone.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                exitTransfer(mTransferStatus == TRANSFER_STATUS_STOPPED
                        ? Const.ResultCode.TRANSFER_INTERRUPT.ordinal() : Const.ResultCode.EXIT.ordinal());
            }
        });

        mTxtTitle.setText(getActionBarTitle());
        updateUI_TotalProgress(0, AppContext.estimatedTimeMinutes);
        updateButtons();

        if (mIsResumeAppData) {
            // The service rebuilds the saved task status and answers with MSG_ACTIVITY_STATUS.
            mTxtTitle.setText(R.string.restoring);
            mServiceAgent.resumeTransferStatusForAppData();
        } else if (mRestore || getIntent().hasExtra("launch_from_notification_bar")) {
            prepareListViewData(false);
            mServiceAgent.requestActivityStatus(TAG);
        } else {
            prepareListViewData(true);
            updateUI_TaskStatus(AppContext.dataComModule.getTaskManager().getTransferTaskStatus().optJSONArray("task_status"));
            // The engine sets DOING when it starts; a transfer that ended before the screen opened
            // sent its end when no screen listened, so the screen shows it here.
            String status = AppContext.getWorkingStatus();
            if (status.equals("DONE_SUCCESS") || status.equals("DONE_FAIL")) {
                updateUI_Done(status.equals("DONE_SUCCESS"));
            } else {
                mServiceAgent.setNotificationBindActivity(TAG);
                mServiceAgent.startNotificationOnSchedule();
            }
        }
        trackViewScreen();
    }

    /**
     * Fills TransferStatus's per-item lists, which the App, File and Settings detail screens show,
     * from the modules chosen for this transfer.
     */
    static void initTransferStatus(Map<Integer, ModuleInfo> moduleInfoMap) {
        TransferStatus.mFileTransferStatus.clear();
        TransferStatus.mAppTransferStatus.clear();
        TransferStatus.mSettingsTransferStatus.clear();
        TransferStatus.mScreenLight = true;
        for (ModuleInfo info : moduleInfoMap.values()) {
            int type = info.getModuleType();
            if (Util.isFilesSubPageType(type)) {
                TransferStatus.mFileTransferStatus.add(new TransferStatusInfo()
                        .setItemKeyValueOfInt(type)
                        .setTotalCount(info.getItemCount())
                        .setSize(info.getDataSize())
                        .setCountPercent("0/" + info.getItemCount())
                        .setTransferStatus(TransferStatusInfo.TRANSFER_NOT_START));
            } else if (Util.isSystemSettingsModule(type)) {
                String name = info.getModuleName();
                if (Util.isTunnelAppModule(type)) {
                    TunnelApp tunnelApp = AppContext.tunnelAppMap.get(info.getTunnelAppPackageName());
                    if (tunnelApp != null) {
                        name = tunnelApp.appDisplayName;
                    }
                }
                TransferStatus.mSettingsTransferStatus.add(new TransferStatusInfo()
                        .setItemKeyValueOfInt(type)
                        .setAppName(name)
                        .setTotalCount(1)
                        .setSize(info.getDataSize())
                        .setCountPercent(info.getDescription())
                        .setTransferStatus(TransferStatusInfo.TRANSFER_NOT_START));
            } else if (Util.isAppModule(type) && info.getSubItemList() != null) {
                for (Object item : info.getSubItemList()) {
                    AppInfo app = (AppInfo) item;
                    TransferStatusInfo status = new TransferStatusInfo()
                            .setItemKey(app.getPackageName())
                            .setAppName(app.getName())
                            .setSize(app.getSize())
                            .setDataSize(app.getAppDataSize())
                            .setTotalCount(1)
                            .setCountPercent(Util.formatFileSize(app.getSize()))
                            .setTransferStatus(TransferStatusInfo.TRANSFER_NOT_START);
                    status.setIsApp(true);
                    status.setIsSplitApp(app.getSplitApkArray() != null && !app.getSplitApkArray().isEmpty());
                    TransferStatus.mAppTransferStatus.add(status);
                }
            }
        }
    }

    private void prepareListViewData(boolean isNewTransfer) {
        if (mIsListReady || AppContext.moduleInfoMap.size() == 0) {
            return;
        }
        mIsListReady = true;
        Map<Integer, ModuleInfo> moduleInfoMap = AppContext.selectedModuleMap();
        if (isNewTransfer || (TransferStatus.mFileTransferStatus.isEmpty()
                && TransferStatus.mAppTransferStatus.isEmpty() && TransferStatus.mSettingsTransferStatus.isEmpty())) {
            initTransferStatus(moduleInfoMap);
        }
        mAdapter = new TransferListViewAdapter(this, mUIHandler);
        mAdapter.setMaxFileType(TransferStatus.getFilesMaxContentType());
        mAdapter.setMaxSettingsType(TransferStatus.getSystemSettingsMaxContentType());
        mAdapter.setHasStableIds(true);
        mAdapter.initData(moduleInfoMap, Util.getMaxContentType(moduleInfoMap));
        mAdapter.setOnItemClickListener(new TransferListViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showDetailPage(position);
            }
        });
        mTransferDataListView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        mTransferDataListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        setEdgeToEdge(mTransferDataListView);
    }

    private void showDetailPage(int position) {
        Class<?> detailPage = null;
        if (mAdapter.isAppOrFileItem(true, false, position)) {
            detailPage = TransmissionAppActivity.class;
        } else if (mAdapter.isAppOrFileItem(false, true, position)) {
            detailPage = TransmissionFileActivity.class;
        } else if (mAdapter.isSystemSettings(position)) {
            detailPage = TransmissionSettingsActivity.class;
        }
        if (detailPage != null) {
            startActivityForResult(new Intent(this, detailPage), Const.RequestCode.TRANSFER.ordinal());
        }
    }

    private void updateOneFileProgress(int type, String data) {
        try {
            JSONObject json = new JSONObject(data);
            long offset = json.optLong("offset", 0);
            if (Util.isAppModule(type)) {
                JSONObject progress = new JSONObject();
                progress.put("content_type", type);
                progress.put("current_file_offset", offset);
                progress.put("current_file_name", json.optString("package_name"));
                TransferStatus.updateUI_ProgressApp(getApplicationContext(), progress.toString());
            } else {
                TransferStatus.saveFileProgress(type, offset);
            }
        } catch (Exception e) {
            Logger.e(TAG, "updateOneFileProgress " + e);
        }
    }

    private void updateUI_TotalProgress(double progress, long leftTimeMinutes) {
        // Below 100 the percent is held at 99 so the screen never reads 100 before the end.
        int percent = progress >= 100 ? 100 : (int) Math.min(progress, 99);
        mTxtPercent.setText(getString(R.string.transfer_percent_r, percent));
        mProgressTotal.setProgress(percent);
        if (mTransferStatus == TRANSFER_STATUS_UNCOMPLETED) {
            mTxtLeftTime.setText(leftTimeMinutes > 1 ? getString(R.string.minutes_left, leftTimeMinutes)
                    : getString(R.string.minute_left, Math.max(leftTimeMinutes, 1)));
        }
    }

    private void updateUI_Done(boolean success) {
        // A Stop stays stopped when a module ends after it: the Stop closed the connection, so the
        // other phone never took that module's end (BaseRunnable2.endTransfer succeeds anyway).
        if (mTransferStatus == TRANSFER_STATUS_STOPPED || AppContext.getWorkingStatus().equals("DONE_STOP")) {
            mTransferStatus = TRANSFER_STATUS_STOPPED;
        } else {
            mTransferStatus = success ? TRANSFER_STATUS_COMPLETED_SUCCESS : TRANSFER_STATUS_COMPLETED_FAIL;
        }
        mServiceAgent.stopNotificationOnSchedule();
        mServiceAgent.updateNotification(AppContext.getWorkingStatus());
        if (mTransferStatus == TRANSFER_STATUS_STOPPED) {
            mTxtTitle.setText(R.string.notification_transfer_stopped_0903);
        } else if (success) {
            updateUI_TotalProgress(100, 0);
            mTxtTitle.setText(AppContext.isSourceMode() ? R.string.source_transfer_done : R.string.target_transfer_done_0903);
        } else {
            mTxtTitle.setText(R.string.transfer_failed_0903);
        }
        mTxtLeftTime.setText("");
        // On the new phone apps may still be installing, so the screen stays on until they end.
        if (AppContext.isSourceMode() || TransferStatus.mAppTransferStatus.size() == 0) {
            closeScreenLight();
        }
        updateButtons();
        trackViewScreen();
    }

    private void updateUI_Retry() {
        mTransferStatus = TRANSFER_STATUS_UNCOMPLETED;
        AppContext.setWorkingStatus("DOING");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mTxtTitle.setText(getActionBarTitle());
        if (mAdapter != null) {
            mAdapter.resetViewDataDone();
            mAdapter.notifyDataSetChanged();
        }
        mServiceAgent.startNotificationOnSchedule();
        updateButtons();
    }

    /**
     * Applies a saved status (requestActivityStatus, or the resumed app restore): total percent,
     * time left, each module's state and the final result.
     */
    private void updateUI_ActivityStatus(String data) {
        try {
            if (data == null || data.isEmpty()) {
                data = Util.getValueFromCacheFile(getApplicationContext(), "transferStatus.temp", "status_transfer");
            }
            if (data == null || data.isEmpty()) {
                return;
            }
            JSONObject json = new JSONObject(data);
            JSONObject extra = json.optJSONObject("extraData");
            JSONArray tasks = extra == null ? new JSONArray() : extra.optJSONArray("task_status");
            if (AppContext.moduleInfoMap.size() == 0 && tasks != null) {
                buildModuleInfoMap(tasks);
            }
            prepareListViewData(false);
            updateUI_TotalProgress(json.optDouble("total_percent", 0), json.optLong("left_time", 0));
            updateUI_TaskStatus(tasks);
            String status = json.optString("status");
            if (status.equals("DONE_SUCCESS") && !mIsResumeAppData) {
                updateUI_Done(true);
            } else if ((status.equals("DONE_FAIL") || status.equals("DONE_STOP")) && !mIsResumeAppData) {
                updateUI_Done(false);
            }
            if (mIsResumeAppData) {
                AppContext.setWorkingStatus("DOING");
                mServiceAgent.setNotificationBindActivity(TAG);
                mServiceAgent.resumeInstallAppAndRestoreAppData();
            }
        } catch (Exception e) {
            Logger.e(TAG, "updateUI_ActivityStatus " + e);
        }
    }

    /**
     * Draws each module's row from its task status (the saved status, or the engine's tasks when
     * the screen opens, as tasks that ran before it had no screen to tell).
     */
    private void updateUI_TaskStatus(JSONArray tasks) {
        for (int i = 0; tasks != null && mAdapter != null && i < tasks.length(); i++) {
            JSONObject task = tasks.optJSONObject(i);
            int type = Integer.parseInt(task.optString("content_type", "-1"));
            String taskStatus = task.optString("task_status");
            if (taskStatus.equals("DONE_SUCCESS")) {
                mAdapter.updateUI_ResultImage(type, 0);
            } else if (taskStatus.equals("DONE_FAIL") || taskStatus.equals("DONE_STOP")) {
                mAdapter.updateUI_ResultImage(type, Integer.parseInt(task.optString("result", "1")));
            } else if (taskStatus.equals("DOING")) {
                mAdapter.updateUI_TaskStart(type);
                mAdapter.updateUI_ProgressSameAsCountPercent(type,
                        task.optString("current_count", "0") + "/" + task.optString("total_count", "0"), 0);
            }
        }
    }

    /**
     * For a resumed restore in a new process: the chosen modules come back from the saved status.
     */
    private void buildModuleInfoMap(JSONArray tasks) throws Exception {
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            ModuleInfo info = new ModuleInfo();
            info.setModuleType(Integer.parseInt(task.optString("content_type", "-1")));
            info.setItemCount(Integer.parseInt(task.optString("total_count", "0")));
            info.setDataSize(Long.parseLong(task.optString("total_size", "0")));
            info.setChoose(true);
            ArrayList<AppInfo> apps = new ArrayList<>();
            JSONArray subItems = task.optJSONArray("sub_item");
            for (int j = 0; subItems != null && j < subItems.length(); j++) {
                apps.add(AppInfo.fromJSONString(subItems.getJSONObject(j).toString()));
            }
            info.setSubItemList(apps);
            AppContext.moduleInfoMap.put(info.getModuleType(), info);
        }
    }

    private void updateButtons() {
        boolean doing = mTransferStatus == TRANSFER_STATUS_UNCOMPLETED;
        mBtnStop.setVisibility(doing ? View.VISIBLE : View.GONE);
        mBtnBackground.setVisibility(doing ? View.VISIBLE : View.GONE);
        mBtnRetry.setVisibility(mTransferStatus == TRANSFER_STATUS_COMPLETED_FAIL && AppContext.isSourceMode()
                ? View.VISIBLE : View.GONE);
        mBtnDone.setVisibility(doing ? View.GONE : View.VISIBLE);
    }

    private void closeScreenLight() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void createStopDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.stop_transfer_title).setMessage(R.string.stop_transfer_message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        stopTransfer();
                    }
                }).setNegativeButton(R.string.cancel, null);
        mStopDialog = builder.create();
        Utilities.tintDialog(mStopDialog, getApplicationContext(), false);
    }

    private void stopTransfer() {
        AdtApplication.trackActionEvent("Evt_BtnClick", "Transferring", "BtnClick_Stop");
        AppContext.setWorkingStatus("DONE_STOP", getApplicationContext());
        if (AppContext.isSourceMode()) {
            mServiceAgent.stopTransfer();
        } else {
            mServiceAgent.stopRestore();
        }
        if (mAdapter != null) {
            mAdapter.updateUI_DeviceDisconnected();
        }
        updateUI_Done(false);
    }

    private void enterBackground() {
        AdtApplication.trackActionEvent("Evt_BtnClick", "Transferring", "BtnClick_Background");
        AppContext.isRunningInBackground = true;
        showNotificationIcon();
        finishWithResult(Const.ResultCode.ENTER_BACKGROUND.ordinal(), null);
    }

    private void exitTransfer(int resultCode) {
        if (AppContext.workingMode != 2) {
            APManager.disableAP(getApplicationContext());
        }
        setResult2(resultCode, null);
        isExitByUser = true;
        mServiceAgent.exitService(resultCode);
        onFinish();
    }

    @Override
    protected void onBack() {
        if (mTransferStatus == TRANSFER_STATUS_UNCOMPLETED) {
            mStopDialog.show();
        } else {
            mBtnDone.performClick();
        }
    }

    @Override
    public void onNetworkDisconnected() {
        if (AppContext.workingMode == 2 && mTransferStatus == TRANSFER_STATUS_UNCOMPLETED) {
            onRemoteDeviceDisconnected();
        }
    }

    @Override
    protected void onRemoteDeviceDisconnected() {
        Logger.d(TAG, "onRemoteDeviceDisconnected");
        if (mTransferStatus != TRANSFER_STATUS_UNCOMPLETED || mIsResumeAppData) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.updateUI_DeviceDisconnected();
        }
        AppContext.setWorkingStatus("DONE_FAIL");
        AppContext.latestResultCode = Const.ResultCode.DEVICE_DISCONNECTED.ordinal();
        mTxtTitle.setText(R.string.device_disconnected);
        mTransferStatus = TRANSFER_STATUS_COMPLETED_FAIL;
        mServiceAgent.stopNotificationOnSchedule();
        mServiceAgent.updateNotification(AppContext.getWorkingStatus());
        closeScreenLight();
        mTxtLeftTime.setText("");
        updateButtons();
        // A lost peer cannot be retried from here.
        mBtnRetry.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Const.ResultCode.DEVICE_DISCONNECTED.ordinal()) {
            onRemoteDeviceDisconnected();
        } else if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        if (!isExitByUser) {
            try {
                JSONObject json = new JSONObject();
                json.put("activityName", TAG);
                json.put("extraData", AppContext.getWorkingStatus());
                mServiceAgent.showNotificationIcon(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onStop();
    }
}
