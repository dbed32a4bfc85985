/*
 * Drives the screen that lists apps being transferred. It turns handler messages about progress,
 * backup, restore and install into calls on an AppListViewAdapter, and closes the screen when the
 * link drops. initUIHandler creates the single mUIHandler. prepareListViewData hands that handler
 * to the adapter and posts UPDATE_ALL_LIST to fill the list. A package receiver reports installs
 * done by hand when the app lacks INSTALL_PACKAGES. isExitByUser and mTransferStatus are shared
 * state: they decide whether onStop posts a notification and whether a disconnect still closes the
 * screen. The keep-screen-on window flag is added and cleared as install and result messages
 * arrive.
 */
package com.teltario.datatransfer.wireless.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.database.DBUtil;
import com.teltario.datatransfer.wireless.receiver.PackageStatusReceiver;
import com.teltario.datatransfer.wireless.ui.adapter.AppListViewAdapter;
import com.teltario.datatransfer.wireless.ui.status.TransferStatus;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.AsusNavigationBar;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransmissionAppActivity extends BaseActivityBigtitle {
    public static final String TAG = "TransmissionAppActivity";
    private PackageStatusReceiver mPackageStatusReceiver = null;
    /**
     * Starts as uncompleted. Only MSG_SHOW_SUCCESS_PAGE moves it, to COMPLETED_SUCCESS, and after
     * that the disconnect handlers take no action.
     */
    private int mTransferStatus = TRANSFER_STATUS_UNCOMPLETED;
    public static final int TRANSFER_STATUS_UNCOMPLETED = 0;
    public static final int TRANSFER_STATUS_COMPLETED_SUCCESS = 1;
    public static final int TRANSFER_STATUS_COMPLETED_FAIL = 2;
    private RecyclerView mTransferDataListView = null;
    private AppListViewAdapter mAdapter = null;
    private Map<Integer, ModuleInfo> mModuleInfoMap = null;
    /**
     * Written to the "apkInstallStatus.temp" cache file in onSaveInstanceState, and only when
     * INSTALL_PACKAGES is not held.
     */
    private JSONArray jsonInstallStatus = new JSONArray();
    private TextView mTextTitle = null;
    private AsusNavigationBar mAsusNavigationBar = null;
    private LinearLayout mLayoutOOBE = null;
    private LinearLayout mLayoutOOBE_CN = null;
    private ImageView mButtonBack = null;

    /**
     * The handler matches these codes before its HANDLER_MSG lookup, so they are never used as an
     * index into values().
     */
    public final static int PREPARE_APP_LIST = 8001;
    public final static int REQ_PACKAGE_INSTALL = 8002;
    public final static int REQ_HAS_INSATLL = 8003;
    public final static int UPDATE_ALL_LIST = 8004;

    /**
     * Any package name in this list is ignored by the receiver's onInstalled. Reads go through the
     * mObject lock, and the list is emptied each time the receiver is set up.
     */
    private ArrayList<String> jsonInstalled = new ArrayList<>();
    private Object mObject = new Object();

    @Override
    public void onNetworkDisconnected() {
        Logger.d(TAG, "onNetworkDisconnected");
        if (AppContext.getWorkingStatus().equals("DONE_SUCCESS"))
            return;
        if(AppContext.workingMode == 2){
            if(mTransferStatus !=TRANSFER_STATUS_COMPLETED_SUCCESS) {
                handleDeviceDisconnected();
            }
        }
    }

    @Override
    protected void onRemoteDeviceDisconnected() {
        Logger.d(TAG, "onRemoteDeviceDisconnected");
        if (AppContext.getWorkingStatus().equals("DONE_SUCCESS"))
            return;
        if(AppContext.workingMode == 1) {
            if (mTransferStatus == TRANSFER_STATUS_UNCOMPLETED) {
                handleDeviceDisconnectedForTarget();
            }
        } else {
            handleDeviceDisconnected();
        }
    }

    private void handleDeviceDisconnectedForTarget(){
        mAdapter.updateUI_DeviceDisconnected();
    }

    /**
     * Records DEVICE_DISCONNECTED as the activity result and in AppContext.latestResultCode, then
     * finishes on a background thread after a delay.
     */
    private void handleDeviceDisconnected() {
        Logger.d(TAG, "handleDeviceDisconnected");
        // Set before finishing so that onStop skips posting the ongoing-transfer notification.
        isExitByUser = true;
        setResult(Const.ResultCode.DEVICE_DISCONNECTED.ordinal(), null);
        AppContext.latestResultCode = Const.ResultCode.DEVICE_DISCONNECTED.ordinal();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 3000 ms before finishing. An interruption is only logged, and onFinish
                    // still runs.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                onFinish();
            }
        }).start();
    }

    /**
     * Does nothing when no receiver was built, which is the case when INSTALL_PACKAGES is held.
     * Any exception from register is swallowed.
     */
    private void registerAPkInstallBroadcastReceiver() {
        try {
            if (mPackageStatusReceiver != null)
                mPackageStatusReceiver.register();
        } catch (Exception e){

        }
    }

    /**
     * Same null guard as registration. Exceptions from unregister are swallowed, so calling this
     * when nothing was registered does not throw.
     */
    private void unregisterAPkInstallBroadcastReceiver(){
        try {
            if (mPackageStatusReceiver != null)
                mPackageStatusReceiver.unregister();
        } catch (Exception e){

        }
    }

    @Override
    public void initUIHandler() {
        registerNetworkMonitorReceiver();

        // Without INSTALL_PACKAGES, APKs have to be installed through the system installer, so a
        // package receiver is needed to learn when each install ends.
        if (!Util.checkPermission(getApplicationContext(), "android.permission.INSTALL_PACKAGES")) {
            jsonInstalled.clear();
            mPackageStatusReceiver = new PackageStatusReceiver(getApplicationContext());
            mPackageStatusReceiver.setOnPackageStatusChangeListener(new PackageStatusReceiver.OnPackageStatusChangeListener() {
                @Override
                public void onInstalled(String s) {
                    boolean ischange = false;
                    synchronized (mObject) {
                        for (int i = 0; i < jsonInstalled.size(); i++) {
                            if (s.equals(jsonInstalled.get(i))) {
                                ischange = true;
                                break;
                            }
                        }
                    }
                    // An install counts only if the package is not in jsonInstalled and
                    // TransferStatus reports an install status of at least 4. When it counts, the
                    // database row becomes INSTALLED, the adapter updates and disables its install
                    // button, and the service agent is told.
                    if (ischange == false && TransferStatus.getAPKInstallStatus(s) >= 4) {
                        DBUtil.updateAppInstallStatus(s, "INSTALLED");
                        mAdapter.onAPKInstalled(s);
                        mAdapter.setInstallButtonEnable(false);
                        mServiceAgent.manualInstalled(s);
                    }
                }

                @Override
                public void onRemoved(String s) {

                }
            });

            registerAPkInstallBroadcastReceiver();
        }
        // Built only once. Later calls keep the first handler and its callback.
        if (mUIHandler == null) {
            mUIHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // The three custom codes return true, marking the message as consumed.
                    // REQ_HAS_INSATLL writes INSTALLED to the database before telling the service
                    // agent.
                    if (msg.what == REQ_PACKAGE_INSTALL) {
                        startInstallPermissionSettingActivity();
                        return true;
                    } else if (msg.what == REQ_HAS_INSATLL) {
                        String pkgName = String.valueOf(msg.obj);
                        DBUtil.updateAppInstallStatus(pkgName, "INSTALLED");
                        mServiceAgent.isInstalled(pkgName);
                        return true;
                    } else if (msg.what == UPDATE_ALL_LIST) {
                        // Reloads the whole adapter from TransferStatus.mAppTransferStatus, then
                        // reapplies the edge-to-edge insets to the list.
                        mAdapter.initData(TransferStatus.mAppTransferStatus);
                        mAdapter.notifyDataSetChanged();
                        setEdgeToEdge(mTransferDataListView);
                        return true;
                    }

                    // Any other msg.what is used as an ordinal of Const.HANDLER_MSG. A value
                    // outside the enum's range throws ArrayIndexOutOfBoundsException here.
                    switch (Const.HANDLER_MSG.values()[msg.what]) {
                        case MSG_NETWORK_DISCONNECTED: {
                            Logger.d(TAG, "MSG_NETWORK_DISCONNECTED");
                            onNetworkDisconnected();
                            break;
                        }
                        case MSG_ACTIVITY_STATUS: {
                            Logger.d(TAG, "MSG_ACTIVITY_STATUS");
                            break;
                        }
                        case MSG_DEVICE_DISCONNECT: {
                            Logger.d(TAG, "MSG_DEVICE_DISCONNECT");
                            onRemoteDeviceDisconnected();
                            break;
                        }
                        case MSG_ONE_FILE_PROGRESS: {
                            // String.valueOf turns a null msg.obj into the text "null", not a null
                            // reference.
                            final String messageExtra = String.valueOf(msg.obj);
                            mAdapter.updateUI_oneAppTransferProgress(messageExtra);
                            break;
                        }
                        case MSG_RW_COMPLETED_ONE_ITEM: {
                            final String messageExtra = String.valueOf(msg.obj);
                            // arg1 and arg2 are passed to the adapter unchanged. What they mean is
                            // up to the sender and the adapter.
                            mAdapter.handleOneChildCompleted(msg.arg1, msg.arg2, messageExtra);
                            break;
                        }
                        case MSG_APK_INSTALL_STATUS: {
                            final String messageExtra = String.valueOf(msg.obj);
                            try {
                                // The payload must be a JSON object with "package_name" and
                                // "install_status". If it is malformed or missing either key, the
                                // error is only logged and the list is left as it was.
                                JSONObject jsonObject = new JSONObject(messageExtra);
                                mAdapter.updateUI_APKInstallStatus(jsonObject.getString("package_name"), jsonObject.getString("install_status"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // Both result pages share one path. Only the success page marks the
                        // transfer complete, and in workingMode 2 either page stops holding the
                        // screen on.
                        case MSG_SHOW_SUCCESS_PAGE:
                        case MSG_SHOW_ERROR_PAGE: {
                            if (Const.HANDLER_MSG.values()[msg.what] == Const.HANDLER_MSG.MSG_SHOW_SUCCESS_PAGE) {
                                mTransferStatus = TRANSFER_STATUS_COMPLETED_SUCCESS;
                            }
                            if (AppContext.workingMode == 2) {
                                closeScreenLight();
                            }
                            break;
                        }
                        case MSG_START_BACKUP_APPDATA: {
                            String messageExtra = String.valueOf(msg.obj);
                            mAdapter.updateUI_BackupStart(messageExtra);
                            break;
                        }
                        case MSG_BACKUP_APPDATA_PROGRESS: {
                            String messageExtra = String.valueOf(msg.obj);
                            mAdapter.updateUI_BackupProgress(messageExtra);
                            break;
                        }
                        case MSG_START_RESTORE_APPDATA: {
                            String messageExtra = String.valueOf(msg.obj);
                            mAdapter.updateUI_RestoreStart(messageExtra);
                            break;
                        }
                        case MSG_RESTORE_APPDATA_PROGRESS: {
                            String messageExtra = String.valueOf(msg.obj);
                            mAdapter.updateUI_RestoreProgress(messageExtra);
                            break;
                        }
                        case MSG_RESTORE_APPDATA_FINISH: {
                            String messageExtra = String.valueOf(msg.obj);
                            mAdapter.updateUI_RestoreFinish(messageExtra);
                            break;
                        }
                        case MSG_ALL_APPS_INSTALL_STATUS: {
                            String status = String.valueOf(msg.obj);
                            // The screen stays on for any intermediate status. It is released only
                            // when the overall install ends as INSTALLED or INSTALL_FAIL.
                            if (status.equals("INSTALLED") || status.equals("INSTALL_FAIL")) {
                                closeScreenLight();
                            }
                            break;
                        }
                        case MSG_RETRY_FAILED_MODULE: {
                            // A retry turns keep-screen-on back on, undoing any earlier
                            // closeScreenLight.
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            break;
                        }
                    }
                    // Enum messages return false even after being handled, so the Handler also
                    // gets a chance to process them.
                    return false;
                }
            });
        }
    }

    private void closeScreenLight() {
        // Clearing this flag lets the display time out again. It undoes the flag set in onCreate
        // or on retry.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Opens the system page for allowing installs from unknown sources, scoped to this package.
     * onActivityResult matches the reply by the PERMISSION_REQUEST ordinal.
     */
    private void startInstallPermissionSettingActivity() {
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        startActivityForResult(intent, Const.RequestCode.PERMISSION_REQUEST.ordinal());
    }


    @Override
    protected int getLayoutResourceID() {
        // API level 31 and above uses the big-title layout. Level 30 and below uses the plain one.
        return Build.VERSION.SDK_INT > 30 ? R.layout.activity_transmission_app_bigtitle : R.layout.activity_transmission_app;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.content_3rd_party_apps);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Holds the display on from the start only when TransferStatus.mScreenLight is set.
        if(TransferStatus.mScreenLight){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        mTextTitle = findViewById(R.id.title_application);
        if (AppContext.workingMode == 1 || AppContext.workingMode == 3) {
            mTextTitle.setText(R.string.app_transmission_target);
        } else {
            mTextTitle.setText(R.string.app_transmission_source);
        }

        // When restoring after the service has stopped, it returns before the list is set up, so
        // mAdapter stays null.
        if (mRestore && isServiceStop(this)) {
            return;
        }

        mTransferDataListView = findViewById(R.id.listView_transmission_application);

        mAsusNavigationBar = findViewById(R.id.oobe_navigation);
        mAsusNavigationBar.setNavigationBarListener(new AsusNavigationBar.NavigationBarListener() {
            @Override
            public void onNavigateBack() {
                onBackPressed();
            }

            @Override
            public void onNavigateNext() {

            }
        });
        mAsusNavigationBar.setBackButtonText(R.string.cancel);
        mAsusNavigationBar.setNextButtonText(R.string.done);
        mAsusNavigationBar.setNextButtonVisibility(View.GONE);
        mLayoutOOBE = findViewById(R.id.oobe_app);
        mLayoutOOBE_CN = findViewById(R.id.oobe2);
        mButtonBack = findViewById(R.id.btn_back2);
        mButtonBack.setImageTintList(ColorStateList.valueOf(Utilities.getAppColor(getApplicationContext(), true)));
        mButtonBack.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View view) {
                onBackPressed();
            }
        });

        // The OOBE layouts appear only for an OOBE launch of type 1. Otherwise only mLayoutOOBE is
        // hidden, and mLayoutOOBE_CN keeps its layout-defined visibility.
        if (AppContext.isLaunchFromOOBE && AppContext.OOBE_TYPE == 1) {
            mLayoutOOBE.setVisibility(View.VISIBLE);
            mLayoutOOBE_CN.setVisibility(View.VISIBLE);
        } else {
            mLayoutOOBE.setVisibility(View.GONE);
        }
        // The navigation bar is hidden in every case, so its listener and button texts set above
        // take no visible effect on this screen.
        mAsusNavigationBar.setVisibility(View.GONE);
        prepareListViewData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved under the same permission condition that sets up the package receiver.
        if (!Util.checkPermission(getApplicationContext(), "android.permission.INSTALL_PACKAGES")) {
            Util.saveValueToCacheFile(getApplicationContext(), "apkInstallStatus.temp", "apk_install_status", jsonInstallStatus.toString());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onFinish() {
        // Marks the exit as intentional so that onStop does not post a notification.
        isExitByUser = true;
        super.onFinish();
    }


    @Override
    protected void onStop() {
        // Leaving the screen any other way, such as going to the background, posts a notification
        // through the service agent. Its JSON carries the activity name and the current working
        // status as extraData.
        if (isExitByUser == false) {
            try {
                String data = AppContext.getWorkingStatus();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("activityName", "TransmissionAppActivity");
                jsonObject.put("extraData", data);
                mServiceAgent.showNotificationIcon(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The adapter is null if onCreate returned early or the module map was empty.
        if (mAdapter != null) {
            mAdapter.stop();
        }
        unregisterAPkInstallBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    protected void onBack() {
        Logger.d(TAG, "onBack");
        onFinish();
    }

    private void prepareListViewData() {
        ModuleInfo appModuleInfo = null;
        // With an empty AppContext.moduleInfoMap, no adapter is created and the list stays empty.
        if (AppContext.moduleInfoMap.size() > 0) {
            mModuleInfoMap = AppContext.selectedModuleMap();
            appModuleInfo = mModuleInfoMap.get(13);

            // The adapter gets mUIHandler, so the handler has to exist before this runs.
            mAdapter = new AppListViewAdapter(TransmissionAppActivity.this, mUIHandler);

            // The grid is fixed at one column, which makes it a plain vertical list.
            int autoFitColumn = 1;

            GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), autoFitColumn);
            mTransferDataListView.setLayoutManager(gridLayoutManager);
            mAdapter.setHasStableIds(true);

            mTransferDataListView.setAdapter(mAdapter);
            mTransferDataListView.setHasFixedSize(true);
            mTransferDataListView.setItemViewCacheSize(50);

            // raise the list's maximum fling velocity via reflection
            try{
                // Looks the field up on the runtime class. If the list is a RecyclerView subclass
                // that does not declare mMaxFlingVelocity itself, this throws, the error is
                // logged, and the default velocity is kept.
                Field field_huan = mTransferDataListView.getClass().getDeclaredField("mMaxFlingVelocity");
                field_huan.setAccessible(true);
                field_huan.set(mTransferDataListView, 15000);
            }catch (Exception e){
                e.printStackTrace();
            }
            mTransferDataListView.setAdapter(mAdapter);
            setEdgeToEdge(mTransferDataListView);
            // The rows are filled asynchronously: the handler's UPDATE_ALL_LIST branch loads the
            // data after this method returns.
            sendMessage(UPDATE_ALL_LIST ,null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG ,"onActivityResult requestCode "+ String.valueOf(requestCode)+"resultCode "+String.valueOf(resultCode));
        super.onActivityResult(requestCode, resultCode, data);
        // -1 equals Activity.RESULT_OK. Only an approved unknown-sources request starts the
        // adapter's install thread.
        if (resultCode == -1 && requestCode == Const.RequestCode.PERMISSION_REQUEST.ordinal()) {
            mAdapter.installThread();
        }
    }
}
