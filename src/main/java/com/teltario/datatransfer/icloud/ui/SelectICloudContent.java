/*
 * Shows which cloud content can be pulled onto the phone and controls when the user may go on to
 * the transfer screen. On a fresh start, onCreate queues a placeholder module list and reads free
 * space on a worker thread. When the bound service reports login, doGetContent selects the sync
 * device. Its result is posted to mUIHandler, which fills AppContext.moduleInfoMap from the
 * device's download list and marks the rows done. Selection changes come back through the same
 * handler as JSON and drive the size texts, the progress bar and whether Send is enabled. A
 * restored instance skips login and rebuilds the view from the working status kept in AppContext;
 * Send starts TransmissionActivity, and its result is passed on to this screen's caller.
 */
package com.teltario.datatransfer.icloud.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.datatransfer.icloud.R;
import com.teltario.datatransfer.icloud.ui.adapter.ChooseModuleListViewAdapter;
import com.teltario.datatransfer.icloud.ui.common.AppContext;
import com.teltario.datatransfer.icloud.ui.common.Const;
import com.teltario.datatransfer.icloud.ui.common.ModuleInfo;
import com.teltario.datatransfer.icloud.ui.common.Util;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.AsusNavigationBar;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;
import com.quanonix.adtres.view.CapsuleButton;
import com.quanonix.idevicecloud.Utility;
import com.quanonix.idevicecloud.iCloudServiceCallback;
import com.quanonix.idevicecloud.icloud.DeviceInfo;
import com.quanonix.idevicecloud.phone.NetworkStatusReceiver;

import org.json.JSONObject;

import java.util.Set;

/**
 * Most service callbacks are wrapped in a Bundle and posted through sendMessage, so their view
 * changes run inside mUIHandler's handleMessage. onSelectContent and onSelectMediaProgress instead
 * call straight into the list adapter.
 */
public class SelectICloudContent extends BaseActivityBititle implements iCloudServiceCallback {
    private static final String         TAG             = "SelectICloudContent";
    private LinearLayout                mLayoutSpaceEnough = null;
    private LinearLayout                mLayoutSpaceNotEnough = null;
    private LinearLayout                mLayoutGetFail = null;
    private LinearLayout                mLayoutBottom = null;

    /**
     * Codes handled by the mUIHandler callback. MSG_CHOSE_DATA_STATUS is public, and the list
     * adapter is given mUIHandler in showList, so selection updates can be posted back under that
     * code.
     */
    private static final int MSG_GET_CONTENT_INFO = 1;
    private static final int MSG_NO_CONTENT = 2;
    private static final int MSG_GET_CONTENT_INFO_DONE = 3;
    private static final int MSG_GET_FREE_SPACE = 4;
    public static final int MSG_CHOSE_DATA_STATUS = 5;

    /**
     * Result of the content fetch. The bottom button treats every value other than
     * COMPLETED_SUCCESS as a request to retry the fetch.
     */
    public static final int GET_STATUS_UNCOMPLETED = 0;
    public static final int GET_STATUS_COMPLETED_SUCCESS = 1;
    public static final int GET_STATUS_COMPLETED_FAIL = 2;

    /**
     * Chooses which text view updateSizeAndUnit writes: the selected-size pair or the
     * available-space line.
     */
    private static final int SIZE_TYPE_SELECTED = 1;
    private static final int SIZE_TYPE_AVAILABLE = 2;

    private NetworkStatusReceiver       mNetworkStatusReceiver = null;
    private ProgressBar                 mProgressBar = null;

    private TextView                    mTextGetFail = null;
    private TextView                    mTxtEstimatedTime = null;
    private TextView                    mTxtChoseContentSize = null;
    private TextView                    mTxtTargetAvailableSize = null;
    private TextView                    mTxtChoseContentSizeUnit = null;
    private TextView                    mTxtViewNonSuppItem = null;

    private CapsuleButton               mButton = null;
    private LinearLayout                mLayoutButton = null;

    private LinearLayout                mLayoutOOBE = null;
    private AsusNavigationBar           mAsusNavigationBar = null;

    private Dialog                      mLoadingDialog = null;

