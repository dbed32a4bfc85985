/*
 * Shows the progress screen for a system-settings transfer and keeps it current from messages
 * posted to mUIHandler. initUIHandler builds the callback that turns each message (module result,
 * app-data backup or restore progress, tunnel progress, end of transfer) into a call on
 * SettingsListViewAdapter, which prepareListViewData builds from
 * TransferStatus.mSettingsTransferStatus. Disconnect handling depends on AppContext.workingMode.
 * In some cases handleDeviceDisconnected sets a result code, shows a toast and finishes the screen
 * three seconds later. The keep-screen-on flag is added at creation and on retry, and cleared when
 * the transfer ends; onStop asks the service for a notification icon unless the exit was the
 * user's.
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
import com.teltario.datatransfer.wireless.ui.adapter.SettingsListViewAdapter;
import com.teltario.datatransfer.wireless.ui.status.TransferStatus;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.AsusNavigationBar;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class TransmissionSettingsActivity extends BaseActivityBigtitle
{
    public static final String TAG = "TransmissionSettingsActivity";
    /**
     * Checked before msg.what is used as an index into Const.HANDLER_MSG.values(), so this value
     * never goes through the enum lookup.
     */
    public static final int PREPARE_FILE_LIST = 8002;
    public static final int TRANSFER_STATUS_UNCOMPLETED = 0;
    public static final int TRANSFER_STATUS_COMPLETED_SUCCESS = 1;

    /**
     * Set to COMPLETED_SUCCESS only by MSG_SHOW_SUCCESS_PAGE; after that, a network loss no longer
     * closes the screen, and in working mode 1 a remote disconnect no longer changes the list.
     */
    private int mTransferStatus = TRANSFER_STATUS_UNCOMPLETED;
    private RecyclerView mTransferDataListView = null;
    /**
     * Created only in prepareListViewData when AppContext.moduleInfoMap is non-empty; every
     * UI-updating handler case goes through it.
     */
    public SettingsListViewAdapter mAdapter = null;
    private TextView mTextTitle = null;
    private AsusNavigationBar mAsusNavigationBar = null;
    private LinearLayout mLayoutOOBE = null;
    private LinearLayout mLayoutOOBE_CN = null;
    private ImageView mButtonBack = null;
    /**
     * Written to the cache file moduleInfo.temp under key module_info when instance state is
     * saved, rather than into the Bundle.
     */
    private String mModuleInfo = "";

    @Override
    public void onNetworkDisconnected()
    {
        Logger.d(TAG, "onNetworkDisconnected");

        // Once the working status is DONE_SUCCESS, a lost network changes nothing on this screen.
        if (AppContext.getWorkingStatus().equals("DONE_SUCCESS"))
        {
            return;
        }

        // Only working mode 2 leaves the screen on network loss, and only before the success page
        // was reported.
        if (AppContext.workingMode == 2 && mTransferStatus != TRANSFER_STATUS_COMPLETED_SUCCESS)
        {
            handleDeviceDisconnected();
        }
    }

    @Override
    protected void onRemoteDeviceDisconnected()
    {
        Logger.d(TAG, "onRemoteDeviceDisconnected");
        if (AppContext.getWorkingStatus().equals("DONE_SUCCESS"))
        {
            return;
        }

        // In mode 1 a remote disconnect only marks the list as disconnected and the screen stays
        // open, and only while the transfer is uncompleted; any other mode leaves through
        // handleDeviceDisconnected.
        if (AppContext.workingMode == 1)
        {
            if (mTransferStatus == TRANSFER_STATUS_UNCOMPLETED)
            {
                handleDeviceDisconnectedForTarget();
            }
        }
        else
        {
            handleDeviceDisconnected();
        }
    }

    private void handleDeviceDisconnectedForTarget()
    {
        mAdapter.updateUI_DeviceDisconnected();
    }

    private void handleDeviceDisconnected()
    {
        Logger.d(TAG, "handleDeviceDisconnected");
        // Marks the exit as the user's so onStop does not post the notification icon when the
        // screen finishes.
        isExitByUser = true;
        // The DEVICE_DISCONNECTED ordinal is stored both as the activity result and in
        // AppContext.latestResultCode, so the outcome is also readable from AppContext.
        setResult(Const.ResultCode.DEVICE_DISCONNECTED.ordinal(), null);
        AppContext.latestResultCode = Const.ResultCode.DEVICE_DISCONNECTED.ordinal();

        Toast.makeText(getApplicationContext(), getString(R.string.device_disconnected), Toast.LENGTH_SHORT).show();

        // The three-second sleep runs on a separate thread so the toast can show before the screen
        // closes without blocking the UI thread; onFinish is therefore called from that background
        // thread.
        Thread th = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(3000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                onFinish();
            }
        });
        th.start();
    }

    @Override
    public void initUIHandler()
    {
        // The receiver is registered on every call, while the handler below is created only once.
        registerNetworkMonitorReceiver();

        if (mUIHandler == null)
        {
            mUIHandler = new Handler(new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    if (msg.what == PREPARE_FILE_LIST)
                    {
                        prepareListViewData();
                        mServiceAgent.requestActivityStatus("TransmissionActivity");
                        // Returns true to mark the message handled; all enum cases fall through to
                        // return false at the end.
                        return true;
                    }

                    // msg.what is taken as an ordinal of Const.HANDLER_MSG; a value outside its
                    // range throws ArrayIndexOutOfBoundsException here.
                    Const.HANDLER_MSG msgType = Const.HANDLER_MSG.values()[msg.what];
                    switch (msgType)
                    {
                        case MSG_NETWORK_DISCONNECTED:
                            Logger.d(TAG, "MSG_NETWORK_DISCONNECTED");
                            onNetworkDisconnected();
                            break;

                        case MSG_ACTIVITY_STATUS:
                            Logger.d(TAG, "MSG_ACTIVITY_STATUS");
                            break;

                        case MSG_DEVICE_DISCONNECT:
                        {
                            Logger.d(TAG, "MSG_DEVICE_DISCONNECT");
                            onRemoteDeviceDisconnected();
                            break;
                        }

                        case MSG_RW_END:
                        {
                            Logger.d(TAG, "MSG_RW_END " + msg.obj + " for Module " + msg.arg1);
                            // msg.obj must be an Integer for this cast, and msg.arg1 names the
                            // module whose result image is updated.
                            int resultCode = (int) msg.obj;
                            mAdapter.updateUI_ResultImage(msg.arg1, resultCode);

                            // When the finished module equals
                            // TransferStatus.getSystemSettingsMaxContentType(), screen tracking
                            // runs; MSG_RESTORE_APPDATA_FINISH applies the same check.
                            if (TransferStatus.getSystemSettingsMaxContentType() == msg.arg1)
                            {
                                trackViewScreen();
                            }
                            break;
                        }

                        case MSG_APK_INSTALL_STATUS:
                        {
                            // msg.obj is JSON text carrying install_status; malformed JSON or a
                            // missing key is only printed and the UI is left unchanged.
                            String content = String.valueOf(msg.obj);
                            try
                            {
                                JSONObject contentJson = new JSONObject(content);
                                mAdapter.updateUI_ZenUIAPKInstallStatus(msg.arg1, contentJson.getString("install_status"));
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            break;
                        }

                        case MSG_TASK_START:
                            mAdapter.updateUI_TaskStart(msg.arg1);
                            break;

                        case MSG_START_BACKUP_APPDATA:
                        {
                            String info = String.valueOf(msg.obj);
                            mAdapter.updateUI_ZenUIBackupStart(info, msg.arg1);
                            break;
                        }

                        case MSG_BACKUP_APPDATA_PROGRESS:
                        {
                            String info = String.valueOf(msg.obj);
                            mAdapter.updateUI_ZenUIBackupProgress(info, msg.arg1);
                            break;
                        }

                        case MSG_RESTORE_APPDATA_PROGRESS:
                        {
                            String info = String.valueOf(msg.obj);
                            mAdapter.updateUI_ZenUIRestoreProgress(info, msg.arg1);
                            break;
                        }

                        case MSG_RESTORE_APPDATA_FINISH:
                        {
                            String info = String.valueOf(msg.obj);
                            mAdapter.updateUI_ZenUIRestoreFinish(info, msg.arg1);

                            if (TransferStatus.getSystemSettingsMaxContentType() == msg.arg1)
                            {
                                trackViewScreen();
                            }
                            break;
                        }

                        case MSG_TUNNEL_PROGRESS:
                        {
                            String progressValue = String.valueOf(msg.obj);
                            mAdapter.updateUI_TunnelProgress(progressValue, msg.arg1);
                            break;
                        }

                        case MSG_SHOW_SUCCESS_PAGE: //fall through
                        case MSG_SHOW_ERROR_PAGE:
                        {
                            // Both page messages share this block; only the success page records
                            // the completed status.
                            if (msgType == Const.HANDLER_MSG.MSG_SHOW_SUCCESS_PAGE)
                            {
                                mTransferStatus = TRANSFER_STATUS_COMPLETED_SUCCESS;
                            }
                            // Mode 2 always lets the screen turn off here; mode 1 does so only
                            // when no app transfers are tracked, and otherwise waits for
                            // MSG_ALL_APPS_INSTALL_STATUS.
                            if (AppContext.workingMode == 2 ||
                                    (AppContext.workingMode == 1 && TransferStatus.mAppTransferStatus.size() == 0))
                            {
                                closeScreenLight();
                            }
                            break;
                        }

                        case MSG_ALL_APPS_INSTALL_STATUS:
                        {
                            String info = String.valueOf(msg.obj);
                            // Only the two final states INSTALLED and INSTALL_FAIL let the screen
                            // turn off; any other status keeps the flag.
                            if (info.equals("INSTALLED") || info.equals("INSTALL_FAIL"))
                            {
                                closeScreenLight();
                            }
                            break;
                        }

                        case MSG_RETRY_FAILED_MODULE:
                            // A retry keeps the screen on again, undoing closeScreenLight for the
                            // new attempt.
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    private void closeScreenLight()
    {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected int getLayoutResourceID()
    {
        // Devices above API level R (30) get the big-title layout; R and below get the plain one.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.R ?
                R.layout.activity_transmission_app_bigtitle : R.layout.activity_transmission_app;
    }

    @Override
    protected String getActionBarTitle()
    {
        return getString(R.string.system_app_settings_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The screen is kept on only when TransferStatus.mScreenLight is set.
        if (TransferStatus.mScreenLight)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        mTextTitle = findViewById(R.id.title_application);
        if (AppContext.workingMode == 1)
            mTextTitle.setText(R.string.app_transmission_target);
        else
            mTextTitle.setText(R.string.app_transmission_source);

        // When recreated with the service already stopped, setup stops before the list is bound,
        // so mTransferDataListView and mAdapter stay null.
        if (mRestore == true && isServiceStop(this))
            return;

        mTransferDataListView = findViewById(R.id.listView_transmission_application);

        mAsusNavigationBar = findViewById(R.id.oobe_navigation);
        mAsusNavigationBar.setBackButtonText(R.string.cancel);
        mAsusNavigationBar.setNextButtonText(R.string.enter_background);
        mAsusNavigationBar.setNextButtonVisibility(View.GONE);

        mLayoutOOBE = findViewById(R.id.oobe_app);
        mLayoutOOBE_CN = findViewById(R.id.oobe2);
        mButtonBack = findViewById(R.id.btn_back2);
        mButtonBack.setImageTintList(ColorStateList.valueOf(
                Utilities.getAppColor(getApplicationContext(), true)));
        mButtonBack.setOnClickListener(new AdtClickListener()
        {
            @Override
            public void performClick(View v)
            {
                onBackPressed();
            }
        });

        // Both OOBE layouts show only for a launch from OOBE with OOBE_TYPE 1; otherwise only
        // mLayoutOOBE is hidden and mLayoutOOBE_CN keeps its layout visibility.
        if (AppContext.isLaunchFromOOBE && (AppContext.OOBE_TYPE == 1))
        {
            mLayoutOOBE.setVisibility(View.VISIBLE);
            mLayoutOOBE_CN.setVisibility(View.VISIBLE);
        }
        else
        {
            mLayoutOOBE.setVisibility(View.GONE);
        }

        mAsusNavigationBar.setVisibility(View.GONE);
        prepareListViewData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Util.saveValueToCacheFile(getApplicationContext(), "moduleInfo.temp", "module_info", mModuleInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Asks the service for the activity status again after recreation, the same request sent
        // after PREPARE_FILE_LIST.
        mServiceAgent.requestActivityStatus("TransmissionActivity");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onFinish()
    {
        // Flags the exit as the user's before finishing so onStop skips the notification.
        isExitByUser = true;
        super.onFinish();
    }

    @Override
    protected void onStop()
    {
        // When the screen stops without a user exit, the service gets JSON {activityName: TAG,
        // extraData: working status} for its notification icon; any failure is only printed.
        if (!isExitByUser)
        {
            try
            {
                String fileInfo = AppContext.getWorkingStatus();
                JSONObject messageJson = new JSONObject();
                messageJson.put("activityName", TAG);
                messageJson.put("extraData", fileInfo);
                mServiceAgent.showNotificationIcon(messageJson.toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onBack()
    {
        Logger.d(TAG, "onBack");
        onFinish();
    }

    private void prepareListViewData()
    {
        // With an empty module map nothing is built and mAdapter keeps its previous value.
        if (AppContext.moduleInfoMap.size() > 0)
        {
            mAdapter = new SettingsListViewAdapter(TransmissionSettingsActivity.this, mUIHandler);
            // A span count of 1 makes the grid a single column.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
            mTransferDataListView.setLayoutManager(gridLayoutManager);
            mTransferDataListView.setHasFixedSize(true);
            mTransferDataListView.setItemViewCacheSize(50);

            // raise the list's fling speed limit via reflection
            try
            {
                // getDeclaredField looks only at the runtime class itself; if the field is not
                // found there, the exception is printed and the default fling limit stays.
                Field mMaxFlingVelocity = mTransferDataListView.getClass().getDeclaredField("mMaxFlingVelocity");
                mMaxFlingVelocity.setAccessible(true);
                mMaxFlingVelocity.set(mTransferDataListView, 15000);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Stable ids are set before setAdapter, since RecyclerView rejects the change once the
            // adapter has observers.
            mAdapter.setHasStableIds(true);
            mTransferDataListView.setAdapter(mAdapter);

            // Rows come from TransferStatus.mSettingsTransferStatus; notifyDataSetChanged then
            // redraws the list with them.
            mAdapter.initSystemSettings(TransferStatus.mSettingsTransferStatus);

            mAdapter.notifyDataSetChanged();
            setEdgeToEdge(mTransferDataListView);
        }
    }

}
