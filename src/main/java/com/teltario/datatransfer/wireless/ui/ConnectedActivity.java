package com.teltario.datatransfer.wireless.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.quanonix.adtres.AdtClickListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New phone (target): "connected, waiting for the old phone" screen that the notification opens
 * once the old phone has paired. Opens TransmissionActivity when the old phone starts the transfer.
 */
public class ConnectedActivity extends BaseActivityBigtitle {
    private static final String TAG = "ConnectedActivity";

    private TextView mTxtStatus = null;
    private TextView mTxtConnectedDevice = null;
    private Button mBtnBottom = null;
    private AlertDialog mCancelDialog = null;

    @Override
    public void initUIHandler() {
        mUIHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what < 0 || msg.what >= Const.HANDLER_MSG.values().length) {
                    return false;
                }
                ConnectToOldDeviceActivity.onTransferMessage(ConnectedActivity.this, msg);
                return false;
            }
        });
    }

    @Override
    protected int getLayoutResourceID() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? R.layout.activity_connect_to_old_device_bigtitle : R.layout.activity_connect_to_old_device;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.connect_succeed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppContext.setWorkingMode(1);
        super.onCreate(savedInstanceState);

        mTxtStatus = findViewById(R.id.txt_status);
        mTxtConnectedDevice = findViewById(R.id.txt_connected_device);
        findViewById(R.id.img_qrcode).setVisibility(View.GONE);
        findViewById(R.id.txt_hotspot_name).setVisibility(View.GONE);
        findViewById(R.id.txt_hotspot_password).setVisibility(View.GONE);
        mBtnBottom = findViewById(R.id.btn_bottom);
        mBtnBottom.setText(R.string.cancel);
        mBtnBottom.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                onBack();
            }
        });

        mCancelDialog = ConnectToOldDeviceActivity.createCancelDialog(this, null);

        if (AppContext.getWorkingStatus().equals("CONNECTION_DISCONNECT")) {
            updateUI_Disconnected();
        } else if (AppContext.getWorkingStatus().equals("DOING")) {
            // The old phone started the transfer while no screen was showing.
            ConnectToOldDeviceActivity.startTransmission(this);
        } else {
            mTxtConnectedDevice.setVisibility(View.VISIBLE);
            mTxtConnectedDevice.setText(getString(R.string.connected_to_old_device_r,
                    AppContext.remoteDeviceInfo.getDeviceName()));
            mTxtStatus.setText(R.string.waiting_old_device_select_content);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void updateUI_Disconnected() {
        AppContext.setWorkingStatus("CONNECTION_DISCONNECT");
        findViewById(R.id.progress_waiting).setVisibility(View.GONE);
        mTxtConnectedDevice.setVisibility(View.GONE);
        mTxtStatus.setText(getString(R.string.device_disconnected_v2, AppContext.remoteDeviceInfo.getModel()));
    }

    @Override
    protected void onBack() {
        if (AppContext.getWorkingStatus().equals("CONNECTION_DISCONNECT")) {
            ConnectToOldDeviceActivity.exitScreen(this, Const.ResultCode.BACK.ordinal());
        } else {
            mCancelDialog.show();
        }
    }

    @Override
    protected void onRemoteDeviceDisconnected() {
        if (!ConnectToOldDeviceActivity.sTransmissionStarted) {
            updateUI_Disconnected();
            mServiceAgent.updateNotification(AppContext.getWorkingStatus());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finishWithResult(resultCode, data);
    }

    @Override
    protected void onStop() {
        if (!isExitByUser) {
            try {
                JSONObject json = new JSONObject();
                json.put("activityName", Const.ActivityName.CONNECTED);
                json.put("extraData", AppContext.getWorkingStatus());
                mServiceAgent.showNotificationIcon(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onStop();
    }
}
