/*
 * Shows the progress of a file transfer session as a one-column list and reacts to messages posted
 * to its UI handler. The handler built in initUIHandler passes progress, per-module results and
 * task starts to TransferListViewAdapter, and sends disconnect messages to onNetworkDisconnected
 * or onRemoteDeviceDisconnected. The list is built from shared AppContext and TransferStatus
 * state, in onCreate and again when PREPARE_FILE_LIST arrives. mTransferStatus and the inherited
 * isExitByUser flag link these paths: a recorded success stops network-loss handling, and a set
 * isExitByUser keeps onStop from posting a notification.
 */
package com.teltario.datatransfer.wireless.ui;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.ui.adapter.TransferListViewAdapter;
import com.teltario.datatransfer.wireless.ui.status.TransferStatus;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.AsusNavigationBar;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

public class TransmissionFileActivity extends BaseActivityBigtitle {
    public static final String TAG = "TransmissionFileActivity";
    /**
     * Handled before the enum switch in the handler, because this value is not used as a
     * HANDLER_MSG ordinal.
     */
    public static final int PREPARE_FILE_LIST = 8002;
    private boolean isExitByUserOrDeviceOrNetworkDisconnected = false;
    public static final int TRANSFER_STATUS_UNCOMPLETED = 0;
    public static final int TRANSFER_STATUS_COMPLETED_SUCCESS = 1;
    public static final int TRANSFER_STATUS_COMPLETED_FAIL = 2;

    /**
     * Starts as TRANSFER_STATUS_UNCOMPLETED (0). In this class it only changes when
     * MSG_SHOW_SUCCESS_PAGE arrives, which sets it to 1.
     */
    private int mTransferStatus = 0;

    private RecyclerView mTransferDataListView = null;

    public TransferListViewAdapter mAdapter = null;

    private TextView mTextTitle = null;
    private AsusNavigationBar mAsusNavigationBar = null;
    private LinearLayout mLayoutOOBE = null;
    private LinearLayout mLayoutOOBE_CN = null;
    private ImageView mButtonBack = null;
    private Map<Integer, ModuleInfo> mModuleInfoMap = null;
    private String mModuleInfo = "";

    public boolean bProgress = true;

    @Override
    public void onNetworkDisconnected() {
        Logger.d(TAG, "onNetworkDisconnected");
        // A session already marked DONE_SUCCESS ignores the drop entirely.
        if (AppContext.getWorkingStatus().equals("DONE_SUCCESS")) {
            return;
        }
        // Only workingMode 2 closes the screen here, and only while no success page has been
        // shown.
        if(AppContext.workingMode == 2 && mTransferStatus != TRANSFER_STATUS_COMPLETED_SUCCESS)
        {
            handleDeviceDisconnected();
        }
    }

    /*
    * Call when the peer device process is terminated */
    @Override
    protected void onRemoteDeviceDisconnected() {
        Logger.d(TAG, "onRemoteDeviceDisconnected");
        if (AppContext.getWorkingStatus().equals("DONE_SUCCESS")) {
            return;
        }

        // In the target case a lost peer only marks the list rows, and only before completion; the
        // activity stays open.
        if (AppContext.workingMode == 1) {
            //for target case
            if(mTransferStatus == TRANSFER_STATUS_UNCOMPLETED) {
                handleDeviceDisconnectedForTarget();
            }
        } else {
            //for source case
            handleDeviceDisconnected();
        }
    }

    private void handleDeviceDisconnectedForTarget() {
        mAdapter.updateUI_DeviceDisconnected();
    }

