package com.teltario.datatransfer.wireless.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.bean.APConnectionInfo;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.Logger;

/**
 * Old phone: the user types the new phone's hotspot name and password, then
 * ConnectAndPairActivity joins it. An empty field is refused. What was typed is kept in
 * AppContext.apConnectionInfo (userInputAPName/PassWord) so a retry shows it again.
 */
public class ManualConnectActivity extends BaseActivityBigtitle {
    private static final String TAG = "ManualConnectActivity";

    private EditText mEditName = null;
    private EditText mEditPassword = null;

    @Override
    public void initUIHandler() {
        mUIHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.activity_manual_connect;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.manual_connect_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEditName = findViewById(R.id.edit_hotspot_name);
        mEditPassword = findViewById(R.id.edit_hotspot_password);
        mEditName.setText(AppContext.apConnectionInfo.getUserInputAPName());
        mEditPassword.setText(AppContext.apConnectionInfo.getUserInputPassWord());

        Button btnConnect = findViewById(R.id.btn_bottom);
        btnConnect.setText(R.string.manual_connect_button);
        btnConnect.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                AdtApplication.trackActionEvent(Const.TrackEvent.BTN_CLICK, Const.TrackEventCategory.CONNECTION_GUIDE,
                        Const.TrackEventAction.CLICK_SUBMIT_HOTSPOT_INFO);
                connect();
            }
        });
    }

    private void connect() {
        String name = mEditName.getText().toString().trim();
        String password = mEditPassword.getText().toString();
        if (name.isEmpty()) {
            mEditName.setError(getString(R.string.manual_connect_empty_field));
            return;
        }
        if (password.isEmpty()) {
            mEditPassword.setError(getString(R.string.manual_connect_empty_field));
            return;
        }

        APConnectionInfo info = new APConnectionInfo();
        info.setUserInputAPName(name);
        info.setUserInputPassWord(password);
        info.setApName(name);
        info.setPassWord(password);
        info.setSocketPort(Const.SERVER_TCP_PORT);
        AppContext.apConnectionInfo = info;
        AppContext.initForNewConnection();

        isExitByUser = true;
        Intent intent = new Intent(this, ConnectAndPairActivity.class);
        intent.putExtra("from_activity", Const.ActivityName.MANUAL_CONNECT);
        startActivityForResult(intent, Const.RequestCode.CONNECT_AND_PAIR.ordinal());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        Const.ResultCode result = NearbyDeviceDiscoveryActivity.toResultCode(resultCode);
        // A failed or cancelled connection keeps this screen, with what was typed, for another try.
        if (result == Const.ResultCode.RETRY || result == Const.ResultCode.BACK) {
            return;
        }
        finishWithResult(resultCode, null);
    }

    @Override
    protected void onBack() {
        finishWithResult(Const.ResultCode.BACK.ordinal(), null);
    }

    @Override
    protected void onRemoteDeviceDisconnected() {
    }
}
