/*
 * Runs the receiving side of a wireless device connection in stages: turn Wi-Fi on, join the
 * access point held in AppContext.apConnectionInfo, request the remote phone's info over its
 * socket port, check the remote app version, then offer to move on to content selection. Every
 * stage is reached through a message on mUIHandler, so stage methods run one after another on the
 * handler's thread. Two background watchdog threads limit the access-point join to 60 seconds and
 * the pairing reply to 30 seconds, and they share stop and stopped flags with that thread. Each UI
 * stage writes a working-status string into AppContext. onCreate replays that status on restore,
 * and the back and bottom-button handlers read it to choose the result code.
 */
package com.teltario.datatransfer.wireless.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.ui.component.GifTintColorUtil;
import com.teltario.datatransfer.wireless.wifi.APManager;
import com.teltario.datatransfer.wireless.wifi.WifiConnector;
import com.teltario.datatransfer.wireless.wifi.WifiController;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every exit path first calls setResult2 with a Const.ResultCode ordinal and then onFinish, so the
 * caller always gets a result before the watchdogs are stopped and the screen closes.
 */
public class ConnectAndPairActivity extends BaseActivityBigtitle {
    private static final String TAG = "ConnectAndPairActivity";

    private LinearLayout mLayoutBottomBtn = null;
    private LinearLayout mLayoutScanQRCode = null;
    private LinearLayout mlayout_animation = null;
    private TextView mTxtErrorMsg = null;
    private TextView mTxtNotChangeWifi = null;
    private TextView mTxtStatus = null;
    private TextView mTextConnectedHotspot = null;
    private TextView mTextConnectedDeviceType = null;
    private TextView mTextUnableConnection =  null;
    private Button mBtnBottom = null;
    private LinearLayout mGap = null;

    private final AlertDialog mManualSetGPSDialog = null;
    private AlertDialog mCancelDialog = null;
    private AlertDialog mResumeTransferDialog = null;
    private AlertDialog mRemoteAppVersionLow = null;

    private LottieAnimationView gifConnecting, gifConnectSuccess, gifConnectFailed;

    /**
     * Local stage string, one of "UNKNOWN", "CONNECTING_AP", "PAIRING", "PAIRING_SUCCESS",
     * "PAIRING_FAIL" or "CONNECT_AP_FAIL". onNetworkConnected acts only while it is
     * "CONNECTING_AP".
     */
    private String mConnectingAPStatus = "UNKNOWN";
    /**
     * SSID of the access point last passed to connectToAp. It is null before the first attempt and
     * is cleared again when Wi-Fi reports it is on.
     */
    private String connectingAPName = null;
    /**
     * Set from the "from_activity" extra and sent back inside BACK and RETRY results.
     * showQRCodeLink compares it with a literal caller name.
     */
    private String mActivityCaller = null;
    /**
     * Counts extra Wi-Fi turn-on attempts. Three retries are allowed, so there are four attempts
     * in total before giving up.
     */
    private int retryOpenWifi = 0;

    private WifiConnector mWifiConnector = null;

    /**
     * For each watchdog, the stop flag asks the thread to end and the stopped flag is the thread's
     * reply. Both stopped flags start true, so the first stop call returns at once.
     */
    private boolean stopMonitorConnectToAP = false;
    private boolean isMonitorConnectToAPThreadStopped = true;
    private boolean stopMonitorRequestPIN = false;
    private boolean isMonitorRequestPINThreadStopped = true;