    private String                      mSerialNumber = "";
    /**
     * While this stays UNCOMPLETED, a network status of 0 finishes the screen (see networkChange).
     * Once the fetch has succeeded or failed, a drop no longer closes it.
     */
    private int                         mGetContentStatus = GET_STATUS_UNCOMPLETED;
    private ChooseModuleListViewAdapter mExpandAdapter = null;
    private ExpandableListView          mModuleListView = null;
    /**
     * Highest local content type found in the device list. showList and restoreContentView
     * overwrite it with 6 before it is used.
     */
    private int                         mMaxContentType = -1;
    /**
     * Total size of the current selection, taken from the "selected_content_size" JSON key. It is
     * compared directly with mSpaceSize, so both must be in the same unit.
     */
    private long                        mSelectContentSize = 0L;
    /**
     * Written by the free-space worker thread and read on the handler thread. It stays 0 until
     * that thread finishes.
     */
    private long                        mSpaceSize = 0L;
    private AlertDialog dialog = null;
    /**
     * Set by the navigation bar's Back so that confirming the exit dialog returns EXIT instead of
     * BACK. The dialog's Cancel clears it.
     */
    private boolean                     mIsOOBECancel = false;
    private TextView                    mTextOOBE = null;
    private LinearLayout                mLayoutOOBE_CN = null;

