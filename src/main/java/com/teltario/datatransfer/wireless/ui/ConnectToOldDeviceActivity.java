package com.teltario.datatransfer.wireless.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.galmezo.service.DMIMsgParam;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.wifi.APManager;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Random;

/**
 * New phone (target): creates the local-only hotspot, starts the TCP server through the service,
 * shows the QR code the old phone scans, waits for the old phone to pair and then for it to start
 * the transfer, which opens TransmissionActivity.
 *
 * QR code text (read by ScanQRCodeActivity on the old phone): a JSON object with the same "name"
 * and "key" keys that APManager reports in MSG_CREATE_AP_CB_SUCCESS, plus the server port:
 * {"name":"<hotspot SSID>","key":"<hotspot passphrase>","port":<TCP port>}
 */
public class ConnectToOldDeviceActivity extends BaseActivityBigtitle {
    private static final String TAG = "ConnectToOldDeviceActivity";
    private static final String LAUNCH_OOBE = "oobe";
    private static final String LAUNCH_CNOOBE = "cnoobe";
    public static final String QR_KEY_NAME = "name";
    public static final String QR_KEY_PASSWORD = "key";
    public static final String QR_KEY_PORT = "port";

    /**
     * Set by the first screen that opens TransmissionActivity for this connection, so that
     * ConnectedActivity and this screen never both open it.
     */
    static boolean sTransmissionStarted = false;

    private TextView mTxtStatus = null;
    private TextView mTxtHotspotName = null;
    private TextView mTxtHotspotPassword = null;
    private TextView mTxtConnectedDevice = null;
    private ImageView mImgQRCode = null;
    private ProgressBar mProgressWaiting = null;
    private Button mBtnBottom = null;
    private AlertDialog mCancelDialog = null;
    private AlertDialog mOpenGpsDialog = null;

    private int mServerPort = Const.SERVER_TCP_PORT;
    private boolean mCreateAPFailed = false;

