package com.teltario.datatransfer.wireless.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmezo.service.DMIMsgParam;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.EstimatedTimeUtil;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.ui.adapter.ChooseModuleListViewAdapter;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Old phone: the user picks what to send. The screen asks the new phone for its free space
 * (requestFreeDiskSize, which also brings the modules it supports), then for its file list
 * (getRemoteFileList, when it supports the check) and its permissions (checkTargetAllPermission),
 * and prepares the local data (prepareLocalData). ChooseModuleListViewAdapter shows the modules as
 * their data arrives (MSG_PREPARE_*_DONE) and reports the selection (MSG_UPDATE_CHOSE_DATA_STATUS)
 * and the sub-pages to open (MSG_SHOW_CHOOSE_CHILD_PAGE). Send hands the selection to the new
 * phone (notifyTargetDoTransfer); once it has taken it (MSG_DO_TRANSFER) the transfer starts
 * (doTransfer) with TransmissionActivity. A resumed transfer (extra isResumeTransfer) skips the
 * choice.
 */
public class ChooseContentTypeActivity extends BaseActivityBigtitle {
    private static final String TAG = "ChooseContentTypeActivity";

    private ExpandableListView mListView = null;
    private ChooseModuleListViewAdapter mAdapter = null;
    private TextView mTxtSelectedSize = null;
    private TextView mTxtEstimatedTime = null;
    private TextView mTxtAvailableSize = null;
    private TextView mTxtSpaceNotEnough = null;
    private TextView mTxtNonSupported = null;
    private Button mBtnSend = null;
    private AlertDialog mCancelDialog = null;

    private long mSelectedSize = 0;
    private long mRemoteFreeSize = -1;
    private boolean mIsPreparing = false;
    private boolean mIsTargetPermissionDlgNotified = false;
    private boolean mIsStartingTransfer = false;