    /**
     * Becomes true once the select-device result has been handled, or on restore after a success.
     * Until then Send stays disabled even when the selection fits.
     */
    private boolean                     isGetContentDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void initUIHandler() {
        mUIHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_GET_CONTENT_INFO:
                        Logger.d(TAG, "MSG_GET_CONTENT_INFO");
                        initLoadingContentView();
                        break;
                    case MSG_NO_CONTENT:
                        Logger.d(TAG, "MSG_NO_CONTENT");
                        initNoContentView();
                        // With no device at all, the fetch still counts as a success, so the
                        // bottom button acts as Send instead of Retry.
                        mGetContentStatus = GET_STATUS_COMPLETED_SUCCESS;
                        AppContext.setWorkingStatus(9);
                        break;
                    case MSG_GET_CONTENT_INFO_DONE:
                        Logger.d(TAG, "MSG_GET_CONTENT_INFO_DONE");
                        // Keys match the Bundle that onSelectDevice builds.
                        Bundle bundle = (Bundle)msg.obj;
                        boolean result = bundle.getBoolean("result");
                        String serialNum = bundle.getString("serialNum");
                        int errorCode = bundle.getInt("errorCode");
                        isGetContentDone = true;
                        selectDeviceReturn(result, errorCode, serialNum);
                        break;
                    case MSG_GET_FREE_SPACE :
                        Logger.d(TAG, "MSG_GET_FREE_SPACE");
                        String freeSpaceJson = msg.obj.toString();
                        updateSizeAndUnit(SIZE_TYPE_AVAILABLE, freeSpaceJson);
                        break;
                    case MSG_CHOSE_DATA_STATUS:
                        Logger.d(TAG, "MSG_CHOSE_DATA_STATUS");
                        String jsonString = msg.obj.toString();
                        updateModuleChooseStatus(jsonString);
                        break;
                    // Raw code that onNetworkConnectionChanged posts, carrying "networkStatus".
                    case 1001:
                        Logger.d(TAG, "MSG_NETWORK_DISCONNECT");
                        Bundle b = (Bundle)msg.obj;
                        int nStatus = b.getInt("networkStatus");
                        networkChange(nStatus);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Only status 0 while the fetch is still pending closes the screen with BACK. Every other
     * status, and every drop after the fetch completes, is ignored.
     */
    private void networkChange(int nStatus) {
        if(nStatus == 0) {
            if(mGetContentStatus == GET_STATUS_UNCOMPLETED) {
                setResult(Const.RESULT_CODE.BACK.ordinal(), null);
                onFinish();
            }
        }
    }

    /**
     * Missing keys keep the previous mSelectContentSize and leave isChecked false. A parse failure
     * is printed, and the method goes on with those values.
     */
    private void updateModuleChooseStatus(String jsonString) {
        Logger.d(TAG, "updateModuleChooseStatus: " + jsonString);
        boolean isChecked = false;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if(jsonObject.has("selected_content_size")) {
                mSelectContentSize = jsonObject.getLong("selected_content_size");
            }
            if(jsonObject.has("has_module_selected")) {
                isChecked = jsonObject.getBoolean("has_module_selected");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateSizeAndUnit(SIZE_TYPE_SELECTED, Util.getFormatFileSizeJson(mSelectContentSize));
        mButton.setVisibility(View.VISIBLE);

        // Whole-percent share of free space the selection takes, in integer math. Example: 250 MB
        // selected of 1000 MB free gives 25. mSpaceSize is set on the free-space thread, so it can
        // still be 0 here, and then the share is taken as 0.
        int percentage = mSpaceSize > 0 ? (int)(mSelectContentSize*100/mSpaceSize) : 0;

        // Nothing selected and no size: both Send controls are disabled, but the normal time/space
        // panel stays visible.
        if(!isChecked && mSelectContentSize <= 0) {
            mButton.setEnabled(false);
            mAsusNavigationBar.setNextButtonEnable(false);
            mLayoutSpaceEnough.setVisibility(View.VISIBLE);
            mLayoutSpaceNotEnough.setVisibility(View.GONE);
        } else {
            // Any selection shows at least 1 percent, so the bar never looks empty. For example, 5
            // MB of 1000 MB computes 0 and is shown as 1.
            if(percentage == 0){
                percentage = 1;
            }
            Logger.d(TAG, String.format("SelectContentSize: %s, availableSpace: %s", String.valueOf(mSelectContentSize), String.valueOf(mSpaceSize)));
            // A selection larger than free space disables Send and swaps in the not-enough-space
            // panel. While mSpaceSize is still 0, any positive selection lands here.
            if(mSelectContentSize > 0 && mSelectContentSize > mSpaceSize) {
                mButton.setEnabled(false);
                mAsusNavigationBar.setNextButtonEnable(false);
                mLayoutSpaceEnough.setVisibility(View.GONE);
                mLayoutSpaceNotEnough.setVisibility(View.VISIBLE);
            } else {
                // The selection fits, but Send is enabled only after the device content result has
                // arrived.
                if(isGetContentDone) {
                    mButton.setEnabled(true);
                    mAsusNavigationBar.setNextButtonEnable(true);
                } else {
                    mButton.setEnabled(false);
                    mAsusNavigationBar.setNextButtonEnable(false);
                }

                mLayoutSpaceEnough.setVisibility(View.VISIBLE);
                mLayoutSpaceNotEnough.setVisibility(View.GONE);
            }
        }

        mProgressBar.setProgress(percentage);

        mExpandAdapter.notifyDataSetChanged();
        updateEstimatedTime();
    }

    private void updateEstimatedTime() {
        Logger.d(TAG, "updateEstimatedTime");

        // Minutes are computed by Util from every entry in moduleInfoMap, not only the selected
        // ones passed here.
        int iEstimatedTime = Util.getEstimatedTime2(AppContext.moduleInfoMap);
        String estTime = String.format("%s %d %s", getString(R.string.estimated_time), iEstimatedTime, getString(R.string.min));
        mTxtEstimatedTime.setText(estTime);
    }

    /**
     * Expects JSON with "size" and "unit" strings, as made by Util.getFormatFileSizeJson. If a key
     * is missing or parsing fails, the fields not yet read stay empty strings and are still
     * written to the views.
     */
    private void updateSizeAndUnit(int sizeType, String json) {
        String SN_unit = "";
        String SN_size = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            SN_size = jsonObject.getString("size");
            SN_unit = jsonObject.getString("unit");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sizeType == SIZE_TYPE_SELECTED) {
            mTxtChoseContentSize.setText(SN_size);
            mTxtChoseContentSizeUnit.setText(SN_unit);
        } else if(sizeType == SIZE_TYPE_AVAILABLE) {
            Utilities.getPrimaryTextColorString(getApplicationContext());
            mTxtTargetAvailableSize.setText(getString(R.string.available_space_r) + " " + SN_size + " " + SN_unit);
        }
    }

    /**
     * On success, both branches set the fetch status to success and the working status to 9. They
     * differ only in whether moduleInfoMap is filled from the download list. OOBE type 0 swaps the
     * bottom button for the navigation bar's Back/Next.
     */
    private void selectDeviceReturn(boolean isSuccess, int errorCode, String serialNum) {
        if(isSuccess) {
            DeviceInfo deviceInfo = miCloudService.getDeviceInfo(serialNum);
            if(deviceInfo != null && deviceInfo.downList.size() > 0) {
                initContentView(serialNum);
                mGetContentStatus = GET_STATUS_COMPLETED_SUCCESS;
                AppContext.setWorkingStatus(9);
                trackViewScreen(false);
            } else {
                initNoContentView();
                mGetContentStatus = GET_STATUS_COMPLETED_SUCCESS;
                AppContext.setWorkingStatus(9);
                trackViewScreen(false);
            }

            if(AppContext.isLaunchFromOOBE && AppContext.OOBE_TYPE == 0) {
                mLayoutButton.setVisibility(View.GONE);
                mAsusNavigationBar.setBackButtonVisibility(View.VISIBLE);
                mAsusNavigationBar.setNextButtonVisibility(View.VISIBLE);
            } else {
                mLayoutButton.setVisibility(View.VISIBLE);
                mAsusNavigationBar.setBackButtonVisibility(View.GONE);
                mAsusNavigationBar.setNextButtonVisibility(View.GONE);
            }
        } else {
            // Failure shows the error panel, hides the list and relabels the button Retry. The
            // initButton listener sees COMPLETED_FAIL and reruns doGetContent.
            AppContext.setWorkingStatus(8);
            trackViewScreen(false);
            mGetContentStatus = GET_STATUS_COMPLETED_FAIL;
            mLayoutGetFail.setVisibility(View.VISIBLE);
            mTextGetFail.setText(Util.fromHtml(getString(R.string.get_content_fail) + getString(R.string.make_sure_network_connect), 0));
            mLayoutButton.setVisibility(View.VISIBLE);
            mModuleListView.setVisibility(View.GONE);
            mButton.setText(R.string.retry);
        }
    }

    private void initNoContentView(){
        mLayoutButton.setVisibility(View.VISIBLE);
        mButton.setText(R.string.send);
        updateListToDone();
    }

    /**
     * Resets the shared map to one empty entry per cloud module type from 0 to 6, skipping type 2
     * when isSKU_WW holds. This lets the list show its rows while loading.
     */
    private void initLoadingContentView() {
        AppContext.moduleInfoMap.clear();
        for(int continer_type = 0; continer_type <= 6; continer_type++) {
            if(AppContext.isSKU_WW() && continer_type == 2) {
                continue;
            }
            if(!Util.isCloudModule(continer_type)) {
                continue;
            }

            ModuleInfo moduleInfo = new ModuleInfo();
            moduleInfo.setModuleType(continer_type);
            AppContext.moduleInfoMap.put(moduleInfo.getModuleType(), moduleInfo);
        }
        showList(false);
    }

    /**
     * Each download-list key is a cloud type mapped to a local type. If two keys map to the same
     * type, the later put replaces the earlier one.
     */
    private void initContentView(String serialNum) {
        mMaxContentType = -1;
        mSerialNumber = serialNum;

        DeviceInfo deviceInfo = miCloudService.getDeviceInfo(serialNum);
        if(deviceInfo != null && deviceInfo.downList.size() > 0){
            Set<Integer> set = deviceInfo.downList.keySet();
            for(Integer key: set){
                ModuleInfo moduleInfo = new ModuleInfo();
                int type = Util.getContentTypeFromCloudType(key);
                if (type > mMaxContentType) {
                    mMaxContentType = type;
                }
                moduleInfo.setModuleType(type);
                // Counts and sizes are copied only for the "iCloud Sync Device" serial; any other
                // serial gets rows that carry just the type.
                if(Utility.stringEquals(deviceInfo.serialNum, "iCloud Sync Device")){
                    moduleInfo.setItemCount(deviceInfo.getContentLength(key));
                    moduleInfo.setCloudModuleType(key);
                    if (Util.isFileModule(type)) {
                        moduleInfo.setDataSize(deviceInfo.getContentFileSize(key));
                    } else {
                        // Non-file modules estimate their size as item count times 1024; for
                        // example, 40 items gives 40960.
                        moduleInfo.setDataSize(deviceInfo.getContentLength(key)*1024);
                    }
                }
                AppContext.moduleInfoMap.put(moduleInfo.getModuleType(), moduleInfo);
            }
        }
        // Adds empty entries for cloud module types the device did not report, so every such type
        // still has a row.
        updateNoContentModule();
        mLayoutButton.setVisibility(View.VISIBLE);
        mButton.setText(R.string.send);
        updateListToDone();
    }

    /**
     * Uses the same 0 to 6 range and type-2 skip as initLoadingContentView, and leaves existing
     * entries untouched.
     */
    private void updateNoContentModule() {
        for(int continer_type = 0; continer_type <= 6; continer_type++) {
            if(AppContext.isSKU_WW() && continer_type == 2) {
                continue;
            }

            ModuleInfo checkInfo = AppContext.moduleInfoMap.get(continer_type);
            if(checkInfo == null && Util.isCloudModule(continer_type)) {
                ModuleInfo moduleInfo = new ModuleInfo();
                moduleInfo.setModuleType(continer_type);
                AppContext.moduleInfoMap.put(moduleInfo.getModuleType(), moduleInfo);
            }
        }
    }

    /**
     * Rebuilds from AppContext.serialNumber and the moduleInfoMap already held in AppContext,
     * without asking the service again.
     */
    private void restoreContentView(){
        mMaxContentType = 6;
        mSerialNumber = AppContext.serialNumber;
        mLayoutButton.setVisibility(View.VISIBLE);
        mButton.setText(R.string.send);
        showList(true);
        updateListToDone();
    }

    /**
     * A new adapter is built on every call and given mUIHandler for its updates. The max type is
     * fixed at 6, which overrides the value initContentView computed.
     */
    private void showList(boolean isRestore) {
        mExpandAdapter = new ChooseModuleListViewAdapter(this, mUIHandler, mModuleListView);
        mModuleListView.setAdapter(mExpandAdapter);
        mMaxContentType = 6;
        mExpandAdapter.initData(AppContext.moduleInfoMap, mMaxContentType, isRestore);
        mExpandAdapter.updateChooseStatus();
        if(Build.VERSION.SDK_INT > 30) {
            // On API levels above 30, the big-title layout is used (see setLayoutResourceID), and
            // the list height is set from its children.
            setListViewHeightBasedOnChildren(mModuleListView);
        }
    }

    /**
     * Needs the adapter that only showList creates, so initLoadingContentView or
     * restoreContentView must have run first.
     */
    private void updateListToDone() {
        mExpandAdapter.updateContentDone(AppContext.moduleInfoMap);
    }

    /**
     * Rebuilds a single module entry when the service reports it is done. It acts only on the
     * first key mapping to the given type, and only for the sync-device serial. Non-file modules
     * here keep the ModuleInfo default data size.
     */
    private void updateOneContentDone(String serialNum, int type) {
        DeviceInfo deviceInfo = miCloudService.getDeviceInfo(serialNum);
        if(deviceInfo != null && deviceInfo.downList.size() > 0){
            Set<Integer> set = deviceInfo.downList.keySet();
            for(Integer key: set){
                ModuleInfo moduleInfo = new ModuleInfo();
                int moduletype = Util.getContentTypeFromCloudType(key);
                if (moduletype == type) {
                    moduleInfo.setModuleType(moduletype);
                    if(Utility.stringEquals(deviceInfo.serialNum, "iCloud Sync Device")){
                        moduleInfo.setItemCount(deviceInfo.getContentLength(key));
                        moduleInfo.setCloudModuleType(key);
                        if (Util.isFileModule(moduletype)) {
                            moduleInfo.setDataSize(deviceInfo.getContentFileSize(key));
                        }
                        AppContext.moduleInfoMap.put(moduleInfo.getModuleType(), moduleInfo);
                        mExpandAdapter.updateOneContentDone(AppContext.moduleInfoMap, type);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Per-item progress is forwarded only for file modules; other types are dropped.
     */
    private void updateMediaProgress(int id, long length, int type) {
        if (Util.isFileModule(type)) {
            mExpandAdapter.updateOneMediaPorgress(type, id, length);
        }
    }

    @Override
    protected int setLayoutResourceID() {
        // API 31 and above get the big-title layout, matching the height fix in showList.
        if(Build.VERSION.SDK_INT > 30) {
            return R.layout.activity_choose_icloud_content_type_bigtitle;
        } else {
            return R.layout.activity_choose_icloud_content_type;
        }
    }

    @Override
    protected String setActionBarTitle() {
        return getString(R.string.select_content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance keeps the stored working status, so restoreActivity can branch on
        // it.
        if(!mRestore) {
            AppContext.setWorkingStatus(6);
        }

        mLayoutSpaceEnough = (LinearLayout) findViewById(R.id.layout_time);
        mLayoutSpaceNotEnough = (LinearLayout) findViewById(R.id.layout_space_not_enough);

        mProgressBar = (ProgressBar) findViewById(R.id.size_progress);
        mLayoutGetFail = (LinearLayout) findViewById(R.id.get_content_fail);
        mLayoutGetFail.setVisibility(View.GONE);

        mLayoutBottom = (LinearLayout)findViewById(R.id.layout_bottom_btn);
        Utilities.setEdgeToEdge(mLayoutBottom);

        mTextGetFail = (TextView) findViewById(R.id.text_content_fail);

        mTxtEstimatedTime = (TextView) findViewById(R.id.txt_estimated_time);
        mTxtChoseContentSize = (TextView) findViewById(R.id.txt_choseContentSize);
        mTxtTargetAvailableSize = (TextView) findViewById(R.id.txt_targetAvailableSize);
        mTxtChoseContentSizeUnit = (TextView) findViewById(R.id.txt_total_size_unit);
        mTxtViewNonSuppItem = (TextView) findViewById(R.id.txt_view_non_supp_items);
        mTxtViewNonSuppItem.setVisibility(View.GONE);

        mLoadingDialog = Util.createLoadingDialog(this, getResources().getString(R.string.collecting_data));

        mModuleListView = (ExpandableListView) findViewById(R.id.listView_choose_content);
        mModuleListView.setGroupIndicator(null);
        // Clicking a group toggles its checkbox through the adapter. Returning false lets the list
        // still expand or collapse the group as usual.
        mModuleListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                mExpandAdapter.onCheckboxClick(groupPosition);
                return false;
            }
        });

        // The exit dialog must exist before onBack can show it.
        createDialog();
        initButton();
        initOOBE();

        mNetworkStatusReceiver = new NetworkStatusReceiver(getApplicationContext());
        mNetworkStatusReceiver.setOnNetworkChangeListener(new NetworkStatusReceiver.OnNetworkChangeListener() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onDisconnected() {
                // A drop during the fetch moves status 6 to 7 and refreshes the notification. A
                // restore in status 7 closes the screen with a toast.
                if(AppContext.getWorkingStatus() == 6) {
                    AppContext.setWorkingStatus(7);
                    miCloudService.updateNotification(AppContext.getWorkingStatus());
                }
            }
        });
        mNetworkStatusReceiver.register();

        // On a fresh start this also queues the loading list. On restore, only the free-space read
        // runs here, and restoreActivity picks the view.
        doGetFreeSpace();
        if (mRestore) {
            restoreActivity();
        }
    }

    private void restoreActivity() {
        // Status 6 re-queues the loading list, without a new login since mRestore is set. Status 7
        // leaves with BACK, 8 shows the failure view, and 9 or above rebuilds the content view as
        // a success.
        if (AppContext.getWorkingStatus() == 6) {
            sendMessage(MSG_GET_CONTENT_INFO, null);
        } else if (AppContext.getWorkingStatus() == 7) {
            Toast.makeText(getApplicationContext(), getString(R.string.network_disconnect), Toast.LENGTH_SHORT).show();
            setResult(Const.RESULT_CODE.BACK.ordinal(), null);
            onFinish();
        } else if (AppContext.getWorkingStatus() == 8) {
            mGetContentStatus = GET_STATUS_COMPLETED_FAIL;
            initLoadingContentView();
            mModuleListView.setVisibility(View.GONE);
            mLayoutGetFail.setVisibility(View.VISIBLE);
            mLayoutButton.setVisibility(View.VISIBLE);
            mButton.setText(R.string.retry);
        } else if (AppContext.getWorkingStatus() >= 9) {
            mGetContentStatus = GET_STATUS_COMPLETED_SUCCESS;
            isGetContentDone = true;
            restoreContentView();
        }
    }

    private void initButton() {
        mLayoutButton = (LinearLayout)findViewById(R.id.layout_button_with_bg);
        if(AppContext.isLaunchFromOOBE && AppContext.OOBE_TYPE == 0) {
            mLayoutButton.setVisibility(View.GONE);
        } else {
            mLayoutButton.setVisibility(View.VISIBLE);
        }
        mButton = (CapsuleButton)findViewById(R.id.btn_bottom);
        // One button serves as both Send and Retry, depending on mGetContentStatus. Retry resets
        // the view and state to fetching, then calls doGetContent directly without logging in
        // again.
        mButton.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                if(mGetContentStatus == GET_STATUS_COMPLETED_SUCCESS) {
                    AdtApplication.trackActionEvent("Evt_BtnClick","SelectiCloudContent", "BtnClick_Send");
                    startActivity();
                } else {
                    AdtApplication.trackActionEvent("Evt_BtnClick","SelectiCloudContent", "BtnClick_ReConnectiCloud");
                    mLayoutGetFail.setVisibility(View.GONE);
                    mTextGetFail.setText(R.string.get_content_fail);
                    mButton.setEnabled(false);
                    mButton.setText(R.string.send);
                    AppContext.setWorkingStatus(6);
                    mGetContentStatus = GET_STATUS_UNCOMPLETED;
                    mModuleListView.setVisibility(View.VISIBLE);
                    isGetContentDone = false;
                    doGetContent();
                }
            }
        });
        mButton.setVisibility(View.VISIBLE);
        // Starts disabled. Only updateModuleChooseStatus enables it once a fitting selection
        // exists after the fetch.
        mButton.setEnabled(false);
        mButton.setText(R.string.send);
    }