    private void handleDeviceDisconnected() {
        Logger.d(TAG, "handleDeviceDisconnected");

        // Marking the exit as user-driven keeps onStop from posting the background notification
        // while the activity closes.
        isExitByUser = true;
        setResult(Const.ResultCode.DEVICE_DISCONNECTED.ordinal(),null);
        AppContext.latestResultCode = Const.ResultCode.DEVICE_DISCONNECTED.ordinal();
        Toast.makeText(getApplicationContext(),
                getString(R.string.device_disconnected),
                Toast.LENGTH_SHORT).show();
        // Waits on a separate thread so the toast stays up for about three seconds before onFinish
        // closes the activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                onFinish();
            }
        }).start();
    }

    @Override
    public void initUIHandler() {
        registerNetworkMonitorReceiver();
        // Created once; later calls only re-register the network receiver and keep the existing
        // callback.
        if (mUIHandler == null) {
            mUIHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Checked first so 8002 never reaches HANDLER_MSG.values(), which indexes by
                    // ordinal.
                    if (msg.what == PREPARE_FILE_LIST){
                        prepareListViewData();
                        // Returning true ends handling here. The enum cases below fall through to
                        // return false, so the Handler's own handleMessage also runs for them.
                        mServiceAgent.requestActivityStatus("TransmissionActivity");
                        return true;
                    }
                    switch(Const.HANDLER_MSG.values()[msg.what])
                    {
                        case MSG_NETWORK_DISCONNECTED:
                        {
                            Logger.d(TAG, "MSG_NETWORK_DISCONNECTED");
                            onNetworkDisconnected();
                        }
                        break;

                        case MSG_ACTIVITY_STATUS:
                        {
                            Logger.d(TAG, "MSG_ACTIVITY_STATUS");
                        }
                        break;


                        case MSG_DEVICE_DISCONNECT: {
                            Logger.d(TAG, "MSG_DEVICE_DISCONNECT");
                            onRemoteDeviceDisconnected();
                            break;
                        }

                        case MSG_COUNT_PERCENT:
                        {
                            // arg1 selects the module row, obj is passed on as text, and arg2 is
                            // passed unchanged to the adapter.
                            mAdapter.updateUI_ProgressSameAsCountPercent(msg.arg1, String.valueOf(msg.obj), msg.arg2);
                        }
                        break;

                        case MSG_RW_END:
                        {
                            Logger.d(TAG, "MSG_RW_END " + String.valueOf((int)(msg.obj)) + " for Module " + msg.arg1);
                            // obj carries a boxed int result code; arg1 carries the module whose
                            // read/write ended.
                            int result = ((int)msg.obj);
                            mAdapter.updateUI_ResultImage(msg.arg1, result);
                            //zip => File module
                            if(TransferStatus.getFilesMaxContentType() == msg.arg1) {
                                trackViewScreen();
                            }
                        }
                        break;

                        case MSG_SHOW_SUCCESS_PAGE:
                        case MSG_SHOW_ERROR_PAGE: {
                            // Both page messages share this case, but only the success page
                            // records completion in mTransferStatus.
                            if (Const.HANDLER_MSG.values()[msg.what] == Const.HANDLER_MSG.MSG_SHOW_SUCCESS_PAGE) {
                                mTransferStatus = TRANSFER_STATUS_COMPLETED_SUCCESS;
                            }
                            // The keep-screen-on flag is cleared now in workingMode 2, or in
                            // workingMode 1 when no app transfers are tracked. Otherwise it stays
                            // on until MSG_ALL_APPS_INSTALL_STATUS reports INSTALLED or
                            // INSTALL_FAIL.
                            if(AppContext.workingMode == 2 ||
                                    (AppContext.workingMode == 1 &&
                                            TransferStatus.mAppTransferStatus.size() == 0)) {
                                closeScreenLight();
                            }
                            break;
                        }
                        case MSG_ALL_APPS_INSTALL_STATUS: {
                            String result = String.valueOf(msg.obj);
                            if(result.equals("INSTALLED") || result.equals("INSTALL_FAIL")){
                                closeScreenLight();
                            }
                        }
                            break;
                        case MSG_TASK_START: {
                            mAdapter.updateUI_TaskStart(msg.arg1);
                            break;
                        }
                        case MSG_RETRY_FAILED_MODULE: {
                            // Turns keep-screen-on back on for a retry; a later completion message
                            // clears it through closeScreenLight.
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            break;
                        }
                    }
                    return false;
                }
            });
        }
    }

    private void closeScreenLight() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected int getLayoutResourceID() {
        // API levels 31 and above get the big-title layout, while 30 and below get the older one.
        if (Build.VERSION.SDK_INT > 30){
            return R.layout.activity_transmission_app_bigtitle;
        }else{
            return R.layout.activity_transmission_app;
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.storage_data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keep-screen-on state is carried in TransferStatus, so a recreated activity restores
        // it.
        if (TransferStatus.mScreenLight) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        //title
        mTextTitle = (TextView)findViewById(R.id.title_application);
        if(AppContext.workingMode == 1)
        {
            mTextTitle.setText(R.string.app_transmission_target);
        }
        else
        {
            mTextTitle.setText(R.string.app_transmission_source);
        }
        // A restored instance whose service has stopped returns here, before the list is built, so
        // mAdapter stays null.
        if(mRestore && isServiceStop(this))
        {
            return;
        }
        //ListView
        mTransferDataListView = (RecyclerView)findViewById(R.id.listView_transmission_application);
        mLayoutOOBE = (LinearLayout)findViewById(R.id.oobe_app);
        mLayoutOOBE_CN = (LinearLayout)findViewById(R.id.oobe2);
        mButtonBack = (ImageView)findViewById(R.id.btn_back2);
        mButtonBack.setImageTintList(ColorStateList.valueOf(Utilities.getAppColor(getApplicationContext(), true)));

        mButtonBack.setOnClickListener(new AdtClickListener(){
            @Override
            public void performClick(View v) {
                onBackPressed();
            }
        });



        // For OOBE type 1 both layouts are shown; in every other case only mLayoutOOBE is hidden,
        // and mLayoutOOBE_CN keeps its layout default.
        if(AppContext.isLaunchFromOOBE && AppContext.OOBE_TYPE == 1) {

            mLayoutOOBE.setVisibility(View.VISIBLE);
            mLayoutOOBE_CN.setVisibility(View.VISIBLE);
        } else {
            mLayoutOOBE.setVisibility(View.GONE);
        }
        mAsusNavigationBar = (AsusNavigationBar)findViewById(R.id.oobe_navigation);
        mAsusNavigationBar.setBackButtonText(R.string.cancel);
        mAsusNavigationBar.setNextButtonText(R.string.enter_background);
        mAsusNavigationBar.setNextButtonVisibility(View.GONE);
        // The navigation bar is set up but hidden along with its next button, so the in-screen
        // back button is the visible exit.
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
    protected void onSaveInstanceState(Bundle outState) {
        // Stores mModuleInfo in the cache file moduleInfo.temp under the key module_info rather
        // than in the Bundle.
        Util.saveValueToCacheFile(getApplicationContext(),"moduleInfo.temp","module_info",mModuleInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A restored instance asks the service for the current activity status instead of relying
        // on saved view state.
        mServiceAgent.requestActivityStatus("TransmissionActivity");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onFinish() {
        // Set before super.onFinish so the onStop that follows sees a user exit and skips the
        // notification.
        isExitByUser = true;
        Logger.d(TAG, "=> Call Activity finish()");
        super.onFinish();
    }

    @Override
    protected void onStop() {
        // Only an exit not caused by the user posts the notification, for example
        // {"activityName":"TransmissionFileActivity","extraData":"DONE_SUCCESS"}. Any exception is
        // printed, and super.onStop still runs.
        if (!isExitByUser) {
            try {
                String extraData = AppContext.getWorkingStatus();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("activityName", "TransmissionFileActivity");
                jsonObject.put("extraData", extraData);
                mServiceAgent.showNotificationIcon(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onBack() {
        Logger.d(TAG, "onBack");
        // The back action goes through onFinish, so isExitByUser is set and no notification
        // follows.
        onFinish();
    }


    private void prepareListViewData() {

        // With an empty module map nothing is built and the existing adapter, if any, is kept.
        // Each call with modules replaces mAdapter with a fresh instance bound to the same
        // handler.
        if(AppContext.moduleInfoMap.size() > 0) {
            mModuleInfoMap = AppContext.selectedModuleMap();
            mAdapter = new TransferListViewAdapter(this,mUIHandler);
            mAdapter.setFileModule(true);
            // A span count of 1 gives a single-column list.
            GridLayoutManager grid = new GridLayoutManager(getApplicationContext(),1);
            mTransferDataListView.setLayoutManager(grid);
            // Stable ids must be enabled before the adapter is attached, since RecyclerView
            // rejects the change once observers are registered.
            mAdapter.setHasStableIds(true);
            mTransferDataListView.setAdapter(mAdapter);
            mTransferDataListView.setHasFixedSize(true);
            mTransferDataListView.setItemViewCacheSize(50);
            try {
                // Raises RecyclerView's private mMaxFlingVelocity to 15000 through reflection. If
                // the field cannot be found or set, the error is printed and the list keeps its
                // default fling speed.
                Field field = mTransferDataListView.getClass().getDeclaredField("mMaxFlingVelocity");
                field.setAccessible(true);
                field.set(mTransferDataListView, 15000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTransferDataListView.setAdapter(mAdapter);
            // Rows come from the shared TransferStatus.mFileTransferStatus, so the list shows the
            // state already reached even after recreation.
            mAdapter.initFileData(TransferStatus.mFileTransferStatus);
            mAdapter.notifyDataSetChanged();
            setEdgeToEdge(mTransferDataListView);
        }
    }
}