    @Override
    public void initUIHandler() {
        // msg.what is turned back into Const.HANDLER_MSG by indexing values(), so senders must
        // pass an ordinal() of that same enum. Only MSG_STATUS_PROGRESS returns true. All other
        // messages return false, which lets the Handler's own handleMessage run after this
        // callback.
        mUIHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (Const.HANDLER_MSG.values()[msg.what]) {
                    case MSG_TURN_ON_WIFI:
                        Logger.d(TAG, "MSG_TURN_ON_WIFI");
                        turnOnWifi();
                        break;
                    case MSG_TURN_ON_WIFI_SUCCESS:
                        Logger.d(TAG, "MSG_TURN_ON_WIFI_SUCCESS");
                        turnOnWifiSucceeded();
                        break;
                    case MSG_TURN_ON_WIFI_FAIL:
                        Logger.d(TAG, "MSG_TURN_ON_WIFI_FAIL");
                        turnOnWifiFailed();
                        break;
                    // Scan results and scan timeouts are only logged here. Joining the network is
                    // driven by connection events instead.
                    case MSG_SCAN_RESULT:
                        Logger.d(TAG, "MSG_SCAN_RESULT");
                        break;
                    case MSG_SCAN_TIMEOUT:
                        Logger.d(TAG, "MSG_SCAN_Timeout");
                        break;
                    case MSG_NETWORK_CONNECTED:
                        Logger.d(TAG, "MSG_NETWORK_CONNECTED");
                        onNetworkConnected();
                        break;
                    case MSG_NETWORK_DISCONNECTED:
                        Logger.d(TAG, "MSG_NETWORK_DISCONNECTED");
                        onNetworkDisconnected();
                        break;
                    case MSG_CONNECT_AP_FAIL:
                        Logger.d(TAG, "MSG_CONNECT_AP_FAIL");
                        // The AP watchdog is stopped before the failure screen is drawn, so it
                        // cannot post a second, timeout-driven failure afterwards.
                        stopMonitorConnectToAP();
                        updateUI_ConnectAPFail();
                        break;
                    case MSG_CONNECT_AP_SUCCESS:
                        Logger.d(TAG, "MSG_CONNECT_AP_SUCCESS");
                        // Stores the network id of the Wi-Fi that is now connected in the shared
                        // connection info.
                        AppContext.apConnectionInfo.setWifiInfoNetworkId(
                                WifiController.getWifiInfo(getApplicationContext()).getNetworkId());
                        // The order matters. The status becomes "PAIRING" so that a late
                        // connection event no longer triggers a reconnect. The network receiver is
                        // dropped. The AP watchdog is stopped before the 30-second PIN watchdog
                        // starts. Only then is the phone info requested.
                        mConnectingAPStatus = "PAIRING";
                        unRegisterNetworkMonitorReceiver();
                        stopMonitorConnectToAP();
                        startMonitorRequestPIN();
                        doPairing();
                        break;
                    // Sent by the AP watchdog after 60 seconds. The watchdog has already set its
                    // own stop flag, so nothing more needs stopping here.
                    case MSG_CONNECT_AP_TIMEOUT:
                        Logger.d(TAG, "MSG_CONNECT_AP_Timeout");
                        updateUI_ConnectAPFail();
                        break;
                    // The pairing reply has arrived. checkRemoteVersion compares app versions and
                    // also ends the PIN watchdog.
                    case MSG_PARING_SUCESS:
                        Logger.d(TAG, "MSG_PARING_SUCESS");
                        checkRemoteVersion();
                        break;
                    case MSG_CONNECT_REFUSE:
                        Logger.d(TAG, "MSG_CONNECT_REFUSE");
                        updateUI_Pairing_Fail();
                        break;
                    case MSG_SHOW_OPEN_GPS_DLG:
                        Logger.d(TAG, "MSG_SHOW_OPEN_GPS_DLG");
                        if (mManualSetGPSDialog != null) {
                            mManualSetGPSDialog.show();
                        }
                        break;
                    case MSG_DEVICE_DISCONNECT:
                        Logger.d(TAG, "MSG_DEVICE_DISCONNECT");
                        onRemoteDeviceDisconnected();
                        break;
                    // Opens the content chooser in resume mode, which is the same as the Next path
                    // except that isResumeTransfer is true.
                    case MSG_RESUME_TRANSFER:
                        Logger.d(TAG, "MSG_RESUME_TRANSFER");
                        showChooseModulePage(true);
                        break;
                    case MSG_STATUS_PROGRESS:
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onNetworkConnected() {
        String ssid = WifiController.getSSID(getApplicationContext());

        if (ssid.equals(connectingAPName)) {
            if(mConnectingAPStatus.equals("CONNECTING_AP")){
                this.sendMessage(Const.HANDLER_MSG.MSG_CONNECT_AP_SUCCESS.ordinal(), 1);
            }
        } else {
            if (connectingAPName != null) {
                if(mConnectingAPStatus.equals("CONNECTING_AP")) {
                    connectToAp(AppContext.apConnectionInfo.getApName(), AppContext.apConnectionInfo.getPassWord(), AppContext.apConnectionInfo.getBssid(), AppContext.apConnectionInfo.getSecurityType(), false);
                }
            }
        }
    }

    @Override
    protected void onRemoteDeviceDisconnected() {
        this.setResult2(Const.ResultCode.DEVICE_DISCONNECTED.ordinal(), null);
        this.onFinish(Const.ResultCode.DEVICE_DISCONNECTED.ordinal(), null);
    }

    @Override
    protected int getLayoutResourceID() {
        // The big-title layout is used above API level R (30). isBigTitle applies the same test,
        // so setScanView only measures views in that layout.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? R.layout.activity_connecting_bigtitle : R.layout.activity_connecting;
    }

    private boolean isBigTitle(){
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.R;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.connecting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before the UI is built, because the failure screens and the back and retry
        // results use it.
        mActivityCaller = getIntent().getStringExtra("from_activity");

        mlayout_animation =  findViewById(R.id.layout_animation);
        gifConnecting = findViewById(R.id.gif_connecting);
        // Each of the three animations is tinted once here. Later, the stage methods only switch
        // which one is visible and playing.
        GifTintColorUtil.tintConnectingColor(getApplicationContext(), gifConnecting);
        gifConnectSuccess = findViewById(R.id.gif_connect_success);
        GifTintColorUtil.tintConnectSuccessColor(getApplicationContext(), gifConnectSuccess);
        gifConnectFailed = findViewById(R.id.gif_connect_failed);
        GifTintColorUtil.tintConnectFailedColor(getApplicationContext(), gifConnectFailed);

        // All dialogs are built up front so that later stages only need to call show().
        createCancelDlg();
        createResumeTransferDlg();
        createRemoteAppVersionLowDlg();

        mTxtNotChangeWifi = findViewById(R.id.txt_not_change_wifi);
        mTextConnectedHotspot = findViewById(R.id.txt_connected_hotspot);
        mTextConnectedDeviceType = findViewById(R.id.txt_connected_device_type);
        mTxtStatus = findViewById(R.id.txt_status);

        mLayoutBottomBtn = findViewById(R.id.layout_bottom_btn);
        mBtnBottom = mLayoutBottomBtn.findViewById(R.id.btn_bottom);
        mBtnBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBtnEvent();
            }
        });