    /**
     * Builds the QR code text from the hotspot name, passphrase and server port.
     */
    public static String buildQRCodeText(String name, String password, int port) {
        JSONObject json = new JSONObject();
        try {
            json.put(QR_KEY_NAME, name);
            json.put(QR_KEY_PASSWORD, password);
            json.put(QR_KEY_PORT, port);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * A hotspot name of the form Util.validateHotspotName accepts: the prefix and 4 characters.
     */
    static String makeHotspotName() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder(Const.HOTSPOT_PREFIX);
        for (int i = 0; i < 4; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * A random hotspot passphrase, independent of the hotspot name.
     */
    private static String makeHotspotPassword() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * Reads an int that came through the service either as an Integer or as a DMIMsgParam.
     */
    static int intOf(Object obj, int defaultValue) {
        if (obj instanceof Integer) {
            return (Integer) obj;
        } else if (obj instanceof DMIMsgParam) {
            DMIMsgParam param = (DMIMsgParam) obj;
            try {
                return Integer.parseInt(param.strData);
            } catch (Exception e) {
                return param.iData;
            }
        } else if (obj != null) {
            try {
                return Integer.parseInt(String.valueOf(obj));
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Opens TransmissionActivity once per connection.
     */
    static boolean startTransmission(BaseActivityBigtitle activity) {
        if (sTransmissionStarted) {
            return false;
        }
        sTransmissionStarted = true;
        activity.isExitByUser = true;
        Intent intent = new Intent(activity, TransmissionActivity.class);
        activity.startActivityForResult(intent, Const.RequestCode.TRANSFER.ordinal());
        return true;
    }

    /**
     * The messages both waiting screens of the new phone take alike: the old phone starts the
     * transfer (MSG_DO_TRANSFER) or is gone (MSG_DEVICE_DISCONNECT).
     */
    static void onTransferMessage(BaseActivityBigtitle activity, Message msg) {
        switch (Const.HANDLER_MSG.values()[msg.what]) {
            case MSG_DO_TRANSFER:
                Logger.d(activity.TAG, "MSG_DO_TRANSFER");
                startTransmission(activity);
                break;
            case MSG_DEVICE_DISCONNECT:
                Logger.d(activity.TAG, "MSG_DEVICE_DISCONNECT");
                activity.onRemoteDeviceDisconnected();
                break;
            default:
                break;
        }
    }

    /**
     * The waiting screens' cancel dialog: confirming it turns the hotspot off and closes the screen
     * with BACK, after tracking the tap as a click of trackedScreen unless that is null.
     */
    static AlertDialog createCancelDialog(final BaseActivityBigtitle activity, final String trackedScreen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.target_cancel_title).setMessage(R.string.target_cancel_msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (trackedScreen != null) {
                            AdtApplication.trackActionEvent("Evt_BtnClick", trackedScreen, "BtnClick_Cancel");
                        }
                        exitScreen(activity, Const.ResultCode.BACK.ordinal());
                    }
                }).setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        Utilities.tintDialog(dialog, activity.getApplicationContext(), false);
        return dialog;
    }

    /** Turns the hotspot off and closes the screen with resultCode. */
    static void exitScreen(BaseActivityBigtitle activity, int resultCode) {
        APManager.disableAP(activity.getApplicationContext());
        activity.finishWithResult(resultCode, null);
    }

    @Override
    public void initUIHandler() {
        mUIHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what < 0 || msg.what >= Const.HANDLER_MSG.values().length) {
                    return false;
                }
                switch (Const.HANDLER_MSG.values()[msg.what]) {
                    case MSG_CREATE_AP_CB_SUCCESS:
                        Logger.d(TAG, "MSG_CREATE_AP_CB_SUCCESS");
                        onHotspotCreated(msg.obj);
                        break;
                    case MSG_CREATE_AP_FAIL:
                        Logger.d(TAG, "MSG_CREATE_AP_FAIL");
                        updateUI_CreateAPFail();
                        break;
                    case MSG_SHOW_OPEN_GPS_DLG:
                        Logger.d(TAG, "MSG_SHOW_OPEN_GPS_DLG");
                        updateUI_CreateAPFail();
                        mOpenGpsDialog.show();
                        break;
                    case MSG_CALL_BACK_TCP_PORT:
                        mServerPort = intOf(msg.obj, mServerPort);
                        Logger.d(TAG, "MSG_CALL_BACK_TCP_PORT " + mServerPort);
                        AppContext.apConnectionInfo.setSocketPort(mServerPort);
                        if (AppContext.getWorkingStatus().equals("WAITING_CONNECTION")) {
                            updateUI_Waiting();
                        }
                        break;
                    case MSG_CLIENT_CONNECTED:
                        Logger.d(TAG, "MSG_CLIENT_CONNECTED");
                        mTxtStatus.setText(R.string.new_device_pairing);
                        break;
                    case MSG_DEVICE_CONNECTED:
                    case MSG_PARING_SUCESS:
                        Logger.d(TAG, "MSG_DEVICE_CONNECTED");
                        updateUI_Connected();
                        break;
                    default:
                        onTransferMessage(ConnectToOldDeviceActivity.this, msg);
                        break;
                }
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
        return getString(R.string.waiting_to_connect);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate: the base starts the service, whose AppContext.init sets the
        // target's first status (CRATING_AP) from the working mode.
        AppContext.setWorkingMode(1);
        checkLaunch();
        super.onCreate(savedInstanceState);

        mTxtStatus = findViewById(R.id.txt_status);
        mTxtHotspotName = findViewById(R.id.txt_hotspot_name);
        mTxtHotspotPassword = findViewById(R.id.txt_hotspot_password);
        mTxtConnectedDevice = findViewById(R.id.txt_connected_device);
        mImgQRCode = findViewById(R.id.img_qrcode);
        mProgressWaiting = findViewById(R.id.progress_waiting);
        mBtnBottom = findViewById(R.id.btn_bottom);
        mBtnBottom.setText(R.string.cancel);
        mBtnBottom.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                if (mCreateAPFailed) {
                    createHotspot();
                } else {
                    onBack();
                }
            }
        });
        mCancelDialog = createCancelDialog(this, "WaitingConnection");
        createOpenGpsDlg();