    @Override
    public void initUIHandler() {
        mUIHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Const.HANDLER_MSG handlerMsg = Const.HANDLER_MSG.values()[msg.what];
                if (handlerMsg == Const.HANDLER_MSG.MSG_DO_TRANSFER) {
                    // The new phone has taken the selection: send.
                    Logger.d(TAG, "MSG_DO_TRANSFER");
                    mServiceAgent.doTransfer();
                    startTransmission();
                    return false;
                } else if (handlerMsg == Const.HANDLER_MSG.MSG_DEVICE_DISCONNECT) {
                    Logger.d(TAG, "MSG_DEVICE_DISCONNECT");
                    onRemoteDeviceDisconnected();
                    return false;
                } else if (mAdapter == null) {
                    // resuming a transfer: no list on this screen
                    return false;
                }
                switch (handlerMsg) {
                    case MSG_GET_REMOTE_FREE_DISK_SIZE:
                        Logger.d(TAG, "MSG_GET_REMOTE_FREE_DISK_SIZE");
                        long freeSize = longOf(msg.obj);
                        mRemoteFreeSize = freeSize > 0 ? freeSize : AppContext.remoteDeviceInfo.getAvailableDiskSize();
                        updateSelectionViews();
                        if (!mIsPreparing) {
                            mIsPreparing = true;
                            if (AppContext.remoteDeviceInfo.isSupportCheckFileList()) {
                                mServiceAgent.getRemoteFileList();
                            } else {
                                mServiceAgent.prepareLocalData();
                            }
                        }
                        break;
                    case MSG_PREPARE_TARGET_FILE_LIST_DONE:
                        Logger.d(TAG, "MSG_PREPARE_TARGET_FILE_LIST_DONE");
                        mServiceAgent.prepareLocalData();
                        break;
                    case MSG_REMOVE_NO_SUPPORT_MODULE:
                        Logger.d(TAG, "MSG_REMOVE_NO_SUPPORT_MODULE " + msg.obj);
                        mAdapter.removeNoSupportModule(String.valueOf(msg.obj));
                        onModuleDataChanged();
                        break;
                    case MSG_PREPARE_DB_DONE:
                        Logger.d(TAG, "MSG_PREPARE_DB_DONE " + longOf(msg.obj));
                        mAdapter.onDBReady((int) longOf(msg.obj));
                        onModuleDataChanged();
                        break;
                    case MSG_PREPARE_CATEGORY_FILES_DONE:
                        Logger.d(TAG, "MSG_PREPARE_CATEGORY_FILES_DONE");
                        mAdapter.onCategoryFilesReady();
                        onModuleDataChanged();
                        break;
                    case MSG_PREPARE_3THAPP_DONE:
                        Logger.d(TAG, "MSG_PREPARE_3THAPP_DONE");
                        mAdapter.on3thAppReady();
                        onModuleDataChanged();
                        break;
                    case MSG_PREPARE_SETTINGS_DONE:
                        Logger.d(TAG, "MSG_PREPARE_SETTINGS_DONE");
                        mAdapter.onSettingsReady();
                        onModuleDataChanged();
                        break;
                    case MSG_CHECK_TARGET_ALL_PERMISSION:
                        Logger.d(TAG, "MSG_CHECK_TARGET_ALL_PERMISSION");
                        // The new phone is asked once to show its own permission dialog.
                        if (!AppContext.remoteDeviceInfo.isHasAllPermission() && !mIsTargetPermissionDlgNotified) {
                            mIsTargetPermissionDlgNotified = true;
                            mServiceAgent.notifyTargetAllPermissionDlg();
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                    case MSG_UPDATE_CHOSE_DATA_STATUS:
                        mSelectedSize = selectedSizeOf(String.valueOf(msg.obj));
                        updateSelectionViews();
                        break;
                    case MSG_SHOW_CHOOSE_CHILD_PAGE:
                        Logger.d(TAG, "MSG_SHOW_CHOOSE_CHILD_PAGE " + msg.obj);
                        showChildPage((int) longOf(msg.obj));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.activity_choose_content_type;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.select_content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListView = findViewById(R.id.list_choose_content);
        mTxtSelectedSize = findViewById(R.id.txt_selected_size);
        mTxtEstimatedTime = findViewById(R.id.txt_estimated_time);
        mTxtAvailableSize = findViewById(R.id.txt_available_size);
        mTxtSpaceNotEnough = findViewById(R.id.txt_space_not_enough);
        mTxtNonSupported = findViewById(R.id.txt_non_supported_info);
        mTxtNonSupported.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                isExitByUser = true;
                startActivityForResult(new Intent(ChooseContentTypeActivity.this, NonSupportedInfoActivity.class),
                        Const.RequestCode.NON_SUPPORTED_INFO.ordinal());
            }
        });
        mBtnSend = findViewById(R.id.btn_bottom);
        mBtnSend.setText(R.string.choose_content_send);
        mBtnSend.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                AdtApplication.trackActionEvent(Const.TrackEvent.BTN_CLICK, Const.TrackEventCategory.SELECT_CONTENT,
                        Const.TrackEventAction.CLICK_SEND);
                startTransfer();
            }
        });
        createCancelDlg();

        if (getIntent().getBooleanExtra("isResumeTransfer", false)) {
            // ServiceAgent.resumeTransfer has restored the earlier selection: nothing to choose.
            // With no estimate (0) the engine works it out from what is left.
            AppContext.isResumeTransfer = true;
            mBtnSend.setEnabled(false);
            mServiceAgent.notifyTargetDoTransfer(0, 0);
            return;
        }

        mAdapter = new ChooseModuleListViewAdapter(this, mUIHandler, mListView);
        mListView.setGroupIndicator(null);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                mAdapter.onGroupClick(parent, v, groupPosition, id);
                return true;
            }
        });

        // Back from the notification or after a restart the data is already there.
        boolean isDataPrepared = !AppContext.moduleInfoMap.isEmpty();
        if (!isDataPrepared) {
            seedModules();
        }
        mAdapter.initData(AppContext.moduleInfoMap, Util.getMaxContentType(AppContext.moduleInfoMap), isDataPrepared);
        mListView.setAdapter(mAdapter);
        mAdapter.updateChooseStatus();
        updateNonSupportedLink();

        if (isDataPrepared) {
            mRemoteFreeSize = AppContext.remoteDeviceInfo.getAvailableDiskSize();
        } else {
            mServiceAgent.downloadBlackAppList();
            mServiceAgent.checkTargetAllPermission();
            mServiceAgent.requestFreeDiskSize();
        }
    }

    /**
     * Puts an empty module for every base type, so each row shows "collecting data" until its
     * data arrives; the engine then replaces these entries and drops what either phone lacks.
     */
    private void seedModules() {
        for (int type = 0; type < Const.ContentType.MAX_BASE_CONTENT; type++) {
            if (!isListedBaseType(type)) {
                continue;
            }
            ModuleInfo moduleInfo = new ModuleInfo();
            moduleInfo.setModuleType(type);
            AppContext.moduleInfoMap.put(type, moduleInfo);
        }
    }

    /**
     * The base types that have a row of their own or in a sub-page: all but whole storage and app
     * data, which are sent as parts of other modules.
     */
    static boolean isListedBaseType(int type) {
        return type < Const.ContentType.MAX_BASE_CONTENT && !Util.isWholeStorageDataType(type)
                && type != Const.ContentType.APP_DATA;
    }

    private void onModuleDataChanged() {
        // Collected modules come chosen: their size is counted again for the selection line and
        // the Send button.
        mAdapter.updateChooseStatus();
        mAdapter.notifyDataSetChanged();
        updateNonSupportedLink();
        updateSelectionViews();
    }

    private void updateNonSupportedLink() {
        mTxtNonSupported.setVisibility(NonSupportedInfoActivity.getNonSupportedItems(this).isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void updateSelectionViews() {
        showSelection(this, mTxtSelectedSize, mTxtEstimatedTime, mSelectedSize, Const.ActivityName.SELECT_MODULE);
        if (mRemoteFreeSize >= 0) {
            mTxtAvailableSize.setVisibility(View.VISIBLE);
            mTxtAvailableSize.setText(getString(R.string.choose_available_size, Util.formatFileSize(mRemoteFreeSize)));
        }
        boolean isSpaceEnough = mRemoteFreeSize < 0 || mSelectedSize <= mRemoteFreeSize;
        mTxtSpaceNotEnough.setVisibility(isSpaceEnough ? View.GONE : View.VISIBLE);
        mBtnSend.setEnabled(!mIsStartingTransfer && mAdapter.isAllModuleReady() && mSelectedSize > 0 && isSpaceEnough);
    }

    private void showChildPage(int contentType) {
        Class<?> page;
        int requestCode;
        if (contentType == Const.ContentType.APPLICATION) {
            page = ChooseApplicationActivity.class;
            requestCode = Const.RequestCode.CHOOSE_APPLICATION.ordinal();
        } else if (contentType == Const.ContentType.STORAGE_DATA) {
            page = ChooseStorageDataActivity.class;
            requestCode = Const.RequestCode.CHOOSE_STORAGE_DATA.ordinal();
        } else if (contentType == Const.ContentType.SYSTEM_SETTINGS) {
            page = ChooseSystemSettingsActivity.class;
            requestCode = Const.RequestCode.CHOOSE_SYSTEM_SETTINGS.ordinal();
        } else {
            return;
        }
        isExitByUser = true;
        startActivityForResult(new Intent(this, page), requestCode);
    }

    /**
     * Sends the selection to the new phone; its answer (MSG_DO_TRANSFER) starts the transfer.
     */
    private void startTransfer() {
        mIsStartingTransfer = true;
        mBtnSend.setEnabled(false);
        long minutes = estimateMinutes(Const.ActivityName.SELECT_MODULE);
        AppContext.estimatedTimeMinutes = minutes;
        AppContext.isResumeTransfer = false;
        mServiceAgent.notifyTargetDoTransfer(minutes, mSelectedSize);
    }

    private void startTransmission() {
        isExitByUser = true;
        startActivityForResult(new Intent(this, TransmissionActivity.class), Const.RequestCode.TRANSFER.ordinal());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        Const.ResultCode result = NearbyDeviceDiscoveryActivity.toResultCode(resultCode);
        if (requestCode == Const.RequestCode.TRANSFER.ordinal() || result == Const.ResultCode.DEVICE_DISCONNECTED
                || result == Const.ResultCode.EXIT || result == Const.ResultCode.ENTER_BACKGROUND) {
            finishWithResult(resultCode, null);
            return;
        }
        // Back from a sub-page or the non-supported list: its choices are already in the modules.
        isExitByUser = false;
        if (requestCode == Const.RequestCode.CHOOSE_APPLICATION.ordinal()) {
            mAdapter.updateAppViewData(true);
        } else if (requestCode == Const.RequestCode.CHOOSE_STORAGE_DATA.ordinal()) {
            mAdapter.updateStorageViewData();
        } else if (requestCode == Const.RequestCode.CHOOSE_SYSTEM_SETTINGS.ordinal()) {
            mAdapter.updateSettingsViewData();
        }
        mAdapter.notifyDataSetChanged();
    }

    private void createCancelDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.target_cancel_title).setMessage(R.string.target_cancel_msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finishWithResult(Const.ResultCode.BACK.ordinal(), null);
                    }
                }).setNegativeButton(R.string.cancel, null);
        mCancelDialog = builder.create();
        Utilities.tintDialog(mCancelDialog, getApplicationContext(), false);
    }

    @Override
    protected void onBack() {
        mCancelDialog.show();
    }

    @Override
    protected void onRemoteDeviceDisconnected() {
        finishWithResult(Const.ResultCode.DEVICE_DISCONNECTED.ordinal(), null);
    }

    @Override
    protected void onStop() {
        showNotificationIcon();
        super.onStop();
    }

    /**
     * Reads a number from a message's obj: a DMIMsgParam (its strData if that is a number, else
     * its iData), a Number or a numeric string; -1 when there is none.
     */
    static long longOf(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        String text = String.valueOf(obj).trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return obj instanceof DMIMsgParam ? ((DMIMsgParam) obj).iData : -1;
        }
    }

    /**
     * The "selected_content_size" of an adapter's MSG_UPDATE_CHOSE_DATA_STATUS JSON.
     */
    static long selectedSizeOf(String statusJson) {
        try {
            return new JSONObject(statusJson).optLong("selected_content_size", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Shows the selected size and the estimated time on this screen or a sub-page.
     */
    static void showSelection(Context context, TextView txtSize, TextView txtTime, long selectedSize, String activityName) {
        txtSize.setText(context.getString(R.string.choose_selected_size, Util.formatFileSize(selectedSize)));
        txtTime.setText(context.getString(R.string.choose_estimated_time, estimateMinutes(activityName)));
    }

    /**
     * Minutes for the modules that would be sent now. Storage files and system settings count
     * only while their group is ticked, or while their own sub-page is open.
     */
    static long estimateMinutes(String activityName) {
        Map<Integer, ModuleInfo> moduleMap = new HashMap<>();
        for (ModuleInfo moduleInfo : AppContext.moduleInfoMap.values()) {
            int type = moduleInfo.getModuleType();
            if (Util.isFilesSubPageType(type) && !AppContext.isFilesChecked
                    && !activityName.equals(Const.ActivityName.SELECT_MODULE_STORAGE)) {
                continue;
            }
            if (Util.isSystemSettingsModule(type) && !AppContext.isSystemSettingsChecked
                    && !activityName.equals(Const.ActivityName.SELECT_SYSTEM_SETTINGS)) {
                continue;
            }
            moduleMap.put(type, moduleInfo);
        }
        return EstimatedTimeUtil.estimateTimeForSelectedModule(moduleMap);
    }
}