        mLayoutScanQRCode = findViewById(R.id.layout_scan_qrcode);
        // The QR-code link stays hidden until a failure screen appears, and even then it is shown
        // only for one particular caller.
        mLayoutScanQRCode.setVisibility(View.GONE);

        TextView mTxtScanQRCode = findViewById(R.id.txt_scan_qrcode_to_connect);
        String fullString = getResources().getString(R.string.scan_qrcode_to_establish_connection);
        String linkString = getResources().getString(R.string.scan_qrcode_to_establish_connection);

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the link returns SCAN_WITH_QRCODE, so the caller can switch to QR-code
                // pairing.
                setResult2(Const.ResultCode.SCAN_WITH_QRCODE.ordinal(), null);
                onFinish(Const.ResultCode.SCAN_WITH_QRCODE.ordinal(), null);
            }
        };
        mTxtScanQRCode.setText(getClickableSpan(fullString, linkString, clickListener, true));
        // Without LinkMovementMethod, the clickable span in this TextView would not receive taps.
        mTxtScanQRCode.setMovementMethod(LinkMovementMethod.getInstance());

        mTxtErrorMsg = findViewById(R.id.txt_error_msg);
        mGap = findViewById(R.id.gap);
        mTextUnableConnection = findViewById(R.id.txt_unable_to_establish_connection);
        // mRestore comes from the base activity. When it is set, only the screen for the saved
        // AppContext status is redrawn and no new connection is started. Otherwise the connecting
        // screen is drawn and the Wi-Fi sequence starts.
        if (mRestore) {
            updateUI_ByWorkingStatus();
        } else {

            updateUI_Connecting();
            checkWifiStatus();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Mirrors onDestroy, which pauses all three animations.
        gifConnecting.resumeAnimation();
        gifConnectSuccess.resumeAnimation();
        gifConnectFailed.resumeAnimation();

        super.onResume();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult requestCode " + requestCode + "resultCode " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the GPS settings screen only dismisses the GPS dialog if GPS is now on.
        // Any other request, such as the content chooser, passes its result code straight up and
        // closes this screen.
        if (requestCode == Const.RequestCode.GPS_SETTINGS.ordinal()) {
            if (WifiController.isGpsTurnOn(getApplicationContext())) {
                Util.dismissDialog(mManualSetGPSDialog);
            }
        } else {
            this.setResult2(resultCode, null);
            this.onFinish(resultCode, null);
        }
    }

    protected void onFinish(int resultCode, String str) {
        // Both stop calls wait until their watchdog threads have exited, so no timeout message can
        // arrive after the base onFinish runs.
        isExitByUser = true;
        stopMonitorConnectToAP();
        stopMonitorRequestPIN();
        super.onFinish();
    }

    @Override
    protected void onDestroy() {
        // Only the stop flags are set here, without waiting. Each thread sees the flag after at
        // most about one 100 ms sleep.
        stopMonitorConnectToAP = true;
        stopMonitorRequestPIN = true;

        gifConnecting.pauseAnimation();
        gifConnectSuccess.pauseAnimation();
        gifConnectFailed.pauseAnimation();

        super.onDestroy();
    }

    @Override
    protected void onBack() {
        // In either failure state, back returns BACK. The caller name goes both in an Intent extra
        // and in a JSON string passed to onFinish. In every other state, the cancel confirmation
        // dialog is shown instead.
        if (AppContext.getWorkingStatus().equals("PAIRING_FAIL") || AppContext.getWorkingStatus().equals("CONNECT_AP_FAIL")) {
            Intent data = new Intent();
            data.putExtra("from_activity", mActivityCaller);
            this.setResult2(Const.ResultCode.BACK.ordinal(), data);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("from_activity", mActivityCaller);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.onFinish(Const.ResultCode.BACK.ordinal(), jsonObject.toString());
        } else {
            mCancelDialog.show();
        }
    }

    private void checkWifiStatus() {
        // Wi-Fi is turned on through the handler rather than by a direct call, so it runs as a
        // message after onCreate has finished.
        this.sendMessage(Const.HANDLER_MSG.MSG_TURN_ON_WIFI.ordinal(), null);
    }

    private void turnOnWifi() {
        // The receiver is registered before Wi-Fi changes, so connection events reach
        // onNetworkConnected.
        registerNetworkMonitorReceiver();

        // Clears the saved state of the user's Wi-Fi. When Wi-Fi was off,
        // setBeforeWifiEnable(false) below records that fact.
        WifiController.sUserWifiInfo.reset();
        // 当前有Wifi在使用
        if (WifiController.isWifiEnabled(getApplicationContext())) {
            if (WifiController.isWifiConnected(getApplicationContext())) {
                String ssid = WifiController.getSSID(getApplicationContext());
                // Already on the target access point, so the hotspot toggle and connect steps are
                // skipped and success is posted directly.
                if (ssid.equals(AppContext.apConnectionInfo.getApName())) {
                    this.sendMessage(Const.HANDLER_MSG.MSG_CONNECT_AP_SUCCESS.ordinal(), 1);
                    return;
                }
            }
        } else {
            WifiController.sUserWifiInfo.setBeforeWifiEnable(false);
        }

        // The device's own hotspot is turned off before Wi-Fi is enabled. mUIHandler is handed to
        // WifiController so that the outcome can come back as a handler message.
        APManager.disableAP(getApplicationContext());
        WifiController.turnOnWifi(getApplicationContext(), mUIHandler);
    }

    private void turnOnWifiSucceeded() {
        // The target is cleared first so that connection events are ignored until connectToAp sets
        // it again. Passing true starts the 60-second watchdog.
        connectingAPName = null;
        mConnectingAPStatus = "UNKNOWN";

        connectToAp(AppContext.apConnectionInfo.getApName(), AppContext.apConnectionInfo.getPassWord(),
                AppContext.apConnectionInfo.getBssid(), AppContext.apConnectionInfo.getSecurityType(), true);
    }

    private void turnOnWifiFailed() {
        // Worked trace: failures one to three raise retryOpenWifi from 0 to 3 and try again. The
        // fourth failure shows a toast and finishes with BACK.
        if (retryOpenWifi < 3) {
            retryOpenWifi++;
            WifiController.turnOnWifi(getApplicationContext(), mUIHandler);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.connect_failed_title), Toast.LENGTH_SHORT).show();
            this.setResult2(Const.ResultCode.BACK.ordinal(), null);
            this.onFinish(Const.ResultCode.BACK.ordinal(), null);
        }
    }

    private void connectToAp(String networkName, String password, String bssid, int securityType, boolean isRegisterNetworkCallback) {
        // Status and target name are set before the request goes out, so a connection event that
        // arrives during the request is already matched against the new target.
        mConnectingAPStatus = "CONNECTING_AP";
        connectingAPName = networkName;
        mServiceAgent.connectToAP(connectingAPName, password, bssid, securityType);

        // Only the first attempt starts a watchdog. Reconnects from onNetworkConnected reuse the
        // one already running.
        if (isRegisterNetworkCallback) {
            startMonitorConnectToAP();
        }
    }

    private void doPairing() {
        // The pairing screen is drawn before the request is sent. The reply comes back as
        // MSG_PARING_SUCESS, or the PIN watchdog posts MSG_CONNECT_REFUSE after 30 s.
        updateUI_Pairing();
        mServiceAgent.requestPhoneInfo(AppContext.apConnectionInfo.getSocketPort());
    }

    private void checkRemoteVersion() {
        // Starts false, so if reading the package info or comparing versions throws, the remote
        // device is treated as not outdated and pairing continues.
        boolean isOldDevice = false;
        try {
            PackageInfo pi = getApplicationContext().getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(), 0);
            String localAppVersionCode = String.valueOf(pi.versionCode);
            String remoteAppVersionCode = AppContext.remoteDeviceInfo.getVersionCode();
            boolean isOldVersion = Util.isOldVersionOfConnectedDevice(localAppVersionCode,
                    remoteAppVersionCode);
            if(isOldVersion){
                isOldDevice = true;
            }else{
                isOldDevice = false;
            }
        } catch (Exception e) {
            Logger.e(TAG, "checkRemoteVersion Exception: " + e.toString());
        }
        // Runs in both outcomes, so the PIN watchdog is always stopped and cannot report a refusal
        // after the version check.
        checkPIN(AppContext.remoteDeviceInfo.getPinCode());

        // An outdated remote app gets a dialog that can only be confirmed, which leads to BACK.
        // Otherwise the success screen is shown, the screen is woken and unlocked, and it is kept
        // on for the transfer.
        if (isOldDevice) {
            mRemoteAppVersionLow.show();
        } else {
            updateUI_Pairing_Success();
            Util.wakeAndUnlock(getApplicationContext(), true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void checkPIN(String targetPinCode) {
        stopMonitorRequestPIN();
    }

    private void handleBtnEvent() {
        // In a failure state, the button returns RETRY with the caller name. After a successful
        // pairing, it opens the content chooser. In any other state, taps do nothing.
        if (AppContext.getWorkingStatus().equals("CONNECT_AP_FAIL") || AppContext.getWorkingStatus().equals("PAIRING_FAIL")) {
            AdtApplication.trackActionEvent("Evt_BtnClick", "BuildConnection", "BtnClick_ReConnect");
            Intent data = new Intent();
            data.putExtra("from_activity", mActivityCaller);
            this.setResult2(Const.ResultCode.RETRY.ordinal(), data);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("from_activity", mActivityCaller);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.onFinish(Const.ResultCode.RETRY.ordinal(), jsonObject.toString());
        } else if(AppContext.getWorkingStatus().equals("PAIRING_SUCCESS")) {
            AdtApplication.trackActionEvent("Evt_BtnClick", "BuildConnection", "BtnClick_GoToContentList");
            showChooseModulePage(false);
        }
    }

    private void showChooseModulePage(boolean isResumeTransfer) {
        // Marked as a user exit before launching. The chooser's result comes back through
        // onActivityResult, which closes this screen with that result code.
        isExitByUser = true;
        Intent intent = new Intent(this, ChooseContentTypeActivity.class);
        intent.putExtra("isResumeTransfer", isResumeTransfer);
        startActivityForResult(intent, Const.RequestCode.CHOOSE_CONTENT_MODULE.ordinal());
    }

    private void updateUI_ByWorkingStatus() {
        // Maps each saved status to its screen. An unknown status leaves the layout as it was
        // inflated.
        if (AppContext.getWorkingStatus().equals("CONNECTING_AP")) {
            updateUI_Connecting();
        } else if (AppContext.getWorkingStatus().equals("CONNECT_AP_FAIL")) {
            updateUI_ConnectAPFail();
        } else if (AppContext.getWorkingStatus().equals("PAIRING")) {
            updateUI_Pairing();
        } else if (AppContext.getWorkingStatus().equals("PAIRING_SUCCESS")) {
            updateUI_Pairing_Success();
        } else if (AppContext.getWorkingStatus().equals("PAIRING_FAIL")) {
            updateUI_Pairing_Fail();
        }
    }

    private void updateUI_Connecting() {
        // Every stage method writes the shared status first, because updateNotification reads it
        // back from AppContext.
        AppContext.setWorkingStatus("CONNECTING_AP");
        updateNotification();
        setActionBarTitle(getString(R.string.connecting));

        mTxtNotChangeWifi.setVisibility(View.GONE);
        mTextConnectedHotspot.setVisibility(View.GONE);
        mTextConnectedDeviceType.setVisibility(View.GONE);

        mTxtStatus.setText(getString(R.string.connecting_to_hotspot));
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the content does
        // not shift when the button appears.
        mLayoutBottomBtn.setVisibility(View.INVISIBLE);

        gifConnectFailed.setVisibility(View.GONE);
        gifConnectSuccess.setVisibility(View.GONE);
        gifConnecting.setVisibility(View.VISIBLE);
        setScanView(gifConnecting);

        mTxtErrorMsg.setVisibility(View.GONE);
        setEdgeToEdge(mLayoutBottomBtn);
    }

    private void updateUI_ConnectAPFail() {
        AdtApplication.trackViewScreen(this, "S_PairFailed");
        AppContext.setWorkingStatus("CONNECT_AP_FAIL");
        updateNotification();
        setActionBarTitle(getString(R.string.connect_failed_title));
        mConnectingAPStatus = "CONNECT_AP_FAIL";

        mTxtStatus.setVisibility(View.VISIBLE);
        mTxtStatus.setText(Util.fromHtml(getString(R.string.retry_to_establish_connection), 0));
        mTxtNotChangeWifi.setVisibility(View.GONE);
        mTxtErrorMsg.setVisibility(View.GONE);
        // The error text is updated but kept hidden on this screen.
        mTxtErrorMsg.setText(getString(R.string.can_not_find_device));
        mTextConnectedHotspot.setVisibility(View.GONE);
        mTextConnectedDeviceType.setVisibility(View.GONE);
        mLayoutBottomBtn.setVisibility(View.VISIBLE);
        mBtnBottom.setText(R.string.retry);

        gifConnecting.pauseAnimation();
        gifConnecting.setVisibility(View.GONE);
        gifConnectFailed.setVisibility(View.VISIBLE);
        showQRCodeLink();
    }

    private void updateUI_Pairing() {
        AppContext.setWorkingStatus("PAIRING");
        updateNotification();
        setActionBarTitle(getString(R.string.connecting));
        mConnectingAPStatus = "PAIRING";

        mTxtNotChangeWifi.setVisibility(View.GONE);
        mTextConnectedHotspot.setVisibility(View.VISIBLE);
        // The app colour is turned into hex and its first two characters, the alpha byte, are
        // dropped to make an HTML colour. For example, 0xFF1A73E8 becomes "ff1a73e8" and then
        // "1a73e8".
        String color = Integer.toHexString(Utilities.getAppColor(getApplicationContext(), true)).substring(2);
        String hotSpotText = getString(R.string.connected_to_hotspot) +
                "&nbsp;<font color=\"#" + color + "\">" + AppContext.apConnectionInfo.getApName() + "</font>";
        mTextConnectedHotspot.setText(Util.fromHtml(hotSpotText, 0));
        mTxtStatus.setText(getString(R.string.device_pairing));
        mLayoutBottomBtn.setVisibility(View.INVISIBLE);
        mTxtErrorMsg.setVisibility(View.GONE);
    }

    private void updateUI_Pairing_Success() {
        AdtApplication.trackViewScreen(this, "S_Connected");
        AppContext.setWorkingStatus("PAIRING_SUCCESS");
        updateNotification();
        setActionBarTitle(getString(R.string.connect_succeed));
        mConnectingAPStatus = "PAIRING_SUCCESS";

        mTxtStatus.setText(Util.fromHtml(getString(R.string.tap_next_to_select_content_0903), 0));
        mTxtNotChangeWifi.setVisibility(View.VISIBLE);

        String color = Integer.toHexString(Utilities.getAppColor(getApplicationContext(), true)).substring(2);
        String deviceTypeText = getString(R.string.connected_device_type) +
                "&nbsp;<font color=\"#" + color + "\">" + AppContext.remoteDeviceInfo.getDeviceName() + "</font>";
        mTextConnectedDeviceType.setVisibility(View.VISIBLE);
        mTextConnectedDeviceType.setText(Util.fromHtml(deviceTypeText, 0));

        mTextConnectedHotspot.setVisibility(View.VISIBLE);
        String hotSpotText = getString(R.string.connected_to_hotspot) +
                "&nbsp;<font color=\"#" + color + "\">" + AppContext.apConnectionInfo.getApName() + "</font>";
        mTextConnectedHotspot.setText(Util.fromHtml(hotSpotText, 0));

        // When a transfer can be resumed, Next stays invisible and checkResumeTransfer's dialog
        // takes over. Declining that dialog calls the button's click handler directly, which in
        // this state opens the chooser in normal mode.
        mLayoutBottomBtn.setVisibility(AppContext.remoteDeviceInfo.isNeedResumeTransfer() ? View.INVISIBLE : View.VISIBLE);
        mBtnBottom.setText(getString(R.string.next));

        gifConnecting.pauseAnimation();
        gifConnecting.setVisibility(View.GONE);
        gifConnectFailed.pauseAnimation();
        gifConnectFailed.setVisibility(View.GONE);
        gifConnectSuccess.setVisibility(View.VISIBLE);
        gifConnectSuccess.playAnimation();
        setScanView(gifConnectSuccess);
        setEdgeToEdge(mLayoutBottomBtn);
        checkResumeTransfer();
    }

    private void updateUI_Pairing_Fail() {
        AdtApplication.trackViewScreen(this, "S_PairFailed");
        AppContext.setWorkingStatus("PAIRING_FAIL");
        updateNotification();
        setActionBarTitle(getString(R.string.connect_failed_title));
        mConnectingAPStatus = "PAIRING_FAIL";

        mTxtStatus.setVisibility(View.VISIBLE);
        mTxtStatus.setText(Util.fromHtml(getString(R.string.retry_to_establish_connection), 0));
        mTxtNotChangeWifi.setVisibility(View.GONE);
        mTxtErrorMsg.setVisibility(View.GONE);
        mTxtErrorMsg.setText(getString(R.string.device_pairing_failed));
        mTextConnectedHotspot.setVisibility(View.GONE);
        mTextConnectedDeviceType.setVisibility(View.GONE);
        mLayoutBottomBtn.setVisibility(View.VISIBLE);
        mBtnBottom.setText(getString(R.string.retry));

        gifConnecting.pauseAnimation();
        gifConnecting.setVisibility(View.GONE);
        gifConnectFailed.setVisibility(View.VISIBLE);
        gifConnectFailed.playAnimation();
        setScanView(gifConnectFailed);
        showQRCodeLink();
    }

    private void showQRCodeLink() {
        // Only this caller gets the QR-code fallback link.
        if (mActivityCaller.equals("NearbyDeviceDiscoveryActivity")) {
            mLayoutScanQRCode.setVisibility(View.VISIBLE);
        }
    }

    private void updateNotification() {
        mServiceAgent.updateNotification(AppContext.getWorkingStatus());
    }

    private void checkResumeTransfer() {
        if (AppContext.remoteDeviceInfo.isNeedResumeTransfer()) {
            mResumeTransferDialog.show();
        }
    }

    private void stopMonitorConnectToAP() {
        // Sets the stop request, then polls every 1 ms until the thread reports it has exited.
        // This blocks the calling thread for up to about one 100 ms watchdog sleep, and returns at
        // once when no watchdog is running.
        stopMonitorConnectToAP = true;
        while (!isMonitorConnectToAPThreadStopped) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void startMonitorConnectToAP() {
        // Any previous watchdog is stopped first, so only one runs at a time. The stopped flag is
        // cleared before the thread starts, so a stop call made straight after start still waits
        // for it.
        stopMonitorConnectToAP();
        stopMonitorConnectToAP = false;
        isMonitorConnectToAPThreadStopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long beginTime = System.currentTimeMillis();
                    while (!stopMonitorConnectToAP) {
                        long timeDelta = System.currentTimeMillis() - beginTime;
                        // The watchdog checks every 100 ms and gives up after 60000 ms (60 s). It
                        // sets its own stop flag before posting the timeout.
                        if (timeDelta > 60000) {
                            stopMonitorConnectToAP = true;
                            ConnectAndPairActivity.this.sendMessage(Const.HANDLER_MSG.MSG_CONNECT_AP_TIMEOUT.ordinal(), 1);
                            break;
                        }
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "monitorConnectToAPTimeout Exception: " + e.toString());
                }
                // Reached on normal exit, timeout and exception alike, so stopMonitorConnectToAP
                // never waits forever.
                isMonitorConnectToAPThreadStopped = true;
            }
        }).start();
    }

    private void stopMonitorRequestPIN() {
        stopMonitorRequestPIN = true;
        while (!isMonitorRequestPINThreadStopped) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void startMonitorRequestPIN() {
        stopMonitorRequestPIN();
        stopMonitorRequestPIN = false;
        isMonitorRequestPINThreadStopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long beginTime = System.currentTimeMillis();
                    while (!stopMonitorRequestPIN) {
                        long timeDelta = System.currentTimeMillis() - beginTime;
                        // After 30000 ms with no pairing reply, pairing fails. While a speed test
                        // is running, the clock is restarted instead. For example, at 30.1 s with
                        // the test flag set, a fresh 30 s begins.
                        if (timeDelta > 30000) {
                            if (AppContext.isTestingFileTransferSpeed) {
                                beginTime = System.currentTimeMillis();
                                continue;
                            } else {
                                stopMonitorRequestPIN = true;
                                // Posts the refusal, which shows the pairing-failed screen, and
                                // then closes the client socket.
                                ConnectAndPairActivity.this.sendMessage(Const.HANDLER_MSG.MSG_CONNECT_REFUSE.ordinal(), 1);
                                mServiceAgent.closeClientSocket();
                                break;
                            }
                        }
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "monitorRequestPINTimeout Exception: " + e.toString());
                }
                // Set on every exit path so that stopMonitorRequestPIN can return.
                isMonitorRequestPINThreadStopped = true;
            }
        }).start();
    }

    private void createCancelDlg() {
        String strMsg = getString(R.string.target_cancel_msg);
        String strTitle = getString(R.string.target_cancel_title);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Confirming the cancellation finishes with BACK. The negative button only closes the
        // dialog, leaving the connection running.
        builder.setTitle(strTitle).setMessage(strMsg).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setResult2(Const.ResultCode.BACK.ordinal(), null);
                onFinish(Const.ResultCode.BACK.ordinal(), null);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        mCancelDialog = builder.create();
        Utilities.tintDialog(mCancelDialog, getApplicationContext(), false);
    }

    private void createResumeTransferDlg() {
        String strMsg = getString(R.string.resume_transfer_dialog_message);
        String strTitle = getString(R.string.resume_transfer_dialog_title_0903);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must choose. Confirm asks the service to resume the
        // transfer. Cancel acts like tapping Next.
        builder.setTitle(strTitle).setMessage(strMsg).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mServiceAgent.resumeTransfer();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mBtnBottom.callOnClick();
            }
        });

        mResumeTransferDialog = builder.create();
        Utilities.tintDialog(mResumeTransferDialog, getApplicationContext(), false);
    }

    public void createRemoteAppVersionLowDlg() {
        String strTitle;
        String strMsg;
        // Title and message are formatted with the app name and the new-device label. On the CN
        // SKU, the message comes from a different string resource.
        strTitle = getString(R.string.version_low_alert_title, getString(R.string.app_name_npc), getString(R.string.new_device));
        strMsg = getString(R.string.ww_version_low_alert_message, getString(R.string.app_name_npc), getString(R.string.new_device));

        if (Utilities.isSKU_CN(getApplicationContext())) {
            strMsg = getString(R.string.cn_version_low_alert_message, getString(R.string.app_name_npc), getString(R.string.new_device));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A single, non-cancelable confirm button, so the only way out is finishing with BACK.
        builder.setTitle(strTitle).setMessage(strMsg).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_UpdateVersion", "BtnClick_UpdateNew_Y");
                setResult2(Const.ResultCode.BACK.ordinal(), null);
                onFinish(Const.ResultCode.BACK.ordinal(), null);
            }
        });

        mRemoteAppVersionLow = builder.create();
        Utilities.tintDialog(mRemoteAppVersionLow, getApplicationContext(), false);
    }

    private void setScanView(LottieAnimationView mGifView) {
        // Only the big-title layout is measured. The listener removes itself on its first call, so
        // each setScanView call measures once, after the next layout pass.
        if(isBigTitle()) {
            mGifView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mGifView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // If the animation's parent is shorter than 120 dp, the animation is hidden
                    // and the gap view is shown in its place. For example, with a parent of 100 dp
                    // the animation is hidden, and with 200 dp it is shown.
                    int parentHeight = mlayout_animation.getMeasuredHeight();
                    int gifHeight = mGifView.getMeasuredHeight();
                    int defaultGifHeight = Util.dip2px(getApplicationContext(), 334);
                    int limitGifHeight = Util.dip2px(getApplicationContext(), 120);

                    // Hide the animation when there is not enough room for it
                    if (parentHeight < limitGifHeight) {
                        mGifView.setVisibility(View.GONE);
                        mGap.setVisibility(View.VISIBLE);
                    } else {
                        mGifView.setVisibility(View.VISIBLE);
                        mGap.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