    private void initOOBE()
    {
        mLayoutOOBE = (LinearLayout) findViewById(R.id.oobe);
        mLayoutOOBE_CN = (LinearLayout)findViewById(R.id.oobe_cn);

        mTextOOBE = (TextView)findViewById(R.id.btn_cancel_oobe);
        mTextOOBE.setTextColor(Utilities.getAppColor(getApplicationContext(), true));
        mTextOOBE.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                onBackPressed();
            }});

        mAsusNavigationBar = (AsusNavigationBar) findViewById(R.id.oobe_navigation);
        // Back sets mIsOOBECancel before onBackPressed, so confirming the dialog exits with EXIT.
        mAsusNavigationBar.setNavigationBarListener(new AsusNavigationBar.NavigationBarListener() {
            @Override
            public void onNavigateBack() {
                mIsOOBECancel = true;
                onBackPressed();
            }

            @Override
            public void onNavigateNext() {
                AdtApplication.trackActionEvent("Evt_BtnClick","SelectiCloudContent", "BtnClick_Send");
                startActivity();
            }
        });

        mAsusNavigationBar.setBackButtonText(R.string.cancel);
        mAsusNavigationBar.setNextButtonText(R.string.send);

        mAsusNavigationBar.setBackButtonVisibility(View.GONE);
        mAsusNavigationBar.setNextButtonVisibility(View.GONE);

        // OOBE type 0 uses the navigation bar. Other OOBE types show the alternate layout with its
        // own cancel text.
        if(AppContext.isLaunchFromOOBE) {
            mLayoutOOBE.setVisibility(View.VISIBLE);
            if (AppContext.OOBE_TYPE == 0) {
                mAsusNavigationBar.setVisibility(View.VISIBLE);
                mLayoutOOBE_CN.setVisibility(View.GONE);
            } else {
                mAsusNavigationBar.setVisibility(View.GONE);
                mLayoutOOBE_CN.setVisibility(View.VISIBLE);
            }
        } else {
            mLayoutOOBE.setVisibility(View.GONE);
        }
    }

    private void doGetFreeSpace() {
        if(!mRestore) {
            sendMessage(MSG_GET_CONTENT_INFO, null);
        }

        // Storage is read on a worker thread. The formatted JSON is posted as MSG_GET_FREE_SPACE
        // so the text is set on the handler thread.
        Thread getFreeSpaceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mSpaceSize = Util.getPhoneStorageAvailableSize(getApplicationContext());
                String availableString = Util.getFormatFileSizeJson(mSpaceSize);
                sendMessage(MSG_GET_FREE_SPACE, availableString);
            }
        });
        getFreeSpaceThread.start();
    }

    /**
     * Does nothing while the service is unbound. With at least one device it selects the sync
     * device, whose result comes back through onSelectDevice; with none it posts MSG_NO_CONTENT.
     */
    private void doGetContent(){
        if(miCloudService != null){
            if(miCloudService.getAllDeviceList().size() > 0){
                miCloudService.selectDevice("iCloud Sync Device");
            }else{
                sendMessage(MSG_NO_CONTENT, null);
            }
        }
    }

    private void startActivity() {
        isExitByUser = true;
        Intent intent = new Intent(this, TransmissionActivity.class);
        intent.putExtra("serial_number", mSerialNumber);
        // Request code 1 is not checked in onActivityResult, which handles every result the same
        // way.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        showNotificationIcon();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onFinish() {
        // When the transfer screen has moved to the background (bBackgroundRun), service tasks are
        // left running; otherwise they are cancelled before finishing.
        if(!bBackgroundRun) {
            if(miCloudService != null) {
                miCloudService.cancelAllTasks();
            }
        }
        super.onFinish();
    }

    @Override
    protected void onDestroy() {
        if (miCloudService != null) {
            // Pairs with registerCallback in oniCloudServiceBinded; the receiver registered in
            // onCreate is also released here.
            miCloudService.unregisterCallback(this);
        }
        mNetworkStatusReceiver.unRegister();
        cancelNotification();
        super.onDestroy();
    }

    @Override
    protected void onBack() {
        Logger.d(TAG, "onBack");
        // Back does not leave directly; it opens the confirm dialog built in createDialog.
        showDialog(dialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult requestCode " + String.valueOf(requestCode) + "resultCode " + String.valueOf(resultCode));
        super.onActivityResult(requestCode, resultCode, data);
        // The transfer screen's result is always passed to this screen's caller and this screen
        // finishes. ENTER_BACKGROUND also sets bBackgroundRun so onFinish keeps the service tasks.
        if(resultCode == Const.RESULT_CODE.ENTER_BACKGROUND.ordinal()) {
            setResult(Const.RESULT_CODE.ENTER_BACKGROUND.ordinal(), null);
            bBackgroundRun = true;
            onFinish();
        } else {
            setResult(resultCode, null);
            onFinish();
        }
    }

    @Override
    protected void oniCloudServiceBinded() {
        Logger.d(TAG, "oniCloudServiceBinded");
        if(miCloudService != null) {
            miCloudService.registerCallback(this);
            // Only a fresh start logs in. A restored instance relies on restoreActivity and the
            // stored working status.
            if(!mRestore) {
                miCloudService.login("test", "1234");
            }
        }
    }

    @Override
    public void onLogin(boolean result, String serialNum, int errorCode) {
        Logger.d(TAG, "onLogin :" + result + ",errorCode :" + errorCode);
        Bundle b = new Bundle();
        b.putBoolean("result", result);
        b.putInt("errorCode", errorCode);
        // The fetch starts whatever login result is reported; success or failure then surfaces
        // through onSelectDevice.
        doGetContent();
    }

    @Override
    public void onSelectDeviceProgress(int progress) {

    }

    @Override
    public void onSelectDevice(boolean result, String serialNum, int errorCode) {
        Logger.d(TAG, "onSelectDevice :" + result + ", serialNum :" + serialNum + ",errorCode :" + errorCode);
        Bundle b = new Bundle();
        b.putBoolean("result", result);
        b.putString("serialNum", serialNum);
        b.putInt("errorCode", errorCode);
        // Handed to the handler so selectDeviceReturn updates the views from handleMessage.
        sendMessage(MSG_GET_CONTENT_INFO_DONE, b);
    }

    @Override
    public void onWriteContentStart(int type, int objectcount) {

    }

    @Override
    public void onWriteContentProgress(int type, int currentcount, int total) {

    }

    @Override
    public void onWriteContentFinish(boolean result, int errorCode) {

    }

    @Override
    public void onContentDownloadStart(int objectcount) {

    }

    @Override
    public void onContentDownloaded(boolean result, String cloudmotion, int type, int position) {

    }

    @Override
    public void onContentDownloadProgress(int currentcount) {

    }

    @Override
    public void onSelectMediaProgress(int type, int id, long length) {
        // Called straight from the callback, not through mUIHandler.
        updateMediaProgress(id, length, type);
    }

    @Override
    public void onLoginProgress(int progress) {
        Logger.d(TAG, "onLoginProgress :" + progress);
    }

    @Override
    public void onWriteNoPermission(int type) {

    }

    @Override
    public void onNetworkConnectionChanged(int status) {
        Logger.d(TAG, "onNetworkConnectionChanged :" + status);
        Bundle b = new Bundle();
        b.putInt("networkStatus", status);
        sendMessage(1001, b);
    }

    @Override
    public void onDownloadSpeedChanged(long speed) {

    }

    @Override
    public void onTaskCanceled(int type) {

    }

    @Override
    public void onSelectContent(int contentId, String cloudmotion) {
        Logger.d(TAG, "onSelectContent onSelectContent:" + contentId);
        // cloudmotion is passed on as the serial number for the device lookup.
        updateOneContentDone(cloudmotion, contentId);
    }

    /**
     * Confirm finishes with EXIT when the navigation bar's Back opened the dialog, otherwise with
     * BACK. Cancel clears the flag so a later plain Back returns BACK.
     */
    private void createDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_title_disconnect);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if(mIsOOBECancel) {
                    setResult(Const.RESULT_CODE.EXIT.ordinal(), null);
                } else {
                    setResult(Const.RESULT_CODE.BACK.ordinal(), null);
                }
                onFinish();
            }

        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mIsOOBECancel = false;
            }
        });
        dialog = builder.create();
        Utilities.tintDialog(dialog, getApplicationContext(), false);
    }

    @Override
    protected boolean isNeedLockScroll()
    {
        return false;
    }

    @Override
    protected boolean isNeedPersisCollapsed() {
        return true;
    }
}