        if (mRestore || getIntent().hasExtra("launch_from_notification_bar")) {
            updateUI_ByWorkingStatus();
        } else {
            createHotspot();
        }
    }

    private void checkLaunch() {
        if (getIntent().hasExtra("launch_from_notification_bar")) {
            return;
        }
        AppContext.isLaunchFromOOBE = false;
        String launchValue = String.valueOf(getIntent().getStringExtra("launcher"));
        if (launchValue.equals(LAUNCH_OOBE)) {
            AppContext.isLaunchFromOOBE = true;
            AppContext.OOBE_TYPE = 0;
        } else if (launchValue.equals(LAUNCH_CNOOBE)) {
            AppContext.isLaunchFromOOBE = true;
            AppContext.OOBE_TYPE = 1;
        }
    }

    /**
     * Turns on the local-only hotspot; APManager answers on mUIHandler with
     * MSG_CREATE_AP_CB_SUCCESS ({"name","key"}) or MSG_CREATE_AP_FAIL.
     */
    private void createHotspot() {
        sTransmissionStarted = false;
        mCreateAPFailed = false;
        AppContext.initForNewConnection();
        AppContext.setWorkingStatus("CRATING_AP");
        mServiceAgent.setNotificationBindActivity(Const.ActivityName.CONNECT_TO_OLD_DEVICE);
        mTxtStatus.setText(R.string.creating_hotspot);
        mImgQRCode.setVisibility(View.INVISIBLE);
        mTxtHotspotName.setVisibility(View.GONE);
        mTxtHotspotPassword.setVisibility(View.GONE);
        mTxtConnectedDevice.setVisibility(View.GONE);
        mProgressWaiting.setVisibility(View.VISIBLE);
        mBtnBottom.setText(R.string.cancel);

        String name = makeHotspotName();
        // Below API 26 the hotspot takes this password; later levels report their own in the
        // callback.
        String password = makeHotspotPassword();
        APManager.disableAP(getApplicationContext());
        APManager.enableAP(getApplicationContext(), name, password, mUIHandler);
    }

    private void onHotspotCreated(Object obj) {
        try {
            JSONObject json = obj instanceof JSONObject ? (JSONObject) obj : new JSONObject(String.valueOf(obj));
            AppContext.apConnectionInfo.setApName(json.optString("name"));
            AppContext.apConnectionInfo.setPassWord(json.optString("key"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppContext.setWorkingStatus("WAITING_CONNECTION");
        mServiceAgent.updateNotification(AppContext.getWorkingStatus());
        String apName = AppContext.apConnectionInfo.getApName();
        // the tunnel plug-ins register before the old phone asks for their list (GET_TUNNEL_APP)
        mServiceAgent.registerTunnel();
        mServiceAgent.startTCPServer(apName.substring(Math.max(0, apName.length() - 4)));
        updateUI_Waiting();
        // the files this phone holds, which the old phone asks for before it sends its own
        mServiceAgent.scanExternalFilesDB();
    }

    private void updateUI_ByWorkingStatus() {
        String status = AppContext.getWorkingStatus();
        if (status.equals("PAIRING_SUCCESS")) {
            updateUI_Connected();
        } else if (status.equals("CONNECTION_DISCONNECT")) {
            updateUI_Disconnected();
        } else if (status.equals("WAITING_CONNECTION")) {
            updateUI_Waiting();
        } else {
            createHotspot();
        }
    }

    private void updateUI_Waiting() {
        setActionBarTitle(getString(R.string.waiting_to_connect));
        mTxtStatus.setText(R.string.scan_qrcode_on_old_device);
        String name = AppContext.apConnectionInfo.getApName();
        String password = AppContext.apConnectionInfo.getPassWord();
        mTxtHotspotName.setText(getString(R.string.hotspot_name_r, name));
        mTxtHotspotPassword.setText(getString(R.string.hotspot_password_r, password));
        mTxtHotspotName.setVisibility(View.VISIBLE);
        mTxtHotspotPassword.setVisibility(View.VISIBLE);
        mTxtConnectedDevice.setVisibility(View.GONE);
        mProgressWaiting.setVisibility(View.VISIBLE);
        Bitmap bitmap = createQRCodeBitmap(buildQRCodeText(name, password, mServerPort),
                Util.dip2px(getApplicationContext(), 190));
        if (bitmap != null) {
            mImgQRCode.setImageBitmap(bitmap);
            mImgQRCode.setVisibility(View.VISIBLE);
        }
        trackViewScreen();
    }

    private void updateUI_Connected() {
        AppContext.setWorkingStatus("PAIRING_SUCCESS");
        mServiceAgent.setNotificationBindActivity(Const.ActivityName.CONNECTED);
        setActionBarTitle(getString(R.string.connect_succeed));
        mImgQRCode.setVisibility(View.GONE);
        mTxtHotspotName.setVisibility(View.GONE);
        mTxtHotspotPassword.setVisibility(View.GONE);
        mTxtConnectedDevice.setVisibility(View.VISIBLE);
        mTxtConnectedDevice.setText(getString(R.string.connected_to_old_device_r,
                AppContext.remoteDeviceInfo.getDeviceName()));
        mTxtStatus.setText(R.string.waiting_old_device_select_content);
        mProgressWaiting.setVisibility(View.VISIBLE);
        Util.wakeAndUnlock(getApplicationContext(), true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        trackViewScreen();
    }

    private void updateUI_Disconnected() {
        AppContext.setWorkingStatus("CONNECTION_DISCONNECT");
        mServiceAgent.updateNotification(AppContext.getWorkingStatus());
        mImgQRCode.setVisibility(View.GONE);
        mProgressWaiting.setVisibility(View.GONE);
        mTxtConnectedDevice.setVisibility(View.GONE);
        mTxtStatus.setText(getString(R.string.device_disconnected_v2, AppContext.remoteDeviceInfo.getModel()));
        mBtnBottom.setText(R.string.cancel);
    }

    private void updateUI_CreateAPFail() {
        mCreateAPFailed = true;
        mProgressWaiting.setVisibility(View.GONE);
        mImgQRCode.setVisibility(View.INVISIBLE);
        mTxtStatus.setText(R.string.create_hotspot_failed);
        mBtnBottom.setText(R.string.retry);
    }

    static Bitmap createQRCodeBitmap(String content, int size) {
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (Exception e) {
            Logger.e(TAG, "createQRCodeBitmap Exception: " + e);
            return null;
        }
    }

    private void createOpenGpsDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.turn_on_location_for_hotspot)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                Const.RequestCode.GPS_SETTINGS.ordinal());
                    }
                }).setNegativeButton(R.string.cancel, null);
        mOpenGpsDialog = builder.create();
        Utilities.tintDialog(mOpenGpsDialog, getApplicationContext(), false);
    }

    @Override
    protected void onBack() {
        String status = AppContext.getWorkingStatus();
        if (mCreateAPFailed || status.equals("CONNECTION_DISCONNECT")) {
            exitScreen(this, Const.ResultCode.BACK.ordinal());
        } else {
            mCancelDialog.show();
        }
    }

    @Override
    protected void onRemoteDeviceDisconnected() {
        if (!sTransmissionStarted) {
            updateUI_Disconnected();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Const.RequestCode.GPS_SETTINGS.ordinal()) {
            createHotspot();
        } else if (requestCode == Const.RequestCode.TRANSFER.ordinal()) {
            // The transfer screen's result (EXIT, ENTER_BACKGROUND, TRANSFER_INTERRUPT...) goes up.
            finishWithResult(resultCode, data);
        }
    }

    @Override
    protected void onStop() {
        if (!isExitByUser) {
            try {
                JSONObject json = new JSONObject();
                json.put("activityName", AppContext.getWorkingStatus().equals("PAIRING_SUCCESS")
                        ? Const.ActivityName.CONNECTED : Const.ActivityName.CONNECT_TO_OLD_DEVICE);
                json.put("extraData", AppContext.getWorkingStatus());
                mServiceAgent.showNotificationIcon(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onStop();
    }
}
